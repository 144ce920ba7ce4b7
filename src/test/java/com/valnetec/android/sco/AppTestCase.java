package com.valnetec.android.sco;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.amap.api.navi.AMapNavi;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolUtils;
import com.valnetec.android.sco.cloud.RongCloudEvent;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.db.DataBaseManager;
import com.valnetec.android.sco.manage.GridLayoutActivity;
import com.valnetec.android.sco.map.TTSController;
import com.valnetec.android.sco.service.GDLocationService;
import com.valnetec.android.sco.service.SubmitLocalDataService;
import com.valnetec.android.sco.usersafe.LoginActivity;
import com.valnetec.android.sco.utils.DoubleClickUtils;
import com.valnetec.android.sco.utils.MyTabActivityGroup;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import de.greenrobot.event.EventBus;
import io.rong.imlib.RongIMClient;

/**
 * Base of the job tests: each test gets a fresh backend stand-in on a free loopback port, the app
 * pointed at it, and the app's global state as a new process has it. Helpers drive screens the way
 * a user does and wait for the server's replies, which arrive on OkHttp threads and are handed to
 * the main looper by EventBus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BackendServer server;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0);
        ApiService.setBase(server.baseUrl());
        ApiService.HAILIN = server.rootUrl() + "/app";
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() throws Exception {
        server.stop();
    }

    /**
     * Static state that a new process starts without (Robolectric reuses loaded classes between
     * tests); TestScoApplication calls it before the app's own onCreate.
     */
    static void resetProcessState() throws Exception {
        ScoGlobal.userData = null;
        ScoGlobal.currentTaskInfo = null;
        ScoGlobal.userName = null;
        ScoGlobal.isNoLogin = true;
        ScoGlobal.isManageModel = false;
        ScoGlobal.isOFFLINEMode = false;
        ScoGlobal.isLogMode = false;
        ScoGlobal.isValidateFlag = false;
        GridLayoutActivity.cookies = null;
        setStatic(DataBaseManager.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(RongCloudEvent.class, "mRongCloudInstance", null);
        RongIMClient.getInstance().logout();
        setStatic(ACRA.class, "mApplication", null);
        setStatic(TTSController.class, "ttsManager", null);
        setStatic(AMapNavi.class, "instance", null);
        setStatic(MainUtils.class, "offLineAllResources", new java.util.ArrayList<>());
        ToolUtils.rightLowerMenu = null;
        GDLocationService.mAMapLocation = null;
        SubmitLocalDataService.netState = false;
        SubmitLocalDataService.netType = "none";
        SubmitLocalDataService.NETTYPE = false;
        setStatic(DoubleClickUtils.class, "lastClickTime", 0L);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Idles the main looper until the condition holds, for up to 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's timers and delayed messages run, as time passing on a device. */
    protected static void passTime(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        T activity = controller.setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    protected <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(app, cls));
    }

    /** The activity that `from` started (waiting for it if a reply must come first), opened. */
    protected static Activity next(Activity from) {
        final Intent[] started = new Intent[1];
        waitFor("an activity started by " + from.getClass().getSimpleName(), () -> {
            started[0] = Shadows.shadowOf(from).getNextStartedActivity();
            return started[0] != null;
        });
        try {
            Class<? extends Activity> cls = Class.forName(started[0].getComponent().getClassName())
                    .asSubclass(Activity.class);
            return open(cls, started[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent `from` started, without opening it (for screens outside the app). */
    protected static Intent nextIntent(Activity from) {
        final Intent[] started = new Intent[1];
        waitFor("an intent started by " + from.getClass().getSimpleName(), () -> {
            started[0] = Shadows.shadowOf(from).getNextStartedActivity();
            return started[0] != null;
        });
        return started[0];
    }

    /**
     * Logs in through the login screen as a seeded user (password "123456") and returns the home
     * screen it opens.
     */
    protected Activity login(String user) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edt_username, user);
        type(login, R.id.edt_password, "123456");
        click(login, R.id.btn_login);
        return next(login);
    }

    protected static void type(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        assertNotNull("no field " + id, edit);
        edit.setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The screen a tab hub (TabHost whose tabs host MyTabActivityGroups) shows in its current tab:
     * the one whose window its group shows last.
     */
    protected static Activity tabScreen(Activity hub) {
        ShadowLooper.idleMainLooper();
        TabHost tabHost = hub.findViewById(R.id.tab_host);
        try {
            MyTabActivityGroup group = (MyTabActivityGroup) ((LocalActivityManager) field(TabHost.class,
                    "mLocalActivityManager").get(tabHost)).getActivity(tabHost.getCurrentTabTag());
            View top = group.viewHistory.get(group.viewHistory.size() - 1);
            for (Object record : (List<?>) field(LocalActivityManager.class, "mActivityArray")
                    .get(group.getLocalActivityManager())) {
                Activity activity = (Activity) field(record.getClass(), "activity").get(record);
                if (activity != null && activity.getWindow().getDecorView() == top) {
                    return activity;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no screen shown in tab " + tabHost.getCurrentTabTag());
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}

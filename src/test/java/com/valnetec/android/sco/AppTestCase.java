package com.valnetec.android.sco;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.LocalActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNavi;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mikepenz.materialdrawer.Drawer;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolUtils;
import com.valnetec.android.sco.attendance.AttendanceRegisterDialog;
import com.valnetec.android.sco.cloud.RongCloudEvent;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.db.DataBaseManager;
import com.valnetec.android.sco.entity.Resource;
import com.valnetec.android.sco.manage.GridLayoutActivity;
import com.valnetec.android.sco.map.TTSController;
import com.valnetec.android.sco.service.GDLocationService;
import com.valnetec.android.sco.service.SubmitLocalDataService;
import com.valnetec.android.sco.usersafe.LoginActivity;
import com.valnetec.android.sco.utils.DoubleClickUtils;
import com.valnetec.android.sco.utils.MyTabActivityGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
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
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0);
        ApiService.setBase(server.baseUrl());
        ApiService.HAILIN = server.rootUrl() + "/app";
        app = RuntimeEnvironment.getApplication();
        prompts.clear();
    }

    @After
    public void stopBackend() throws Exception {
        destroyActivities();
        destroyServices();
        GeocodeSearch.setGeocoder(null);
        AMapLocationClient.setGeocoder(null);
        server.stop();
        awaitRequests();
    }

    /**
     * Lets the requests still on their way end (the server is gone), as they would with the
     * process: a reply must not reach the next test's screens through its event bus.
     */
    private static void awaitRequests() throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.getName().startsWith("OkHttp http"))) {
            Thread.sleep(20);
        }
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
        ((Map<?, ?>) field(RongIMClient.class, "mInboxes").get(RongIMClient.getInstance())).clear();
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

    /**
     * Idles the main looper until the condition holds, for up to 10 s. A condition that throws
     * (a view not drawn yet) counts as not holding; its last exception is the timeout's cause.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        RuntimeException last = null;
        while (true) {
            ShadowLooper.idleMainLooper();
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                last = e;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what, last);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the downloaded offline data is stored: the home screen says so, and its store threads end. */
    protected static void waitForOfflineDataStored() {
        waitFor("the offline data to be stored", () -> "离线数据已完成更新".equals(latestToast()));
        // the data is stored on threads of its own, which the toast does not wait for
        waitFor("the offline data stores to end", () -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(MainUtils.class.getName() + "$"))));
    }

    /** Lets the app's timers and delayed messages run, as time passing on a device. */
    protected static void passTime(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        activities.add(controller);
        T activity = controller.setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    protected <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(app, cls));
    }

    /**
     * The sign-in prompt that the home screens open by themselves within working hours when the
     * user has not signed in: tests of other jobs pass it by, as its user would close it.
     */
    private static final List<Intent> prompts = new ArrayList<>();

    private static boolean isPrompt(Intent intent) {
        return intent.getComponent() != null
                && AttendanceRegisterDialog.class.getName().equals(intent.getComponent().getClassName());
    }

    /** The next start that is (or is not) the sign-in prompt, or null while there is none. */
    private static Intent nextStarted(Activity from, boolean prompt) {
        if (prompt && !prompts.isEmpty()) {
            return prompts.remove(0);
        }
        Intent intent;
        while ((intent = Shadows.shadowOf(from).peekNextStartedActivity()) != null) {
            if (isPrompt(intent) == prompt) {
                return Shadows.shadowOf(from).getNextStartedActivity();
            }
            if (prompt) {
                return null; // another screen comes first
            }
            prompts.add(Shadows.shadowOf(from).getNextStartedActivity());
        }
        return null;
    }

    private static Activity open(Intent intent) {
        try {
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The activity that `from` started (waiting for it if a reply must come first), opened; a
     * screen outside the app started before it is passed by (nextIntent gives those).
     */
    protected static Activity next(Activity from) {
        final Intent[] started = new Intent[1];
        waitFor("an activity started by " + from.getClass().getSimpleName(),
                () -> (started[0] = nextStarted(from, false)) != null && started[0].getComponent() != null);
        return open(started[0]);
    }

    /** The sign-in prompt that the home screen opened (waiting for it), opened. */
    protected static Activity prompt(Activity home) {
        final Intent[] started = new Intent[1];
        waitFor("the sign-in prompt", () -> (started[0] = nextStarted(home, true)) != null);
        return open(started[0]);
    }

    /** The intent `from` started, other than the sign-in prompt, without waiting (null if none). */
    protected static Intent startedIntent(Activity from) {
        return nextStarted(from, false);
    }

    /** The next start for a result by `from` (null while there is none); plain starts such as the prompt are passed by. */
    protected static ShadowActivity.IntentForResult startedForResult(Activity from) {
        while (Shadows.shadowOf(from).peekNextStartedActivityForResult() != null
                && Shadows.shadowOf(from).peekNextStartedActivityForResult().requestCode < 0) {
            Shadows.shadowOf(from).getNextStartedActivityForResult();
        }
        return Shadows.shadowOf(from).getNextStartedActivityForResult();
    }

    /** The intent `from` started, without opening it (for screens outside the app). */
    protected static Intent nextIntent(Activity from) {
        final Intent[] started = new Intent[1];
        waitFor("an intent started by " + from.getClass().getSimpleName(),
                () -> (started[0] = nextStarted(from, false)) != null);
        return started[0];
    }

    /** The manager has only these roles (the seed gives him all of them). */
    protected void rolesOfManager(String... roles) {
        JsonArray list = new JsonArray();
        for (String role : roles) {
            list.add(role);
        }
        server.store().get("user", "u-mgr").add("roles", list);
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

    /** Taps the tab of a tab hub titled so and returns the screen the tab shows, once it is of the class. */
    protected static <T extends Activity> T tab(Activity hub, String title, Class<T> screen) {
        clickText(hub, title);
        Activity[] shown = new Activity[1];
        waitFor(screen.getSimpleName() + " in the tab " + title, () -> screen.isInstance(shown[0] = tabScreen(hub)));
        return screen.cast(shown[0]);
    }

    protected static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Makes the work order current as the worker does: 更换工单, then its row in his list of orders. */
    protected static void chooseOrder(Activity home, String name) {
        click(home, R.id.btn_middle_left);
        Activity list = tabScreen(next(home));
        ListView orders = list.findViewById(R.id.task_list);
        waitFor("his orders", () -> rows(orders).toString().contains(name));
        clickRow(orders, name);
    }

    /** Lets replies arrive and the main looper run for about this long. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            passTime(100);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A string member of a stored record, "" when it is missing or null. */
    protected static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    // ---- views ---------------------------------------------------------------------------------

    /** The first view under root (root included), in layout order, that matches; null if none. */
    protected static View find(View root, Predicate<View> matches) {
        if (matches.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first TextView under root, in layout order, showing exactly the text (see below); null if none. */
    protected static View findText(View root, String text) {
        return findText(root, text, true);
    }

    /**
     * The same; shownOnly: only a view that shows (it and every view above it under root VISIBLE),
     * else hidden views too (to assert that a text is nowhere on a screen).
     */
    protected static View findText(View root, String text, boolean shownOnly) {
        if (root == null || shownOnly && root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text, shownOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static View findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** Once a view under root shows the text, clicks it or the clickable view around it, as a finger does. */
    protected static void clickText(View root, String text) {
        waitFor("\"" + text + "\" to show", () -> findText(root, text) != null);
        View view = findText(root, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    /** The non-empty texts the TextViews under the view show (it and its parents VISIBLE), in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collectTexts(view, out);
        return out;
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /** The text of the TextView with the id. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks an item of the map screen's drawer (80 = 消息中心, 90 = 设置) and opens what it starts. */
    protected static Activity drawerItem(MainActivity main, int identifier) throws Exception {
        Drawer drawer = (Drawer) field(MainActivity.class, "result").get(main);
        ListView list = drawer.getListView();
        int position = drawer.getPositionFromIdentifier(identifier) + list.getHeaderViewsCount();
        View item = list.getAdapter().getView(position, null, list);
        list.performItemClick(item, position, list.getAdapter().getItemId(position));
        return next(main);
    }

    // ---- dialogs and pickers ------------------------------------------------------------------

    /** The dialog shown last if it still shows, else null. */
    protected static Dialog shownDialogOrNull() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The dialog shown last, while it shows. */
    protected static Dialog shownDialog() {
        Dialog dialog = shownDialogOrNull();
        assertNotNull("no dialog is shown", dialog);
        return dialog;
    }

    /** The dialog shown last, once it shows and its texts include the text. */
    protected static Dialog waitForDialog(String what) {
        waitFor(what, () -> shownDialogOrNull() != null
                && texts(shownDialogOrNull().getWindow().getDecorView()).toString().contains(what));
        return shownDialog();
    }

    /** Clicks the dialog's button with the id. */
    protected static void clickDialog(Dialog dialog, int buttonId) {
        View button = dialog.findViewById(buttonId);
        assertNotNull("no button " + buttonId + " in the dialog", button);
        button.performClick();
        passTime(0);
    }

    /** In the wheel dialog shown, marks the rows with the texts, confirms and waits for it to close. */
    protected static void chooseInWheel(String... items) {
        Dialog dialog = shownDialog();
        for (String item : items) {
            clickText(dialog.getWindow().getDecorView(), item);
        }
        dialog.findViewById(R.id.submit).performClick();
        waitFor("the wheel dialog to close", () -> !dialog.isShowing());
    }

    /**
     * In the date picker shown, turns the wheels to the value ("yyyy-MM", "yyyy-MM-dd" or
     * "yyyy-MM-dd HH:mm") and presses 确定.
     */
    protected static void pickDate(String value) {
        View root = shownDialog().getWindow().getDecorView();
        String[] parts = value.split("[- :]");
        String[] wheels = {"year", "month", "day", "hour", "minute"};
        for (int i = 0; i < parts.length; i++) {
            NumberPicker wheel = root.findViewWithTag(wheels[i]);
            assertNotNull("the picker has no " + wheels[i] + " wheel", wheel);
            if (i == 2) {
                wheel.setMaxValue(YearMonth.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])).lengthOfMonth());
            }
            wheel.setValue(Integer.parseInt(parts[i]));
        }
        clickText(root, "确定");
    }

    /** A finger put on (ACTION_DOWN) or lifted off (ACTION_UP) the view, such as a field that opens a picker. */
    protected static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    protected static void touch(Activity activity, int id, int action) {
        touch(activity.findViewById(id), action);
    }

    // ---- lists ---------------------------------------------------------------------------------

    /** The texts of each row a list's adapter holds (drawn as the list would), "loading" rows left out. */
    protected static List<List<String>> rows(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) != Adapter.IGNORE_ITEM_VIEW_TYPE) {
                out.add(texts(adapter.getView(i, null, list)));
            }
        }
        return out;
    }

    /** Taps the first row of the list whose texts include the text, as a finger on it would. */
    protected static void clickRow(AdapterView<?> list, String text) {
        int position = positionShowing(list, text);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        passTime(100);
    }

    /** Ticks the check box (the view with the id) of the first row of the list whose texts include the text. */
    protected static void checkRow(AdapterView<?> list, String text, int checkBoxId) {
        list.getAdapter().getView(positionShowing(list, text), null, list).findViewById(checkBoxId).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int positionShowing(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) != Adapter.IGNORE_ITEM_VIEW_TYPE && texts(adapter.getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row showing \"" + text + "\" in " + rows(list));
    }

    /** Taps the row on screen of a list (a drawer's, a message list) that shows the text. */
    protected static void clickListRow(View root, String text) {
        View row = findText(root, text);
        assertNotNull("nothing shows \"" + text + "\"", row);
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        passTime(0);
    }

    /** The items a list's adapter holds, as text. */
    protected static List<String> items(AdapterView<?> list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    // ---- services ------------------------------------------------------------------------------

    /**
     * Hands a start to the service as the system would: one still running (not stopped by itself)
     * gets the start command, else a new one is created first. It is destroyed after the test.
     */
    protected <S extends Service> S runService(Class<S> cls, Intent intent) {
        ServiceController<? extends Service> service = running.get(cls.getName());
        if (service == null || Shadows.shadowOf(service.get()).isStoppedBySelf()) {
            service = Robolectric.buildService(cls, intent).create();
            running.put(cls.getName(), service);
            services.add(service);
        }
        service.withIntent(intent).startCommand(0, 1);
        return cls.cast(service.get());
    }

    /** Runs the service with the intent the app last started it with. */
    protected <S extends Service> S runService(Class<S> cls) {
        return runService(cls, startedIntent(cls));
    }

    /** The intent the app last started the service with. */
    protected Intent startedIntent(Class<? extends Service> cls) {
        List<Intent> all = Shadows.shadowOf(app).getAllStartedServices();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).getComponent() != null && cls.getName().equals(all.get(i).getComponent().getClassName())) {
                return all.get(i);
            }
        }
        throw new AssertionError("the app did not start " + cls.getSimpleName());
    }

    /**
     * Runs each service the app started since the last call, or only those of the given classes
     * (the other starts are dropped); returns the services run.
     */
    @SafeVarargs
    protected final List<Service> runStartedServices(Class<? extends Service>... only) {
        List<Service> run = new ArrayList<>();
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (only.length > 0 && Arrays.stream(only).noneMatch(cls -> cls.getName().equals(name))) {
                continue;
            }
            try {
                run.add(runService(Class.forName(name).asSubclass(Service.class), intent));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return run;
    }

    private static final List<ActivityController<?>> activities = new ArrayList<>();

    /**
     * Ends, last first, the screens the test opened, as the end of the process would: a screen's
     * threads stop with it instead of running on into the next test (or into the screens of a
     * user who takes over the device).
     */
    protected static void destroyActivities() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            try {
                activities.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // finished or destroyed by the app already
            }
        }
        activities.clear();
    }

    /** Destroys, last first, the services the test ran (one the app stopped already may refuse). */
    protected void destroyServices() {
        for (int i = services.size() - 1; i >= 0; i--) {
            try {
                services.get(i).destroy();
            } catch (RuntimeException e) {
                // stopped by the app already
            }
        }
        services.clear();
        running.clear();
    }

    // ---- location ------------------------------------------------------------------------------

    /** The device's location manager (the host's stand-in). */
    protected LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A fix of the device's location provider (GPS_PROVIDER, NETWORK_PROVIDER) at the point. */
    protected void locate(String provider, double lat, double lng, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf(locationManager()).simulateLocation(location);
    }

    /**
     * Has the reverse geocoder answer this address for any point (the map SDK's search and
     * location client ask the platform's); null parts are left unset. Dropped after the test.
     */
    protected void answerAddress(String province, String city, String district, String addressLine) {
        Geocoder geocoder = new Geocoder(app, Locale.CHINA);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, addressLine);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubLocality(district);
        Shadows.shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        GeocodeSearch.setGeocoder(geocoder);
        AMapLocationClient.setGeocoder(geocoder);
    }

    // ---- map, media, tools ---------------------------------------------------------------------

    /** The map of a map screen (its R.id.map). */
    protected static AMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.map)).getMap();
    }

    /** The map's marker of the resource (or record) with the id, once drawn (clustering threads draw them). */
    protected static Marker markerOf(Activity activity, String resourceId) {
        Marker[] found = new Marker[1];
        waitFor("the marker of " + resourceId, () -> {
            for (Marker marker : new ArrayList<>(map(activity).getMarkers())) {
                if (marker.getObject() instanceof Resource && resourceId.equals(((Resource) marker.getObject()).get_id())) {
                    found[0] = marker;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * The device's media provider, as far as the platform asks it when an app hands the camera a
     * file:// output (it scans the file and passes the camera a media URI for it).
     */
    public static class MediaProviderStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Runs the media provider the camera path needs (see MediaProviderStandIn). */
    protected static void mediaProvider() {
        Robolectric.buildContentProvider(MediaProviderStandIn.class).create(MediaStore.AUTHORITY);
    }

    /** Opens the screen's floating tool menu and taps the tool with the code (its tag). */
    protected static void tool(Activity activity, int code) {
        View content = activity.findViewById(android.R.id.content);
        View menu = find(content, v -> v instanceof FloatingActionButton);
        assertNotNull("no tool menu", menu);
        menu.performClick();
        passTime(1000);
        View tool = find(content, v -> v instanceof SubActionButton && Integer.valueOf(code).equals(v.getTag()));
        assertNotNull("no tool " + code, tool);
        tool.performClick();
        passTime(500);
    }
}

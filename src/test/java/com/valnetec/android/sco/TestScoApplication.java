package com.valnetec.android.sco;

import android.app.ActivityManager;
import android.content.ComponentName;

import com.valnetec.android.sco.startpage.StartActivity;

import com.squareup.okhttp.OkHttpClient;
import com.valnetec.android.sco.common.ApiService;
import com.squareup.okhttp.OkUrlFactory;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ACRAConstants;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;
import org.robolectric.Shadows;

/**
 * Robolectric runs this instead of ScoApplication ("Test" + the manifest's application class), once
 * per test. It clears the static state a new process would not have, runs the real onCreate, ACRA
 * included, then puts a printing handler in front: ACRA ends the process on an uncaught exception
 * in any thread, which would end the test JVM (while ACRA is being set up, it hands such an
 * exception on to the printing handler). Like a device, the host reports the app's own task
 * as running (StartActivity reads it before routing). Android's HttpURLConnection is OkHttp's,
 * which finds response headers whatever their case (the JDK's does not): the host uses it too.
 * Crash reports are sent to the backend stand-in.
 */
public class TestScoApplication extends ScoApplication {

    static {
        // The seeded facts are given in minutes before now, and the screens ask for today's: the
        // tests' JVM takes a zone in which it is about noon, so those minutes stay within today
        // whenever the tests run (its first Robolectric test creates this class before any other).
        int hour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - hour)));
    }

    @Override
    public void onCreate() {
        try {
            Field acraApplication = ACRA.class.getDeclaredField("mApplication");
            acraApplication.setAccessible(true);
            acraApplication.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        try {
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
        } catch (Error alreadySetInThisJvm) {
            // set by an earlier test
        }
        // Crash reports go to the backend the app is pointed at, never to the address written in
        // @ReportsCrashes; onCreate's own ACRA.init then finds ACRA set up and leaves it so.
        // ACRA keeps the handler it replaces: one that a thread meets while ACRA is set up is handed
        // on to the printing handler instead of ending the process.
        Thread.setDefaultUncaughtExceptionHandler(PRINT);
        ACRA.init(this, new ACRAConfiguration(getClass().getAnnotation(ReportsCrashes.class)) {
            @Override
            public String formUri() {
                return ApiService.base + "/crashreport/android";
            }

            @Override
            public boolean forceCloseDialogAfterToast() {
                return true;
            }

            /** ACRA's own fields but BUILD: the host's android.os.Build has an instance field,
             * which ACRA's reader of constants fails on, ending the report's collection there. */
            @Override
            public ReportField[] customReportContent() {
                List<ReportField> fields = new ArrayList<>(Arrays.asList(ACRAConstants.DEFAULT_REPORT_FIELDS));
                fields.remove(ReportField.BUILD);
                return fields.toArray(new ReportField[0]);
            }
        });
        // from here on, a thread a previous test left running must not meet ACRA's handler; the
        // reset that follows is what makes such a thread fail
        Thread.setDefaultUncaughtExceptionHandler(PRINT);
        try {
            AppTestCase.resetProcessState();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(this, StartActivity.class);
        Shadows.shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Thread.setDefaultUncaughtExceptionHandler(PRINT);
    }

    private static final Thread.UncaughtExceptionHandler PRINT = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            System.err.println("Uncaught exception in thread \"" + thread.getName() + "\":");
            error.printStackTrace();
        }
    };
}

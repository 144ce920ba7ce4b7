package com.valnetec.android.sco;

import android.app.ActivityManager;
import android.content.ComponentName;

import com.valnetec.android.sco.startpage.StartActivity;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.net.URL;
import java.util.Collections;

import org.robolectric.Shadows;

/**
 * Robolectric runs this instead of ScoApplication ("Test" + the manifest's application class). It
 * runs the real onCreate, ACRA included, then puts a printing handler in front: ACRA ends the
 * process on an uncaught exception in any thread, which would end the test JVM. Like a device, the
 * host reports the app's own task as running (StartActivity reads it before routing). Android's
 * HttpURLConnection is OkHttp's, which finds response headers whatever their case (the JDK's does
 * not): the host uses it too.
 */
public class TestScoApplication extends ScoApplication {

    @Override
    public void onCreate() {
        try {
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
        } catch (Error alreadySetInThisJvm) {
            // set by an earlier test
        }
        super.onCreate();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(this, StartActivity.class);
        Shadows.shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                System.err.println("Uncaught exception in thread \"" + thread.getName() + "\":");
                error.printStackTrace();
            }
        });
    }
}

/*
 * Runs the app end to end in one Robolectric test: it starts BackendServer, points ApiService at
 * it and shows the launcher activity. The loop advances the main looper. Whenever the current
 * activity has started another one, the loop shows that one instead and restarts the wait window.
 * Otherwise it moves the flow on by turning to the next guide page, by tapping the login button
 * once on MainActivity, or by filling in the login form. show builds each screen, prints its texts
 * and saves a PNG only in native graphics mode. The server is stopped in finally even when a
 * screen fails.
 */
package com.valnetec.android.sco;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.startpage.StartPageActivity;
import com.valnetec.android.sco.usersafe.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/**
 * Starts the app as a user opens it: the backend stand-in on its default port (-Dport), then the
 * launcher activity of the manifest under Robolectric; lets each screen run until it leads on, or
 * for -Dseconds (default 5), and prints each screen shown and the texts on it; with
 * -Drobolectric.graphicsMode=NATIVE (x86_64 only: Robolectric has no native graphics for Linux on
 * Arm) a PNG of each goes to target/screenshots. On this first run the user swipes through the guide pages to the map; with
 * -Duser=<seeded user> they then tap its login button and log in (password -Dpassword, default
 * 123456). Not matched by surefire's default includes: README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        BackendServer server = BackendServer.start(Integer.getInteger("port", 18080));
        try {
            ApiService.setBase(server.baseUrl());
            ApiService.HAILIN = server.rootUrl() + "/app";
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = show(intent);
            String user = System.getProperty("user");
            boolean loginTapped = false;
            long wait = 1000L * Integer.getInteger("seconds", 5);
            // end moves forward whenever a new screen is shown, so the run ends only after a full
            // wait with no new screen.
            long end = System.currentTimeMillis() + wait;
            while (System.currentTimeMillis() < end) {
                // Advances the looper clock by one second, running posts due in that time, then
                // pauses so background threads can post back.
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                Thread.sleep(50);
                // getNextStartedActivity removes the intent it returns, so each started activity
                // is handled once.
                Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
                // Intents without a component, such as implicit ones, are not followed.
                if (next != null && next.getComponent() != null) {
                    activity = show(next);
                    end = System.currentTimeMillis() + wait;
                } else if (activity instanceof StartPageActivity) {
                    ViewPager pager = activity.findViewById(R.id.viewPagers);
                    // Turns one page per pass; ViewPager keeps the index within its page count.
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                    System.out.println("  (swiped to the next guide page)");
                } else if (user != null && !loginTapped && activity instanceof MainActivity) {
                    System.out.println("  (tapped " + ((TextView) activity.findViewById(R.id.btn_login)).getText() + ")");
                    activity.findViewById(R.id.btn_login).performClick();
                    loginTapped = true;
                } else if (user != null && activity instanceof LoginActivity && !activity.isFinishing()
                        && !user.equals(((EditText) activity.findViewById(R.id.edt_username)).getText().toString())) {
                    ((EditText) activity.findViewById(R.id.edt_username)).setText(user);
                    ((EditText) activity.findViewById(R.id.edt_password)).setText(System.getProperty("password", "123456"));
                    // This branch runs only while the username field differs from the user, so
                    // after this fill the form is not submitted again.
                    System.out.println("  (logging in as " + user + ")");
                    activity.findViewById(R.id.btn_login).performClick();
                }
            }
        } finally {
            server.stop();
        }
    }

    private static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Screen shown: " + cls.getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            System.out.println("Screenshot: " + save(root, cls.getSimpleName()));
        }
        return activity;
    }

    private static void printTexts(View view) {
        // Skips a hidden view together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Only text with an on-screen rectangle is printed, so views scrolled or clipped out
            // of sight are left out.
            if (text != null && text.length() > 0 && view.getGlobalVisibleRect(new Rect())) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static File save(View root, String name) throws Exception {
        // Sized to the laid-out decor view; draw then renders the whole hierarchy into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        // Named after the class's simple name, so a screen shown twice overwrites its earlier PNG.
        File png = new File(dir, "launcher-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png.getAbsoluteFile();
    }
}

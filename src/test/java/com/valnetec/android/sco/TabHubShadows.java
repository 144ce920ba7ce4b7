package com.valnetec.android.sco;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the app's tab hubs run as on a device: a TabHost whose tabs host activities through a
 * LocalActivityManager (ActivityGroup children). Robolectric's own shadows fake that part: its
 * TabHost keeps the tabs in a list and never shows a tab's content, and its Activity answers
 * getParent() and getCurrentFocus() with fields only tests set, so a hosted screen would not see
 * its group and the hub would not see the focused field. These shadows, named in
 * robolectric.properties, replace those and let the real classes run.
 */
public final class TabHubShadows {

    private TabHubShadows() {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * LocalActivityManager starts a tab's activity through ActivityThread.startActivityNow, whose
     * SDK-sandbox check asks a package manager the host lacks. No app activity is a sandbox one.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSandboxActivity {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    /**
     * getParent(): the parent a test set, else the one Activity.attach was given (a hosting group).
     * getCurrentFocus(): the view a test set, else the window's focused view.
     */
    @Implements(Activity.class)
    public static class HostedActivity extends ShadowActivity {
        @RealObject
        private Activity real;

        @Implementation
        @Override
        protected Activity getParent() {
            Activity set = super.getParent();
            if (set != null) {
                return set;
            }
            try {
                Field parent = Activity.class.getDeclaredField("mParent");
                parent.setAccessible(true);
                return (Activity) parent.get(real);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        @Override
        protected View getCurrentFocus() {
            View set = super.getCurrentFocus();
            return set != null || real.getWindow() == null ? set : real.getWindow().getCurrentFocus();
        }
    }

    /** Replaces Robolectric's ActivityGroup shadow, whose current activity only tests set. */
    @Implements(ActivityGroup.class)
    public static class HostingGroup extends HostedActivity {
    }
}

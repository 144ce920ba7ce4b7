package com.valnetec.android.sco;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the app's tab hubs run as on a device: a TabHost whose tabs host activities through a
 * LocalActivityManager (ActivityGroup children). Robolectric's own TabHost shadow keeps the tabs
 * in a list and never shows a tab's content, and its Activity shadow answers getParent() with a
 * field only tests set, so a hosted child would not see its group. These shadows, named in
 * robolectric.properties, let the real TabHost, TabSpec and LocalActivityManager run.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpecShadow {
    }

    /**
     * LocalActivityManager starts a tab's activity through ActivityThread.startActivityNow, whose
     * SDK-sandbox check asks a package manager the host lacks. No app activity is a sandbox one.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSandboxActivityShadow {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    /** getParent(): the parent a test set, else the one Activity.attach was given (a hosting group). */
    @Implements(Activity.class)
    public static class ChildActivityShadow extends ShadowActivity {
        @RealObject
        private Activity real;

        @Implementation
        @Override
        protected Activity getParent() {
            return attachedParent(real, super.getParent());
        }
    }

    /**
     * A group is an Activity too: its shadow must be the Activity shadow above, since the shadow of
     * getParent() is looked up on Activity (a child's getParent().getParent() asks the group).
     */
    @Implements(ActivityGroup.class)
    public static class ChildActivityGroupShadow extends ChildActivityShadow {
    }

    static Activity attachedParent(Activity activity, Activity set) {
        if (set != null) {
            return set;
        }
        try {
            Field parent = Activity.class.getDeclaredField("mParent");
            parent.setAccessible(true);
            return (Activity) parent.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.valnetec.android.sco;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list and never shows a tab's content, so a
 * TabHost hub (tabs hosting activities through a LocalActivityManager) stays empty. These shadows,
 * named in robolectric.properties, replace it and its TabSpec shadow and let the real classes run.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpecShadow {
    }
}

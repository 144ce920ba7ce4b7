// Stand-in for MPAndroidChart 2.2.x ColorTemplate: colour palettes for data sets.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /**
     * These colours differ from the library's palettes of the same names, so charts using them
     * look different in this stub.
     */
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(200, 230, 230), Color.rgb(120, 190, 200), Color.rgb(70, 150, 170),
            Color.rgb(40, 110, 140), Color.rgb(20, 70, 110)
    };
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(220, 70, 120), Color.rgb(250, 150, 60), Color.rgb(250, 220, 90),
            Color.rgb(100, 200, 130), Color.rgb(50, 170, 200)
    };
    public static final int[] PASTEL_COLORS = {
            Color.rgb(70, 90, 150), Color.rgb(150, 110, 160), Color.rgb(200, 120, 140),
            Color.rgb(190, 160, 110), Color.rgb(130, 160, 120)
    };
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(190, 40, 40), Color.rgb(240, 170, 20), Color.rgb(110, 190, 40),
            Color.rgb(30, 130, 200), Color.rgb(130, 60, 170)
    };
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(190, 240, 150), Color.rgb(250, 250, 150), Color.rgb(250, 210, 150),
            Color.rgb(150, 210, 250), Color.rgb(250, 150, 150)
    };

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}

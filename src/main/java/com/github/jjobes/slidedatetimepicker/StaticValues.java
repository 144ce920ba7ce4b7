/*
 * Holds one global, mutable color value that starts as blue.
 */
package com.github.jjobes.slidedatetimepicker;

import android.graphics.Color;

public class StaticValues {
    public static int  color = Color.BLUE;
}

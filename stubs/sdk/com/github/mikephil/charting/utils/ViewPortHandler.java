// Stand-in for MPAndroidChart 2.2.x ViewPortHandler: here it only keeps the chart's zoom.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {

    private float mScaleX = 1f;
    private float mScaleY = 1f;

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    /** Multiplies the current zoom; a zoom below 1 is kept at 1. */
    public void zoom(float scaleX, float scaleY) {
        mScaleX = Math.max(1f, mScaleX * scaleX);
        mScaleY = Math.max(1f, mScaleY * scaleY);
    }
}

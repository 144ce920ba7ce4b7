/*
 * Wraps MPAndroidChart's selection listener and passes a selection on to onMyValueSelected only if
 * more than one second has passed since the last one it let through. "Nothing selected" events
 * always pass straight through.
 */
package com.valnetec.android.sco.utils;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.Calendar;

public abstract class MyOnChartValueSelectedListener implements OnChartValueSelectedListener {
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;


    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Selections that arrive too quickly are dropped and do not reset the timer, so the window
        // is measured from the last accepted click.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onMyValueSelected(e, dataSetIndex, h);
        }
    }

    @Override
    public void onNothingSelected() {
        onMyNothingSelected();
    }

    public abstract void onMyValueSelected(Entry e, int dataSetIndex, Highlight h);

    public abstract void onMyNothingSelected();
}

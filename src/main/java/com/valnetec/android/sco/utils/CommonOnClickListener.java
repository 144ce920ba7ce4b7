/*
 * Click listener that passes a click on to the subclass's click(v) unless the last accepted click
 * was under one second earlier. In that case it only shows a toast.
 */
package com.valnetec.android.sco.utils;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.valnetec.android.sco.R;

/**
 * 防止快速重复点击的点击监听
 */
public abstract class CommonOnClickListener implements OnClickListener {

    @Override
    public void onClick(View v) {
        if (!isFastDoubleClick()) {
            // 进行点击事件后的逻辑操作
            click(v);
        } else {
            Toast.makeText(v.getContext(),
                    v.getContext().getString(R.string.click_too_more_times),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static, so one window is shared by every instance: a click on one button blocks clicks on
     * any other for that second.
     */
    private static long lastClickTime;

    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Only accepted clicks move lastClickTime, so rejected taps don't extend the window. A gap
        // of zero or less, such as the same millisecond or a clock set back, counts as accepted.
        if (0 < timeD && timeD < 1000) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }

    public abstract void click(View v);
}

/*
 * A process-wide click throttle that reports a click as fast when it comes within 1000 ms of the
 * last accepted click.
 */
package com.valnetec.android.sco.utils;

/**
 * Description:快速点击的工具类
 */

public class DoubleClickUtils {
    private static long lastClickTime = 0;

    /**
     * 判断是否是快速点击，默认设置时间间隔为1000毫秒
     */
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // A rejected click does not update lastClickTime, so the window is measured from the last
        // accepted click: with clicks at 0, 600 and 1100 ms, the click at 600 is rejected and the
        // one at 1100 is accepted.
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}

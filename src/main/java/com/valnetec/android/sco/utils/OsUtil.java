/*
 * Collects small system helpers: density and screen metrics, version code lookup, one process-wide
 * wake lock, day-boundary dates and null removal. Only getLock keeps state, a static WakeLock
 * created on first call under a class lock.
 */
package com.valnetec.android.sco.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 系统相关的工具方法
 */
public class OsUtil {

    private static PowerManager.WakeLock wakeLock;

    /**
     * dp转px
     */
    public static float dp2px(Context context, float dpValue) {
        // e.g. 10 dp at density 2.0 gives 20.0 px; the result is not rounded.
        return dpValue * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 当前应用的versionCode，获取失败时返回-1
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * 定位服务使用的唯一一个PARTIAL_WAKE_LOCK，不计数：一次release即释放
     */
    public static synchronized PowerManager.WakeLock getLock(Context context) {
        if (wakeLock == null) {
            // The application context is used so that the static lock does not hold on to an
            // activity.
            PowerManager powerManager = (PowerManager) context.getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sco:location");
            // Without reference counting, any number of acquire calls are undone by a single
            // release.
            wakeLock.setReferenceCounted(false);
        }
        return wakeLock;
    }

    /**
     * 当天的00:00:00
     */
    public static Date getZeroDateOfTime(Date date) {
        // Calendar.getInstance uses the default time zone, so "day" follows device settings.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 当天的23:59:59
     */
    public static Date getEndTimeOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // Milliseconds are zeroed, so instants between 23:59:59.000 and midnight fall after the
        // returned value.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static void hideSoftInputView(Activity activity) {
        CommonUtils.hideSoftInput(activity);
    }

    /**
     * 去掉列表中的null元素
     */
    public static void removeNull(List<?> list) {
        if (list != null) {
            // Removes every null, not just the first; lists that cannot shrink, such as
            // Arrays.asList results, throw UnsupportedOperationException.
            list.removeAll(Collections.singleton(null));
        }
    }
}

/*
 * Static helpers that start four background services, keep each one restarting through a repeating
 * AlarmManager alarm, and cancel them again. Each invoke method starts its service once directly,
 * tags the same Intent with that service's action, wraps it in a PendingIntent with request code 0
 * and schedules it every ELAPSED_TIME ms from now. Each cancel method rebuilds an Intent with the
 * same class and action, so the PendingIntent it gets matches the scheduled one and alarm.cancel
 * removes it. invokeHeartBeatDataService and cancleHeartBeatDataService also run the other three
 * invoke or cancel methods and set HeartBeatRun.
 */
package com.valnetec.android.sco.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valnetec.android.sco.ScoGlobal;

/**
 * 类描述：服务的工具类
 */
public class ServiceUtils {

    /**
     * 后台服务数据上传的活动名称
     */
    public static final String HEART_BEAT_DATA_SERVICE_ACTION = "com.valnetec.android.sco.service.HeartBeatServices.action";
    /**
     * 后台电源监听的活动名称
     */
    public static final String POWER_LOW_SERVICE_ACTION = "com.valnetec.android.sco" +
            ".service.PowerListenerService.action";
    /**
     * 重新登录服务的活动名称
     */
    public static final String RE_LOGIN_SERVICE_ACTION = "com.valnetec.android.sco" +
            ".service.ReLoginService.action";

    /**
     * 预警上报服务的活动名称
     */
    public static final String WARNING_REPORT_SERVICE_ACTION = "com.valnetec.android.sco" +
            ".service.WarningReportService.action";

    /**
     * 每隔1分钟(60秒*1000)请求一次服务
     */
    public static final int ELAPSED_TIME = 60000;


    //服务是否运行
    public static boolean HeartBeatRun = false;

    /**
     * 调用数据上传服务
     *
     * @param context
     */
    public static void invokeHeartBeatDataService(Context context) {
        // 如果是测试状态，则不启动服务
        if (ScoGlobal.isNotTest) {
            //1.启动服务
            Intent startIntent = new Intent(context, HeartBeatServices.class);
            // The service is started before setAction, so this first start carries no action,
            // while later alarm starts carry HEART_BEAT_DATA_SERVICE_ACTION.
            context.startService(startIntent); // 启动服务
            //2.绑定活动
            startIntent.setAction(HEART_BEAT_DATA_SERVICE_ACTION);
            // Schedule set below: RTC_WAKEUP with a first trigger of System.currentTimeMillis()
            // fires right away, then every ELAPSED_TIME = 60,000 ms, waking the device if it
            // sleeps. If getService throws, pendingIntent stays null and the exception is only
            // logged.
            PendingIntent pendingIntent = null;
            try {
                Log.i("ServiceUtil-Alarm", "failed to start ");
                //设置一个PendingIntent对象,启动服务
                pendingIntent = PendingIntent.getService(context, 0, startIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } catch (Exception e) {
                Log.i("ServiceUtil-Alarm", "failed to start " + e.toString());
            }
            //3.获取AlarmManager系统服务
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            //4.设置重复提醒
            am.setRepeating(
                    AlarmManager.RTC_WAKEUP,//闹钟类型
                    System.currentTimeMillis(),//触发时间
                    ELAPSED_TIME,//每隔60秒
                    pendingIntent//PendingIntent
            );
            // Set only after the alarm is scheduled and cleared in cancleHeartBeatDataService. The
            // three services started next do not check isNotTest themselves.
            HeartBeatRun = true;
            //调用电源监听
            invokePowerLowService(context);
            // 重新登录
            invokeReLoginService(context);
            // 预警上报
            invokeWarningReportService(context);
        }

    }

    /**
     * 取消CancleAlarmManager
     */
    public static void cancleHeartBeatDataService(Context context) {
        //cancle alarm
        Log.i("ServiceUtil-Alarm", "cancleAlarmManager to start ");
        // 取得与需要取消的 alarm 相关的pendingintent
        Intent intent = new Intent(context, HeartBeatServices.class);
        // The action must equal the one used when scheduling, because PendingIntent matching
        // compares action and component. Without it, getService would return a different
        // PendingIntent and cancel would miss the alarm.
        intent.setAction(HEART_BEAT_DATA_SERVICE_ACTION);
        // With the same class, action and request code 0, this yields the PendingIntent that was
        // handed to setRepeating.
        PendingIntent pi = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 取消 alarm.
        alarm.cancel(pi);
        // stop 服务;
        context.stopService(intent);
        // Cleared before the three dependent services are cancelled, in the same order as
        // invokeHeartBeatDataService started them.
        HeartBeatRun = false;
        //取消电源监听
        canclePowerLowService(context);
        // 取消重新登录
        cancleReLoginService(context);
        // 取消预警上报
        cancleWarningReportService(context);
    }

    /**
     * 调用后台电源监听服务
     *
     * @param context
     */
    public static void invokePowerLowService(Context context) {
        //1.启动服务
        Intent startIntent = new Intent(context, PowerListenerService.class);
        // No isNotTest check here, so a direct call schedules the power alarm even in test state.
        context.startService(startIntent); // 启动服务
        //2.绑定活动
        startIntent.setAction(POWER_LOW_SERVICE_ACTION);
        // Same pattern as the heartbeat alarm. A different target class and action keep this
        // PendingIntent distinct even though the request code is also 0, so it does not replace
        // the other alarms.
        PendingIntent pendingIntent = null;
        try {
            Log.i("ServiceUtil-Alarm", "failed to start ");
            //设置一个PendingIntent对象,启动服务
            pendingIntent = PendingIntent.getService(context, 0, startIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            Log.i("ServiceUtil-Alarm", "failed to start " + e.toString());
        }
        //3.获取AlarmManager系统服务
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //4.设置重复提醒
        am.setRepeating(
                AlarmManager.RTC_WAKEUP,//闹钟类型
                System.currentTimeMillis(),//触发时间
                ELAPSED_TIME,//每隔60秒
                pendingIntent//PendingIntent
        );

    }

    /**
     * 取消电源监听
     */
    public static void canclePowerLowService(Context context) {
        //cancle alarm
        Log.i("ServiceUtil-Alarm", "cancleAlarmManager to start ");
        // 取得与需要取消的 alarm 相关的pendingintent
        Intent intent = new Intent(context, PowerListenerService.class);
        // Rebuilding the Intent with PowerListenerService and POWER_LOW_SERVICE_ACTION matches the
        // alarm set in invokePowerLowService; stopService then ends any running instance.
        intent.setAction(POWER_LOW_SERVICE_ACTION);
        PendingIntent pi = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 取消 alarm.
        alarm.cancel(pi);
        // stop 服务;
        context.stopService(intent);
    }

    /**
     * 开启定时重新登录
     */
    public static void invokeReLoginService(Context context) {
        //1.启动服务
        Intent startIntent = new Intent(context, ReLoginService.class);
        // ReLoginService checks the offline time on each start, so this alarm repeats that check
        // every 60,000 ms.
        context.startService(startIntent); // 启动服务
        //2.绑定活动
        startIntent.setAction(RE_LOGIN_SERVICE_ACTION);
        PendingIntent pendingIntent = null;
        try {
            //设置一个PendingIntent对象,启动服务
            pendingIntent = PendingIntent.getService(context, 0, startIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            Log.i("ServiceUtil-Alarm", "failed to start " + e.toString());
        }
        //3.获取AlarmManager系统服务
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //4.设置重复提醒
        am.setRepeating(
                AlarmManager.RTC_WAKEUP,//闹钟类型
                System.currentTimeMillis(),//触发时间
                ELAPSED_TIME,//每隔60秒
                pendingIntent//PendingIntent
        );

    }


    /**
     * 取消重新登录
     */
    public static void cancleReLoginService(Context context) {
        //cancle alarm
        Log.i("ServiceUtil-Alarm", "cancleAlarmManager to start ");
        // 取得与需要取消的 alarm 相关的pendingintent
        Intent intent = new Intent(context, ReLoginService.class);
        // Class and action match invokeReLoginService, so cancel removes its alarm and
        // ReLoginService gets no more one-minute starts.
        intent.setAction(RE_LOGIN_SERVICE_ACTION);
        PendingIntent pi = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 取消 alarm.
        alarm.cancel(pi);
        // stop 服务;
        context.stopService(intent);
    }

    /**
     * 开启预警上报
     */
    public static void invokeWarningReportService(Context context) {
        //1.启动服务
        Intent startIntent = new Intent(context, WarningReportService.class);
        // WarningReportService is started once here and then every minute by the alarm set below.
        context.startService(startIntent); // 启动服务
        //2.绑定活动
        startIntent.setAction(WARNING_REPORT_SERVICE_ACTION);
        PendingIntent pendingIntent = null;
        try {
            //设置一个PendingIntent对象,启动服务
            pendingIntent = PendingIntent.getService(context, 0, startIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            Log.i("ServiceUtil-Alarm", "failed to start " + e.toString());
        }
        //3.获取AlarmManager系统服务
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //4.设置重复提醒
        am.setRepeating(
                AlarmManager.RTC_WAKEUP,//闹钟类型
                System.currentTimeMillis(),//触发时间
                ELAPSED_TIME,//每隔60秒
                pendingIntent//PendingIntent
        );
    }

    /**
     * 取消预警上报
     *
     * @param context
     */
    public static void cancleWarningReportService(Context context) {
        //cancle alarm
        Log.i("ServiceUtil-Alarm", "cancleAlarmManager to start ");
        // 取得与需要取消的 alarm 相关的pendingintent
        Intent intent = new Intent(context, WarningReportService.class);
        // Same matching rule as the other cancel methods: class and action must equal those used
        // in invokeWarningReportService.
        intent.setAction(WARNING_REPORT_SERVICE_ACTION);
        PendingIntent pi = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 取消 alarm.
        alarm.cancel(pi);
        // stop 服务;
        context.stopService(intent);
    }
}

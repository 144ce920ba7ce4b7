/*
 * Posts a notification when its alarm broadcast arrives; tapping it opens
 * AttendanceRegisterActivity and dismisses the notification.
 */
package com.valnetec.android.sco.attendance;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.valnetec.android.sco.R;

/**
 * 守班时长到时的提醒（由 AttendanceRegisterActivity.SendNotification 设置的闹钟触发），点击进入考勤签到
 */
public class AlarmReceivers extends BroadcastReceiver {
    /**
     * A fixed id, so each new alarm replaces the notification already shown instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1708;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent signIntent = new Intent(context, AttendanceRegisterActivity.class);
        // A receiver's context is not an activity, so the activity has to be started in a new
        // task.
        signIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent with request code 0 and updates its
        // intent rather than creating a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, signIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("守班提醒")
                .setContentText("守班时长已到，请及时下班签到")
                .setTicker("守班时长已到，请及时下班签到")
                .setWhen(System.currentTimeMillis())
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}

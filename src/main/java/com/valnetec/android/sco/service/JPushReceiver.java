/*
 * Turns JPush broadcasts into app events. Custom messages and arriving notifications are posted on
 * EventBus as MsgBean, and an opened notification launches the announcement screen. Nothing
 * happens when push is switched off, no user is logged in, or the intent has no extras.
 */
package com.valnetec.android.sco.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.entity.MsgBean;
import com.valnetec.android.sco.notice.AnnouncementActivity;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

/**
 * JPush 推送接收：自定义消息（新任务、删除资源）以 MsgBean(消息内容, ACTION_MESSAGE_RECEIVED) 发出；
 * 通知（公告）到达时刷新公告列表，点击通知打开公告列表。设置中关闭接收推送时不处理
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = JPushReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        Log.i(TAG, "action:" + action);
        if (!ScoGlobal.isAcceptPush || ScoGlobal.isNoLogin || bundle == null) {
            return;
        }
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            if (message != null) {
                // A custom message without text is dropped.
                EventBus.getDefault().post(new MsgBean(message, JPushInterface.ACTION_MESSAGE_RECEIVED));
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            // Both MsgBean fields are "Announcement", so subscribers can tell this event apart
            // from custom messages.
            EventBus.getDefault().post(new MsgBean("Announcement", "Announcement"));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            Intent announcement = new Intent(context, AnnouncementActivity.class);
            // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP reuses an
            // existing announcement screen and closes whatever lies above it.
            announcement.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(announcement);
        }
    }
}

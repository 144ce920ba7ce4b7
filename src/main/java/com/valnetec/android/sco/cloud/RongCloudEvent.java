/*
 * Acts as the single listener for RongIM. Each received message posts a MsgBean with its target id
 * and type "user" on the default EventBus. Being kicked offline by another client's login shows a
 * toast. init creates the instance, and setOtherListener registers it with RongIM.
 */
package com.valnetec.android.sco.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.valnetec.android.sco.entity.MsgBean;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * 融云监听：收到消息时通知通讯录刷新（MsgBean 类型 "user"），账号在别处登录时提示
 */
public class RongCloudEvent implements RongIMClient.OnReceiveMessageListener,
        RongIMClient.ConnectionStatusListener {
    private static final String TAG = "RongCloudEvent";

    private static RongCloudEvent mRongCloudInstance;

    private final Context mContext;

    private RongCloudEvent(Context context) {
        // Keeps only the application context, so the singleton holds no activity.
        mContext = context.getApplicationContext();
    }

    /**
     * 在 Application 中创建实例
     */
    public static void init(Context context) {
        // Only the first init creates the instance; later calls keep it whatever context they
        // pass. getInstance returns null until init has run.
        if (mRongCloudInstance == null) {
            synchronized (RongCloudEvent.class) {
                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RongCloudEvent(context);
                }
            }
        }
    }

    public static RongCloudEvent getInstance() {
        return mRongCloudInstance;
    }

    /**
     * 连接成功后设置的监听
     */
    public void setOtherListener() {
        RongIM.setOnReceiveMessageListener(this);
        RongIM.setConnectionStatusListener(this);
    }

    @Override
    public boolean onReceived(Message message, int left) {
        // Logs and posts for every message regardless of its type; the left count is not used.
        Log.v(TAG, "onReceived:" + message.getTargetId() + " " + message.getObjectName());
        EventBus.getDefault().post(new MsgBean(message.getTargetId(), "user"));
        return false;
    }

    @Override
    public void onChanged(ConnectionStatus status) {
        Log.v(TAG, "ConnectionStatus:" + status);
        if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
            // The toast is posted to the main looper, so it is shown on the UI thread whichever
            // thread delivers the status change.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "您的账号已在其他设备登录", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}

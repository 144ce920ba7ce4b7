/*
 * Registers one shared receiver for token-refresh events, runs the push and chat initialization,
 * then stops itself.
 */
package com.valnetec.android.sco.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valnetec.android.sco.InitializeStaticMethods;

import de.greenrobot.event.EventBus;

/**
 * 后台服务：执行 JPush 与融云的初始化（InitializeStaticMethods）后结束。
 * 融云 Token 失效时 InitializeStaticMethods 重新获取 Token，其回调 onEventMainThread 是实例方法，
 * 这里登记一个实例接收回调（每个 EventBus 只登记一次）
 */
public class InitializeStaticService extends Service {

    /**
     * The field is static so the same instance survives across starts; registering it twice would
     * make EventBus throw, hence the isRegistered check.
     */
    private static final InitializeStaticMethods TOKEN_RECEIVER = new InitializeStaticMethods();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!EventBus.getDefault().isRegistered(TOKEN_RECEIVER)) {
            EventBus.getDefault().register(TOKEN_RECEIVER);
        }
        InitializeStaticMethods.InitMethods(getApplicationContext());
        // stopSelf(startId) stops the service only if no newer start request has arrived in the
        // meantime.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}

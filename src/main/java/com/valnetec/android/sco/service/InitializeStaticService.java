package com.valnetec.android.sco.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valnetec.android.sco.InitializeStaticMethods;

/**
 * 后台服务：执行 JPush 与融云的初始化（InitializeStaticMethods）后结束
 */
public class InitializeStaticService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        InitializeStaticMethods.InitMethods(getApplicationContext());
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}

/*
 * Started service that sends a fresh login request once the app has been in offline mode too long,
 * then stops. onStartCommand compares the current time with SubmitLocalDataService.offDate. Only
 * past the limit does reLogin read the saved user name and password from the "loginSetting"
 * preferences, build a JSON login command with the device id and hand it to ApiService.
 */
package com.valnetec.android.sco.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.entity.JsonRequest;
import com.valnetec.android.sco.entity.NetCommand;
import com.google.gson.Gson;

import java.util.Date;

public class ReLoginService extends Service {
    public ReLoginService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; ServiceUtils only starts this service, through a repeating
        // alarm.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Example: the limit is 15 * 60 * 1000 = 900,000 ms, so an offDate 16 minutes old triggers
        // a login while one 10 minutes old does nothing. Outside offline mode the service stops at
        // once.
        if (ScoGlobal.isOFFLINEMode) {
            // 离线超过15分钟则重新登录
            if (new Date().getTime() - SubmitLocalDataService.offDate.getTime() > 15 * 60 * 1000) {
                // 重新登录
                reLogin();

            }
        } else {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 重新登录动作
     */
    private void reLogin() {
        SharedPreferences loginPreferences = getSharedPreferences("loginSetting", Context.MODE_PRIVATE);
        String name = loginPreferences.getString("usrName", "");
        String pwd = loginPreferences.getString("password", "");
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        // Demo mode replaces the device id with a fixed value.
        if (ScoGlobal.isDemoMode) {
            imei = "0000000000000";
        }
        // 构建参数
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.setImei(imei);
        jsonRequest.setUsername(name);
        jsonRequest.setPassword(pwd);
        Gson gson = new Gson();
        String json = gson.toJson(jsonRequest);
        Log.d("TAG", "Here login request for " + name);
        // 构建命令
        NetCommand netCommand = new NetCommand(0, "login", json);
        // 执行网络请求
        ApiService apiService = new ApiService();
        // Request code 0 is used. The service stops right after handing the command off, without
        // waiting for the reply.
        apiService.execute(netCommand, 10000L);
        stopSelf();
    }


}

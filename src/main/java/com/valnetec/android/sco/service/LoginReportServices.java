/*
 * Reports a location fix to the server as a login-type record. The service registers on the
 * EventBus, and each AMapLocation event is formatted into one comma-separated string. That string
 * is wrapped with the user's ids and name and sent as a locationReport command. The matching
 * NetResult reply decides the end: a -1 result saves the last sent command through
 * WaitSubmitDataDao, and every reply stops the service. On a parsed reply it also stops
 * GDLocationService when the start intent asked for it.
 */
package com.valnetec.android.sco.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.dao.WaitSubmitDataDao;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.UserData;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.UuidUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 后台上传定位信息服务
 *
 */
public class LoginReportServices extends Service {

    private String TAG = LoginReportServices.class.getSimpleName();
    private ApiService apiService = new ApiService();
    /**
     * Request code that ties replies on the shared bus to this service's locationReport command.
     */
    private final int AMAPLOCATIONTEXT = 990100;
    boolean isLock = false;
    /**
     * Set from the start intent; when true, GDLocationService is stopped once the server has
     * returned a non-error reply.
     */
    boolean isStopGDService = false;
    /**
     * Holds the last command sent so the interface-error path can store that same request.
     */
    NetCommand netCommand;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        EventBus.getDefault().register(this);
        Log.i(TAG, "====11====服务启动：onStart()=>Intent");

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        Log.i(TAG, "服务:onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            isStopGDService = intent.getBooleanExtra(RequestConstant.IS_STOP_GDLOCATION_INTENT_KEY, false);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void onEventMainThread(AMapLocation mLocation) {
        // When ScoGlobal.isNotTest is false the service is asked to stop, yet the fix below is
        // still formatted and sent in this call.
        if (!ScoGlobal.isNotTest) {
            stopSelf();
        }

        if (mLocation != null) {
            // Fields in order are fix time, GDLocationService.status, longitude, latitude,
            // altitude, speed, bearing and a fresh id. A provider label, the location type and the
            // literal login follow, so a network fix ends with 网络定位, its location type and login.
            String geomtery = mLocation.getTime()
                    + "," + GDLocationService.status
                    + "," + mLocation.getLongitude()
                    + "," + mLocation.getLatitude()
                    + "," + mLocation.getAltitude()
                    + "," + mLocation.getSpeed()
                    + "," + mLocation.getBearing()
                    + "," + UuidUtils.getId();

            //加上是否为网络定位
            if (mLocation.getProvider().equals("lbs")) {
                geomtery += "," + "网络定位" + "," + mLocation.getLocationType();
            } else {
                geomtery += "," + "gps" + "," + mLocation.getLocationType();
            }
            //加上登录类型标识

            geomtery += "," + "login";
            List<String> geomterys = new ArrayList<>();
            geomterys.add(geomtery);
            httpPosts(geomterys);
        }
    }

    public void httpPosts(List<String> geomterys) {
        Log.v(TAG, "=========report");
        // User data is always read from SharedPreferences here. A blank value means nobody is
        // logged in and nothing is sent, while ScoGlobal.userData is only filled when it is still
        // empty.
        SharedPreferences sharedPreferences = getSharedPreferences(
                "loginSetting", Activity.MODE_PRIVATE);
        String userDataStr = sharedPreferences.getString("userData", "");

        if (StringUtils.isBlank(userDataStr)) {
            return;
        }

        UserData userData = GsonUtil.fromJson(userDataStr, UserData.class);
        if (ScoGlobal.userData == null) {
            ScoGlobal.userData = userData;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", userData.getUserId());
        jsonObject.addProperty("companyId", userData.getCompanyId());
        jsonObject.addProperty("name", userData.getName());

        isLock = true;
        Type type = new TypeToken<List<String>>() {
        }.getType();
        // The list is round-tripped through JSON and turned into a JsonArray so the data property
        // holds an array of strings rather than one string.
        List<String> list = GsonUtil.fromJson(GsonUtil.toJson(geomterys), type);
        jsonObject.add("data", GsonUtil.GSON.toJsonTree(list,
                new TypeToken<List<String>>() {
                }.getType()));
        isLock = false;
        String json = GsonUtil.toJson(jsonObject);

        netCommand = new NetCommand(AMAPLOCATIONTEXT,
                "locationReport", json);
        apiService.execute(netCommand);
    }

    public void onEventMainThread(NetResult netResult) {

        if (netResult.requestCode == AMAPLOCATIONTEXT) {
            if (netResult.resultCode == -1) {//接口错误
                // An interface error keeps the request: the command built in httpPosts is saved
                // through WaitSubmitDataDao before stopping.
                WaitSubmitDataDao waitSubmitDataDao = new WaitSubmitDataDao(this);
                waitSubmitDataDao.insertWaitSubmitData(netCommand);
                stopSelf();
            } else {
                JsonResponse response = GsonUtil.fromJson((String) netResult.data,
                        JsonResponse.class);
                if (response == null || !response.getErrno().equals("0")) {//失败
                    // The failure and success branches both stop GDLocationService when requested
                    // and then this service; only the interface-error path above leaves
                    // GDLocationService alone.
                    if (isStopGDService) {
                        stopService(new Intent(this, GDLocationService.class));
                    }
                    stopSelf();
                } else {//成功
                    if (netResult.requestCode == AMAPLOCATIONTEXT) {
                        if (isStopGDService) {
                            stopService(new Intent(this, GDLocationService.class));
                        }
                        stopSelf();
                    }
                }
            }
        }

    }


}

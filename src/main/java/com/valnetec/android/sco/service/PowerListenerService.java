/*
 * Watches battery broadcasts and reports a low battery to the server as an abnormalReport.
 * onStartCommand registers BatteryReceiver for battery-changed and battery-low broadcasts. A low
 * reading builds the report in reportPowerLow and sends it through ApiService, while a
 * battery-changed broadcast without the low flag stops the service. The reply arrives as a
 * NetResult event on the main thread, and failed sends are saved through WaitSubmitDataDao using
 * the shared abnormaCommand field.
 */
package com.valnetec.android.sco.service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.dao.WaitSubmitDataDao;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.UserData;
import com.valnetec.android.sco.utils.DateUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class PowerListenerService extends Service {

    private static final String TAG = PowerListenerService.class.getName();
    /**
     * Request code that matches this service's reply among all NetResult events on the bus.
     */
    private final int ABNORMALREPORT = 80116;
    private ApiService apiService = new ApiService();
    BatteryReceiver batteryReceiver;

    public PowerListenerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {

        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state right after registration. That first delivery decides at once whether a report is
        // sent or the service stops.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver, intentFilter);
        // START_STICKY asks the system to recreate the service after it is killed, which runs this
        // registration again.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The receiver exists only if onStartCommand ran, so a service destroyed before any start
        // skips the unregister.
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
        super.onDestroy();
    }


    private void reportPowerLow(String message) {
        Log.i(TAG, "reportNoLocationError");
        // Without login data no report is built or sent. Otherwise the payload carries the user
        // ids, the name, a formatted timestamp, the fixed cause 电量低 and the percentage text.
        UserData userData = getUserData();
        if (userData != null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("userId", userData.getUserId());
            jsonObject.addProperty("companyId", userData.getCompanyId());
            jsonObject.addProperty("userName", userData.getName());
            jsonObject.addProperty("time", DateUtils.getDateStr(new Date(),
                    DateUtils.FORMAT_YEAR_MONTH_DAY_HOUR_MIN_SEC));
            jsonObject.addProperty("abnormalCause", "电量低");
            jsonObject.addProperty("message", message);
            String json = GsonUtil.toJson(jsonObject);
            // The command is kept in a field so dealWithSubmitError can save the same request if
            // the reply reports failure.
            abnormaCommand = new NetCommand(ABNORMALREPORT,
                    "abnormalReport", json);
            apiService.execute(abnormaCommand);
        }
    }

    /**
     * Prefers the cached ScoGlobal.userData and otherwise parses the saved login JSON, returning
     * null when neither exists. Unlike the other services, it does not store the parsed value back
     * into ScoGlobal.
     */
    private UserData getUserData() {
        UserData userData = null;
        if (ScoGlobal.userData != null) {
            userData = ScoGlobal.userData;
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences(
                    "loginSetting", Activity.MODE_PRIVATE);
            String userDataStr = sharedPreferences.getString("userData", "");

            if(StringUtils.isBlank(userDataStr)){
                userData = null;
            }else{
                userData = GsonUtil.fromJson(userDataStr, UserData.class);
            }

        }
        return userData;
    }

    NetCommand abnormaCommand;

    /**
     * Success stops the service. An interface error (-1), an unparsable response or an errno other
     * than "0" queues the command and stops the service.
     */
    public void onEventMainThread(NetResult netResult) {

        if (netResult.requestCode == ABNORMALREPORT) {
            if (netResult.resultCode == -1) {//接口错误
                dealWithSubmitError(netResult);
                stopSelf();
            } else {
                Gson gson = new Gson();
                JsonResponse response = GsonUtil.fromJson((String) netResult.data,
                        JsonResponse.class);
                if (response != null && response.getErrno().equals("0")) {//成功
                    stopSelf();
                } else {//失败
                    dealWithSubmitError(netResult);
                    stopSelf();
                }
            }

        }

    }

    /**
     * The netResult argument is not read; the stored abnormaCommand, meaning the last report sent,
     * is what gets saved.
     */
    private void dealWithSubmitError(NetResult netResult) {
        WaitSubmitDataDao waitSubmitDataDao = new WaitSubmitDataDao(this);
        waitSubmitDataDao.insertWaitSubmitData(abnormaCommand);
    }

    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // The percentage is level times 100 divided by scale with integer division: level
                // 15 and scale 100 give 15%, and level 7 and scale 50 give 14%.
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);

                Log.i(TAG, "电池电量为" + level * 100 / scale + "%");
                final String message = "电池电量为" + level * 100 / scale + "%";
                // A low battery is reported; the service stops once the report's reply is in.
                if (intent.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false)) {
                    reportPowerLow(message);
                } else {
                    stopSelf();
                }
            } else if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
                // The percentage is computed as above, but unlike the changed branch this one
                // always reports and never stops the service.
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                String message = "电池电量为" + level * 100 / scale + "%";
                Log.i(TAG, message);
                reportPowerLow(message);
            }
        }
    }
}

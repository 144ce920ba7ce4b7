/*
 * Fetches maintenance cycles for the current user and company on each start, replaces the local
 * MaintenanceCycle table with them, and posts the list on the EventBus. The NetResult handler acts
 * only on its own request code and calls stopSelf on failure as well as on success, so each start
 * ends once the response arrives. Registration in onCreate pairs with unregistration in onDestroy.
 */
package com.valnetec.android.sco.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.MaintenanceCycle;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetMaintenanceCycleService extends Service {
    private static final String TAG = GetMaintenanceCycleService.class.getName();
    private static final int REQUESTCODE_GETMAINTENANCECYCLELIST = 641;
    ApiService apiService;

    public GetMaintenanceCycleService() {
        // One ApiService is created per service instance and reused across starts.
        apiService = new ApiService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Map<String, String> cmdMap = new HashMap<>();
        // ScoGlobal.userData must be set before this service starts, because the ids are read from
        // it here.
        cmdMap.put("userId", ScoGlobal.userData.getUserId());
        cmdMap.put("companyId",ScoGlobal.userData.getCompanyId());
        apiService.execute(new NetCommand(REQUESTCODE_GETMAINTENANCECYCLELIST, "getMaintenanceCycle", GsonUtil.toJson(cmdMap)));
    }

    public void onEventMainThread(NetResult netResult) {
        if (netResult.requestCode == REQUESTCODE_GETMAINTENANCECYCLELIST) {
            if (netResult.resultCode == -1) {
                stopSelf();
            } else {
                JsonResponse jsonResponse = GsonUtil.fromJson((String) netResult.data, JsonResponse.class);
                Type type2 = new TypeToken<List<MaintenanceCycle>>() {
                }.getType();
                // The list sits inside JsonResponse.data and is parsed from it in a second step.
                List<MaintenanceCycle> maintenanceCycles = GsonUtil.fromJson(jsonResponse.getData(), type2);
                BaseDao baseDao = new BaseDao(this);
                // The table is cleared before the insert so that it holds only the latest list
                // from the server.
                baseDao.clear(new MaintenanceCycle());
                baseDao.insert(maintenanceCycles);
                EventBus.getDefault().post(maintenanceCycles);
                stopSelf();
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        Log.i(TAG, "服务:onDestroy()");
    }
}

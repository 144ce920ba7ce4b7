/*
 * Fetches the maintenance-staff list for the logged-in user's organization and company and
 * replaces the local MaintenanceMan table with it. The request goes out from onCreate, so only the
 * creation of the service triggers it; start commands on a running instance fall through to the
 * default handling. onEventMainThread picks out the matching NetResult and stops the service on a
 * network failure, on a null or non-"0" response, and after storing a successful result.
 */
package com.valnetec.android.sco.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.dao.MaintenanceManDao;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.MaintenanceMan;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitMaintenanceManServices extends Service {
    private String TAG = "InitMaintenanceManServices";

    /**
     * Tags the command so onEventMainThread can pick its reply out of all NetResults on the shared
     * bus.
     */
    private final static int REQUEST_QUERY_ATTENDANCE_MAINTENANCE_MAN = 1014;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        // Registration comes before the request is sent, so the subscriber is in place when the
        // reply is posted.
        EventBus.getDefault().register(this);
        Log.i(TAG, "====11====服务启动：onStart()=>Intent");
        httpPosts();
    }

    // 关闭
    @Override
    public void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        Log.i(TAG, "服务:onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        return super.onStartCommand(intent, flags, startId);
    }


    /* 查询维护人员 */
    public void httpPosts()
    {
        Map<String,Object> cmdMap = new HashMap<>();
        // All three values come straight from ScoGlobal.userData, so it must be set before the
        // service is created.
        cmdMap.put("userId", ScoGlobal.userData.getUserId());
        cmdMap.put("organizationId",ScoGlobal.userData.getOrganizationId() );
        cmdMap.put("companyId" , ScoGlobal.userData.getCompanyId());
        String json = GsonUtil.toJson(cmdMap);
        ApiService apiService = new ApiService();
        NetCommand netCommand = new NetCommand(REQUEST_QUERY_ATTENDANCE_MAINTENANCE_MAN,"getMaintenanceManList",json);
        apiService.execute(netCommand);
    }

    public void onEventMainThread(NetResult result)
    {
        if(result.requestCode     == REQUEST_QUERY_ATTENDANCE_MAINTENANCE_MAN){
            if(result.resultCode == -1){
                stopSelf();
                return;
            }else{
                JsonResponse jsonResponse = GsonUtil.fromJson((String)result.data, JsonResponse.class);
                // The null check comes first, so a reply that does not parse stops the service
                // before getErrno is called.
                if(jsonResponse == null ||!jsonResponse.getErrno().equals("0")){
                    stopSelf();
                }else{
                    switch (result.requestCode){
                        case REQUEST_QUERY_ATTENDANCE_MAINTENANCE_MAN:
                            Type type = new TypeToken<List<MaintenanceMan>>() {
                            }.getType();
                            // The data field is turned into a string with toString before being
                            // parsed as a list of MaintenanceMan.
                            List<MaintenanceMan> maintenanceItems = (List<MaintenanceMan>) GsonUtil.fromJson(jsonResponse.getData()
                                    .toString(), type);
                            MaintenanceManDao baseDao = new MaintenanceManDao(this);
                            // delete is called with no filter before the insert, so the table
                            // holds only this download.
                            baseDao.delete();
                            for(MaintenanceMan maintenanceMan : maintenanceItems){
                                // Each entry is stamped with the current user's id before it is
                                // stored.
                                maintenanceMan.setUser_id(ScoGlobal.userData.getUserId());
                            }
                            baseDao.insert(maintenanceItems);
                            stopSelf();
                    }
                }
            }
        }
    }

}

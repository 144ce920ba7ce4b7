/*
 * Fetches the current user's organization list from the server and replaces that user's locally
 * stored Organization rows with it. On creation the service registers with EventBus, sends the
 * request, and at once starts InitMaintenanceManServices without waiting for the reply. The reply
 * arrives as a NetResult event on the main thread and is matched by request code. Every handled
 * reply, success or failure, ends with stopSelf, so one start performs one refresh. The user comes
 * from ScoGlobal.userData, or from the saved login JSON when that global is unset.
 */
package com.valnetec.android.sco.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.Organization;
import com.valnetec.android.sco.entity.UserData;
import com.valnetec.android.sco.utils.GsonUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 获取组织机构列表并保存到本地的服务
 */
public class InitOrganizationServices extends Service {

    private String TAG = InitOrganizationServices.class.getSimpleName();
    /**
     * Request code that tags the outgoing command, so that the reply can be picked out from other
     * NetResult events on the shared bus.
     */
    private static int REQUESTCODE_GET_ORGANIZATION_LIST = 1012;

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        // Registration comes before the request is sent, so that the reply event can reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        Log.i(TAG, "====11====服务启动：onStart()=>Intent");

        httpPosts();

        // Started whatever the outcome of the organization request, so both services run side by
        // side.
        Intent mIntent = new Intent(this, InitMaintenanceManServices.class);
        startService(mIntent);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so a stopped service gets no further events.
        EventBus.getDefault().unregister(this);
        Log.i(TAG, "服务:onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public void httpPosts() {
        Log.v(TAG, "=========report");
        // Falls back to the login JSON saved under "loginSetting" and caches it globally. With
        // none saved, no request is sent and the service stops itself.
        if (ScoGlobal.userData == null) {
            SharedPreferences sharedPreferences = getSharedPreferences(
                    "loginSetting", Activity.MODE_PRIVATE);
            String userDataStr = sharedPreferences.getString("userData", "");
            if (StringUtils.isBlank(userDataStr)) {
                stopSelf();
                return;
            }
            UserData userData = GsonUtil.fromJson(userDataStr, UserData.class);
            ScoGlobal.userData = userData;
        }


        // The request body carries the three ids of the cached user, all taken from
        // ScoGlobal.userData, which is non-null past the check above.
        JsonObject item = new JsonObject();
        item.addProperty("userId", ScoGlobal.userData.getUserId());
        item.addProperty("companyId", ScoGlobal.userData.getCompanyId());
        item.addProperty("organizationId", ScoGlobal.userData.getOrganizationId());

        String json = GsonUtil.toJson(item);

        Log.i(TAG, "request--json:" + json);
        NetCommand netCommand = new NetCommand(REQUESTCODE_GET_ORGANIZATION_LIST,
                "getOrganizationList", json);
        ApiService apiService = new ApiService();
        // The reply is handled in onEventMainThread as a NetResult with this request code.
        apiService.execute(netCommand);
    }

    public void onEventMainThread(NetResult netResult) {

        // Results of other requests posted on the same bus are ignored here.
        if (netResult.requestCode == REQUESTCODE_GET_ORGANIZATION_LIST) {
            // A resultCode of -1 marks a failed call, and the service just stops.
            if (netResult.resultCode == -1) {//接口错误
                stopSelf();
            } else {
                JsonResponse response = GsonUtil.fromJson((String) netResult.data,
                        JsonResponse.class);
                // errno is compared as the string "0". A body that parses to null also counts as a
                // failure.
                if (response == null || !response.getErrno().equals("0")) {//失败
                    stopSelf();
                } else {//成功
                    if (netResult.requestCode == REQUESTCODE_GET_ORGANIZATION_LIST) {
                        BaseDao baseDao = new BaseDao(this);
                        // All earlier rows for this user are deleted first, so the new list
                        // replaces the old one instead of adding to it.
                        baseDao.delete(new Organization()," userId='" +
                                ScoGlobal.userData.getUserId() + "'");
                        Type type = new TypeToken<List<Organization>>() {
                        }.getType();
                        // The data field is parsed as a JSON array of Organization objects.
                        List<Organization> organizationItems = GsonUtil.fromJson(response.getData(), type);
                        for (Organization organizationItem : organizationItems) {
                            // Each row is tagged with the user id, so the next refresh's delete by
                            // userId removes exactly these rows.
                            organizationItem.setUserId(ScoGlobal.userData.getUserId());
                        }
                        baseDao.insert(organizationItems);
                        stopSelf();
                    }
                }
            }

        }
    }


}

/*
 * Loads the resource-type list for the current user and publishes it on the EventBus as a
 * List<ResourceType>. When SubmitLocalDataService.netState is false and the local table has rows,
 * onStart posts the rows stored for ScoGlobal.userData's id and stops without a request. Otherwise
 * it sends a "getResTypeList" command through ApiService and waits for the matching NetResult in
 * onEventMainThread. A failed call falls back to the stored rows, while a successful one replaces
 * the table with the downloaded types and posts them. Registration in onCreate and removal in
 * onDestroy bound the time a reply can be received.
 */
package com.valnetec.android.sco.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.dao.ResourceTypeDao;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.ResourceType;
import com.valnetec.android.sco.utils.BaseUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetResourceTypeService extends Service
{
  private static final String TAG = GetResourceTypeService.class.getName();

  /**
   * Tags the outgoing command so onEventMainThread can tell its own NetResult apart from results
   * other services post on the same bus.
   */
  private static final int REQUESTCODE_GETALLRESTYPE              = 999101;
  ApiService                   apiService             = new ApiService();

  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStart(Intent intent, int startId)
  {
    // The cache is only consulted when netState is false; when it is true the service always asks
    // the server.
    if (!SubmitLocalDataService.netState)
    {
      ResourceTypeDao resourceTypeDao = new ResourceTypeDao(this);
      if (!resourceTypeDao.validateNull())//当数据库中救援类型表不为空，则直接使用数据库中的数据
      {
        if (ScoGlobal.userData != null)
        {
          // Rows are filtered by the current user's id, which is joined straight into the where
          // clause, so types saved for another account are not posted.
          List<ResourceType> resourceTypes = resourceTypeDao.loadAllByWhere(new ResourceType(), "userId='" + ScoGlobal.userData.getUserId() + "'");
          EventBus.getDefault().post(resourceTypes);
        }
        // The service stops here even when no user is loaded, in which case nothing is posted to
        // subscribers.
        stopSelf();
        return;
      }
    }
    BaseUtils.getUserData(GetResourceTypeService.this);
    Map<String, String> cmdMap = new HashMap<>();
    cmdMap.put("userId", ScoGlobal.userData.getUserId());
    NetCommand command = new NetCommand(REQUESTCODE_GETALLRESTYPE,"getResTypeList",GsonUtil.toJson(cmdMap));
    apiService.execute(command);
  }

  public void onEventMainThread(NetResult result)
  {
    if(result.requestCode == REQUESTCODE_GETALLRESTYPE){
      // A resultCode of -1 marks a failed network call; this repeats the offline fallback, and
      // with an empty table subscribers receive nothing at all.
      if(result.resultCode == -1){
        ResourceTypeDao resourceTypeDao = new ResourceTypeDao(this);
        if (!resourceTypeDao.validateNull())//当数据库中救援类型表不为空，则直接使用数据库中的数据
        {
          if (ScoGlobal.userData != null)
          {
            List<ResourceType> resourceTypes = resourceTypeDao.loadAllByWhere(new ResourceType(), "userId='" + ScoGlobal.userData.getUserId() + "'");
            EventBus.getDefault().post(resourceTypes);
          }
        }
        stopSelf();
        return ;
      }else{
        JsonResponse jsonResponse = GsonUtil.fromJson((String)result.data, JsonResponse.class);
        Type type = new TypeToken<List<ResourceType>>(){}.getType();
        List<ResourceType> resourceTypes = (List<ResourceType>) GsonUtil.fromJson(jsonResponse.getData(), type);
        // Stamping each type with the user id lets the userId filter on the offline path find
        // these rows later.
        for(ResourceType resourceType : resourceTypes){
          resourceType.setUserId(ScoGlobal.userData.getUserId());
        }
        BaseDao baseDao = new BaseDao(this);
        // The clear call is given no user filter, and it runs before the insert so the table holds
        // only this download.
        baseDao.clear(new ResourceType());//清空就数据
        baseDao.insert(resourceTypes);
        EventBus.getDefault().post(resourceTypes);
        stopSelf();
      }

    }
  }

  @Override
  public void onDestroy()
  {
    EventBus.getDefault().unregister(this);
    Log.i(TAG, "服务:onDestroy()");
  }


}

/*
 * Fetches the user's behavior definitions from the server and caches them as per-user
 * BehaviorConfig rows. Each start command sends a getBehaviorDetailByIds request with the user and
 * company ids, unless the static hasGet flag is set; in that case the service just stops. The
 * reply arrives through EventBus in onEventMainThread. On success it turns the behavior list into
 * top-level configs, replaces this user's rows in the database, posts an EventBusPostEntity tagged
 * with this class name and stops. A network error, unparsable reply or errno other than "0" stops
 * the service without touching the cache.
 */
package com.valnetec.android.sco.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.dao.BehaviorConfigDao;
import com.valnetec.android.sco.entity.Behavior;
import com.valnetec.android.sco.entity.BehaviorConfig;
import com.valnetec.android.sco.entity.EventBusPostEntity;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.utils.BaseUtils;
import com.valnetec.android.sco.utils.BehaviorUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitBehaviorConfigService extends Service
{
  private static final int REQUESTCODE_GETBEHAVIORDETAILBYIDS    = 109;
  private static final String         TAG               = InitBehaviorConfigService.class.getName();
  /**
   * When true, every start stops the service at once without sending a request.
   */
  public  static boolean hasGet = false;


  @Override
  public IBinder onBind(Intent intent)
  {
    // Binding throws, so the service works only as a started service.
    throw new UnsupportedOperationException("Not yet implemented");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Each start command sends a new request unless hasGet is set, so several starts before a
    // reply lead to several requests.
    httpPost();
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Registering here, before onStartCommand sends the request, gives the reply event a
    // subscriber.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDestroy()
  {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  /**
   * 获取行为详情
   */
  private void httpPost()
  {
    Log.i(TAG,"httpPost-start");
    if(hasGet)
    {
      stopSelf();
    }
    else
    {
      ApiService apiService = new ApiService();
      Map<String,String> cmdMap = new HashMap<>();
      // The request body is a JSON object holding just userId and companyId, both read through
      // BaseUtils.getUserData.
      cmdMap.put("userId", BaseUtils.getUserData(InitBehaviorConfigService.this).getUserId());
      cmdMap.put("companyId",BaseUtils.getUserData(InitBehaviorConfigService.this).getCompanyId());
      NetCommand netCommand = new NetCommand(REQUESTCODE_GETBEHAVIORDETAILBYIDS,"getBehaviorDetailByIds",GsonUtil.toJson(cmdMap));
      apiService.execute(netCommand,30000L);
    }



  }

  public void onEventMainThread(NetResult result)
  {
    // Events with other request codes are ignored, so replies meant for other subscribers on the
    // bus pass through.
    if(result.requestCode     == REQUESTCODE_GETBEHAVIORDETAILBYIDS){
      if (result.resultCode == -1)
      {
        stopSelf();
        return;
      }
      else//服务器返回有效结果，判断结果是正常数据还是异常数据
      {
        // result.data is the raw response string; a null parse or an errno other than "0" is
        // handled like a network error.
        JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data, JsonResponse.class);
        if (jsonResponse == null || !jsonResponse.getErrno().equals("0"))//错误
        {
          stopSelf();
          return;
        }
        else//正常数据
        {
          switch (result.requestCode)
          {
            case REQUESTCODE_GETBEHAVIORDETAILBYIDS:
              Type type = new TypeToken<List<Behavior>>()
              {
              }.getType();
              // getData holds the JSON array of behaviors that is parsed into this list.
              List<Behavior> behaviors = (List<Behavior>) GsonUtil.fromJson(jsonResponse.getData(), type);

              List<BehaviorConfig> behaviorConfigs = initBehaviorConfigs(behaviors);//初始化动作缓存数据
              //保存到数据库
              BehaviorConfigDao behaviorConfigDao = new BehaviorConfigDao(InitBehaviorConfigService.this);
              // Deleting this user's rows before inserting lets a repeat fetch replace the cache
              // instead of adding duplicates; other users' rows stay.
              behaviorConfigDao.delete(new BehaviorConfig(), " userId='"+BaseUtils.getUserData(InitBehaviorConfigService.this).getUserId()+"'");
              behaviorConfigDao.insert(behaviorConfigs);
              // Listeners can recognise this completion by fromActivity equal to this class's full
              // name.
              EventBusPostEntity eventBusPostEntity = new EventBusPostEntity();
              eventBusPostEntity.setFromActivity(TAG);
              EventBus.getDefault().post(eventBusPostEntity);
              stopSelf();
            default:
              break;
          }

        }
      }
    }
  }

  /**
   * 初始化动作缓存数据
   */
  private List<BehaviorConfig> initBehaviorConfigs(List<Behavior> behaviors)
  {
    /**
     * 将顶级动作信息解析成带有子动作的动作格式
     */
    List<BehaviorConfig> behaviorConfigs = new ArrayList<>();
    // The list always begins with a marker entry whose id and name are "XX" and which carries the
    // user id, so that entry is stored even when no behaviors come back.
    BehaviorConfig flagEntity = new BehaviorConfig();
    flagEntity.setBehaviorId("XX");
    flagEntity.setBehaviorName("XX");
    flagEntity.setUserId(BaseUtils.getUserData(this).getUserId());
    behaviorConfigs.add(flagEntity);
    List<String> relationId = new ArrayList<>();
    // A behavior named in any behavior's relatedBehavior counts as a child, and the rest are
    // top-level. For example, A→[B], B→[C], C→[] gives relationId [B, C], so only A gets a config,
    // and the result holds two entries counting the marker. With duplicate ids, behaviorMap keeps
    // the last one.
    Map<String,Behavior> behaviorMap = new HashMap<>();
    //构建一个全局动作Map
    for(Behavior behavior : behaviors)
    {
      behaviorMap.put(behavior.get_id(), behavior);
      relationId.addAll(behavior.getRelatedBehavior());
    }
    for(Behavior behavior : behaviors)//遍历动作得到顶级的动作
    {
      if(!relationId.contains(behavior.get_id()))//通过比较，不属于任何动作的子动作的动作，就等于顶级动作了
      {
        BehaviorConfig newBehaviorConfig = BehaviorUtils.initMainAction(behavior, behaviorMap);//构造出各个顶级动作信息，该顶级动作信息中带有自己子动作信息树
        newBehaviorConfig.setSubBehaviorConfigs(newBehaviorConfig.getSubBehaviorConfigs());
        // Config stores the child tree as JSON, and the setters below copy the top-level
        // behavior's own attributes and the user id.
        newBehaviorConfig.setConfig(GsonUtil.toJson(newBehaviorConfig.getSubBehaviorConfigs()));
        newBehaviorConfig.setResType(behavior.getResourceType());
        newBehaviorConfig.setResTypeName(behavior.getResourceTypeName());
        newBehaviorConfig.setIcon(behavior.getIcon());
        newBehaviorConfig.setUserId(BaseUtils.getUserData(this).getUserId());
        newBehaviorConfig.setStepSort(behavior.getStepSort());
        newBehaviorConfig.setBehaviorGroupId(behavior.getBehaviorGroupId());
        newBehaviorConfig.setBehaviorGroupName(behavior.getBehaviorGroupName());
        newBehaviorConfig.setIsEmbed(behavior.getIsEmbed());
        newBehaviorConfig.setUpdateTime(behavior.getUpdateTime());
        newBehaviorConfig.setDispatchId(behavior.getDispatchId());
        newBehaviorConfig.setTaskId(behavior.getTaskId());
        newBehaviorConfig.setIsApp(behavior.getIsApp());
        newBehaviorConfig.setType(behavior.getType());
        behaviorConfigs.add(newBehaviorConfig);
      }
    }
    return behaviorConfigs;
  }


}

/*
 * Collects location fixes and reports them to the server as a heartbeat. A 10-second timer picks
 * the best fix from GDLocationService.aMapLocationList, flattens it into a comma-separated string
 * and stores it in the database with state "0"; when the list is empty it sends an abnormal report
 * instead. A 60-second timer reads the pending rows, keeps them in submitHeartBeatData and posts
 * all their strings in one request. Replies come back through EventBus to onEventMainThread on the
 * main thread, which matches them by request code. After a location report, success and failure
 * both pass the kept batch to updateState; failed commands are also queued in WaitSubmitDataDao.
 */
package com.valnetec.android.sco.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.dao.HeartBeatDataDao;
import com.valnetec.android.sco.dao.WaitSubmitDataDao;
import com.valnetec.android.sco.entity.HeartBeatData;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.UserData;
import com.valnetec.android.sco.utils.DateUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.UuidUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class HeartBeatServices extends Service
{
  private String TAG = "HeartBeatServices";
  private ApiService apiService = new ApiService();

  /**
   * Request codes tag each NetCommand so onEventMainThread and dealWithSubmitError can tell this
   * service's two replies apart from other NetResult events on the bus.
   */
  private final int AMAPLOCATIONTEXT = 90100;
  private final int ABNORMALREPORT   = 90116;//异常上报

  private long time       = 60 * 1000;//上报时间间隔(一分钟)
  private long times      = 10 * 1000;//启动获取最优定位时间间隔（十秒）
  NetCommand netCommand;//组装发送数据（普通数据类型）
  NetCommand abnormaCommand;//组装发送数据（异常数据类型）
  HeartBeatDataDao heartBeatDataDao;//心跳数据缓存至数据库
  /**
   * Written on the timer thread by task and read on the main thread by the reply handler, so a
   * reply acts on whatever batch the latest run fetched.
   */
  List<HeartBeatData> submitHeartBeatData;//最近一次上报的心跳数据

  Timer reportTimer = new Timer();
  Timer getLocationTimer = new Timer();//服务内部触发获取最优定位的定时器

  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  }

  @Override
  public void onCreate()
  {
    EventBus.getDefault().register(this);
    // Each timer's first delay equals its period, 10 s and 60 s; both tasks use heartBeatDataDao,
    // which is created in onStartCommand rather than here.
    getLocationTimer.schedule(getLocationTask, times, times);//服务内部定时触发获取最优定位（根据定位结果触发正常上报或异常上报）
    reportTimer.schedule(task, time, time);//定时上报定位数据
    Log.i(TAG, "====11====服务启动：onStart()=>Intent");
  }

  TimerTask getLocationTask = new TimerTask()
  {
    @Override
    public void run()
    {
      AMapLocation mLocation = getGDLocation();//获取最优的定位结果，暂时通过判断（卫星定位优先，网络定位次之）

      // An empty candidate list yields null, which is reported as a location failure and stores no
      // row.
      if (mLocation == null)
        reportNoLocationError();//当定位结果为空的话，就触发异常上报
      else if (mLocation != null)
      {

        // Field order is time, GDLocationService.status, longitude, latitude, altitude, speed,
        // bearing and an id; a provider label, location type and road are appended below, giving
        // eleven fields.
        String geomterys = mLocation.getTime() + "," + GDLocationService.status + "," + mLocation.getLongitude() + "," + mLocation.getLatitude()
            + "," + mLocation.getAltitude() + "," + mLocation.getSpeed() + "," + mLocation.getBearing() + "," + UuidUtils.getId();
        // A provider of "lbs" gets the network label; every other provider, not only "gps", gets
        // the "gps" label.
        if(mLocation.getProvider().equals("lbs"))
        {
          geomterys += ",网络定位," + mLocation.getLocationType();
        }else
        {
          geomterys += ",gps," + mLocation.getLocationType();
        }
        geomterys +=  "," + mLocation.getRoad();
        // Clearing the shared list after choosing means the next run weighs only fixes added since
        // this one.
        GDLocationService.aMapLocationList.clear();//每次存数据后将之前最优定位集合清空掉。

        HeartBeatData heartBeatData = new HeartBeatData();
        heartBeatData.setData(geomterys);
        heartBeatData.set_id(UuidUtils.getId());
        //0表示未被上传
        heartBeatData.setState("0");
        heartBeatDataDao.insert(heartBeatData);
        Log.i(TAG,"======onLocationChanged=====geomterys:"+geomterys);
      }
    }
  };

  /**
   * 根据条件返回最优的定位结果
   */
  public AMapLocation getGDLocation(){
    // Four passes scan from the newest entry back: any "gps" provider fix; then one whose type is
    // neither LOCATION_TYPE_SAME_REQ nor LOCATION_TYPE_FIX_CACHE and whose road is "normal"; then
    // one that is just not SAME_REQ with road "normal"; then any with road "normal". With [gps,
    // lbs] the gps fix wins although it is older; with no match the newest entry is returned, and
    // an empty list gives null.
    List<AMapLocation> aMapLocations = GDLocationService.aMapLocationList;
    AMapLocation location = null;
    for(int i = aMapLocations.size()-1 ; i >= 0 ; i--){
      location = aMapLocations.get(i);
      if(location.getProvider().equals("gps")){
        return location;
      }
    }
    for(int i = aMapLocations.size()-1 ; i >= 0 ; i--){
      location = aMapLocations.get(i);
      if(location.getLocationType() != AMapLocation.LOCATION_TYPE_SAME_REQ && location.getLocationType() != AMapLocation.LOCATION_TYPE_FIX_CACHE && location.getRoad().equals("normal")){
        return location;
      }
    }
    for(int i = aMapLocations.size()-1 ; i >= 0 ; i--){
      location = aMapLocations.get(i);
      if(location.getLocationType() != AMapLocation.LOCATION_TYPE_SAME_REQ && location.getRoad().equals("normal")){
        return location;
      }
    }
    for(int i = aMapLocations.size()-1 ; i >= 0 ; i--){
      location = aMapLocations.get(i);
      if(location.getRoad().equals("normal")){
        return location;
      }
    }
    if(aMapLocations.size() > 0){
      return aMapLocations.get(aMapLocations.size()-1);
    }
    return null;
  }

  /**
   * 定位失败时上报定位失败原因
   */
  private void reportNoLocationError(){
    Log.i(TAG,"reportNoLocationError");
    // Without user data from ScoGlobal or preferences the abnormal report is dropped, not queued.
    UserData userData = getUserData();//获取上报数据的用户数据
    if(userData == null)
      return ;
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("userId" , userData.getUserId());
    jsonObject.addProperty("companyId" , userData.getCompanyId());
    jsonObject.addProperty("userName" , userData.getName());
    jsonObject.addProperty("time" , DateUtils.getDateStr(new Date(), DateUtils.FORMAT_YEAR_MONTH_DAY_HOUR_MIN_SEC));
    jsonObject.addProperty("abnormalCause", "定位失败");
    jsonObject.addProperty("message" , GDLocationService.errorMessage);
    String json = GsonUtil.toJson(jsonObject);
    // Kept in a field so dealWithSubmitError can queue this exact command if the reply fails; a
    // later abnormal report overwrites it.
    abnormaCommand = new NetCommand(ABNORMALREPORT,"abnormalReport", json);
    apiService.execute(abnormaCommand);
  }

  TimerTask task                   = new TimerTask()
  {
    @Override
    public void run()
    {
      Log.v(TAG, "=========task=======");
      List<HeartBeatData> all = heartBeatDataDao.getAllWaitSubmitData();
      submitHeartBeatData = all;
      List<String> list = new ArrayList<>();
      for (HeartBeatData heartBeatData : all)
      {
        list.add(heartBeatData.getData());
      }
// 上传数据
      HttpPosts(list);

    }
  };

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // A new DAO is created on every start command; START_STICKY asks the system to recreate the
    // service after it is killed.
    heartBeatDataDao = new HeartBeatDataDao(HeartBeatServices.this);
    return START_STICKY;
  }

  // 关闭
  @Override
  public void onDestroy()
  {
    // A cancelled Timer can't be scheduled again, so the timers run only once more if a new
    // service instance is created.
    EventBus.getDefault().unregister(this);
    reportTimer.cancel();
    getLocationTimer.cancel();
    Log.i(TAG, "服务:onDestroy()");
  }

  @Override
  public void onStart(Intent intent, int startId)
  {

  }

  public void HttpPosts(List<String> geomterys)
  {

    Log.v(TAG, "=========report");
    // Without user data nothing is sent, and updateState is not called for this batch.
    UserData userData = getUserData();
    if(userData == null)
      return ;
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("userId", userData.getUserId());
    jsonObject.addProperty("companyId", userData.getCompanyId());
    jsonObject.addProperty("name", userData.getName());
    // The list is serialized and parsed back as List<String>, then added as a JSON array under
    // "data", so an empty batch still sends an empty array.
    List<String> geos = (List<String>) GsonUtil.fromJson(GsonUtil.toJson(geomterys), new TypeToken<List<String>>(){}.getType());
    jsonObject.add("data", GsonUtil.GSON.toJsonTree(geos, new TypeToken<List<String>>(){}.getType()));
    String json = GsonUtil.toJson(jsonObject);
    // Kept in a field so dealWithSubmitError can queue the command that failed.
    netCommand = new NetCommand(AMAPLOCATIONTEXT,"locationReport",json);
    apiService.execute(netCommand);

  }

  /**
   * 获取本地或者全局的用户信息
   */
  private UserData getUserData(){
    UserData userData = null;
    // ScoGlobal.userData takes precedence; otherwise the JSON saved under "userData" in the
    // "loginSetting" preferences is parsed, and a blank or absent value gives null.
    if (ScoGlobal.userData != null)
    {
      userData = ScoGlobal.userData;
    } else
    {
      String userDataStr = getSharedPreferences("loginSetting", MODE_PRIVATE).getString("userData", "");
      if(StringUtils.isBlank(userDataStr))
        return null;
      userData = GsonUtil.fromJson(userDataStr, UserData.class);
    }
    return userData;
  }



  public void onEventMainThread(NetResult result)
  {
    // Only replies tagged with this service's two request codes are handled; a resultCode of -1
    // marks a network failure.
    if(result.requestCode == ABNORMALREPORT || result.requestCode == AMAPLOCATIONTEXT)//本服务中的两种请求
    {
      if(result.resultCode == -1){//网络服务异常
        dealWithSubmitError(result);
      }
      else//服务器返回有效结果，服务器是否有入库成功
      {
        Gson gson1 = new Gson();
        JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data, JsonResponse.class);
        // A reply that doesn't parse, or whose errno is not "0", counts as a failure, the same as
        // a network error.
        if(jsonResponse == null)//没有返回有效的数据，就当做是失败了
        {
          dealWithSubmitError(result);
        }else if(!jsonResponse.getErrno().equals("0")){//返回错误码，就当做是失败了
          dealWithSubmitError(result);
        }else{
          // A successful abnormal report needs no follow-up; a successful location report passes
          // the last fetched batch to updateState.
          if(result.requestCode == ABNORMALREPORT){

          }else{
            //成功后将本次上报的记录修改状态为上报成功
            heartBeatDataDao.updateState(submitHeartBeatData);
          }
          return;
        }
      }
    }
  }

  /**
   * 提交失败的话缓存失败的数据，后续继续提交
   */
  private void dealWithSubmitError(NetResult result){
    // A failed location report is queued as its whole command, and the batch still goes to
    // updateState, as on success, since the queued command already holds its strings; a failed
    // abnormal report is only queued.
    if(result.requestCode == AMAPLOCATIONTEXT){
      WaitSubmitDataDao waitSubmitDataDao = new WaitSubmitDataDao(this);
      waitSubmitDataDao.insertWaitSubmitData(netCommand);
      heartBeatDataDao.updateState(submitHeartBeatData);
    }else if(result.requestCode == ABNORMALREPORT){
      WaitSubmitDataDao waitSubmitDataDao = new WaitSubmitDataDao(this);
      waitSubmitDataDao.insertWaitSubmitData(abnormaCommand);
    }
  }
}

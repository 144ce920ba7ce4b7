/*
 * Gets an OAuth password-grant token, polls a device endpoint every minute with it, and reposts
 * the matching device record on the EventBus. onStartCommand registers for NetResult events, loads
 * the saved header, replaces the Timer and asks for a token. The token response is saved to
 * SharedPreferences and starts polling through schedulePolling. When a token request fails and a
 * saved header exists, it retries after a minute and polls with the saved header meanwhile; with
 * no saved header, nothing more happens. A background thread searches each poll result for the
 * device whose MAC is saved in preferences. If no MAC is saved, it looks for one fixed MAC and
 * saves it.
 */
package com.valnetec.android.sco.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.entity.HaiLinDataEntity;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class GetHaiLinDataService extends Service {
    private static String TAG = GetHaiLinDataService.class.getSimpleName();
    /**
     * Request codes separate this service's responses from other NetResult events on the shared
     * bus.
     */
    private static final int REQUESTCODE = 99999993;
    private static final int REQUESTCODE_GETTOKEN = 99999991;
    SharedPreferences sharedPreferences;
    /**
     * Full Authorization header value, token type plus token; it is reloaded from preferences on
     * each start and replaced by each token response.
     */
    public static String Authorization ="bearer <ACCESS_TOKEN>";
    /**
     * Poll interval of 60,000 ms.
     */
    private int reportSpace = 1 * 60 * 1000; // 1分钟

    public GetHaiLinDataService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Guarded because onStartCommand runs on every start, and EventBus rejects a second
        // registration of the same subscriber.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        sharedPreferences = getSharedPreferences("EquManage", MODE_PRIVATE);
        Authorization =sharedPreferences.getString("token","");
        // Cancelling the old Timer discards its task, so a restart never leaves two polling loops
        // running.
        if (testTimer != null) {
            testTimer.cancel();
        }
        testTimer = new Timer();
        getToken();
        return super.onStartCommand(intent, flags, startId);
    }


    Timer testTimer =null;

    TestTask testTask = null;

    /**
     * Keeps a single repeating poll task on the current Timer.
     */
    private void schedulePolling() {
        // Cancelling the previous task keeps a single loop when both the failure path and a token
        // response call this; the first poll runs at once.
        if (testTask != null) {
            testTask.cancel();
        }
        testTask = new TestTask();
        testTimer.schedule(testTask, 0, reportSpace);
    }

    class TestTask extends TimerTask {

        @Override
        public void run() {
            getData();
        }
    }

    /**
     * Sends an empty JSON body as a GET with the current header value.
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        NetCommand cmd = new NetCommand(REQUESTCODE, "api/device", GsonUtil.toJson(map));
        ApiService apiService = new ApiService();
        apiService.executeHaiLin(cmd, Authorization, null, "get");
    }

    private void getToken() {
        Map<String, String> map = new HashMap<>();
        map.put("client_id", "<CLIENT_ID>");
        map.put("client_secret", "<CLIENT_SECRET>");
        map.put("grant_type", "password");
        map.put("username", "user@example.com");
        map.put("password", "<PASSWORD>");
        // Sends the credentials as a form map with no header; the reply arrives as a NetResult
        // carrying REQUESTCODE_GETTOKEN.
        NetCommand cmd = new NetCommand(REQUESTCODE_GETTOKEN, "oauth/token", "");
        ApiService apiService = new ApiService();
        apiService.executeHaiLin(cmd,null,map,null);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        testTimer.cancel();
        super.onDestroy();
    }

    public void onEventMainThread(NetResult netResult) {
        if(netResult.requestCode==REQUESTCODE || netResult.requestCode==REQUESTCODE_GETTOKEN){
            // A resultCode of -1 is a failure; a failed device poll is ignored and the timer keeps
            // running.
            if(netResult.resultCode == -1){
                if(netResult.requestCode==REQUESTCODE_GETTOKEN){
                    if(StringUtils.isNotBlank(Authorization)){
                        // 获取token失败，一分钟后重试，同时使用已保存的token
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(60000);
                                    getToken();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        schedulePolling();
                    }
                }
                return;
            }
            switch (netResult.requestCode) {

                case REQUESTCODE:
                    Type type2 = new TypeToken<List<HaiLinDataEntity>>() {
                    }.getType();
                    List<HaiLinDataEntity> haiLinDataEntities = GsonUtil.fromJson((String) netResult.data, type2);
                    // A null or empty device list ends handling here.
                    if (haiLinDataEntities == null || haiLinDataEntities.size() <= 0) {
                        return;
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.i(TAG, "onEventMainThread");
                                // This handler runs on the main thread, so the two-second wait and
                                // the preference read happen on a separate thread.
                                Thread.sleep(2000);
                                String mac =sharedPreferences.getString("mac","");
                                for (HaiLinDataEntity haiLinDataEntity :haiLinDataEntities){
                                    // The first matching record is posted and the loop stops; with
                                    // no saved MAC, the fixed MAC is also saved for later polls.
                                    if(StringUtils.isBlank(mac) && haiLinDataEntity.getMac().equals("ACCF232C7306")){
                                        sharedPreferences.edit().putString("mac",haiLinDataEntity.getMac()).commit();
                                        EventBus.getDefault().post(haiLinDataEntity);
                                        break;
                                    }
                                    if(mac.equals(haiLinDataEntity.getMac())){
                                        EventBus.getDefault().post(haiLinDataEntity);
                                        break;
                                    }
                                }

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                    }).start()
                    ;

                    break;
                case REQUESTCODE_GETTOKEN:
                    Type type = new TypeToken<Map<String,String>>() {
                    }.getType();
                    Map<String,String> map = GsonUtil.fromJson((String) netResult.data, type);
                    // The header is built as token_type, a space, then access_token, for example
                    // "bearer abc". It is saved so that the next start and a later failed refresh
                    // can reuse it.
                    Authorization =map.get("token_type")+" "+map.get("access_token");
                    sharedPreferences.edit().putString("token",Authorization).commit();

                    schedulePolling();

                    break;
                default:
                    break;
            }

        }
    }
}

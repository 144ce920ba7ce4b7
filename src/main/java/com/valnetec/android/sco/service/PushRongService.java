/*
 * Runs as a started service that registers the logged-in user with JPush and connects to RongCloud
 * IM. Each start subscribes the service to EventBus, then queues alias and tag requests on
 * mHandler, which calls JPush with one of two callbacks; a timeout result re-queues the same
 * request after sixty seconds while the device has a network. Alongside that, initRong connects
 * with the token held in ScoGlobal.userData. An incorrect token sends a getTokens request through
 * ApiService, and the NetResult that comes back through EventBus to onEventMainThread stores the
 * new token and calls initRong again. The service stops itself once the connection succeeds or
 * fails.
 */
package com.valnetec.android.sco.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.cloud.RongCloudEvent;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.UserData;
import com.valnetec.android.sco.utils.GsonUtil;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 后台服务：设置推送别名/标签并连接融云
 */
public class PushRongService extends Service {
    private static final String TAG = PushRongService.class.getName();
    ApiService apiService = new ApiService();
    private static final int MSG_SET_ALIAS = 1001;    // 设置别名
    private static final int MSG_SET_TAGS = 1002;     // 设置标签

    /**
     * Tags the getTokens request so that onEventMainThread can pick its reply out of every
     * NetResult it receives.
     */
    private int REQUESTCODE_GETTAKENS=390;            // 获取云Token
    /**
     * Sends every JPush call, first or retried, through one place; msg.obj holds a String alias
     * for MSG_SET_ALIAS or a Set of tags for MSG_SET_TAGS, and the cast in each case relies on
     * that pairing.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String alias = null;
            Set<String> tags = null;
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    alias = (String) msg.obj;
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            alias, null, mAliasCallback);
                    break;
                case MSG_SET_TAGS:
                    tags = (Set<String>) msg.obj;
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            null, tags, mTagsCallback);
                    break;
            }
        }
    };
    // 设置id别名回调函数
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs = null;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    if (isConnected(getApplicationContext())) {
                        // 1000 * 60 = 60000 ms, so the retry runs one minute later on the same
                        // handler.
                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(MSG_SET_ALIAS, alias),
                                1000 * 60);
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
            }
            Log.v(TAG, "===mAliasCallback=====logs:" + logs);
        }
    };

    // 设置标签回调
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs = null;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    if (isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(MSG_SET_TAGS, tags),
                                1000 * 60);
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
            }
            Log.v(TAG, "==mTagsCallback==========logs:" + logs);
        }
    };

    public PushRongService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // onStart runs on every start of the service, and EventBus refuses to register the same
        // subscriber twice, so the check lets repeated starts reach initPush and initRong.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initPush();
        initRong();
    }

    public void initRong() {

        // Only a logged-in user has a token; the log records whether a token is present without
        // printing it.
        if (!ScoGlobal.isNoLogin) {
            String token = ScoGlobal.userData.getRongcloudToken();
            Log.v("cloud", "-----------------token present:" + !TextUtils.isEmpty(token));
            RongIM.connect(token, new RongIMClient.ConnectCallback() {


                @Override
                public void onTokenIncorrect() {
                    Log.e("cloud", "-----onTokenIncorrect-----");
                    //重新获取Token
                    GetNetCommand();
                }

                @Override
                public void onSuccess(String s) {
                    Log.e("cloud", "-7----onSuccess-----" + s);

                    // Listeners are attached only after a successful connection, and user info is
                    // then sent along with messages.
                    RongCloudEvent.getInstance().setOtherListener();
                    RongIM.getInstance().setMessageAttachedUserInfo(true);

                    // The service stops once connected; push stays on until the app ends.
                    stopSelf();


                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.e("cloud", "-----onError-----" + errorCode);
                    stopSelf();
                }
            });
        }
    }

    /**
     * Needs ScoGlobal.userData. A non-blank user name leads to an alias built from the phone
     * number, and a non-blank user type leads to tags.
     */
    public void initPush() {
        if (ScoGlobal.userData != null) {

            JPushInterface.resumePush(getApplicationContext());
            if (StringUtils.isNotBlank(ScoGlobal.userData.getUserName())) {
                Log.v("main", "=====initPush====name:" + ScoGlobal.userData.getUserName());
                Log.v("main", "====initPush=====Roles:" + ScoGlobal.userData.getUserType());
                setAlias();
            }
            if (StringUtils.isNotBlank(ScoGlobal.userData.getUserType())) {
                Log.v("main", "====initPush=====Roles:" + ScoGlobal.userData.getUserType());
                setTag();
            }

        }

    }

    /**
     * 设置Tag标签功能
     */
    public void setTag() {
        // For example, company id "C1" and user type "driver,admin" give the tags {"C1_driver",
        // "C1_admin"}; the LinkedHashSet keeps that order and drops repeated entries.
        String tag = ScoGlobal.userData.getUserType();
        Log.v("main", "=========tag:" + tag);
        // 检查 tag 的有效性
        if (TextUtils.isEmpty(tag)) {
            Toast.makeText(PushRongService.this, "---error---", Toast.LENGTH_SHORT).show();
            return;
        }
        // ","隔开的多个 转换成 Set
        String[] sArray = tag.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            // A single invalid segment ends the method, so no tags at all are sent, not even the
            // valid ones.
            if (!isValidTagAndAlias(sTagItme)) {
                return;
            }
            tagSet.add(ScoGlobal.userData.getCompanyId()+"_"+sTagItme);
            Log.v("main", "=========tag:" + ScoGlobal.userData.getCompanyId()+"_"+sTagItme);
        }
        //调用JPush API设置Tag
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));

    }

    /**
     * 检查Tag合法性
     * */
    public static boolean isValidTagAndAlias(String s) {
        // Accepts only characters in the given Unicode range, digits, ASCII letters, underscore
        // and hyphen. {0,} lets an empty string match, so the middle segment of "a,,b" passes and
        // adds the tag "C1_".
        Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
        Matcher m = p.matcher(s);
        return m.matches();
    }

    /**
     * 设置id别名功能
     */
    public void setAlias() {
        // The phone number is used as the alias; an empty number, or one holding a character
        // outside the pattern such as '+' or a space, means no alias is sent.
        String alias = ScoGlobal.userData.getPhoneNumber();
        // 检查 alias 的有效性
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        if (!isValidTagAndAlias(alias)) {
            return;
        }
        Log.v("main", "=========alias:" + alias);
        //调用JPush API设置Alias
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    /**
     * 检查网络连接是有效
     */
    public boolean isConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when no network is active, and isConnected then gives false.
        NetworkInfo info = conn.getActiveNetworkInfo();

        return (info != null && info.isConnected());
    }

    /**
     * 获取Tokens Request
     */
    public void GetNetCommand() {

        // The request body is a JSON object holding only the user id, for example {"userId":
        // "42"}.
        if (!ScoGlobal.isNoLogin) {

            Map<String, Object> cmdMap = new HashMap<String, Object>();
            cmdMap.put("userId", ScoGlobal.userData.getUserId());
            String json = GsonUtil.toJson(cmdMap);
            Log.d("TAG", "Here query json = " + json);
            // 构建命令
            NetCommand netCommand = new NetCommand(REQUESTCODE_GETTAKENS, "getTokens", json);
            // 执行网络请求
            apiService.execute(netCommand);
        }
    }

    public void onEventMainThread(NetResult result) {

        // Other NetResults are ignored. result.data is parsed as a JSON string; an errno other
        // than "0" leaves the old token in place and starts no reconnect.
        if (result.requestCode == REQUESTCODE_GETTAKENS) {
            // 解析返回结果
            JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data, JsonResponse.class);
            if (jsonResponse.getErrno().equals("0")) {

                if (result.requestCode == REQUESTCODE_GETTAKENS) {

                    UserData tokens = GsonUtil.fromJson(jsonResponse.getData(), UserData.class);
                    Log.v("", "ScoGlobal.userData=========tokens refreshed");
                    // The new token overwrites the one held in the global user data, so initRong
                    // picks it up when it reconnects.
                    ScoGlobal.userData.setRongcloudToken(tokens.getRongcloudToken());
                    initRong();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "服务:onDestroy()");
        // Stops further NetResult delivery once the service has stopped itself.
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Runs a settings screen that keeps four checkboxes in sync with the "setting" preference file and
 * with matching ScoGlobal flags, and offers actions for offline data, switching between manage and
 * maintenance modes, update notes, data export and logout. onCreate loads each box before
 * attaching the shared listener, so loading never writes anything back. Network replies arrive
 * through EventBus: downloadOffLineData sends a command tagged REQUESTCODE_GETOFFLINEDATA, and
 * onEventMainThread closes the progress dialog and stores the data when a NetResult with that code
 * comes back. Update notes are fetched on a worker thread and handed to MyHandler on the main
 * thread, which reads checkUpdateEntity.
 */
package com.valnetec.android.sco.userinfosetting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.MainActivity;
import com.valnetec.android.sco.MainUtils;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.RoleEnum;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.dao.BehaviorConfigDao;
import com.valnetec.android.sco.dao.HeartBeatDataDao;
import com.valnetec.android.sco.dao.OffLineAllResourceDao;
import com.valnetec.android.sco.dao.OffLineResourceDao;
import com.valnetec.android.sco.dao.WaitSubmitDataDao;
import com.valnetec.android.sco.entity.CloseActivityEntity;
import com.valnetec.android.sco.entity.HeartBeatData;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.OffLineAllResource;
import com.valnetec.android.sco.entity.OffLineResource;
import com.valnetec.android.sco.entity.WaitSubmitData;
import com.valnetec.android.sco.manage.GridLayoutActivity;
import com.valnetec.android.sco.manage.OKHttpCookieClientProxy;
import com.valnetec.android.sco.service.AttendanceService;
import com.valnetec.android.sco.service.GDLocationService;
import com.valnetec.android.sco.service.InitBehaviorConfigService;
import com.valnetec.android.sco.service.ServiceUtils;
import com.valnetec.android.sco.service.SubmitLocalDataService;
import com.valnetec.android.sco.usersafe.LoginActivity;
import com.valnetec.android.sco.utils.BaseUtils;
import com.valnetec.android.sco.utils.FileUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.OnSwipeTouchListener;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.offlinemap.OffLineMapActivity;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One onCheckedChanged callback serves all four checkboxes, which it tells apart by view id.
 */
public class UserInfoSettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = UserInfoSettingActivity.class.getName();
    /**
     * Name of the preference file; the four keys below are boolean entries inside it.
     */
    public static final String SETTING = "setting";
    public static final String VOICE = "voice";
    public static final String ACCEPT = "accept";
    public static final String UPDATE = "update";
    public static final String OFFLINE = "offLine";

    private CheckBox voice;
    private CheckBox accept;
    private CheckBox update;
    private CheckBox offLine;
    SharedPreferences sharedPreferences;
    /**
     * Tags the offline-data command so onEventMainThread can pick out its reply and ignore every
     * other NetResult.
     */
    private static final int REQUESTCODE_GETOFFLINEDATA = 9900;
    /**
     * Filled by TaskCheckUpdate.getUpdatePath on a worker thread; MyHandler reads its remark only
     * after that thread has posted its message.
     */
    TaskCheckUpdate.CheckUpdateEntity checkUpdateEntity = new TaskCheckUpdate.CheckUpdateEntity();
    private MyHandler handler;
    private Resources resources;
    /**
     * Shared by onClickChangeModel and downloadOffLineData, so it holds whichever dialog was
     * created last; onDestroy dismisses that one.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets NetResult events reach onEventMainThread; the unregister in
        // onDestroy must stay, or EventBus keeps a reference to the finished activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_user_info_setting);

        findViewById(android.R.id.content).setOnTouchListener(new OnSwipeTouchListener(this));

        // Created on the main thread, so its Looper is the main one and messages sent from the
        // update thread are handled on the UI thread.
        handler = new MyHandler(this);
        initTitle();
        voice = (CheckBox) findViewById(R.id.checkbox_voice);
        accept = (CheckBox) findViewById(R.id.checkbox_accept);
        update = (CheckBox) findViewById(R.id.checkbox_update);
        offLine = (CheckBox) findViewById(R.id.checkbox_offline);
        sharedPreferences = getSharedPreferences(SETTING, MODE_PRIVATE);
        // With no stored value, voice, accept and update default to checked and offline defaults
        // to unchecked; listeners are attached only afterwards, so these setChecked calls do not
        // run onCheckedChanged.
        voice.setChecked(sharedPreferences.getBoolean(VOICE, true));
        accept.setChecked(sharedPreferences.getBoolean(ACCEPT, true));
        update.setChecked(sharedPreferences.getBoolean(UPDATE, true));
        offLine.setChecked(sharedPreferences.getBoolean(OFFLINE, false));
        voice.setOnCheckedChangeListener(this);
        accept.setOnCheckedChangeListener(this);
        update.setOnCheckedChangeListener(this);
        offLine.setOnCheckedChangeListener(this);
        // The export entry is visible only in log mode; otherwise it keeps its layout default.
        if (ScoGlobal.isLogMode) {
            //日志模式打开时，显示数据导出入口
            findViewById(R.id.data_export).setVisibility(View.VISIBLE);
        }
        initMangeModelView();
        initChangeModelView();
    }

    /**
     * The mode switch row is shown only when userData is present and its roles contain both the
     * manage key and the maintenance key.
     */
    private void initChangeModelView() {
        //只有同时拥有管理模式角色和运维模式角色的的帐号才能切换模式
        if (ScoGlobal.userData != null && ScoGlobal.userData.getRoles().contains(RoleEnum.APP_MANAGE.getKey()) && ScoGlobal.userData.getRoles().contains(RoleEnum.APP_MAINTENANCE.getKey())) {
            findViewById(R.id.ll_changeModel).setVisibility(View.VISIBLE);
        }

    }

    private void initMangeModelView() {
        SharedPreferences loginPerferences = getSharedPreferences("loginSetting", MODE_PRIVATE);
        // The mode is stored per user under "APP_MODEL_" plus the user id, for example
        // "APP_MODEL_42", and defaults to the manage key. A manage-role user with no stored mode
        // therefore counts as being in manage mode, and both offline rows are hidden.
        if (ScoGlobal.userData != null && ScoGlobal.userData.getRoles().contains(RoleEnum.APP_MANAGE.getKey()) && loginPerferences.getString("APP_MODEL_" + ScoGlobal.userData.getUserId(), RoleEnum.APP_MANAGE.getKey()).equals(RoleEnum.APP_MANAGE.getKey())) {
            findViewById(R.id.ll_offline).setVisibility(View.GONE);
            findViewById(R.id.rl_offLineModel).setVisibility(View.GONE);
        }
    }

    private void initTitle() {
        resources = getResources();
        ((TextView) findViewById(R.id.title)).setText(resources.getString(R.string.user_info_setting));
    }

    /**
     * Runs the back action and then finishes this activity.
     */
    public void onClickReturn(View view) {
        onBackPressed();
        finish();
    }

    /**
     * 日志模式打开时，导出心跳数据和待提交数据
     */
    public void onClickDataExport(View view) {
        // Both export files are deleted before writing, so the output holds only this run's data.
        FileUtils.deleteDataFile("heart_beat_data");
        FileUtils.deleteDataFile("wait_submit_data");

        HeartBeatDataDao heartBeatDataDao = new HeartBeatDataDao(this);
        List<HeartBeatData> heartBeatDataList = heartBeatDataDao.loadAllByWhere(new HeartBeatData(), "");
        // The list is joined to "total" through its string form, so this line holds the records'
        // text, not a count.
        FileUtils.writeData("total" + heartBeatDataList, "heart_beat_data");

        WaitSubmitDataDao waitSubmitDataDao = new WaitSubmitDataDao(this);
        List<WaitSubmitData> waitSubmitDatas = waitSubmitDataDao.loadAll(new WaitSubmitData(), "");
        FileUtils.writeData("total" + waitSubmitDatas, "wait_submit_data");

        // Each pending record is written as its submitted flag, two spaces, then its command
        // string.
        for (WaitSubmitData waitSubmitData : waitSubmitDatas) {
            FileUtils.writeData(waitSubmitData.getIsSubmit() + "  " + waitSubmitData.getDataNetCommandStr(), "wait_submit_data");
        }
        Toast.makeText(this, "数据导出完成", Toast.LENGTH_SHORT).show();
    }

    public void onClickLocalMap(View view) {
        Log.d("TAG", "离线地图被点击");
        Intent offLineMapIntent = new Intent(this, OffLineMapActivity.class);
        startActivity(offLineMapIntent);
    }

    /**
     * Clears three stores: the OffLineResource table, the behavior config offline data and the
     * OffLineAllResource table. Emptying the last one changes whether the next download sends
     * isAll.
     */
    public void onClickLocalData(View view) {
        Log.d("TAG", "清空离线数据被点击");
        BaseDao baseDao = new BaseDao(this);
        baseDao.clear(new OffLineResource());
        BehaviorConfigDao behaviorConfigDao = new BehaviorConfigDao(this);
        behaviorConfigDao.clearOffLineData();
        baseDao.clear(new OffLineAllResource());
        Toast.makeText(this, "已清空", Toast.LENGTH_SHORT).show();
    }

    /**
     * @param view 切换管理模式界面
     */
    public void onClickChangeModel(View view) {
        // The activity finishes at the end of this method, and onDestroy then dismisses this
        // dialog.
        progressDialog = Loading.CreateLoadingDialog(this, "模式切换中，请稍候...");
        progressDialog.show();
        Log.i(TAG,"GridLayoutActivity-start");
        SharedPreferences loginPerferences = getSharedPreferences("loginSetting", MODE_PRIVATE);
        SharedPreferences.Editor editor = loginPerferences.edit();
        int colseActivity;
        Intent intent;
        // If the stored mode is manage (or nothing is stored), it becomes maintenance,
        // MainActivity opens and GridLayoutActivity is told to close. Otherwise it becomes manage,
        // GridLayoutActivity opens, MainActivity is told to close, and background services stop;
        // only this branch stops them.
        if (loginPerferences.getString("APP_MODEL_" + ScoGlobal.userData.getUserId(), RoleEnum.APP_MANAGE.getKey()).equals(RoleEnum.APP_MANAGE.getKey())) {
            //改成运维模式
            editor.putString("APP_MODEL_" + ScoGlobal.userData.getUserId(), RoleEnum.APP_MAINTENANCE.getKey());
            colseActivity = CloseActivityEntity.GRIDLAYOUTACTIVITY;
            intent = new Intent(this, MainActivity.class);
        } else {
            //改成管理模式
            editor.putString("APP_MODEL_" + ScoGlobal.userData.getUserId(), RoleEnum.APP_MANAGE.getKey());
            colseActivity = CloseActivityEntity.MAINACTIVITY;
            intent = new Intent(this, GridLayoutActivity.class);
            stopServices();
        }
        // commit writes synchronously, so the new mode is stored before the next activity starts.
        editor.commit();
        startActivity(intent);
        //用于通知旧模式的界面结束自己
        CloseActivityEntity closeActivityEntity = new CloseActivityEntity(colseActivity);
        // Posted after the new screen starts; each old-mode screen subscribed to
        // CloseActivityEntity can match the code and finish itself.
        EventBus.getDefault().post(closeActivityEntity);
        Log.i(TAG,"GridLayoutActivity-end");
        finish();
    }

    /**
     * 点击 下载/更新离线数据
     *
     * @param view
     */
    public void onClickDownloadLocalData(View view) {
        downloadOffLineData();
    }

    public void onClickUpdateContent(View view) {
        Log.d("TAG", "版本升级内容被点击");
        // The update check runs off the main thread; message what 0 is the only case MyHandler
        // acts on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TaskCheckUpdate.getUpdatePath(UserInfoSettingActivity.this, checkUpdateEntity);
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();
    }

    public void onClickAbout(View view) {
        Log.d("TAG", "关于被点击");
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    public void onClickLogout(View view) {
        Log.d("TAG", "Logout ");
        // Background services stop first, then the session is marked logged out.
        stopServices();
        ScoGlobal.isNoLogin = true;
        Intent intent = new Intent(this, MainActivity.class);
        //让旧的activity退出
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        SharedPreferences.Editor editor = getSharedPreferences("loginSetting", MODE_PRIVATE).edit();
        //退出的时候清空cookie
        OKHttpCookieClientProxy.clearCookie();
        //退出登录时去掉自动登录
        editor.remove("isAutoLogin");
        // Dropping isAutoLogin stops the next launch from logging in on its own.
        editor.commit();
        sendLogout();
        startActivity(intent);
    }

    private void sendLogout() {
        // The logout command uses request code 0 and a 10 * 1000 = 10000 timeout;
        // onEventMainThread ignores its reply because the code is not REQUESTCODE_GETOFFLINEDATA.
        ApiService apiService = new ApiService();
        Map<String, String> cmd = new HashMap<String, String>();
        cmd.put("imei", ScoGlobal.imei);
        cmd.put("userId", ScoGlobal.userData.getUserId());
        cmd.put("companyId", ScoGlobal.userData.getCompanyId());
        apiService.execute(new NetCommand(0, "logout", GsonUtil.toJson(cmd)), 10*1000);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // BaseUtils.getUserData runs on every toggle; its return value is not used here.
        BaseUtils.getUserData(UserInfoSettingActivity.this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Each case writes its key and copies the value into the matching ScoGlobal flag; an
        // unknown id writes nothing, but the empty edit is still committed.
        switch (buttonView.getId()) {
            case R.id.checkbox_voice:
                editor.putBoolean(VOICE, isChecked);
                ScoGlobal.isVoice = isChecked;
                break;
            case R.id.checkbox_accept:
                editor.putBoolean(ACCEPT, isChecked);
                ScoGlobal.isAcceptPush = isChecked;
                break;
            case R.id.checkbox_update:
                editor.putBoolean(UPDATE, isChecked);
                ScoGlobal.isAcceptUpdate = isChecked;
                break;
            case R.id.checkbox_offline:
                ScoGlobal.isOFFLINEMode = isChecked;
                editor.putBoolean(OFFLINE, isChecked);
                OffLineResourceDao offLineResourceDao = new OffLineResourceDao(this);
                // Offline mode is turned on and saved even when no offline data exists; the toast
                // is only a warning.
                if (isChecked && offLineResourceDao.validateIsNull()) {
                    Toast.makeText(this, "离线数据不存在，请下载离线数据", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;

        }
        editor.commit();
    }

    //下载离线数据
    private void downloadOffLineData() {
        // When no one is logged in, the login screen opens instead and no request is sent.
        if (ScoGlobal.isNoLogin) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
        } else {
            progressDialog = Loading.CreateLoadingDialog(this, getString(R.string.loading));
            progressDialog.show();
            ApiService aipApiService = new ApiService();
            Map<String, String> cmdMap = new HashMap<String, String>();
            cmdMap.put("userId", ScoGlobal.userData.getUserId());
            OffLineAllResourceDao offLineResourceDao = new OffLineAllResourceDao(this);
            // isAll is sent as "1" only when validateIsNull on the all-resource store returns
            // false.
            if (!offLineResourceDao.validateIsNull()) {
                cmdMap.put("isAll", "1");
            }
            // onEventMainThread drops every NetResult with a code other than
            // REQUESTCODE_GETOFFLINEDATA, so the dialog would never close. The
            // timeout is 30 * 1000 = 30000.
            aipApiService.execute(new NetCommand(REQUESTCODE_GETOFFLINEDATA, "getOffLineData", GsonUtil.toJson(cmdMap)), 30 * 1000);
        }
    }

    @Override
    protected void onDestroy() {
        //关闭进度对话框
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Unregistered before super.onDestroy so no more events are delivered to the finishing
        // activity.
        EventBus.getDefault().unregister(this);
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * 接收从封装网络请求结果的service发送过来的数据
     *
     * @param result
     */
    public void onEventMainThread(NetResult result) {
        // Only replies to the offline-data command are handled; others, such as the logout reply
        // with code 0, fall through untouched.
        if (result.requestCode == REQUESTCODE_GETOFFLINEDATA) {
            //取消进度对话框
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A resultCode of -1 means the request failed; any other code means data is a JSON
            // string parsed into JsonResponse. An errno such as "1" shows errmsg and returns
            // without saving, and only "0" leads on to the save.
            if (result.resultCode == -1) {
                Toast.makeText(this, getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
            } else {
                JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data, JsonResponse.class);
                if (!jsonResponse.getErrno().equals("0")) {
                    Toast.makeText(this, getResources().getString(R.string.get_resource_error) + "\n" + jsonResponse.getErrmsg(), Toast.LENGTH_LONG).show();
                    return;
                }
                if (result.requestCode == REQUESTCODE_GETOFFLINEDATA) {
                    Toast.makeText(this, "离线数据下载完成", Toast.LENGTH_SHORT).show();
                    // Saves the downloaded offline data through MainUtils, passing an empty string
                    // and true.
                    MainUtils.saveOffLineData(this, "", true);
                }
            }
        }
    }

    /**
     * Declared static so it holds no implicit reference to the activity; the weak reference lets a
     * closed activity be collected while a message is still queued.
     */
    static class MyHandler extends Handler {
        //使用弱引用避免内存泄漏
        WeakReference<UserInfoSettingActivity> mActivity;

        public MyHandler(UserInfoSettingActivity startActivity) {
            mActivity = new WeakReference<UserInfoSettingActivity>(startActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            UserInfoSettingActivity activity = mActivity.get();
            // Skips the message when the activity is already collected or finishing, so no dialog
            // opens on a window that is going away.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Shows the remark that the worker thread stored in checkUpdateEntity, in a
                    // one-button dialog with no gravity.
                    DialogUtils.createOneButtonAlertDialog(activity, "版本更新内容", activity.checkUpdateEntity.remark, Gravity.NO_GRAVITY, null, null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stops the heartbeat through ServiceUtils, then the location, local-submit and attendance
     * services.
     */
    private void stopServices() {
        ServiceUtils.cancleHeartBeatDataService(this);
        stopService(new Intent(this, GDLocationService.class));
        stopService(new Intent(this, SubmitLocalDataService.class));
        stopService(new Intent(this, AttendanceService.class));
        //请求行为配置的判断条件改为false
        InitBehaviorConfigService.hasGet = false;
    }

    /**
     * Adds a log line before the normal finish.
     */
    @Override
    public void finish() {
        Log.i(TAG, "finish");
        super.finish();
    }

}

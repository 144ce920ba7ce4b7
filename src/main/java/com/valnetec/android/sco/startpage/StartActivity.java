/*
 * Shows a splash screen, checks for a newer app version, then sends the user to the intro pager, a
 * login target or a role-based home screen. onCreate loads the two preference files and registers
 * with EventBus. onPostCreate then starts a background update check whose result reaches MyHandler
 * as message 0 (update found, ask the user) or 1 (no update). Both paths post splashhandler after
 * three seconds, which leads to message 2, where saved settings decide between the intro pager,
 * RequestLogin and gotoClass. The login reply comes back through onEventMainThread, which fills
 * ScoGlobal and hands over to gotoView. Every finish stores "islogin" as true, so the intro pager
 * appears only until the first finish.
 */
package com.valnetec.android.sco.startpage;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.valnetec.android.sco.MainActivity;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.RoleEnum;
import com.valnetec.android.sco.entity.JsonRequest;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.UserData;
import com.valnetec.android.sco.manage.GridLayoutActivity;
import com.valnetec.android.sco.service.SubmitLocalDataService;
import com.valnetec.android.sco.userinfosetting.AboutActivity;
import com.valnetec.android.sco.userinfosetting.TaskCheckUpdate;
import com.valnetec.android.sco.usersafe.LoginActivity;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.github.jjobes.slidedatetimepicker.DateTimePickerNewDialog;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 用于显示启动界面以及检查更新
 */
public class StartActivity extends Activity {

    private static final String TAG = "StartActivity";
    /**
     * Created in onCreate; the update thread started in onPostCreate sends to it, so it must exist
     * before that thread runs.
     */
    private MyHandler handler;  //声明Handler
    private ImageView imageView = null;
    /**
     * Filled from the "loginSetting" preferences by message 2, before RequestLogin puts them in
     * the request.
     */
    private String name = null;
    private String pwd = null;
    /**
     * Collects the logged-in user's name and phone number; getUserRoles checks whether the saved
     * login name is one of them.
     */
    private List<String> names = new ArrayList<String>();
    /**
     * Tags the login NetCommand so that onEventMainThread ignores NetResults posted for other
     * requests.
     */
    private int REQUESTCODE = 13032;
    public ApiService apiService = new ApiService();
    /**
     * Destination for the no-auto-login, failed-login and offline-without-cache paths.
     */
    private Class gotoClass = MainActivity.class;
    // 版本检测使用
    String url = null;
    /**
     * Filled by TaskCheckUpdate.getUpdatePath on the update thread; its remark is the text of the
     * update dialog.
     */
    TaskCheckUpdate.CheckUpdateEntity checkUpdateEntity = new TaskCheckUpdate.CheckUpdateEntity();
    boolean isAuto;
    SharedPreferences isLoginPreferences;
    SharedPreferences loginPreferences;
    /**
     * False until finish writes true, so it is false only on a launch before any StartActivity has
     * finished.
     */
    boolean islogin;

    /**
     * Holds the activity through a WeakReference so queued or delayed messages do not keep a
     * destroyed activity alive; handleMessage drops messages once the activity is gone or
     * finishing.
     */
    static class MyHandler extends Handler {
        WeakReference<StartActivity> mActivity;

        public MyHandler(StartActivity activity) {
            mActivity = new WeakReference<StartActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final StartActivity activity = mActivity.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Message 0: both dialog buttons continue to splashhandler after 3000 ms; the
                    // confirm button starts the APK download first.
                    DialogUtils.createAlertDialog(activity, "检测到有新版本", activity.checkUpdateEntity.remark, Gravity.LEFT, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AboutActivity.downloadAPk(activity, activity.url);
                            postDelayed(activity.new splashhandler(), 3000);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            postDelayed(activity.new splashhandler(), 3000);
                        }
                    });
                    break;
                case 1:
                    postDelayed(activity.new splashhandler(), 3000);
                    break;
                case 2:
                    // Message 2: on a first launch the intro pager opens; otherwise auto login
                    // calls RequestLogin, whose answer arrives in onEventMainThread; without auto
                    // login it goes straight to gotoClass.
                    activity.isAuto = activity.loginPreferences.getBoolean("isAutoLogin", false);//读取是否自动登录
                    activity.name = activity.loginPreferences.getString("usrName", "");//记取用户名
                    activity.pwd = activity.loginPreferences.getString("password", "");//记取密码
                    if (!activity.islogin) {
                        activity.startActivity(new Intent(activity, StartPageActivity.class));
                        activity.finish();
                    } else if (activity.isAuto) {
                        activity.RequestLogin();
                    } else {
                        Log.d("TAG", "Here, handler not auto login, goto LoginActivity");
                        activity.startActivity(new Intent(activity, activity.gotoClass));
                        activity.finish();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ScoGlobal.isDebugMode) {
            // Tracing runs only in debug mode and is stopped in onStop under the same flag.
            Debug.startMethodTracing("/sdcard/valnetec_cso/StartActivity");
        }
        setContentView(R.layout.activity_start);
        isLoginPreferences = getSharedPreferences("islogin", MODE_PRIVATE);
        loginPreferences = getSharedPreferences("loginSetting", MODE_PRIVATE);
        islogin = isLoginPreferences.getBoolean("islogin", false);
        imageView = (ImageView) findViewById(R.id.image_start);
        // Must be registered before RequestLogin can run, or the NetResult would not reach
        // onEventMainThread; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs on its own thread so it does not block the main thread during the splash.
                SubmitLocalDataService.getNetWork(StartActivity.this);
            }
        }).start();
        ScoGlobal.isValidateFlag = false;
        // Created before onPostCreate runs, so the update thread there always finds a handler to
        // send to.
        handler = new MyHandler(this);
        DateTimePickerNewDialog.setStaticColor(getResources().getColor(R.color.common_button_color));
        //读取本地手机的分辨率
        initIconSize();
    }

    /**
     * Sets ScoGlobal.iconSize from the display height in pixels: 48 when taller than 1280, else
     * 32; for example 1920 gives 48 and exactly 1280 gives 32.
     */
    private void initIconSize(){
        Display mDisplay = this.getWindowManager().getDefaultDisplay();
        int W = mDisplay.getWidth();
        int H = mDisplay.getHeight();
        Log.i("Main","Width = " + W);
        Log.i("Main","Height = " + H);
        ScoGlobal.iconSize = 32;
        if (H > 1280) {
            ScoGlobal.iconSize = 48;
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Demo mode skips the update check: it forces islogin and stores auto login, so
        // splashhandler after 3000 ms leads through message 2 to RequestLogin with the stored
        // settings.
        if (ScoGlobal.isDemoMode) {
            //进入启动界面
            islogin = true;
            SharedPreferences.Editor editor = loginPreferences.edit();
            //保存用户名和密码
            editor.putBoolean("isAutoLogin", true);
            editor.putString("usrName", "13000000000");
            editor.putString("password", "PASSWORD_PLACEHOLDER");
            editor.commit();

            Handler delayHandler = new Handler();
            delayHandler.postDelayed(new splashhandler(), 3000);
        } else {
            new Thread(new Runnable() {
                public void run() {
                    // 检查更新软件版本显示
                    url = TaskCheckUpdate.getUpdatePath(StartActivity.this, checkUpdateEntity);
                    // A non-blank url means a newer version exists and message 0 shows the dialog;
                    // a blank or null url sends message 1.
                    if (StringUtils.isNotBlank(url)) {
                        if (!ScoGlobal.isDemoMode) {
                            Message message = new Message();
                            message.what = 0;
                            handler.sendMessage(message);
                        } else {
                            //已为最新版本
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    } else {
                        //已为最新版本
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }
            }).start();
        }
    }

    /**
     * Builds a JSON request from the device id and the name and pwd read in message 2, and hands
     * it to apiService as a "login" command tagged with REQUESTCODE; the reply comes back
     * asynchronously through EventBus to onEventMainThread. getDeviceId needs the READ_PHONE_STATE
     * permission.
     */
    public void RequestLogin() {
        TelephonyManager telephonyManager = (TelephonyManager) StartActivity.this.getSystemService(Context.TELEPHONY_SERVICE);

        //getDeviceId()用于获取唯一标识。
        //若是GSM,返回的是IMEI
        //若为CDMA，返回的是MEID或者ESN
        String imei = telephonyManager.getDeviceId();

        if (ScoGlobal.isDemoMode) {
            imei = "0000000000000";
        }

        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.setImei(imei);
        jsonRequest.setUsername(name);
        jsonRequest.setPassword(pwd);
        Gson gson = new Gson();
        String json = gson.toJson(jsonRequest);
        Log.d("TAG", "Here login request built");

        // 调用网络框架
        NetCommand netCommand = new NetCommand(REQUESTCODE, "login", json);

        apiService.execute(netCommand, 10000L);
    }


    /**
     * Called by EventBus on the main thread. Only results tagged with REQUESTCODE are handled.
     * resultCode -1 means no connection: the user cached by saveUserData is restored and routed
     * through gotoView, or, with no cache, gotoClass opens.
     */
    public void onEventMainThread(NetResult result) {

        if (result.requestCode == REQUESTCODE) {
            // -1 表示网络连接异常，使用本地保存的用户信息
            if (result.resultCode == -1) {

                if (result.requestCode == REQUESTCODE) {
                    String dataString = loginPreferences.getString("userData", "");
                    if (StringUtils.isNotBlank(dataString)) {
                        UserData userData = GsonUtil.fromJson(dataString, UserData.class);
                        names.add(userData.getUserName());
                        names.add(userData.getPhoneNumber());
                        ScoGlobal.userData = userData;
                        ScoGlobal.isNoLogin = false;
                        gotoView(userData);
                        return;
                    }
                }
                startActivity(new Intent(this, gotoClass));
                finish();
            } else {
                // Any other resultCode is parsed as a server reply, and errno "0" means success.
                JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data, JsonResponse.class);
                if (jsonResponse.getErrno().equals("0")) {
                    if (result.requestCode == REQUESTCODE) {

                        UserData userData = GsonUtil.fromJson(
                                jsonResponse.getData(), UserData.class);
                        // Saved before setPassword, so the stored JSON carries the password field
                        // as the server sent it; only the in-memory copy gets pwd.
                        saveUserData(userData);
                        userData.setPassword(pwd);
                        ScoGlobal.userData = userData;
                        names.add(userData.getPhoneNumber());
                        names.add(userData.getUserName());
                        ScoGlobal.isNoLogin = false;
                        gotoView(userData);

                    }
                } else {
                    if (result.requestCode == REQUESTCODE) {
                        // Maps the errno to a message: "10" or "12" gives user_is_no_exists, "11"
                        // password_is_error, "13" user_is_not_sign, "84" apple_id_timeout,
                        // anything else login_fail; gotoClass opens in every case.
                        String error = jsonResponse.getErrno();
                        int showStr = R.string.login_fail;
                        if (error.equals("10") || error.equals("12")) {
                            showStr = R.string.user_is_no_exists;
                        } else if (error.equals("11")) {
                            showStr = R.string.password_is_error;
                        } else if (error.equals("13")) {
                            showStr = R.string.user_is_not_sign;
                        } else if (error.equals("84")) {
                            showStr = R.string.apple_id_timeout;
                        }
                        Toast.makeText(this, showStr, Toast.LENGTH_SHORT).show();
                    }
                    startActivity(new Intent(this, gotoClass));
                    finish();
                }
            }
        }
    }

    /**
     * Stores the user as JSON under "userData"; the offline branch of onEventMainThread reads it
     * back.
     */
    private void saveUserData(UserData userData) {
        SharedPreferences.Editor editor = loginPreferences.edit();
        editor.putString("userData", GsonUtil.toJson(userData));
        editor.commit();
    }

    /**
     * Opens MainActivity when the saved login name equals the user's name or phone number
     * collected in names, otherwise LoginActivity.
     */
    private void getUserRoles() {
        if (names.contains(name)) {
            startActivity(new Intent(this.getApplication(), MainActivity.class));
            finish();
        } else {
            startActivity(new Intent(this.getApplication(), LoginActivity.class));
            Log.d("TAG", "Here, go to LoginActivity");
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imageView.setImageResource(0);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        // Reset on every resume; the login paths set it back to false once a user is known.
        ScoGlobal.isNoLogin = true;
        JPushInterface.onResume(this);
        super.onResume();

    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();

    }

    @Override
    public void finish() {
        SharedPreferences.Editor editor = isLoginPreferences.edit();
        //保存
        editor.putBoolean("islogin", true);
        editor.commit();
        super.finish();
    }

    /**
     * Routes by role: with APP_MANAGE, the per-user key "APP_MODEL_<userId>" missing or equal to
     * the APP_MANAGE key opens the grid menu, any other value goes to getUserRoles.
     * APP_MAINTENANCE goes to getUserRoles. Without either role, userType "company_admin" or
     * "company_manager" opens the grid and "company_user" goes to getUserRoles. For any other
     * userType nothing is started and the activity stays open.
     */
    private void gotoView(UserData userData) {
        ScoGlobal.isNoLogin = false;
        if (userData.getRoles().contains(RoleEnum.APP_MANAGE.getKey())) {
            if (loginPreferences.getString("APP_MODEL_" + userData.getUserId(), RoleEnum.APP_MANAGE.getKey()).equals(RoleEnum.APP_MANAGE.getKey())) {
                //切换菜单模式
                Intent intent = new Intent(StartActivity.this, GridLayoutActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the grid does not
                // return to the splash.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                //获取用户权限
                getUserRoles();
            }
        } else if (userData.getRoles().contains(RoleEnum.APP_MAINTENANCE.getKey())) {
            //工单与巡检
            getUserRoles();
        } else if (userData.getUserType().equals("company_admin") || userData.getUserType().equals("company_manager")) {
            //切换菜单模式
            Intent intent = new Intent(StartActivity.this, GridLayoutActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else if (userData.getUserType().equals("company_user")) {
            //工单与巡检
            getUserRoles();
        }
    }

    /**
     * Runs three seconds after the update step. When islogin is false it opens the intro pager and
     * finishes; when true it sends message 2 so the handler makes the login decision.
     */
    class splashhandler implements Runnable {
        public void run() {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
            ComponentName cn = runningTaskInfos.get(0).topActivity;
            String currentPackageName = cn.getPackageName();
            if (TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) {
                handler.sendEmptyMessage(2);
            } else {
                if (!islogin) {
                    startActivity(new Intent(getApplication(), StartPageActivity.class));
                    finish();
                } else {
                    handler.sendEmptyMessage(2);
                }

            }
        }
    }

    /**
     * Kills the packages of every process whose importance is above IMPORTANCE_VISIBLE,
     * skipping process names that end in "launcher". killBackgroundProcesses needs the
     * KILL_BACKGROUND_PROCESSES permission.
     */
    public void clearMemory() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infoList = am.getRunningAppProcesses();
        am.getRunningServices(100);
        // Both readings come from getAvailMemory in whole megabytes, so the before and after log
        // lines can be compared directly.
        long beforeMem = getAvailMemory(this);
        Log.i(TAG, "-----------before memory info : " + beforeMem);
        int count = 0;
        if (infoList != null) {
            for (int i = 0; i < infoList.size(); ++i) {
                ActivityManager.RunningAppProcessInfo appProcessInfo = infoList
                        .get(i);
                //进程名称不以launcher结尾, 并且importance不为前台和可见
                if (!appProcessInfo.processName.endsWith("launcher") && appProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    Log.i(TAG, "process name : " + appProcessInfo.processName);
                    Log.i(TAG, "importance : " + appProcessInfo.importance);

                    if (appProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                        // pkgList 得到该进程下运行的包名
                        String[] pkgList = appProcessInfo.pkgList;
                        for (int j = 0; j < pkgList.length; ++j) {
                            Log.d(TAG, "It will be killed, package name : " + pkgList[j]);
                            am.killBackgroundProcesses(pkgList[j]);
                            count++;
                        }
                    }
                }
            }
        }
        long afterMem = getAvailMemory(this);
        Log.i(TAG, "----------- after memory info : " + afterMem);
    }

    /**
     * Converts availMem from bytes to megabytes with integer division; for example 1610612736
     * bytes gives 1536.
     */
    private long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        Log.i(TAG, "可用内存---->>>" + mi.availMem / (1024 * 1024));
        return mi.availMem / (1024 * 1024);
    }

    @Override
    protected void onStop() {
        // Ends the trace started in onCreate; both steps depend on the same debug flag.
        super.onStop();
        if (ScoGlobal.isDebugMode) {
            Debug.stopMethodTracing();
        }
    }
}

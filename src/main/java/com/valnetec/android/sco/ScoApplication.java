/*
 * Prepares global state on each process start: the device id, Fresco, the API base URL,
 * text-to-speech, switches copied from the "setting" preferences into ScoGlobal, RongCloud in the
 * main and push processes, ACRA crash reporting and the saved user. onLowMemory and initUserData
 * share the "onLowMemory" flag in the "loginSetting" preferences. onLowMemory sets the flag, and
 * the next onCreate reads and clears it and then restores ScoGlobal.userData from the stored JSON.
 * ACRA reads that same stored JSON to label crash reports with the last login.
 */
package com.valnetec.android.sco;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.valnetec.android.sco.cloud.RongCloudEvent;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.entity.UserData;
import com.valnetec.android.sco.map.TTSController;
import com.valnetec.android.sco.message.ContactNotificationMessageProvider;
import com.valnetec.android.sco.message.DeAgreedFriendRequestMessage;
import com.valnetec.android.sco.message.DemoCommandNotificationMessage;
import com.valnetec.android.sco.service.AttendanceService;
import com.valnetec.android.sco.service.GDLocationService;
import com.valnetec.android.sco.service.HeartBeatServices;
import com.valnetec.android.sco.service.SubmitLocalDataService;
import com.valnetec.android.sco.utils.GsonUtil;
import com.facebook.drawee.backends.pipeline.Fresco;

import io.rong.imkit.RongIM;
import io.rong.imlib.ipc.RongExceptionHandler;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;
import org.apache.commons.lang3.StringUtils;

/**
 * Application
 */
@ReportsCrashes(formUri = "http://crashreport.example/comm/crashreport/android", mode = ReportingInteractionMode.TOAST, forceCloseDialogAfterToast = false, resToastText = R.string.crash_toast, additionalSharedPreferences = { "setting",
        "loginSetting" }, reportType = HttpSender.Type.JSON,
 httpMethod = HttpSender.Method.POST)
public class ScoApplication extends MultiDexApplication implements Thread.UncaughtExceptionHandler {

    @Override
    protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installs the secondary dex files before onCreate runs, so classes outside the main dex
		// can load during startup.
		MultiDex.install(this);
	}

    @Override
    public void onCreate() {
        super.onCreate();

        if (ApiService.base.equals("http://203.0.113.10/comm")) {
        }
        // imei初始化
        ScoGlobal.imei = getTelephoneManager().getDeviceId();
        Fresco.initialize(this);
        // The string resource R.string.url is used only when ApiService.base is blank; the
        // isProduceMode switch below can still replace either value.
        if (StringUtils.isBlank(ApiService.base)) {
            ApiService.setBase(this.getString(R.string.url));

        }
        TTSController.getInstance(getApplicationContext()).init();
        SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE); // 私有数据
        ScoGlobal.isAcceptPush = settings.getBoolean("accept", true);
        ScoGlobal.isVoice = settings.getBoolean("voice", true);
        ScoGlobal.isAcceptUpdate = settings.getBoolean("update", true);
        ScoGlobal.isOFFLINEMode = settings.getBoolean("offLine", false);
        // When this saved switch is true, the base URL is replaced by the fixed address no matter
        // what the resource says.
        ScoGlobal.isProduceMode = settings.getBoolean("isProduceMode", false);
        if (ScoGlobal.isProduceMode) {
            ApiService.setBase("http://203.0.113.10/comm");
        }

        // RongCloud
        /**
         * OnCreate 会被多个进程重入，这段保护代码，确保只有您需要使用 RongIMClient 的进程和 Push 进程执行了 init。
         */

        if (getString(R.string.application_id).equals(getCurProcessName(getApplicationContext())) ||
                "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
            Log.v("app", "=======init===");
            // RongIM.init runs in the main process (the name equal to application_id) and in the
            // "io.rong.push" process, but listeners, the exception handler and message types are
            // set up only in the main process; a null process name matches neither.
            RongIM.init(this);
            if (getString(R.string.application_id).equals(getCurProcessName(getApplicationContext()))) {
                /**
                 * 融云相关监听初始化
                 */
                RongCloudEvent.init(this);
                // Installs RongCloud's handler as this process's default for uncaught exceptions.
                Thread.setDefaultUncaughtExceptionHandler(new RongExceptionHandler(this));

                // If one registration throws, the registrations after it are skipped, the trace is
                // printed and startup continues.
                try {
                    RongIM.registerMessageType(DemoCommandNotificationMessage.class);
                    RongIM.registerMessageType(DeAgreedFriendRequestMessage.class);
                    RongIM.registerMessageTemplate(new ContactNotificationMessageProvider());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // ACRA runs before the user restore, so its user fields come from the stored login JSON,
        // not from ScoGlobal.userData.
        initACRA();
        initUserData();

    }

    /**
     * 如若ScoApplication 在低内存时被回收 再重新建立实例ScoApplication的时候把userData复原
     */
    private void initUserData() {
        SharedPreferences settings = getSharedPreferences("loginSetting", MODE_PRIVATE); // 私有数据
        boolean isLowMemry = settings.getBoolean("onLowMemory", false);
        //恢复初始状态
        SharedPreferences.Editor editor = settings.edit();
        // The flag is cleared with a synchronous commit before it is acted on, so each low-memory
        // signal triggers at most one restore, even if parsing the JSON throws.
        editor.remove("onLowMemory");
        editor.commit();
        if (isLowMemry) {
            // A set flag with no saved JSON only logs the error and leaves ScoGlobal.userData
            // unchanged.
            String data = settings.getString("userData", null);
            if (data == null) {
                Log.e("ScoApplication", "data should is null");
            } else {
                // 转成实体类
                ScoGlobal.userData = GsonUtil.fromJson(data, UserData.class);
            }
        }
    }

    /*************
     * RongCloud FUNCITONS start
     ****************/
    //1.获取融云需要的函数开始
    /**
     * 获取当前运行的进程名
     *
     * @param context
     * @return 进程名
     */
    public static String getCurProcessName(Context context) {

        // Matches this process's pid against the running processes; returns null when none
        // matches, which makes the equals checks in onCreate false.
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    //1.获取融云需要的函数结束

    public TelephonyManager getTelephoneManager() {
        return getSysService(Context.TELEPHONY_SERVICE);
    }

    // The caller picks T, so a wrong type fails with ClassCastException where the result is
    // assigned, not inside this method.
    @SuppressWarnings("unchecked")
    public <T> T getSysService(String name) {
        return (T) getSystemService(name);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Stops the four background services listed in stopServices, then ends the process with
        // status 0.
        stopServices();
        System.exit(0);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void stopServices() {
        stopService(new Intent(this, HeartBeatServices.class));
        stopService(new Intent(this, GDLocationService.class));
        stopService(new Intent(this, SubmitLocalDataService.class));
        stopService(new Intent(this, AttendanceService.class));
    }

    /**
     * 初始化 ACRA，并附加设备与最近登录用户的信息
     */
    public void initACRA() {
        // Concatenating with "" turns a null device id into the text "null" instead of throwing;
        // the same value fills both imei and terminalId.
        String imei = "" + getTelephoneManager().getDeviceId();
        ACRA.init(this);
        ACRA.getErrorReporter().putCustomData("imei", imei);
        ACRA.getErrorReporter().putCustomData("terminalId", imei);
        // 通过最近一次登录获得用户名
        SharedPreferences settings = getSharedPreferences("loginSetting", MODE_PRIVATE); // 私有数据
        // Defaults to "", so a device with no saved login takes the else branch, which still sets
        // the three user keys, to empty strings.
        String data = settings.getString("userData", "");
        if (StringUtils.isNotBlank(data)) {
            UserData lastLoginUserData = GsonUtil.fromJson(data, UserData.class);
            ACRA.getErrorReporter().putCustomData("userId", "" + lastLoginUserData.getUserId());
            ACRA.getErrorReporter().putCustomData("loginName", "" + lastLoginUserData.getUserName());
            ACRA.getErrorReporter().putCustomData("displayName", "" + lastLoginUserData.getName());
        } else {
            ACRA.getErrorReporter().putCustomData("userId", "");
            ACRA.getErrorReporter().putCustomData("loginName", "");
            ACRA.getErrorReporter().putCustomData("displayName", "");
        }

        SharedPreferences isloginSettings = getSharedPreferences("islogin", MODE_PRIVATE); // 私有数据
        boolean islogin = isloginSettings.getBoolean("islogin", false);
        //未登录时上报一次设备信息
        if (!islogin) {
            // While the "islogin" preference is false, every start sends one silent report marked
            // deviceReport=1, carrying a Throwable whose message is DeviceInfo.
            ACRA.getErrorReporter().putCustomData("deviceReport", "1");
            ACRA.getErrorReporter().handleSilentException(new Throwable("DeviceInfo"));
        }

        // Label and version are joined with no separator, so a label "SCO" and version "2.1" give
        // "SCO2.1".
        ACRA.getErrorReporter().putCustomData("appName", getApplicationName() + getAppVersionName());

    }

    /******************
     * ACRA 辅助方法
     ***********************/
    private String getAppVersionName() {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
            // A missing or empty version name gives "", and so does a failed lookup, because
            // versionName starts as "".
            if (null == versionName || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (Exception e) {
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /**
     * 标记低内存状态，以便应用重建时复原用户对象
     */
    @Override
    public void onLowMemory() {
        Log.e("ScoApplication", "onLowMemory");
        // Saved asynchronously with apply; the flag stays set until the next onCreate reads it and
        // clears it in initUserData.
        SharedPreferences preferences = getSharedPreferences("loginSetting", MODE_PRIVATE);
        preferences.edit().putBoolean("onLowMemory", true).apply();
        super.onLowMemory();
    }
}

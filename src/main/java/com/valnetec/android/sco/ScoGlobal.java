/*
 * Static state shared across the app: date formats, the signed-in user, the current task and a set
 * of feature flags. ScoApplication fills the push, voice, update, offline and production flags
 * from the setting preferences at startup and can restore userData after a low-memory restart.
 * Apart from the constants, every field is public static and non-final, so any class can read and
 * change it.
 */
package com.valnetec.android.sco;

import com.valnetec.android.sco.entity.TaskInfo;
import com.valnetec.android.sco.entity.UserData;

import java.text.SimpleDateFormat;

public class ScoGlobal {
    private static final String TAG = "SCOGlobal";

    // 时间戳格式
    public static final SimpleDateFormat TIMESTAMP_FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Formats only the calendar day, without the time part of TIMESTAMP_FMT.
     */
    public static final SimpleDateFormat DATE_FMT = new SimpleDateFormat("yyyy-MM-dd");


    // 编码格式
    public static final String CHARSET = "UTF-8";

    /**
     * 保存全局的用户信息
     */
    public static UserData userData;

    /**
     * 保存当前任务
     */
    public static TaskInfo currentTaskInfo;

    /**
     * 全局用户imei
     */
    public static String imei;

    /**
     * 身份标识
     */
    public static String userName;

    /**
     * 判断权限是否是为了测试
     */
    public static boolean isDemoMode = false;

    /**
     * 判断 OA登陆的url 是为了上 生产环境
     */
    public static boolean isProduceMode = false;

    /**
     * 测试的时候 不做服务器的网络访问
     */
    public static boolean isOFFLINEMode = false;

    /**
     * 是否需要播放声音
     */
    public static boolean isVoice = true;

    /**
     * 是否需要接收推送消息
     */

    public static boolean isAcceptPush = true;
    /**
     * 是否需要接收更新
     */

    public static boolean isAcceptUpdate = true;
    /**
     * 是否是任务模式
     */
    public static boolean isTaskMode = true;

    /**
     * Starts as true; while it stays true, InitializeStaticMethods neither connects to RongCloud
     * nor requests a new token.
     */
    public static boolean isNoLogin = true;

    public static boolean isManageModel = false;

    public static int bottomToolHeight = 0;

    public static boolean isNotTest = true;

    public static boolean isValidateFlag = false;

    public static boolean isLogMode = false;

    //Develop Use
    public static boolean isDebugMode = false;

    // map icon setting
    public static boolean isSatellite = true; // default satellite mode
    public static int iconSize = 32;
}

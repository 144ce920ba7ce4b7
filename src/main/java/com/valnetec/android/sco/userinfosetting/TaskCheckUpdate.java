/*
 * Decides whether a build newer than the installed one exists, and returns a download URL or null.
 * One overload scrapes a web page line by line for an install key and a version line. The other
 * sends the device imei as a "getNewestVersionPath" command through ApiService and fills a
 * caller-supplied CheckUpdateEntity. Both compare the remote build number with the installed
 * version code through isNeedUpdate, and both turn any exception into a null result.
 */
package com.valnetec.android.sco.userinfosetting;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.OsUtil;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaskCheckUpdate {

    private static final String TAG = "TaskCheckUpdate";
    public TaskCheckUpdate() {
    }

    /**
     * Returns the install URL only when a key, a version name and a build number were all found
     * and the build is newer than the installed one.
     */
    public static String getUpdatePath(Context context) {
        String updatePath = null;
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            java.net.URL url = new URL("https://www.pgyer.com/wrSh");
            connection = (HttpURLConnection) url.openConnection();
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String tmp_line;
            String version = null;
            String aKey = null;
            int buildVersion = -1;

            while ((tmp_line = reader.readLine()) != null) {
                // The key line is split on single quotes, and exactly three parts means one quoted
                // value. For example, "    aKey = 'abc';" gives "abc" as the middle part.
                if (tmp_line.contains("    aKey = '")) {
                    String[] keyArray = tmp_line.split("'");
                    if (keyArray.length == 3) {
                        aKey = keyArray[1];
                    }
                }

                // 从版本行中依次取出版本名和构建号
                if (tmp_line.contains("<li>Version")) {
                    System.out.println(tmp_line);
                    // The first match is the version name and the second is the build number. For
                    // example, "<li>Version 1.2.3 (45)</li>" gives "1.2.3" and then 45. A later
                    // matching line overwrites earlier values.
                    Pattern pattern = Pattern.compile("\\d(\\.*\\d)*");
                    Matcher matcher = pattern.matcher(tmp_line);
                    if(matcher.find()){
                        version = matcher.group();
                    }
                    if(matcher.find()){
                        // A build number too large for int throws NumberFormatException, which the
                        // outer catch turns into a null result.
                        buildVersion = Integer.valueOf(matcher.group());
                    }
                }
            }
            Log.v(TAG, "version is " + version + ", build version is " + buildVersion);
            if (!TextUtils.isEmpty(version) && buildVersion != -1 && !TextUtils.isEmpty(aKey)) {
                if (isNeedUpdate(context, version, buildVersion)) {
                    updatePath = "https://www.pgyer.com/app/install/" + aKey;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // Runs on success and failure alike; the reader is closed before the connection is
            // disconnected.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return updatePath;
    }

    /**
     * 新版检查
     * @param context
     * @param checkUpdateEntity,接收返回参数，比如apk的地址等
     * @return
     */
    public static String getUpdatePath(Context context, @NonNull CheckUpdateEntity checkUpdateEntity) {
        // A non-success HTTP status and a non-"0" errno both return null; in the errno case, errno
        // and errmsg are copied into the caller's entity. When errno is "0", the remark is always
        // copied, but version, build and path are copied only when isNeedUpdate is true. Only in
        // that case is a URL returned.
        String updatePath = null;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei", ScoGlobal.imei);
        ApiService apiService = new ApiService();
        try {
            Response response = apiService.exectueSynchronization(new NetCommand(0,
                    "getNewestVersionPath", jsonObject.toString()));
            if (response.isSuccessful()) {
                // string() reads and closes the body, so only the failure branch has to close it
                // explicitly.
                String responseResult = response.body().string();
                Log.v(TAG, "response is " + responseResult);

                JsonResponse jsonResponse = GsonUtil.fromJson(responseResult, JsonResponse.class);
                if (!"0".equals(jsonResponse.getErrno())) {
                    checkUpdateEntity.errno = jsonResponse.getErrno();
                    checkUpdateEntity.errmsg = jsonResponse.getErrmsg();
                } else {
                    CheckUpdateEntity result = GsonUtil.fromJson(jsonResponse.getData(), CheckUpdateEntity.class);
                    boolean isNeedUpdate = isNeedUpdate(context, result.appVersion, result.appVersionNo);
                    if (isNeedUpdate) {
                        checkUpdateEntity.appVersion = result.appVersion;
                        checkUpdateEntity.appVersionNo = result.appVersionNo;
                        checkUpdateEntity.path = result.path;
                        // The returned URL comes from ApiService.base, with every occurrence of
                        // "comm" replaced, and not from result.path. For example, a base ending in
                        // "comm" ends in "proxy/app/last/android" instead.
                        updatePath = ApiService.base.replace("comm",
                                "proxy/app/last/android");
                    }
                    //获取服务器返回信息
                    checkUpdateEntity.remark = result.remark;
                }
            } else {
                response.body().close();
            }
        } catch (Exception e) {
            Log.v(TAG, e.getMessage(), e);
        }
        return updatePath;
    }

    /**
     * Compares only build numbers and ignores the version name. For example, installed 40 and
     * remote 41 give true, while 41 against 41 gives false; an installed code of -1 always gives
     * false.
     */
    private static boolean isNeedUpdate(Context context, @NonNull String version, int buildVersion) {
        int nowVersionCode = OsUtil.getVersionCode(context);
        boolean result = false;
        if (buildVersion > nowVersionCode && nowVersionCode != -1) {
            result = true;
        }
        return result;
    }

    /**
     * Serves both as the Gson target for the server's data object and as the output holder filled
     * for the caller.
     */
    public static class CheckUpdateEntity {
        /**
         * 服务器返回的新版本信息及错误信息
         */
        public String appVersion;
        public String errno;
        public String errmsg;
        public int appVersionNo;
        public String path;
        public String remark;
    }
}

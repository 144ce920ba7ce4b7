/*
 * Runs as a sticky background service that tracks connectivity in static fields and replays work
 * saved while offline. Each start command, each connectivity broadcast and a one-minute Handler
 * timer call check(), which hands submitTask to a single-thread executor, so replays run one after
 * another. submitTask refreshes the network fields. When the device is connected and a user is
 * logged in, it first resends stored commands in order and uploads pending files only if every
 * command went through. Other code can read the static network fields or call getNetWork to
 * refresh them.
 */
package com.valnetec.android.sco.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.dao.LocalFileDao;
import com.valnetec.android.sco.dao.WaitSubmitDataDao;
import com.valnetec.android.sco.entity.LocalFile;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetFileCommand;
import com.valnetec.android.sco.entity.WaitSubmitData;
import com.valnetec.android.sco.utils.GsonUtil;
import com.google.gson.JsonObject;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台服务：记录网络状态；有网络时按保存顺序重新提交离线时保存的数据（wait_submit_data），
 * 并上传未上传的文件
 */
public class SubmitLocalDataService extends Service {
    private static final String TAG = SubmitLocalDataService.class.getName();

    /**
     * 网络是否连通
     */
    public static boolean netState = false;
    /**
     * 网络类型："wifi"、"mobile" 等，无网络时为 "none"
     */
    public static String netType = "none";
    /**
     * 网络是否够快（wifi 或 3G 以上），可在线逆地理编码并立即提交
     */
    public static boolean NETTYPE = false;
    /**
     * 最近一次断网的时间
     */
    public static Date offDate = new Date();

    /**
     * 每隔1分钟检查一次待提交数据
     */
    private static final long CHECK_INTERVAL = 60000;

    /**
     * Created on the thread that constructs the service, so checkTask and its rescheduling run on
     * that thread's looper.
     */
    private final Handler handler = new Handler();
    /**
     * A single worker thread means a slow submission delays the next one instead of running
     * alongside it.
     */
    private ExecutorService executor;
    private BroadcastReceiver netReceiver;

    /**
     * Calls check, which posts this task again, forming a repeating one-minute loop until
     * onDestroy removes it.
     */
    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            check();
        }
    };

    private final Runnable submitTask = new Runnable() {
        @Override
        public void run() {
            getNetWork(SubmitLocalDataService.this);
            // Nothing is sent without a connection, a logged-in state and user data. The upload
            // body reads userData.getUserId().
            if (netState && !ScoGlobal.isNoLogin && ScoGlobal.userData != null) {
                // Files wait until every stored command succeeded, so uploads never run ahead of
                // the data they belong to.
                if (submitWaitData()) {
                    submitFiles();
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadExecutor();
        netReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                check();
            }
        };
        // A connectivity change triggers an immediate check and also restarts the one-minute
        // timer.
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        check();
        // START_STICKY asks the system to restart the service after it is killed. A restart with a
        // null intent still reaches check().
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The timer and receiver are stopped before the executor shuts down. shutdownNow also
        // interrupts a submission already running.
        handler.removeCallbacks(checkTask);
        unregisterReceiver(netReceiver);
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * 在后台线程检查网络并提交，1分钟后再次检查
     */
    private void check() {
        // Removing the pending timer before posting keeps only one timer alive. For example, a
        // broadcast 30 s after the last check moves the next timed check to 90 s.
        handler.removeCallbacks(checkTask);
        // After shutdown, execute would be rejected, so nothing is queued or rescheduled then.
        if (!executor.isShutdown()) {
            executor.execute(submitTask);
            handler.postDelayed(checkTask, CHECK_INTERVAL);
        }
    }

    /**
     * 检查当前网络，更新 netState、netType、NETTYPE，断网时记录 offDate
     */
    public static synchronized void getNetWork(Context context) {
        // Static and synchronized on the class, so the service thread and other callers update the
        // shared fields one at a time.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        // offDate changes only on a connected-to-disconnected transition, so repeated offline
        // checks keep the time of the first drop.
        if (netState && !connected) {
            offDate = new Date();
        }
        netState = connected;
        if (!connected) {
            netType = "none";
            NETTYPE = false;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = "wifi";
            NETTYPE = true;
        } else {
            // A non-Wi-Fi type name is lowercased, so MOBILE becomes mobile. A null name falls
            // back to mobile.
            netType = info.getTypeName() == null ? "mobile" : info.getTypeName().toLowerCase();
            // A mobile link counts as fast unless its subtype is one of the 2G types listed in
            // isSlowNetwork.
            NETTYPE = !isSlowNetwork(info.getSubtype());
        }
        Log.i(TAG, "netState:" + netState + " netType:" + netType + " NETTYPE:" + NETTYPE);
    }

    /**
     * Only these five subtypes count as slow. Every other subtype, including an unknown one,
     * counts as fast.
     */
    private static boolean isSlowNetwork(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }

    /**
     * 按保存顺序逐条重新提交，遇到网络错误即停止，下次再从这一条开始
     *
     * @return 全部提交完成时返回 true
     */
    private boolean submitWaitData() {
        WaitSubmitDataDao waitSubmitDataDao = new WaitSubmitDataDao(this);
        List<WaitSubmitData> waitSubmitDatas = waitSubmitDataDao.getAllWaitSubmitData();
        ApiService apiService = new ApiService();
        for (WaitSubmitData waitSubmitData : waitSubmitDatas) {
            NetCommand netCommand = GsonUtil.fromJson(waitSubmitData.getDataNetCommandStr(), NetCommand.class);
            // A record that cannot be parsed, or that has no id, is marked as submitted and
            // skipped so it cannot block the queue.
            if (netCommand == null || netCommand.id == null) {
                waitSubmitDataDao.updateDataSubmit(waitSubmitData);
                continue;
            }
            try {
                Response response = apiService.exectueSynchronization(netCommand);
                // A non-2xx status stops the pass and leaves this record and all later ones for
                // the next check, which keeps them in their original order. Closing the body
                // releases the connection.
                if (!response.isSuccessful()) {
                    Log.e(TAG, "重新提交失败:" + netCommand.id + " code:" + response.code());
                    response.body().close();
                    return false;
                }
                // 服务器已处理（业务错误重发也不会成功），标记为已提交
                Log.i(TAG, "重新提交:" + netCommand.id + " " + response.body().string());
                // Reached only after the body was read, so any IOException while reading leaves
                // the record unsubmitted.
                waitSubmitDataDao.updateDataSubmit(waitSubmitData);
            } catch (IOException e) {
                Log.e(TAG, "重新提交失败:" + netCommand.id, e);
                return false;
            }
        }
        return true;
    }

    /**
     * 上传标记为待上传的文件，成功后改为已上传
     */
    private void submitFiles() {
        // Uses the executor thread for blocking HTTP calls through a fresh client on each pass.
        List<LocalFile> localFiles = LocalFileDao.getInfoNeedUpLoad(this);
        ApiService apiService = new ApiService();
        OkHttpClient client = new OkHttpClient();
        for (LocalFile localFile : localFiles) {
            // Files with no path, or missing from storage, are skipped without changing their
            // record.
            if (localFile.getPath() == null || !new File(localFile.getPath()).exists()) {
                continue;
            }
            try {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("imei", ScoGlobal.imei);
                jsonObject.addProperty("userId", ScoGlobal.userData.getUserId());
                jsonObject.addProperty("_id", localFile.getUuid());
                NetFileCommand cmd = new NetFileCommand(0, "uploadFile", jsonObject.toString(), localFile);
                Response response = client.newCall(apiService.getRequestFile(cmd)).execute();
                // The body is closed before the status is checked. A failed upload stops the
                // remaining files until the next check.
                response.body().close();
                if (!response.isSuccessful()) {
                    return;
                }
                // Updates the record by its MD5 only after the upload succeeded.
                LocalFileDao.changeIsUpLoad(this, localFile.getMd5(), false);
            } catch (IOException e) {
                Log.e(TAG, "上传文件失败:" + localFile.getPath(), e);
                // A network error ends this pass. The remaining files stay pending for the next
                // check.
                return;
            } catch (RuntimeException e) {
                // 不支持上传的文件类型（如文档附件），跳过
                Log.e(TAG, "不能上传的文件:" + localFile.getPath(), e);
            }
        }
    }
}

/*
 * Shows the about screen: the app's version label, a long-press on the title bar that flips the
 * global log-mode flag after a passphrase check, and a call-support dialog. The check-update
 * button shows a loading dialog and runs TaskCheckUpdate on a worker thread. Results come back to
 * the main looper, either as "newest" text on the button or as a dialog offering the download.
 * downloadAPk queues the file with DownloadManager and stores its id under "download_id" in the
 * "setting" preferences, where DownloadReceiver looks for it when a download finishes.
 */
package com.valnetec.android.sco.userinfosetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.OnSwipeTouchListener;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.DialogUtilsInterface;
import com.google.gson.JsonObject;

import java.io.File;

public class AboutActivity extends Activity {

    private final int REQUEST_CODE = 232434343;
    private Resources resources;
    /**
     * Kept as a field so the worker thread can reach it through dismissProgressDialog; each click
     * on check-update replaces it with a new dialog.
     */
    Dialog progresssDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The long-press opens a text-entry dialog, and only an exact match with the fixed
        // passphrase flips the flag; any other text is ignored without feedback. Returning true
        // consumes the long-press.
        findViewById(R.id.title_bar).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogUtils.createEditTextDialog(AboutActivity.this, "文件导出开启,请输入口令", "", new DialogUtilsInterface() {
                    @Override
                    public void onAcceptClick(String content) {
                        if ("LOG_MODE_PASSPHRASE".equals(content)) {//口令正确时切换日志模式
                            // Flipping the shared global flag means a second correct entry turns
                            // export off again.
                            ScoGlobal.isLogMode = !ScoGlobal.isLogMode;
                            if (ScoGlobal.isLogMode) {
                                Toast.makeText(AboutActivity.this, "文件导出开启", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(AboutActivity.this, "文件导出关闭", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                return true;
            }
        });
        findViewById(android.R.id.content).setOnTouchListener(new OnSwipeTouchListener(this));
        // 获取国际化资源
        resources = getResources();
        // 设置标题
        ((TextView) findViewById(R.id.title)).setText(resources.getString(R.string.about_title));
        ((Button) findViewById(R.id.setting)).setText(resources.getString(R.string.response));

        ((TextView) findViewById(R.id.textView3)).setText("version " + getAppVersionName());

        findViewById(R.id.check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("imei", ScoGlobal.imei);
                jsonObject.addProperty("version", getAppVersionName());
                jsonObject.addProperty("appName", getApplicationName());
                // The dialog is created and shown on the UI thread before the worker starts, so it
                // is already showing when dismissProgressDialog runs.
                progresssDialog = Loading.CreateLoadingDialog(AboutActivity.this, getString(R.string.loading));
                progresssDialog.show();
                // getUpdatePath makes a synchronous network call, so it runs off the UI thread;
                // every view change below is posted back to the main looper.
                new Thread() {
                    @Override
                    public void run() {
                        TaskCheckUpdate taskCheckUpdate = new TaskCheckUpdate();
                        // getUpdatePath fills this entity as an out-parameter; only its remark is
                        // read here, for the update dialog text.
                        TaskCheckUpdate.CheckUpdateEntity entity = new TaskCheckUpdate.CheckUpdateEntity();
                        String updatePath = taskCheckUpdate.getUpdatePath(AboutActivity.this, entity);
                        // The dialog is dismissed before the result is acted on, whether or not an
                        // update was found.
                        dismissProgressDialog();
                        Log.v("AboutActivity", "updatePath is " + updatePath);
                        // getUpdatePath returns null both when no newer build exists and when the
                        // request fails, so both cases show the "newest" text on the clicked
                        // button.
                        if (TextUtils.isEmpty(updatePath)) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView) view).setText(R.string.is_newest_app);
                                }
                            });
                        } else {
                            // queryDownload posts its own dialog to the main looper, so calling it
                            // from this worker thread is allowed.
                            queryDownload(updatePath, entity.remark);
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * The null check covers a call before any update check was started; isShowing keeps an
     * already-closed dialog from being dismissed again.
     */
    private void dismissProgressDialog() {
        if (progresssDialog != null && progresssDialog.isShowing()) {
            progresssDialog.dismiss();
        }
    }


    /**
     * 获取apk版本号
     * @return
     */
    private String getAppVersionName() {
        // Stays "" when the package lookup throws; an empty or null versionName also returns "".
        String versionName = "";
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionName = pi.versionName;

            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取apk应用名称
     * @return
     */
    private String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (Exception e) {
            applicationInfo = null;
        }
        String applicationName =
                (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }


    /**
     * 返回执行代码
     *
     * @param view
     */
    public void onClickReturn(View view) {
        // onBackPressed on a plain Activity already finishes it; finish is then called explicitly
        // as well.
        onBackPressed();
        finish();
    }

    /**
     * 投诉执行代码
     *
     * @param view
     */
    public void onClickResponse(View view) {
    }

    /**
     * 官方客服代码
     *
     * @param view
     */
    public void onClickSupport(View view) {
        // 定义一个警告框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive button places the call, and the negative button only logs.
        builder.setMessage(resources.getString(R.string.if_call)).
                setPositiveButton(resources.getString(R.string.call), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("TAG", "拨打电话");
                Uri data = Uri.parse("tel:400-000-0000");
                // ACTION_CALL dials at once without showing the dialer, and it needs the
                // CALL_PHONE permission, or startActivity throws a SecurityException.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(data);
                startActivity(intent);
            }
        }).
                setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("TAG", "取消");
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Called from the check-update worker thread, so the dialog is posted to the main looper. The
     * dialog shows the server's remark left-aligned; confirming starts downloadAPk, and cancelling
     * does nothing.
     */
    private void queryDownload(final String url, final String remark) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                DialogUtils.createAlertDialog(AboutActivity.this, "检测到有新版本", remark, Gravity.LEFT, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadAPk(AboutActivity.this, url);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //do nothing
                    }
                });
            }
        });

    }

    /**
     * Replaces any earlier update download with a new one and returns the new id. Example: the
     * preferences hold 12, so download 12 is removed, SCO.apk is deleted, the enqueue returns 13,
     * and 13 is stored and returned; DownloadReceiver later matches its broadcast against 13.
     */
    public static long downloadAPk(Context context, String url) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        long downloadId = sharedPreferences.getLong("download_id", -1);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // -1 is the default meaning no earlier download was recorded; remove also drops that
        // download's file.
        if (downloadId > -1) {//检测到已经下载过
            downloadManager.remove(downloadId);
        }
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SCO.apk");
        // The old file is cleared before enqueueing because the new request targets the same file
        // name in the same directory.
        if (file.exists()) {
            file.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(context.getString(R.string.is_dowloading));

        /**
         * 更改当前Notification
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            // The notification stays visible while downloading and after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "SCO.apk");
        // enqueue returns at once; the system download service does the transfer and later sends
        // the completion broadcast.
        downloadId = downloadManager.enqueue(request);
        // 记录下载id
        context.getSharedPreferences("setting", Activity.MODE_PRIVATE)
                .edit().putLong("download_id", downloadId).commit();

        return downloadId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

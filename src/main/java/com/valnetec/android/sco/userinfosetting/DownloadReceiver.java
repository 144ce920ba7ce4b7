/*
 * When a download-complete broadcast arrives, compares its download id with the one
 * AboutActivity.downloadAPk saved in the "setting" preferences. On a match, it opens the
 * downloaded file with the package-installer MIME type.
 */
package com.valnetec.android.sco.userinfosetting;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context,Intent intent) {
        //检查是否预期下载完成
        long preId = context.getSharedPreferences("setting",
                Context.MODE_PRIVATE).getLong("download_id", 0);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(
                Context.DOWNLOAD_SERVICE);
        long curId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (preId == curId) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            Uri uri = downloadManager.getUriForDownloadedFile(preId);
            // A null Uri means DownloadManager has no finished file for this id, so nothing is
            // launched.
            if (uri != null) {
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//加这个 防止因没有栈而崩溃
                // Lets the installer read the content Uri handed out by DownloadManager.
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Log.d("TAG", "start installing application");
                context.startActivity(install);
            }
        }
    }
}

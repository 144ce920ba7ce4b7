/*
 * Fetches a file by id from the user's download root on an asynchronous OkHttp call. The
 * response's major MIME type chooses whether it is saved under the picture, recorder or video
 * folder. The name comes from the Content-Disposition header, with the id as fallback. The method
 * returns at once, and the outcome is reported only as a FileNetResult posted on EventBus, so
 * callers learn it by subscribing.
 */
package com.valnetec.android.sco.utils;

import android.util.Log;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.entity.FileNetResult;
import com.valnetec.android.sco.entity.FileType;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;

public class OkHttpDownLoad {

    /**
     * Downloads asynchronously and posts a FileNetResult with code 0 and the file path on success.
     * Any failure, non-success status, missing Content-Disposition or a type other than image,
     * audio or video posts code -1.
     */
    public static void downFileById(final String id) {
        OkHttpClient client = new OkHttpClient();
        // The id is appended to the download root as is, with no separator added.
        String url = ScoGlobal.userData.getDownloadRoot()+id;
        Log.v("OkHttpDownLoad", "url is " + url);
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        // OkHttp runs these callbacks on its worker thread, so each FileNetResult is posted from
        // that thread.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.getDefault().post(new FileNetResult(id, -1, null, null));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful() && !StringUtils.isBlank(response.header
                        ("Content-Disposition"))) {
                    // Example: "attachment; filename=photo.jpg" splits into "attachment; filename"
                    // and "photo.jpg", so the name is photo.jpg. Without any '=' there is one part
                    // and the id is used.
                    String[] dispositionParts = response.header("Content-Disposition").split("=");
                    String fileName = dispositionParts.length > 1 ? dispositionParts[1] : null;
                    // getName drops any directory part, so "a/b/c.jpg" becomes "c.jpg" and the
                    // file stays inside the chosen folder.
                    fileName = fileName == null ? id : new File(fileName).getName();
                    // An empty name, "." or ".." would not name a file inside the folder, so the
                    // id replaces them.
                    if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
                        fileName = id;
                    }
                    // Only the major MIME type decides the target folder. Anything other than
                    // image, audio or video posts code -1.
                    String contentType = response.header("Content-Type");
                    if (contentType == null) {
                        EventBus.getDefault().post(new FileNetResult(id, -1, null, null));
                        return;
                    }
                    // Example: "IMAGE/png" gives "image", because lowercasing lets case variants
                    // match the checks below.
                    String type = contentType.split("/")[0].toLowerCase();

                    Log.d("TAG", "fileName = " + fileName + "\ntype" + type);
                    //文件生成路径
                    FileType fileType = null;
                    String filePath = "";
                    if ("image".equals(type)) {
                        fileType = FileType.PHOTO;
                        filePath = DirsUtils.getApplicationPicturePath() + "/" + fileName;

                    } else if ("audio".equals(type)) {
                        fileType = FileType.RECORDER;
                        filePath = DirsUtils.getApplicationRecorderPath() + "/" + fileName;
                    } else if ("video".equals(type)) {
                        fileType = FileType.VIDEO;
                        filePath = DirsUtils.getApplicationVideoPath() + "/" + fileName;
                    } else {
                        EventBus.getDefault().post(new FileNetResult(id, -1, null, null));
                        return;
                    }
                    //生成文件
                    File file = new File(filePath);
                    // Missing parent folders are created first. An existing file is kept and then
                    // truncated and overwritten when the output stream opens.
                    if (!file.exists()) {
                        File parent = file.getParentFile();
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        file.createNewFile();
                    }
                    InputStream in = response.body().byteStream();
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        byte[] buff = new byte[1024];
                        int len;
                        // Copies in 1024-byte chunks until read returns -1 at the end of the body.
                        while ((len = in.read(buff)) > 0) {
                            out.write(buff, 0, len);
                        }
                        out.flush();
                    } catch (IOException e) {
                        // A failed write posts -1 and returns, and the finally block still closes
                        // both streams.
                        EventBus.getDefault().post(new FileNetResult(id, -1, null, null));
                        return;
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException ignored) {
                            }
                        }
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }

                    // A success result carries the saved path and the FileType matching the folder
                    // chosen above.
                    EventBus.getDefault().post(new FileNetResult(id, 0, filePath, fileType));
                } else {
                    // A non-2xx status or a missing or blank Content-Disposition header ends here.
                    EventBus.getDefault().post(new FileNetResult(id, -1, null, null));
                }
            }
        });

    }

}

/*
 * Downloads a fixed remote JPEG into the app's picture directory and shows it, then lets the same
 * file be sent for upload. The picture button starts a background thread that saves the download
 * with readAsFile under a name built from uuid, then posts message 0 to handler. The handler runs
 * on the main thread and decodes that file into the image view. The upload button wraps the same
 * path in a LocalFile with a JSON command and passes it to ApiService, and replies arrive through
 * EventBus as NetResult and are shown as a toast.
 */
package com.valnetec.android.sco;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.entity.LocalFile;
import com.valnetec.android.sco.entity.NetFileCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.UserData;
import com.valnetec.android.sco.utils.DirsUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolEntity;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestUploadFileActivity extends BaseActivity {
    /**
     * Request code carried by the upload command so its NetResult can be told apart from other
     * results.
     */
    private static int REQUESTCODE_UPLOADFILE = 66;
    Button getFileButton;
    Button uploadButton;
    ImageView picImageView;
    LocalFile mLocalFile;
    ApiService mApiService = new ApiService();
    /**
     * Used both as the saved file's base name and as the "_id" in the upload JSON, so download and
     * upload point at the same file.
     */
    String uuid = "12331ACDA33881333123";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_upload_file);

        EventBus.getDefault().register(this);
        initFile();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume with roles 3, 2 and 4; onDestroy removes the tool view again.
        ToolEntity toolEntity = new ToolEntity();
        List<Integer> roles = new ArrayList<>();
        roles.add(3);
        roles.add(2);
        roles.add(4);
        toolEntity.setRoles(roles);
        ToolUtils.showToolView(this, toolEntity);
    }

    private void initFile() {
        getFileButton = (Button) findView(R.id.btn_get_picture);
        uploadButton = (Button) findView(R.id.btn_upload);
        picImageView = (ImageView) findView(R.id.iv_picture);
        getFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Android forbids network access on the main thread, so the download runs on its
                // own thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            String urlPath = "http://pic7.nipic.com/20100607/4791134_172835008083_2.jpg";
                            URL url = new URL(urlPath);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            // 6 * 1000 gives a 6000 ms connect timeout; no read timeout is set.
                            conn.setConnectTimeout(6 * 1000);
                            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                InputStream inSream = conn.getInputStream();
                                readAsFile(inSream, new File(DirsUtils.getApplicationPicturePath() + "/" + uuid + ".jpg"));
                                // The view can't be touched from this thread, so message 0 hands
                                // the redraw to handler.
                                Message msg = new Message();
                                msg.what = 0;
                                handler.sendMessage(msg);
                            } else {
                                // Any status other than 200 throws, the catch below only prints
                                // it, and no message is sent, so the image stays as it was.
                                throw new RuntimeException("请求url失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Makes sure a global user exists and forces its id to "1" before the upload
                // command is built.
                if (ScoGlobal.userData==null){
                    ScoGlobal.userData = new UserData();
                }
                ScoGlobal.userData.setUserId("1");
                LocalFile localFile = new LocalFile();
                localFile.setPath(DirsUtils.getApplicationPicturePath() + "/" + uuid + ".jpg");
                localFile.setUuid(uuid);
                Map<String, String> cmdMap = new HashMap<>();
                cmdMap.put("userId", "1");
                cmdMap.put("_id", localFile.getUuid());
                // Produces a JSON object with the keys userId ("1") and _id (the uuid).
                String json = GsonUtil.toJson(cmdMap);
                Log.d("TAG", "Here json = " + json);

                NetFileCommand netCommand = new NetFileCommand(REQUESTCODE_UPLOADFILE, "upload", json, localFile);
                mApiService.execute(netCommand);
            }
        });
    }

    /**
     * Created during construction of the activity, so it is bound to the main thread's looper and
     * may update views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                picImageView.setImageBitmap(BitmapFactory.decodeFile(DirsUtils.getApplicationPicturePath() + "/" + uuid + ".jpg"));
            }

        }

    };

    /**
     * Copies the stream into the file in 1024-byte chunks until read returns -1. The nested
     * finally closes the output first and still closes the input if that close throws. If copying
     * did not finish and the file had been opened, the partial file is deleted, and the original
     * exception still propagates to the caller.
     */
    public static void readAsFile(InputStream inSream, File file) throws Exception {
        FileOutputStream outStream = null;
        boolean complete = false;
        try {
            outStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inSream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            complete = true;
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } finally {
                inSream.close();
                if (!complete && outStream != null) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Called on the main thread for every NetResult posted while registered, with no check of the
     * request code.
     */
    public void onEventMainThread(NetResult netResult) {
        showToast(netResult.data.toString());
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        ToolUtils.removeToolView(this);
        super.onDestroy();
    }
}

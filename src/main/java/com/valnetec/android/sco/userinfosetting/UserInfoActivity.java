/*
 * Shows the signed-in user's profile from the shared global user data and lets the user replace
 * the avatar by taking or picking a photo, which the system crop activity trims before upload.
 * Control moves through activity results: request 0 (camera) or 1 (gallery) leads to cropPhoto,
 * and its result under code 3 saves the bitmap under a fresh id, then sends an updateUserInfo
 * command and an uploadFile command through ApiService. Replies come back on the main thread as
 * EventBus NetResult events and are matched by REQUEST_CODE or REQUEST_UP_LOAD_FILE. The fields
 * mName, mHeadImage and localFile carry pending values from sending to reply, and the bus
 * registration made in onCreate is undone in onDestroy.
 */
package com.valnetec.android.sco.userinfosetting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Contacts;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.dao.LocalFileDao;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.LocalFile;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetFileCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.UserData;
import com.valnetec.android.sco.usersafe.ResetPassWordActivity;
import com.valnetec.android.sco.utils.DirsUtils;
import com.valnetec.android.sco.utils.FrescoUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.OnSwipeTouchListener;
import com.valnetec.android.sco.utils.widgets.MMAlert;
import com.valnetec.android.sco.utils.widgets.cameraproxy.BitmapUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Date;
import java.util.UUID;

public class UserInfoActivity extends Activity {
    /**
     * Tags updateUserInfo commands so onEventMainThread can pick their replies out of every
     * NetResult posted on the bus.
     */
    private final int REQUEST_CODE = 318;
    /**
     * Tags the avatar file upload, whose reply is handled separately from the profile update.
     */
    private final int REQUEST_UP_LOAD_FILE = 1993;
    private Resources resources;
    private SimpleDraweeView mSimpleDraweeView;
    private UserData mUserData;
    /**
     * Values sent by the last submit, kept so the reply handler can copy them into the global user
     * data once the server accepts them.
     */
    private String mName;
    private String mHeadImage;
    /**
     * Loading dialog shown by submit; replies to either request dismiss it, so the first of the
     * two replies closes it.
     */
    Dialog progressDialog ;
    /**
     * Record of the avatar file being uploaded; its md5 is read when the upload reply arrives.
     */
    private LocalFile localFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(android.R.id.content).setOnTouchListener(new OnSwipeTouchListener(this));
        FrescoUtils.initFresoc(this);
        setContentView(R.layout.activity_user_info);
        // Registration is what routes NetResult posts to onEventMainThread; it must stay paired
        // with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // initTitle fills resources, which onClickHeaderImage later uses for its option labels.
        initTitle();
        initView();
    }

    private void initView() {
        // Fields are read once here, so later changes to the global user data do not refresh this
        // screen.
        mUserData = ScoGlobal.userData;
        ((TextView) findViewById(R.id.user_id)).setText(mUserData.getUserId());
        ((TextView) findViewById(R.id.username)).setText(mUserData.getUserName());
        mSimpleDraweeView = (SimpleDraweeView) findViewById(R.id.head_image);
        // The avatar loads only when a head annex id exists; that id is resolved to a URI through
        // the local file table.
        if (mUserData.getHeadAnnex() != null) {
            Log.d("TAG", "headAnnex = " + mUserData.getHeadAnnex());
            mSimpleDraweeView.setImageURI(LocalFileDao.getUriById(this, mUserData.getHeadAnnex()));
        }
        TextView alias = (TextView) findViewById(R.id.alias);
        alias.setText(mUserData.getName());
        ((TextView) findViewById(R.id.companyName)).setText(mUserData.getCompanyName());
    }

    /**
     * At least one argument must be non-null; only non-null ones are sent, so submit(null, uuid)
     * from the crop result sends imei, userId and headAnnex but no name.
     */
    private void submit(String aliasName, String headImage) {
        if (aliasName == null && headImage == null) {
            throw new IllegalArgumentException("aliasName and headImage are both null");
        }

        mName = aliasName;
        mHeadImage = headImage;

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei", ScoGlobal.imei);
        jsonObject.addProperty("userId", mUserData.getUserId());
        if (aliasName != null) {
            jsonObject.addProperty("name", aliasName);
        }

        if (headImage != null) {
            jsonObject.addProperty("headAnnex", headImage);
        }

        // The command runs asynchronously, and its outcome returns later as a NetResult carrying
        // REQUEST_CODE.
        NetCommand netCommand = new NetCommand(REQUEST_CODE, "updateUserInfo", jsonObject.toString());
        new ApiService().execute(netCommand);

        progressDialog = Loading.CreateLoadingDialog(this, getString(R.string.uploading));
        progressDialog.show();
    }


    /**
     * Receives every NetResult on the bus; any other request code is ignored so results meant for
     * other screens pass through untouched.
     */
    public void onEventMainThread(NetResult result)  {
        if (result.requestCode == REQUEST_CODE || result.requestCode == REQUEST_UP_LOAD_FILE) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A nonzero resultCode counts as a network failure for both requests, and the response
            // body is then not parsed.
            if (result.resultCode != 0) {
                Toast.makeText(this, getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
            } else {
                if (result.requestCode == REQUEST_CODE) {
                    JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data,
                            JsonResponse.class);
                    // errno "0" means success; the new name is committed to global data and
                    // cleared, while a new head image id waits for the file upload reply.
                    if (jsonResponse.getErrno().equals("0")) {
                        Toast.makeText(this, getString(R.string.update_user_info),
                            Toast.LENGTH_LONG).show();

                        if (mName != null) {
                            ScoGlobal.userData.setName(mName);
                            mName = null;
                        }
                    } else {
                        Toast.makeText(this, jsonResponse.getErrmsg(), Toast.LENGTH_LONG)
                                .show();
                    }
                }

                if (result.requestCode == REQUEST_UP_LOAD_FILE) {
                    JsonResponse uploadResponse = GsonUtil.fromJson((String) result.data,
                            JsonResponse.class);
                    // The head annex id becomes part of the global user data only after the file
                    // itself has been uploaded successfully.
                    if (uploadResponse.getErrno().equals("0")) {
                        LocalFileDao.changeIsUpLoad(this, localFile.getMd5(),false);
                        ScoGlobal.userData.setHeadAnnex(mHeadImage);
                        Toast.makeText(this, getString(R.string.update_user_info),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, uploadResponse.getErrmsg(), Toast.LENGTH_LONG)
                                .show();
                    }

                }
            }
        }
    }

    private void initTitle() {
        resources = getResources();
        TextView center = (TextView) findViewById(R.id.title);
        center.setText(resources.getString(R.string.user_info));
    }

    public void onClickReturn(View view) {
        onBackPressed();
        finish();
    }

    public void onClickSetting(View view) {
        Log.d("TAG", "onClickSetting");
        throw new RuntimeException("This is just a test");
    }

    public void onClickChangePassword(View view) {
        startActivity(new Intent(this, ResetPassWordActivity.class));
    }

    /**
     * Opens the system contacts list through the legacy Contacts provider URI.
     */
    public void onClickContacts(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Contacts.People.CONTENT_URI);
        startActivity(intent);
    }

    /**
     * The option index doubles as the request code, so 0 (take photo) and 1 (pick from gallery)
     * land in the matching cases of onActivityResult.
     */
    public void onClickHeaderImage(View view) {
        MMAlert.showAlert(UserInfoActivity.this, null,
                new String[] {resources.getString(R.string.take_photo),
                resources.getString(R.string.get_from_local)},
                resources.getString(R.string.cancel), new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    //拍照
                    case 0:{
                        Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes its full-size image to head.jpg at the root of
                        // external storage; case 0 of onActivityResult rebuilds this same path to
                        // read it back, so both must match.
                        intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.jpg")));
                        startActivityForResult(intent1, 0);
                        break;
                    }


                    //从手机图片选择
                    case 1: {
                        Intent intent2 = new Intent(Intent.ACTION_PICK, null);
                        intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent2, 1);
                        break;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        switch (requestCode){
            // 如果是直接从相机获取
            case 0:
                Log.d("TAG", "拍照完成");
                if (resultCode == RESULT_OK) {
                    File temp = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
                    cropPhoto(Uri.fromFile(temp));//裁剪图片
                }

                break;
            // 如果是调用相册
            case 1:
                Log.d("TAG", "从相册选择返回");
                if (resultCode == RESULT_OK) {
                    // The gallery returns a content URI in the result intent, which goes straight
                    // to the crop step.
                    cropPhoto(data.getData());//裁剪图片
                }

                break;
            // 取得裁剪后的图片
            case 3:
                Log.d("TAG", "裁剪照片完成");

                // 放弃裁剪时 data 可能为空，需要做非空判断
                if (data != null) {
                    // The bitmap arrives as the "data" extra because cropPhoto asked for
                    // return-data rather than an output file.
                    Bitmap photo = data.getExtras().getParcelable("data");
                    if (photo != null) {
                        File file;

                        // A random UUID with dashes removed, 32 hex characters, serves as the file
                        // name, the head annex id and the upload _id, tying all three together.
                        String uuid = UUID.randomUUID().toString().replace("-", "");
                        // The profile update is sent before the file is saved, so it and the
                        // upload run side by side and their replies may arrive in either order.
                        submit(null, uuid);
                        file = new File(DirsUtils.getApplicationPicturePath(), uuid + ".jpg");
                        BitmapUtils.saveBitmap2File(photo, Bitmap.CompressFormat.JPEG, file);
                        LocalFileDao.writeFileMD5TODB(this, file.getPath(), true);
                        mSimpleDraweeView = (SimpleDraweeView) findViewById(R.id.head_image);
                        // The preview shows the saved local file at once, before either request
                        // has answered.
                        mSimpleDraweeView.setImageURI(Uri.fromFile(file));
                        localFile  = new LocalFile();
                        localFile.setPath(file.getPath());
                        localFile.setMd5(LocalFileDao.getFileMD5(file));
                        localFile.setUuid(LocalFileDao.getFileMD5(file));
                        localFile.setDate(new Date());
                        // The uuid is set last, so the generated id replaces the md5 value set
                        // just above.
                        localFile.setUuid(uuid);

                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("imei", ScoGlobal.imei);
                        jsonObject.addProperty("userId", mUserData.getUserId());
                        jsonObject.addProperty("_id", uuid);

                        // Its reply comes back under REQUEST_UP_LOAD_FILE, where localFile's md5
                        // is used to update the stored record.
                        NetFileCommand netCommand = new NetFileCommand(REQUEST_UP_LOAD_FILE, "uploadFile", jsonObject.toString(), localFile);
                        new ApiService().execute(netCommand);
                    }
                }

                break;
            default:
                break;
        }
        // Every request code, handled or not, is still passed on to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 调用系统裁剪图片功能
     * @param uri 要裁剪的图片
     */
    private void cropPhoto(Uri uri){
        // Asks the system crop activity for a 1:1 square scaled to 150 by 150 pixels, returned
        // inline as a bitmap; request code 3 sends the result to the matching case in
        // onActivityResult.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");				//是否裁剪
        intent.putExtra("aspectX", 1);					//宽高的比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);				//输出照片的宽度
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);			//直接返回bitmap
        startActivityForResult(intent, 3);				//裁剪完成的标示3
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the bus from delivering results to this destroyed activity and from
        // keeping a reference to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

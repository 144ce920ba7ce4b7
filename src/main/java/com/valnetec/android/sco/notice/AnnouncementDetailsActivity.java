/*
 * Shows one notice with its attachments. onCreate registers this activity with EventBus, shows a
 * loading dialog and sends a notice-detail command through ApiService. The reply comes back as a
 * NetResult, and it is matched by request code. The parsed item fills the text views, and its
 * attachment ids go into photoList, which backs the Gallery adapter. Tapping a gallery item either
 * opens a local copy at once or starts a download. Either way a FileNetResult reaches the second
 * handler, which opens a preview screen for the file type. progressDialog is shared by every step,
 * and each new dialog is created only after the previous one is dismissed.
 */
package com.valnetec.android.sco.notice;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.dao.LocalFileDao;
import com.valnetec.android.sco.entity.CloseActivityEntity;
import com.valnetec.android.sco.entity.FileNetResult;
import com.valnetec.android.sco.entity.FileType;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.MsgBean;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.NoticeDetailItem;
import com.valnetec.android.sco.manage.notice.NoticeListActivity;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.OkHttpDownLoad;
import com.valnetec.android.sco.utils.widgets.PreViewVideoActivity;
import com.valnetec.android.sco.utils.widgets.cameraproxy.PreviewActivity;
import com.valnetec.android.sco.utils.widgets.soundrecorder.RecorderNewActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class AnnouncementDetailsActivity extends BaseActivity implements
        ObservableScrollView.ScrollViewListener {

    private String TAG = "AnnouncementDetailsActivity";
    private TextView titleDetail = null;
    private TextView content = null;
    private TextView name = null;
    private TextView date = null;
    private ObservableScrollView scrollView1 = null;
    GalleryAdapter mGalleryAdapter;
    Gallery gallery;
    Dialog progressDialog;

    /**
     * The adapter lays these lists out as one row: photos first, then recordings, then videos.
     */
    private List<String> photoList = new ArrayList<String>();
    private List<String> videoList = new ArrayList<String>();
    private List<String> recorderList = new ArrayList<String>();

    /**
     * Tags the detail request so the NetResult handler can skip replies that carry any other
     * request code.
     */
    private int REQUESTCODE_GETRESOURCELIST_DETAIL = 0x1C1; // 449
    private ApiService apiService = new ApiService();

    private TextView types;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_announcement_details);
        DismissDialog();
        progressDialog = Loading.CreateLoadingDialog(this, getString(R.string.search_dialog));
        progressDialog.show();

        // The title text view sits inside the included title_announcement layout, so it is looked
        // up through that container.
        TextView krecord = (TextView) findViewById(R.id.title_announcement)
                .findViewById(R.id.title);
        krecord.setText(getResources().getString(R.string.notice_detail));

        titleDetail = (TextView) findViewById(R.id.title_detail);
        types = (TextView) findViewById(R.id.type_detail);
        content = (TextView) findViewById(R.id.content_detail);
        name = (TextView) findViewById(R.id.name_detail);
        date = (TextView) findViewById(R.id.date_detail);
        scrollView1 = (ObservableScrollView) findViewById(R.id.view1);
        scrollView1.setScrollViewListener(this);

        gallery = (Gallery) findViewById(R.id.gallery);
        mGalleryAdapter = new GalleryAdapter();
        gallery.setAdapter(mGalleryAdapter);
        gallery.setSpacing(10);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String value = mGalleryAdapter.getItem(position);
                // A null path means there is no local copy of this attachment id, so it has to be
                // fetched.
                String path = LocalFileDao.getPathByUuid(AnnouncementDetailsActivity.this, value);
                if (path == null) {
                    // 去下载
                    OkHttpDownLoad.downFileById(value);
                    DismissDialog();
                    progressDialog = Loading.CreateLoadingDialog(AnnouncementDetailsActivity.this,
                            getString(R.string.loading));
                    progressDialog.show();
                } else {
                    // A result code of 0 marks success, so a local file goes through the same
                    // handler as a finished download.
                    FileNetResult result = new FileNetResult(value, 0, path, mGalleryAdapter.getFileType(position));
                    onEventMainThread(result);
                }
            }
        });
        // The noticeId extra must be supplied by the caller, because it is sent as-is in the
        // request.
        getNetCommandRead(getIntent().getStringExtra("noticeId"));
    }

    /**
     * Handles the detail reply. The request code is checked first because every NetResult on the
     * bus arrives here.
     */
    public void onEventMainThread(NetResult result) {
        if (result.requestCode == REQUESTCODE_GETRESOURCELIST_DETAIL) {

            // The loading dialog is dismissed whatever the outcome.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // On failure (-1) the result is only logged, so the views keep their empty layout
            // values.
            if (result.resultCode == -1) {
                Log.i("zhqq", "----请求失败-------");
            } else {
                Gson gson = new Gson();
                JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data,
                        JsonResponse.class);
                // Any errno other than "0" is ignored, which leaves the screen unfilled.
                if ("0".equals(jsonResponse.getErrno())) {
                    if (result.requestCode == REQUESTCODE_GETRESOURCELIST_DETAIL) {
                        NoticeDetailItem item = gson.fromJson(jsonResponse.getData(),
                                NoticeDetailItem.class);
                        titleDetail.setText(item.getTitle());
                        name.setText(getIntent().getStringExtra("name"));
                        date.setText(item.getReleaseTime());
                        type = item.getType();

                        // The attachments value is turned into a string and parsed as a JSON array
                        // of ids. For example, ["a","b"] adds a and b to photoList, and the
                        // gallery count becomes 2. A blank string skips parsing. If the JSON is
                        // malformed, ids read before the error stay in the list.
                        String attachment = item.getAttachments().toString();
                        if (StringUtils.isNotBlank(attachment)) {
                            JSONArray jsonArray = null;
                            try {
                                jsonArray = new JSONArray(attachment);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    photoList.add(jsonArray.getString(i));
                                    Log.i(TAG, i + "==========photoList:" + jsonArray.getString(i));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i(TAG, "==========photoList:" + photoList);
                        mGalleryAdapter.notifyDataSetChanged();
                        // The type label starts hidden, and initData shows it only for types 1 to
                        // 6.
                        types.setVisibility(View.GONE);
                        // With no photos, nothing in getView would dismiss the dialog, so it is
                        // dismissed here.
                        if (photoList.size() <= 0) {
                            DismissDialog();
                        }
                        initData(item);
                    }
                }
            }
        }
    }
    private void getNetCommandRead(String id) {
        Map<String, Object> cmdMap = new HashMap<String, Object>();

        cmdMap.put("userId", ScoGlobal.userData.getUserId());
        cmdMap.put("noticeId", id);

        String json = GsonUtil.toJson(cmdMap);
        Log.i(TAG, "Here json = " + json);
        NetCommand netCommand = new NetCommand(REQUESTCODE_GETRESOURCELIST_DETAIL, "getNoticeDetial",
                json);
        apiService.execute(netCommand);
    }


    /**
     * Dismisses the dialog but keeps the reference, so later callers may dismiss the same dialog
     * again.
     */
    public void DismissDialog() {
        if (progressDialog != null) {
            Log.v(TAG, "===Dialog====dismiss==");
            progressDialog.dismiss();
        }
    }

    /**
     * Type "7" treats the content as comma-separated and drops the first piece. For example,
     * "x,A,B" shows "A" and "B" on two lines. With more than three pieces, or a single piece (as
     * in "x," after trailing empties are dropped), the content is hidden. Other types show the
     * content as-is, plus a type label for 1 to 6.
     */
    public void initData(NoticeDetailItem item) {
        if (type.equals("7")) {
            String contents = item.getContent();
            if (contents.contains(",")) {
                String[] contentd = contents.split(",");

                if (contentd.length == 1) {
                    content.setVisibility(View.GONE);
                } else if (contentd.length == 2) {
                    content.setText(contentd[1]);
                } else if (contentd.length == 3) {
                    content.setText(contentd[1] + "\n" + contentd[2]);
                } else {
                    content.setVisibility(View.GONE);
                }
            } else {
                content.setVisibility(View.GONE);
            }
        } else {
            if ("1".equals(type)) {
                types.setVisibility(View.VISIBLE);
                types.setText("公告类型：消息推送");
            } else if ("2".equals(type)) {
                types.setVisibility(View.VISIBLE);
                types.setText("公告类型：警告");
            } else if ("3".equals(type)) {
                types.setVisibility(View.VISIBLE);
                types.setText("公告类型：通知");
            } else if ("4".equals(type)) {
                types.setVisibility(View.VISIBLE);
                types.setText("公告类型：提醒");
            } else if ("5".equals(type)) {
                types.setVisibility(View.VISIBLE);
                types.setText("公告类型：短信");
            } else if ("6".equals(type)) {
                types.setVisibility(View.VISIBLE);
                types.setText("公告类型：请假审批");
            }
            content.setVisibility(View.VISIBLE);
            content.setText(item.getContent());
        }
    }

    /**
     * Does the same thing as the back key in onKeyDown. The notice list is reopened only when the
     * app is in manage mode and the intent says the caller is a manager.
     */
    public void onClickReturn(View v) {
        if (ScoGlobal.isManageModel && "1".equals(getIntent().getStringExtra("isManager"))) {
            Intent intent = new Intent(this, NoticeListActivity.class);
            startActivity(intent);
        }
        // Tells other EventBus subscribers that the announcement screen is closing.
        EventBus.getDefault().post(new MsgBean("Announcement", "Announcement"));
        finish();
    }
    /**
     * Gives one flat index over the three lists. getFileType picks the list, and getItem subtracts
     * the sizes of the lists before it.
     */
    class GalleryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photoList.size() + recorderList.size() + videoList.size();
        }

        @Override
        public String getItem(int position) {
            String item;
            // Example with 2 photos, 1 recording and 3 videos: position 4 is a video, read at
            // index 4-2-1=1. Position 2 is the recording at index 0.
            switch (getFileType(position)) {
                case PHOTO:
                    item = photoList.get(position);
                    break;
                case VIDEO:
                    item = videoList.get(position - photoList.size() - recorderList.size());
                    break;
                case RECORDER:
                    item = recorderList.get(position - photoList.size());
                    break;
                default:
                    throw new IllegalStateException("wrong");
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.view_simple_drawee, parent, false);
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view
                    .findViewById(R.id.simple_drawee_view);
            final String value = getItem(position);
            switch (getFileType(position)) {
                case PHOTO:
                    // The photo is loaded from the URI that LocalFileDao gives for its id. Drawing
                    // a photo also closes the loading dialog opened in onCreate.
                    simpleDraweeView.setImageURI(LocalFileDao.getUriById(AnnouncementDetailsActivity.this, value));
                    DismissDialog();
                    break;
                case VIDEO:
                    // Videos and recordings get a 32dp black icon instead of a preview.
                    simpleDraweeView.setImageBitmap(new IconicsDrawable(AnnouncementDetailsActivity.this,
                            GoogleMaterial.Icon.gmd_videocam).color(Color.BLACK).sizeDp(32).toBitmap());
                    break;
                case RECORDER:
                    simpleDraweeView.setImageBitmap(new IconicsDrawable(AnnouncementDetailsActivity.this,
                            GoogleMaterial.Icon.gmd_mic).color(Color.BLACK).sizeDp(32).toBitmap());
                    break;
                default:
                    break;
            }
            return view;
        }

        /**
         * Ranges for p photos and r recordings: [0,p) is a photo, [p,p+r) is a recording, and
         * anything else, including a negative position, is a video.
         */
        private FileType getFileType(int position) {
            FileType result;
            if(position >= 0 && position < photoList.size()){
                result = FileType.PHOTO;
            }else if(position >= photoList.size() && position < photoList.size() + recorderList.size() ){
                result = FileType.RECORDER;
            }else{
                result = FileType.VIDEO;
            }
            return result;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Centres the selection after each data change. For example, 5 items select index 2,
            // and 0 items select index 0.
            gallery.setSelection(getCount() / 2);
        }
    }
 
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

        if (scrollView == scrollView1) {
            scrollView1.scrollTo(x, y);
        }
    }

    /**
     * Called both when a download finishes and directly from a gallery click. Nothing happens once
     * the activity is finishing.
     */
    public void onEventMainThread(FileNetResult result) {
        Log.i(TAG, "===下载文件的EventBus回调函数==========result:" + result.getResultCode());
        if (!this.isFinishing()) {
            if (result.getResultCode() == 0) {
                String path = result.getPath();
                //将文件MD5存入数据库
                LocalFileDao.writeFileMD5TODB(this, path, false);
                Intent intent = new Intent();
                intent.putExtra("allow_delete", false);
                intent.putExtra("path", path);
                // The preview screen depends on the file type. Only the recorder screen gets the
                // isQuery flag, and every screen gets allow_delete set to false.
                switch (result.getFileType()) {
                    case PHOTO:
                        intent.setClass(this, PreviewActivity.class);
                        break;
                    case VIDEO:
                        intent.setClass(this, PreViewVideoActivity.class);
                        break;
                    case RECORDER:
                        intent.setClass(this, RecorderNewActivity.class);
                        intent.putExtra("isQuery", true);
                        break;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                startActivity(intent);
            } else {
                // A non-zero result closes the dialog and opens no preview.
                progressDialog.dismiss();
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Unregistering here stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true, so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ScoGlobal.isManageModel && "1".equals(getIntent().getStringExtra("isManager"))) {
                Intent intent = new Intent(this, NoticeListActivity.class);
                startActivity(intent);
            }
            EventBus.getDefault().post(new MsgBean("Announcement", "Announcement"));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops event delivery when a close event names this class as OTHERACTIVITY. The activity
     * itself is not finished. The isRegistered check makes sure unregister runs only while
     * registered.
     */
    public void onEventMainThread(CloseActivityEntity closeActivityEntity) {
        if (closeActivityEntity.getActivityType() == CloseActivityEntity.OTHERACTIVITY
                && closeActivityEntity.getActivityName().equals(this.getClass().getName())
                && EventBus.getDefault()
                .isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}

/*
 * Shows one task's details: header text comes from Intent extras, then maintenance records are
 * fetched through ApiService and drawn as label/value rows plus a Gallery of attached files.
 * Replies arrive on the EventBus as NetResult events and are told apart by request code. A
 * "dispatch" task makes one getTaskListDetails call whose records are drawn directly. Any other
 * task calls getMaintenanceHistory, takes the last record's id and chains
 * getMaintenanceHistoryDetail, whose steps are drawn. setViewData sends each pair either into a
 * row in the layout or into the photo, recording and video id lists behind the Gallery; tapping an
 * entry opens a local copy or starts a download.
 */
package com.valnetec.android.sco.managertask;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.cloud.CloudInitActivity;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.dao.LocalFileDao;
import com.valnetec.android.sco.entity.FileNetResult;
import com.valnetec.android.sco.entity.FileType;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.MaintenanceHistory;
import com.valnetec.android.sco.entity.MaintenanceHistoryItem;
import com.valnetec.android.sco.entity.MaintenanceHistoryStep;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.utils.DateUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.OkHttpDownLoad;
import com.valnetec.android.sco.utils.widgets.PreViewVideoActivity;
import com.valnetec.android.sco.utils.widgets.cameraproxy.PreviewActivity;
import com.valnetec.android.sco.utils.widgets.soundrecorder.RecorderNewActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TaskDetailsActivity extends BaseActivity {
    private String TAG = "TaskDetailsActivity";
    /**
     * The three request codes are the only ones onEventMainThread(NetResult) acts on; NetResult
     * events with any other code are ignored, so these values must stay distinct from each other.
     */
    private int REQUESTCODE_GETTASKLIST_DETAILS = 407;
    private int REQUESTCODE_GETTASKLIST_RECORDID = 401;
    private int REQUESTCODE_GETTASKLIST_DETAILSLIST = 521;
    TextView theme, limit, time;
    private LinearLayout layout;
    /**
     * Id of the last record in the getMaintenanceHistory reply; it is the only parameter besides
     * imei sent to getMaintenanceHistoryDetail.
     */
    private String recordId;
    /**
     * Item list of the step being drawn. setViewData compares its size with itemCount + 1 to
     * decide whether a row is the step's last and shows its divider.
     */
    private List<MaintenanceHistoryItem> mMaintenanceHistoryItemList = new ArrayList<>();

    Gallery gallery;
    Dialog loadingDialog;
    GalleryAdapter mGalleryAdapter;
    /**
     * Attachment ids behind the Gallery, laid out as all photos, then all recordings, then all
     * videos. setViewData replaces these lists rather than appending to them, and Arrays.asList
     * results are fixed-size.
     */
    private List<String> photoList = new ArrayList<>();
    private List<String> videoList = new ArrayList<>();
    private List<String> recorderList = new ArrayList<>();
    /**
     * Rows already emitted for the current step; the step loops reset it to 0 before each step and
     * increment it after each emitted item.
     */
    int itemCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_details);

        // Registration comes before initData starts any request, so a reply posted to the bus
        // finds this activity subscribed; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    public void initView() {
        layout = (LinearLayout) findViewById(R.id.task_details);
        findView(R.id.btn_left).setOnClickListener(onClickListener);
        findView(R.id.btn_right).setOnClickListener(onClickListener);
        theme = (TextView) findViewById(R.id.task_theme);
        limit = (TextView) findViewById(R.id.deal_limit);
        time = (TextView) findViewById(R.id.deal_time);
        TextView title = (TextView) findView(R.id.title);
        findView(R.id.title_bar);
        title.setText(R.string.action_detail);

        gallery = (Gallery) findViewById(R.id.gallery);
        mGalleryAdapter = new GalleryAdapter();
        gallery.setAdapter(mGalleryAdapter);
        gallery.setSpacing(10);

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Gallery items are file ids. A null local path starts a download and shows a
                // loading dialog that stays until onEventMainThread(FileNetResult) dismisses it.
                String value = mGalleryAdapter.getItem(position);
                String path = LocalFileDao.getPathByUuid(TaskDetailsActivity.this, value);
                if (path == null) {
                    OkHttpDownLoad.downFileById(value);
                    loadingDialog = Loading.CreateLoadingDialog(TaskDetailsActivity.this, getString(R.string.loading));
                    loadingDialog.show();
                } else {
                    // A file already on the device is wrapped in a result with code 0 and handed
                    // straight to the same handler, so local and downloaded files open the same
                    // way.
                    final FileNetResult result = new FileNetResult(value, 0, path, mGalleryAdapter.getFileType(position));
                    onEventMainThread(result);
                }
            }
        });
    }

    /**
     * btn_left closes the screen; btn_right opens CloudInitActivity on top of it.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left:
                    finish();
                    break;
                case R.id.btn_right:
                    startActivity(new Intent(TaskDetailsActivity.this, CloudInitActivity.class));
                    break;
            }
        }
    };


    public void initData() {
        theme.setText(getIntent().getStringExtra("theme"));
        limit.setText(getIntent().getStringExtra("limit"));
        time.setText(getIntent().getStringExtra("time"));

        Log.i(TAG, "other:" + getIntent().getStringExtra("other"));
        // The constant is on the left, so a missing "other" extra (null) also takes the
        // getRecordId path instead of throwing.
        if ("dispatch".equals(getIntent().getStringExtra("other"))) {
            getData();
        } else {
            getRecordId();
        }
    }

    /**
     * Asks for the task's maintenance records. The reply, under the RECORDID code, supplies the
     * record id that getDetail needs. The resource id goes under key "resId" here, but under
     * "resourceId" in getData.
     */
    public void getRecordId() {
        Map<String, Object> cmdMap = new HashMap<String, Object>();
        cmdMap.put("imei", ScoGlobal.imei);
        cmdMap.put("userId", ScoGlobal.userData.getUserId());
        cmdMap.put("resId", getIntent().getStringExtra("resourceId"));
        cmdMap.put("taskId", getIntent().getStringExtra("id"));

        Gson gson = new Gson();
        final String json = GsonUtil.toJson(cmdMap);
        Log.d(TAG, "Here json = " + json);

        final NetCommand netCommand = new NetCommand(REQUESTCODE_GETTASKLIST_RECORDID, "getMaintenanceHistory", json);
        ApiService apiService = new ApiService();
        apiService.execute(netCommand);

    }

    /**
     * Dispatch path: one request whose reply is a list of MaintenanceHistory drawn by
     * addDataViews, with no second call.
     */
    public void getData() {
        String id = getIntent().getStringExtra("id");
        Log.v(TAG, id + "===========" + getIntent().getStringExtra("resourceId"));

        Map<String, Object> cmdMap = new HashMap<String, Object>();
        cmdMap.put("imei", ScoGlobal.imei);
        cmdMap.put("userId", ScoGlobal.userData.getUserId());
        cmdMap.put("taskId", id);
        cmdMap.put("resourceId", getIntent().getStringExtra("resourceId"));

        Gson gson = new Gson();
        final String json = GsonUtil.toJson(cmdMap);
        Log.d(TAG, "Here json = " + json);

        final NetCommand netCommand = new NetCommand(REQUESTCODE_GETTASKLIST_DETAILS, "getTaskListDetails", json);
        ApiService apiService = new ApiService();
        apiService.execute(netCommand);

    }

    /**
     * Sends only imei and the record id as "_id"; the reply is a list of steps drawn by
     * addDataViewsH.
     */
    public void getDetail(String recordId) {
        Map<String, Object> cmdMap = new HashMap<String, Object>();
        cmdMap.put("imei", ScoGlobal.imei);
        cmdMap.put("_id", recordId);

        Gson gson = new Gson();
        final String json = GsonUtil.toJson(cmdMap);
        Log.d(TAG, "Here json = " + json);

        final NetCommand netCommand = new NetCommand(REQUESTCODE_GETTASKLIST_DETAILSLIST, "getMaintenanceHistoryDetail", json);
        ApiService apiService = new ApiService();
        apiService.execute(netCommand);
    }

    @SuppressWarnings("unused, Deprecation")
    public void onEventMainThread(FileNetResult result) {
        // A result reaching an activity that is closing is dropped, so no preview is started from
        // a screen on its way out.
        if(isFinishing()){
            return ;
        }
        // Code 0 means a usable local path. Its MD5 is recorded, and the preview opens read-only
        // because allow_delete is false. The recorder screen also gets isQuery true.
        if (result.getResultCode() == 0) {
            String path = result.getPath();
            LocalFileDao.writeFileMD5TODB(this,path, false);
            Intent intent=new Intent();
            intent.putExtra("allow_delete",false);
            intent.putExtra("path",path);
            switch (result.getFileType()) {
                case PHOTO:
                    intent.setClass(this, PreviewActivity.class);
                    break;
                case VIDEO:
                    intent.setClass(this, PreViewVideoActivity.class);
                    break;
                case RECORDER:
                    intent.setClass(this, RecorderNewActivity.class);
                    intent.putExtra("isQuery",true);
                    break;
            }

            // The dialog exists only when a download was started; for files opened from local
            // storage it may be null or already closed.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            startActivity(intent);
        } else {
            Toast.makeText(TaskDetailsActivity.this, getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        }
    }

    public void onEventMainThread(NetResult result) {
        if (result.requestCode == REQUESTCODE_GETTASKLIST_DETAILS || result.requestCode == REQUESTCODE_GETTASKLIST_RECORDID||
        result.requestCode == REQUESTCODE_GETTASKLIST_DETAILSLIST) {
            // resultCode -1 is treated as a network failure. Any other code is parsed as a
            // JsonResponse, and only errno "0" counts as success; otherwise the server's errmsg is
            // shown.
            if (result.resultCode == -1) {
                Toast.makeText(this, getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
            } else {
                final JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data, JsonResponse.class);
                if (!jsonResponse.getErrno().equals("0")) {
                    Toast.makeText(TaskDetailsActivity.this, getResources().getString(R.string.login_fail) + "\n"
                            + jsonResponse.getErrmsg(), Toast.LENGTH_LONG).show();
                } else {
                    Log.v(TAG, "================result.data:" + jsonResponse.getData().toString());
                    if (result.requestCode == REQUESTCODE_GETTASKLIST_DETAILS) {
                        Type type = new TypeToken<List<MaintenanceHistory>>() {
                        }.getType();
                        List<MaintenanceHistory> mMaintenanceHistorieList = GsonUtil.fromJson(jsonResponse.getData(), type);
                        addDataViews(mMaintenanceHistorieList);
                    }
                    if (result.requestCode == REQUESTCODE_GETTASKLIST_RECORDID) {
                        Log.v(TAG, "======MaintenanceHistory==========result.data:" + jsonResponse.getData().toString());
                        Type types = new TypeToken<List<MaintenanceHistory>>() {
                        }.getType();
                        List<MaintenanceHistory> mMaintenanceHistorie = GsonUtil.fromJson(jsonResponse.getData().toString(), types);
                        // Both branches pick the last element: one record gives index 0, and three
                        // records give index 2. An empty list sends no detail request and leaves
                        // the layout unchanged.
                        if (mMaintenanceHistorie.size() > 0) {
                            if (mMaintenanceHistorie.size() == 1) {
                                recordId = mMaintenanceHistorie.get(0).getId();
                            } else {
                                recordId = mMaintenanceHistorie.get(mMaintenanceHistorie.size() - 1).getId();//获取最后一个数据id
                            }
                            Log.v(TAG, "==========recordId:" + recordId);
                            getDetail(recordId);
                        }
                    }
                    if (result.requestCode == REQUESTCODE_GETTASKLIST_DETAILSLIST) {
                        Type type = new TypeToken<List<MaintenanceHistoryStep>>() {
                        }.getType();
                        List<MaintenanceHistoryStep> mMaintenanceHistoryStepList = GsonUtil.fromJson(jsonResponse.getData(), type);
                        addDataViewsH(mMaintenanceHistoryStepList);
                    }
                }
            }
        }
    }

    /**
     * Redraws the layout from detail steps. Each step sets mMaintenanceHistoryItemList and resets
     * itemCount, then emits a row for every item with a non-blank name. Example: a step with three
     * named items calls setViewData with itemCount 0, 1 and 2, and the third call sees 2 + 1 == 3,
     * so its divider shows. An empty list hides the layout.
     */
    public void addDataViewsH(List<MaintenanceHistoryStep> mMaintenanceHistoryStepList) {
        layout.removeAllViews();
        if (mMaintenanceHistoryStepList.size() > 0) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
        for (MaintenanceHistoryStep mMaintenanceHistoryStep : mMaintenanceHistoryStepList) {//行为步骤
            mMaintenanceHistoryItemList = mMaintenanceHistoryStep.getItems();//工单隐患,每一条
            Log.v(TAG, "================name:" + mMaintenanceHistoryStep.getActionName());
            itemCount =0;
            for (MaintenanceHistoryItem mMaintenanceHistoryItem : mMaintenanceHistoryItemList) {
                if (StringUtils.isNotBlank(mMaintenanceHistoryItem.getName())) {
                    setViewData(mMaintenanceHistoryItem.getName() + "：", mMaintenanceHistoryItem.getValue());
                    itemCount++;
                }
            }
        }
    }

    public void addDatas() {
        List<MaintenanceHistoryStep> mMaintenanceHistoryStepList = new ArrayList<>();
        List<MaintenanceHistory> mMaintenanceHistoryList = new ArrayList<>();
        for (int i = 0; i < 1; i++) {
            MaintenanceHistory mMaintenanceHistory = new MaintenanceHistory();
            mMaintenanceHistory.setBehaviorName("隐患和");
            mMaintenanceHistory.setUserName("张三");
            for (int j = 0; j < 1; j++) {
                MaintenanceHistoryStep mMaintenanceHistoryStep = new MaintenanceHistoryStep();
                mMaintenanceHistoryStep.setActionName("工单隐患");
                List<MaintenanceHistoryItem> mMaintenanceHistoryItemList = new ArrayList<>();
                for (int m = 0; m < 3; m++) {
                    MaintenanceHistoryItem mMaintenanceHistoryItem = new MaintenanceHistoryItem();
                    if (m == 1) {
                        mMaintenanceHistoryItem.setName("隐患类型");
                        mMaintenanceHistoryItem.setValue("森林防火");
                    } else {
                        mMaintenanceHistoryItem.setName("隐患级别");
                        mMaintenanceHistoryItem.setValue("严重");
                    }
                    mMaintenanceHistoryItemList.add(m, mMaintenanceHistoryItem);
                }
                mMaintenanceHistoryStep.setItems(mMaintenanceHistoryItemList);
                mMaintenanceHistoryStepList.add(j, mMaintenanceHistoryStep);
            }
            mMaintenanceHistory.setSteps(mMaintenanceHistoryStepList);
            mMaintenanceHistoryList.add(i, mMaintenanceHistory);
        }
        addDataViews(mMaintenanceHistoryList);
    }

    /**
     * Redraws the layout from dispatch records. Each record first gets three header rows in fixed
     * order: behaviour name, end time formatted by DateUtils, and user name. Then come its steps'
     * items.
     */
    public void addDataViews(List<MaintenanceHistory> mMaintenanceHistorie) {
        layout.removeAllViews();
        if (mMaintenanceHistorie.size() > 0) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
        for (MaintenanceHistory mMaintenanceHistory : mMaintenanceHistorie) {
            for (int i = 0; i < 3; i++) {
                if (i == 0) {
                    setViewData("动作名称：", mMaintenanceHistory.getBehaviorName());
                } else if (i == 1) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    Log.v(TAG, mMaintenanceHistory.getEndTime() + "======date:" + new Date());
                        setViewData("动作结束时间：", "" + DateUtils.getDateStr(mMaintenanceHistory.getEndTime(), DateUtils.FORMAT_YEAR_MONTH_DAY_HOUR_MIN_SEC));
                } else {
                    setViewData("维护人：", mMaintenanceHistory.getUserName());
                }
            }
            for (MaintenanceHistoryStep mMaintenanceHistoryStep : mMaintenanceHistory.getSteps()) {//行为步骤
                mMaintenanceHistoryItemList = mMaintenanceHistoryStep.getItems();//工单隐患,每一条
                Log.v(TAG, "================name:" + mMaintenanceHistoryStep.getActionName());
                itemCount =0;
                for (MaintenanceHistoryItem mMaintenanceHistoryItem : mMaintenanceHistoryItemList) {
                    String code =mMaintenanceHistoryItem.getCode();
                    if (StringUtils.isNotBlank(mMaintenanceHistoryItem.getName())) {
                        setViewData(mMaintenanceHistoryItem.getName() + "：", mMaintenanceHistoryItem.getValue());
                        itemCount++;
                    }else if(StringUtils.isNotBlank(code)&&(code.equals("audio")||code.equals("photo")||code.equals("video"))){
                        setViewData(mMaintenanceHistoryItem.getCode(),mMaintenanceHistoryItem.getValue());
                        itemCount++;
                    }
                }
            }
        }
    }

    /**
     * Inflates one row and chooses by name. The JSON-map label fills the Gallery lists from a map,
     * the bare names photo, audio and video fill one list each, and every other name becomes a
     * visible row added to the layout.
     */
    public void setViewData(String name, String value) {
        View views = LayoutInflater.from(this).inflate(R.layout.task_details_item, null);
        LinearLayout troubleLL = (LinearLayout) views.findViewById(R.id.trouble_id);
        TextView taskName = (TextView) views.findViewById(R.id.task_name);
        TextView taskValue = (TextView) views.findViewById(R.id.task_value);
        View lls = views.findViewById(R.id.addViews);
        String nameK=name;
        if("主键".equals(nameK)){

        }
        if("坐标".equals(nameK)){

        }
        if("维护人名".equals(nameK)){

        }


        if("附件".equals(nameK)){
            // 解析成json
            Type type = new TypeToken<Map<String,String>>() {
            }.getType();
            // The value is expected to be a JSON object whose audio, photo and video entries are
            // comma-separated id strings. Keys that are absent leave the matching list as it was.
            Map<String, String> map=GsonUtil.fromJson(value,type);
            if(map != null &&map.isEmpty()){

            }
            if(map.containsKey("audio")){
                recorderList = Arrays.asList(map.get("audio").split(","));
            }
            if(map.containsKey("photo")){
                photoList = Arrays.asList(map.get("photo").split(","));
            }
            if(map.containsKey("video")){
                videoList = Arrays.asList(map.get("video").split(","));
            }
            mGalleryAdapter.notifyDataSetChanged();
        }else if (nameK.equals("photo")) {
            // Example: value "a1,b2" gives photoList [a1, b2]. A later call for the same type
            // replaces the list, and notifyDataSetChanged re-centres the Gallery.
            photoList = Arrays.asList(value.split(","));
            mGalleryAdapter.notifyDataSetChanged();
        } else if (nameK.equals("audio")) {
            recorderList = Arrays.asList(value.split(","));
            mGalleryAdapter.notifyDataSetChanged();
        } else if (nameK.equals("video")) {
            videoList = Arrays.asList(value.split(","));
            mGalleryAdapter.notifyDataSetChanged();
        } else {
            troubleLL.setVisibility(View.VISIBLE);
            taskName.setText(name);
            // A value holding both ':' and ',' is flattened by alarmToStr when it is a
            // type1..typeN JSON object, and shown as it is otherwise.
            if (value.contains(":") && value.contains(",")) {
                try {
                    taskValue.setText(alarmToStr(value));
                } catch (RuntimeException e) {
                    taskValue.setText(value);
                }
            } else {
                taskValue.setText(value);
            }

            // The three header labels drawn by addDataViews are coloured md_red_400; every other
            // row uses the task_details colour.
            if ("动作名称：".equals(name) || "动作结束时间：".equals(name) || "维护人：".equals(name)) {
                taskName.setTextColor(getResources().getColor(R.color.md_red_400));
                taskValue.setTextColor(getResources().getColor(R.color.md_red_400));
            } else {
                taskName.setTextColor(getResources().getColor(R.color.task_details));
                taskValue.setTextColor(getResources().getColor(R.color.task_details));
            }
            // The divider shows only on the row that completes the current item list, and the
            // counter is reset so the next list starts again from zero.
            if (itemCount + 1 == mMaintenanceHistoryItemList.size()) {
                lls.setVisibility(View.VISIBLE);
                itemCount = 0;
            } else {
                lls.setVisibility(View.GONE);
            }

            Log.v(TAG, name + ":name========value:" + value + "========" + itemCount);
            layout.addView(views);
        }
    }


    /**
     * Reads keys type1..typeN, where N is the number of entries, and joins their string values
     * with '/'. Example: {"type1":"A","type2":"B"} gives "A/B". A missing typeK key, a non-object
     * value or bad JSON raises a RuntimeException, and setViewData catches it and shows the raw
     * value.
     */
    private String alarmToStr(String value) {
        JsonParser jsonParser = new JsonParser();
        JsonElement element = jsonParser.parse(value);
        JsonObject jsonObject = element.getAsJsonObject();
        int count = jsonObject.entrySet().size();
        if (count < 0) {
            count = 0;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            final JsonElement type = jsonObject.get("type" + (i + 1));
            builder.append(type.getAsString());
            builder.append('/');
        }

        String st = builder.toString();
        // Strips the separator after the last part. An empty object yields an empty string.
        if (st.endsWith("/")) {
            st = st.substring(0, st.length() - 1);
        }
        return st;
    }

    /**
     * Closes the screen, like btn_left.
     */
    public void onClickReturn(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops NetResult and FileNetResult events from reaching the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // The first back press closes the screen and consumes the event; repeated back events and
        // all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Maps one flat Gallery position onto the three lists. Example: with 2 photos, 1 recording and
     * 3 videos the count is 6. Positions 0–1 are photos, position 2 is recording index 2-2=0, and
     * positions 3–5 are video indexes 0–2 (position minus 2 minus 1).
     */
    class GalleryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photoList.size() + recorderList.size() + videoList.size();
        }

        @Override
        public String getItem(int position) {
            String item;
            switch (getFileType(position)) {
                case RECORDER:
                    item = recorderList.get(position - photoList.size());
                    break;
                case PHOTO:
                    item = photoList.get(position);
                    break;
                case VIDEO:
                    item = videoList.get(position - photoList.size() - recorderList.size());
                    break;
                default:
                    throw new IllegalStateException("wrong");
            }
            return item;
        }

        private FileType getFileType(int position) {
            FileType result;
            // Every position past the photos and recordings is classed as VIDEO, so getItem's
            // default branch is not reached for these three types.
            if (position >= 0 && position < photoList.size()) {
                result = FileType.PHOTO;
            } else if (position >= photoList.size() && position < photoList.size() + recorderList.size()) {
                result = FileType.RECORDER;
            } else {
                result = FileType.VIDEO;
            }
            return result;
        }

        @Override
        public void notifyDataSetChanged() {
            // setting defaults or resetting after data set changed
            super.notifyDataSetChanged();
            // Moves the selection to the middle item after each change: count 6 selects position
            // 3, and count 0 selects 0.
            int pos = this.getCount() / 2;
            gallery.setSelection(pos);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Photos load from the URI that LocalFileDao gives for the id. Recordings and videos
            // show a black 32dp microphone or camera icon instead of their content.
            View view = getLayoutInflater().inflate(R.layout.view_simple_drawee, parent, false);
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.simple_drawee_view);
            String value = getItem(position);
            switch (getFileType(position)) {
                case PHOTO:
                    simpleDraweeView.setImageURI(LocalFileDao.getUriById(TaskDetailsActivity.this, value));
                    break;
                case RECORDER:
                    simpleDraweeView.setImageBitmap(new IconicsDrawable(TaskDetailsActivity.this, GoogleMaterial.Icon.gmd_mic).color(Color.BLACK).sizeDp(32).toBitmap());
                    break;
                case VIDEO:
                    simpleDraweeView.setImageBitmap(new IconicsDrawable(TaskDetailsActivity.this, GoogleMaterial.Icon.gmd_videocam).color(Color.BLACK).sizeDp(32).toBitmap());
                    break;
            }
            return view;
        }

    }


}

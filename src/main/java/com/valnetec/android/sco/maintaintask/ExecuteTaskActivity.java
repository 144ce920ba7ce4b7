/*
 * Runs one maintenance step: a map follows the device's location while a paged list shows the
 * step's inspection items, each filled by photo, video, audio recording, number entry, single
 * choice or multiple choice. The item configs live in list and the answers in result, which run in
 * parallel by absolute index, with null marking an unfilled item. A click handler first stores the
 * item's index and config in mClickPosition and mConfig, and then starts a dialog or another
 * activity. onActivityResult and saveResult use those two fields to write the answer back, so only
 * one capture can be in flight at a time. On the last page the next button commits, which succeeds
 * only when no answer is null. An EventBus reply tagged with EVENT_BUS_EXECUTE can replace list
 * and result with server-supplied configs.
 */
package com.valnetec.android.sco.maintaintask;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ActionEnum;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.dao.LocalFileDao;
import com.valnetec.android.sco.entity.JsonRequest;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.MaintenanceHistory;
import com.valnetec.android.sco.entity.MaintenanceHistoryItem;
import com.valnetec.android.sco.entity.MaintenanceHistoryStep;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.SubAction;
import com.valnetec.android.sco.entity.SubActionConfig;
import com.valnetec.android.sco.utils.DirsUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.MapUtils;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.DialogUtilsInterface;
import com.valnetec.android.sco.utils.widgets.PreViewVideoActivity;
import com.valnetec.android.sco.utils.widgets.cameraproxy.BitmapUtils;
import com.valnetec.android.sco.utils.widgets.cameraproxy.PreviewActivity;
import com.valnetec.android.sco.utils.widgets.soundrecorder.PlayRecorderActivity;
import com.valnetec.android.sco.utils.widgets.soundrecorder.SoundRecorderActivity;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Acts as its own location source for the map and as the listener for the AMap location client, so
 * fixes from the client reach the map's location layer through this class.
 */
public class ExecuteTaskActivity
        extends BaseActivity
        implements LocationSource,LocationSource.OnLocationChangedListener, AMapLocationListener {


    private MapView mMapView;
    private AMap mAMap;
    private AMapLocationClient aMapLocationClient;
    /**
     * Listener the map hands over in activate; it stays null until the map activates the location
     * source, so fixes arriving before then are dropped.
     */
    private OnLocationChangedListener mListener;

    /**
     * Zero-based index of the visible page; the adapter's absolute index of an on-screen row is
     * page * linePerPage + row.
     */
    private int page = 0;
    private ListView mListView;
    private MyAdapter mMyAdapter;
    /**
     * Item configs in display order; the adapter, the click handlers and saveResult all index into
     * it with the same absolute positions as result.
     */
    private List<SubActionConfig> list = new ArrayList<SubActionConfig>();



    /**
     * One slot per entry of list, where null means not yet answered; it is rebuilt to all nulls
     * whenever list is replaced.
     */
    private List<MaintenanceHistoryItem> result;
    /**
     * Single step object for this screen; commit fills its items, and saveResult stamps its start
     * and end times.
     */
    MaintenanceHistoryStep mMaintenanceHistoryStep = new MaintenanceHistoryStep();
    MaintenanceHistory maintenanceHistory;


    private String resType;
    private String stepId;

    private int linePerPage = 5;
    /**
     * Absolute index of the item whose action was last started; onActivityResult and saveResult
     * write to this slot.
     */
    private int mClickPosition;
    /**
     * Component config of the clicked item, passed to BitmapUtils when a photo comes back.
     */
    private List<SubActionConfig> mConfig;


    /**
     * Request codes for startActivityForResult: 0 to 2 start a capture, while 10 to 12 open a
     * preview of an existing file that can delete it.
     */
    private final int TAKE_PHOTO = 0;
    private final int VIDEO = 1;
    private final int RECORDER = 2;
    private final int SCANNER = 3;
    private final int DONEPHOTO = 10;
    private final int DONEVIDEO = 11;
    private final int DONERECORDER = 12;
    /**
     * Tags the network command and filters NetResult events, so replies meant for other screens
     * are ignored.
     */
    private final int EVENT_BUS_EXECUTE = 289329444;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the map, the list and testDataInit look up their views.
        setContentView(R.layout.activity_execute_task);

        mMapView = (MapView)findView(R.id.map);
        // MapView needs every lifecycle call forwarded, starting with onCreate and the saved
        // state, before getMap is used.
        mMapView.onCreate(savedInstanceState);
        intMapView();

        mListView = (ListView)findView(R.id.list_view);

        // Must run before the adapter is attached, because getView reads result and would fail
        // while it is still null.
        testDataInit();
        mMyAdapter = new MyAdapter();
        mListView.setAdapter(mMyAdapter);


        Intent intent = getIntent();
        resType = intent.getStringExtra("resType");
        stepId = intent.getStringExtra("stepId");

        maintenanceHistory = new MaintenanceHistory();
        maintenanceHistory.setStartTime(new Date());

        // Registers for NetResult events; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void intMapView(){
        mAMap = mMapView.getMap();
        // Registers this activity as the location source, so the map calls activate with its
        // listener once the location layer is enabled.
        mAMap.setLocationSource(this);//设置定位监听
        mAMap.getUiSettings().setMyLocationButtonEnabled(true);//设置默认定位按钮是否显示
        mAMap.getUiSettings().setScaleControlsEnabled(true);//控制比例尺控件是否显示
        mAMap.getUiSettings().setZoomControlsEnabled(false);//控制缩放按钮是否显示
        mAMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
        mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        // The client is created once; activate checks the same field, so whichever runs first
        // builds it.
        if(aMapLocationClient==null){
            aMapLocationClient = MapUtils.initAMapLocationClient(this.getApplicationContext(),this);
        }
    }

    //点击上一页
    public void onClickLastPage(View view){
        // Worked case with linePerPage 5 and 12 items: going from page 2 to page 1 gives 5 + 10 =
        // 15 >= 12, so the commit label on the forward button turns back into next page.
        page--;
        int total = list.size();
        // Back on page 0 there is no earlier page, so the back button is hidden but still takes up
        // space.
        if (page == 0) {
            findViewById(R.id.last_page).setVisibility(View.INVISIBLE);
        }
        if (page*linePerPage + linePerPage*2 >= total) {
            ((Button)findViewById(R.id.next_page)).setText(getString(R.string.next_page));
        }
        mMyAdapter.notifyDataSetChanged();
    }


    //点击下一页
    public void onClickNextPage(View view){
        // Worked case with 7 items: from page 0 to page 1, 5 + 5 = 10 >= 7 but 5 < 7, so the
        // button now reads commit; on the next click page becomes 2, 10 >= 7, so page is set back
        // to 1 and commit runs instead of paging.
        page++;
        int total = list.size();
        if (page*linePerPage + linePerPage >= total) {
            if (page*linePerPage >= total) {
                page--;
                Log.d("TAG","commit was clicked");
                commit();
            }else{
                ((Button)view).setText(getString(R.string.commit));
            }
        }

        // Leaving page 0 for the first time makes the back button visible again.
        if (page == 1) {
            findViewById(R.id.last_page).setVisibility(View.VISIBLE);
        }
        mMyAdapter.notifyDataSetChanged();

    }

    /**
     * Shows only the rows of the current page and maps each row position to an absolute index into
     * list and result.
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // With 7 items and 5 per page, page 0 gives 7 / 5 = 1, which is not 0, so 5 rows; page
            // 1 gives 7 / 5 = 1, so 7 % 5 = 2 rows.
            int result = linePerPage;
            int total = list.size();
            if(total/linePerPage==page){
                result = total%linePerPage;
            }
            return result;
        }

        @Override
        public Object getItem(int position) {
            return list.get(linePerPage * page + position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the absolute index, which getView uses to reach result and to bind the
            // click handlers.
            return linePerPage * page + position;
        }

        @Override
        public View getView(final int position,View convertView,ViewGroup parent){
            //数据初始化
            if(convertView==null){
                LayoutInflater inflater =
                        (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_execute_task, parent, false);
            }

            ImageView rightImageView = (ImageView) convertView.findViewById(R.id.right_image);
            TextView title = (TextView)convertView.findViewById(R.id.text);

            final SubActionConfig subActionConfig = (SubActionConfig) getItem(position);
            final int listPosition = (int)getItemId(position);


            title.setText(subActionConfig.getPropertyName());


            // Passes the absolute index, not the row position, so the handlers bound here write to
            // the right slot on any page.
            changeImageByType(listPosition,
                    rightImageView,
                    subActionConfig.getComponentType(),
                    subActionConfig.getComponentConfig(),
                    subActionConfig.getPropertyName());

            // Green marks an answered item and red an unanswered one.
            if(result.get(listPosition)!=null){
                title.setTextColor(Color.GREEN);
            }else{
                title.setTextColor(Color.RED);
            }

            return convertView;
        }


        /**
         * Picks the icon and click action from the component type; for media types, an answered
         * item opens a preview that can delete the file, while an unanswered one starts a capture.
         */
        private void changeImageByType(final int position,
                                       ImageView imageView,
                                       String type,
                                       final List<SubActionConfig> config,
                                       final String title){
            if(type.equals(ActionEnum.ACT_TAKE_PHOTO.getCode())){

                imageView.setBackgroundDrawable(
                        new IconicsDrawable(ExecuteTaskActivity.this,GoogleMaterial.Icon.gmd_camera_enhance)
                        .color(Color.BLACK)
                        .sizeDp(24));

                if(result.get(position)!=null){
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("TAG","you click the done button");
                            // dealWithPreviewPhoto stores the same index and config again, so this
                            // call only repeats it.
                            savePositionAndConfig(position,config);
                            dealWithPreviewPhoto(position, config);
                        }
                    });
                }else{
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            savePositionAndConfig(position,config);
                            // The camera writes to one fixed temporary file; onActivityResult
                            // TAKE_PHOTO reads it back from the same path.
                            takePhoto(getTmpImagePath());
                        }
                    });
                }

            }else if (type.equals(ActionEnum.ACT_VIDEO.getCode())){
                imageView.setBackgroundDrawable(
                        new IconicsDrawable(ExecuteTaskActivity.this,GoogleMaterial.Icon.gmd_videocam)
                                .color(Color.BLACK)
                                .sizeDp(24));
                if(result.get(position)!=null){
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            savePositionAndConfig(position,config);
                            Intent intent = new Intent(ExecuteTaskActivity.this, PreViewVideoActivity.class);
                            // For media items the stored value is the file id that LocalFileDao
                            // resolves back to a full path.
                            String path = LocalFileDao.getPathByUuid(ExecuteTaskActivity.this,result.get(position).getValue());
                            intent.putExtra("path", path);
                            intent.putExtra("allow_delete", true);
                            startActivityForResult(intent, DONEVIDEO);
                        }
                    });
                }else{
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            savePositionAndConfig(position,config);
                            // video() stores the planned output path in the slot before the camera
                            // starts, so a video slot becomes non-null while recording is still in
                            // progress.
                            video();
                        }
                    });
                }
            } else if (type.equals(ActionEnum.ACT_RECORD.getCode())){
                imageView.setBackgroundDrawable(
                        new IconicsDrawable(ExecuteTaskActivity.this,GoogleMaterial.Icon.gmd_mic_none)
                                .color(Color.BLACK)
                                .sizeDp(24));

                if(result.get(position)!=null){
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            savePositionAndConfig(position,config);
                            Intent intent = new Intent(ExecuteTaskActivity.this, PlayRecorderActivity.class);

                            String path = LocalFileDao.getPathByUuid(ExecuteTaskActivity.this,result.get(position).getValue());
                            intent.putExtra("path",path);
                            intent.putExtra("allow_delete", true);
                            startActivityForResult(intent, DONERECORDER);
                        }
                    });
                }else{

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            savePositionAndConfig(position,config);
                            Intent intent = new Intent(ExecuteTaskActivity.this, SoundRecorderActivity.class);
                            // SoundRecorderActivity returns the recorded file's path in the result
                            // extra, which the RECORDER case reads.
                            startActivityForResult(intent, RECORDER);
                        }
                    });
                }

            } else if (type.equals(ActionEnum.ACT_SCAN_CODE.getCode())){
                imageView.setBackgroundDrawable(
                        new IconicsDrawable(ExecuteTaskActivity.this,GoogleMaterial.Icon.gmd_camera_front)
                                .color(Color.BLACK)
                                .sizeDp(24));
                // The scan-code branch only sets an icon and binds no click listener.
                if(result.get(position)!=null){
                }
            } else if (type.equals("1")){
                imageView.setBackgroundDrawable(
                        new IconicsDrawable(ExecuteTaskActivity.this,GoogleMaterial.Icon.gmd_wrap_text)
                                .color(Color.BLACK)
                                .sizeDp(24));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        savePositionAndConfig(position,config);
                        // The current answer, or null, is passed so the dialog can start from the
                        // earlier value.
                        String pastResult = null;
                        if(result.get(position) == null){
                            pastResult = null;
                        }else{
                            pastResult = result.get(position).getValue();
                        }

                        DialogUtils.createNumberDialog(ExecuteTaskActivity.this, title, pastResult, new DialogUtilsInterface() {
                            @Override
                            public void onAcceptClick(String number) {
                                // mClickPosition is still this item's index, so the accepted
                                // number is saved to the right slot.
                                saveResult(number);
                            }
                        });
                    }
                });
            } else if (type.equals("2")){
                imageView.setBackgroundDrawable(
                        new IconicsDrawable(ExecuteTaskActivity.this,GoogleMaterial.Icon.gmd_wrap_text)
                                .color(Color.BLACK)
                                .sizeDp(24));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        savePositionAndConfig(position,config);
                        String pastResult = null;
                        if(result.get(position) != null){
                            pastResult = result.get(position).getValue();
                        }
                        // Options come from the item's property value split on commas, so "a,b,c"
                        // gives three choices; position is absolute, so list.get reaches the right
                        // config.
                        List<String> choices =
                                Arrays.asList(list.get(position).getPropertyValue().split(","));
                        DialogUtils.createSingleSelectDialog(ExecuteTaskActivity.this, title,choices,
                                new DialogUtilsInterface() {
                            @Override
                            public void onAcceptClick(String result) {
                                saveResult(result);
                            }
                        }, pastResult);
                    }
                });
            }else if (type.equals("3")){
                imageView.setBackgroundDrawable(
                        new IconicsDrawable(ExecuteTaskActivity.this,GoogleMaterial.Icon.gmd_wrap_text)
                                .color(Color.BLACK)
                                .sizeDp(24));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        savePositionAndConfig(position,config);
                        String pastResult = null;
                        if(result.get(position) != null){
                            pastResult = result.get(position).getValue();
                        }
                        // Same comma split as the single-choice case; the chosen values come back
                        // to saveResult as a single string.
                        List<String> choices =
                                Arrays.asList(list.get(position).getPropertyValue().split(","));
                        DialogUtils.createMultiSelectDialog(ExecuteTaskActivity.this, title,choices,
                                new DialogUtilsInterface() {
                                    @Override
                                    public void onAcceptClick(String result) {
                                        saveResult(result);
                                    }
                                }, pastResult);
                    }
                });
            }

        }


        private void savePositionAndConfig(int position,List<SubActionConfig> config){
            mClickPosition = position;
            mConfig = config;
        }

        /**
         * Resolves the stored file id to a path and opens the photo preview with deletion allowed;
         * RESULT_OK comes back as DONEPHOTO.
         */
        private void dealWithPreviewPhoto(int position,List<SubActionConfig> config){
            savePositionAndConfig(position, config);

            String name = result.get(position).getValue();
            String path = LocalFileDao.getPathByUuid(ExecuteTaskActivity.this,name);
            Intent intent = new Intent(ExecuteTaskActivity.this, PreviewActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("allow_delete", true);
            startActivityForResult(intent, DONEPHOTO);
        }
    }


    private void commit(){
        // Any null slot means an unanswered item, so nothing is committed and the user is asked to
        // finish all items.
        if(result.contains(null)){
            showToast(getString(R.string.please_complete_all_task));
        }else {
            Log.d("TAG","commit done");
            mMaintenanceHistoryStep.setItems(result);
            // The contains check stops the same step from being appended twice when commit is
            // pressed again after new edits.
            if(!maintenanceHistory.getSteps().contains(mMaintenanceHistoryStep)){
                maintenanceHistory.getSteps().add(mMaintenanceHistoryStep);
            }
        }
    }


    @Override
    protected void onResume(){
        super.onResume();
        mMapView.onResume();
    }

    /**
     * Fills list with seven configs covering the two photo items and each other handled type, then
     * sizes result to match with every slot null.
     */
    private void testDataInit(){
        list = new ArrayList<SubActionConfig>();
        for (int i=0;i<2;i++){
            SubActionConfig subActionConfig = new SubActionConfig();
            subActionConfig.setComponentType(ActionEnum.ACT_TAKE_PHOTO.getCode());
            subActionConfig.setPropertyName("Text");
            list.add(subActionConfig);
        }
        SubActionConfig subActionConfig = new SubActionConfig();
        subActionConfig.setComponentType(ActionEnum.ACT_VIDEO.getCode());
        subActionConfig.setPropertyName("录像");
        list.add(subActionConfig);

        SubActionConfig recordConfig = new SubActionConfig();
        recordConfig.setComponentType(ActionEnum.ACT_RECORD.getCode());
        recordConfig.setPropertyName("录音");
        list.add(recordConfig);

        SubActionConfig numberConfig = new SubActionConfig();
        numberConfig.setComponentType("1");
        numberConfig.setPropertyName("数值型");
        list.add(numberConfig);

        SubActionConfig singleChoiceConfig = new SubActionConfig();
        singleChoiceConfig.setComponentType("2");
        singleChoiceConfig.setPropertyName("单选");
        singleChoiceConfig.setPropertyValue("中国,世界,地球,太阳系");
        list.add(singleChoiceConfig);

        SubActionConfig multiChoiceConfig = new SubActionConfig();
        multiChoiceConfig.setComponentType("3");
        multiChoiceConfig.setPropertyName("多选");
        multiChoiceConfig.setPropertyValue("动物,人,男,女");
        list.add(multiChoiceConfig);

        result = new ArrayList<MaintenanceHistoryItem>(
                Arrays.asList(new MaintenanceHistoryItem[list.size()])
        );
        // When every item fits on one page, there is no next page, so the forward button starts
        // out as commit.
        if(list.size()<=linePerPage){
            ((Button)findViewById(R.id.next_page)).setText(getString(R.string.commit));
        }

    }

    //如果通信失败的情况需要提供处理方案
    public  void onEventMainThread(NetResult netResult){
        // Every NetResult on the bus reaches this method, so replies tagged with another request
        // code are ignored.
        if(netResult.requestCode != EVENT_BUS_EXECUTE){
            return;
        }
        // resultCode -1 means the request failed, and 0 means data holds the JSON reply text.
        if(netResult.resultCode == -1){
            showToast(getString(R.string.net_fail));
            return;
        }else if(netResult.resultCode == 0){
            String content = (String) netResult.data;
            JsonResponse jsonResponse = GsonUtil.fromJson(content, JsonResponse.class);
            // An errno of "0" marks a successful reply, whose data is parsed as a list of
            // SubAction.
            if(jsonResponse.getErrno().equals("0")){
                Type mapResultType = new TypeToken<List<SubAction>>() {}.getType();
                List<SubAction> listSubAction =
                        GsonUtil.fromJson(jsonResponse.getData(),
                                mapResultType);
                for(SubAction subAction : listSubAction){
                    // Only the first SubAction with the service-property input type is used: its
                    // config params replace list, result is rebuilt to match, and the loop
                    // returns.
                    if(subAction.getInputType().equals(ActionEnum.ACT_SERVICE_PROPERTI)){
                        list = subAction.getConfigParams();
                        result = new ArrayList<MaintenanceHistoryItem>(
                                Arrays.asList(new MaintenanceHistoryItem[list.size()]));
                        mMaintenanceHistoryStep.setActionId(subAction.get_id());
                        if(list.size()<=linePerPage){
                            ((Button)findViewById(R.id.next_page)).setText(getString(R.string.commit));
                        }
                        return;
                    }
                }
            }
        }

    }

    private void sendRequest(){
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.setImei(ScoGlobal.imei);
        jsonRequest.setUserId(ScoGlobal.userData.getUserId());
        jsonRequest.setResType("资源类型");
        jsonRequest.setStepId("动作项");
        // The request carries EVENT_BUS_EXECUTE, so the reply returns on the bus and is handled by
        // onEventMainThread.
        NetCommand netCommand = new NetCommand(EVENT_BUS_EXECUTE,"getSubActionAndConfigItem", GsonUtil.toJson(jsonRequest));
        ApiService apiService = new ApiService();
        apiService.execute(netCommand);
    }


    @Override
    protected void onPause(){
        super.onPause();
        mMapView.onPause();
    }


    @Override
    public  void onSaveInstanceState(Bundle bundle){
        super.onSaveInstanceState(bundle);
        // The map's state is saved into the same bundle that onCreate later passes to
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(bundle);
    }

    @Override
    protected void onDestroy(){
        // Releases the map and the location client, then unregisters from EventBus before the
        // activity is torn down.
        mMapView.onDestroy();
        if(aMapLocationClient!=null){
            aMapLocationClient.onDestroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Keeps the map's listener so onLocationChanged(AMapLocation) can forward fixes to the
        // location layer.
        mListener = onLocationChangedListener;
        if(aMapLocationClient==null){
            aMapLocationClient = MapUtils.initAMapLocationClient(this.getApplicationContext(),this);
        }
    }

    @Override
    public void deactivate() {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are forwarded only after the map has activated this source; each fix also zooms
        // the camera to level 16.
        if (mListener != null) {
            mListener.onLocationChanged(amapLocation);
            //获取当前位置后画地图
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        }
    }


    private  String getTmpImagePath(){
        // Every photo uses the same temporary file, so each capture overwrites the last one before
        // BitmapUtils turns it into a new file.
        return getExternalCacheDir().getPath()+ "/image.jpg";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PHOTO:
                if (resultCode!=RESULT_CANCELED) {
                    // BitmapUtils takes the raw photo and the clicked item's config and returns
                    // the path of the file it creates; that file's name, without its extension and
                    // after eraseMiddleLine, becomes the stored id.
                    String resultTmp = BitmapUtils.dealWithSubActionConfig(this,getTmpImagePath(),mConfig);
                    File newFile = new File(resultTmp);

                    String name = LocalFileDao.getFileNameNoEx(newFile.getName());
                    name = LocalFileDao.eraseMiddleLine(name);
                    saveResult(name);
                    // Records the new file's MD5 through LocalFileDao after its id has been saved
                    // into the slot.
                    LocalFileDao.writeFileMD5TODB(this, resultTmp, true);
                }
                break;
            case VIDEO:
                // On cancel, the slot still holds the path that video() saved before launch, so
                // that entry is deleted and the slot is set back to null.
                if (resultCode==RESULT_CANCELED) {
                    String name = result.get(mClickPosition).getValue();
                    LocalFileDao.deleteItem(this,name);
                    result.set(mClickPosition,null);
                    mMyAdapter.notifyDataSetChanged();
                }else {
                    // On success, the slot holds the full output path; it is registered, then
                    // swapped for the bare file id, just as photos and recordings store theirs.
                    String path = result.get(mClickPosition).getValue();
                    LocalFileDao.writeFileMD5TODB(this, path, true);
                    //save the file id as the result
                    File file = new File(path);
                    String name = LocalFileDao.getFileNameNoEx(file.getName());
                    name = LocalFileDao.eraseMiddleLine(name);
                    saveResult(name);
                }
                break;
            case RECORDER:
                if (resultCode!=RESULT_CANCELED) {
                    // The recorder returns the file's path in the result extra; its name, without
                    // extension and after eraseMiddleLine, becomes the stored id.
                    String tmpResult = data.getStringExtra("result");
                    File newFile = new File(tmpResult);
                    String name = LocalFileDao.getFileNameNoEx(newFile.getName());
                    name = LocalFileDao.eraseMiddleLine(name);
                    saveResult(name);
                    LocalFileDao.writeFileMD5TODB(this, tmpResult, true);
                }
                break;
            case DONEPHOTO:
                // The preview was opened with deletion allowed; RESULT_OK removes the file record
                // by its id and clears the slot, so the item turns red again and offers capture.
                if(resultCode==RESULT_OK){
                    String name = result.get(mClickPosition).getValue();
                    LocalFileDao.deleteItemById(this,name);
                    result.set(mClickPosition,null);
                    mMyAdapter.notifyDataSetChanged();
                }
                break;
            case DONEVIDEO:
            case DONERECORDER:
                if(resultCode==RESULT_OK){
                    String name = result.get(mClickPosition).getValue();
                    LocalFileDao.deleteItemById(this,name);
                    result.set(mClickPosition,null);
                    mMyAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Stores an answer into the slot at mClickPosition, or clears it when given null, and
     * refreshes the list.
     */
    private void saveResult(String resultTmp){
        // Both tests check the state before this update: the step start time is stamped on the
        // first answer into an empty list, and the end time only on a save made while every slot
        // was already filled.
        if (isAllNull(result)) {
            mMaintenanceHistoryStep.setStartTime(new Date());
        }else if(!result.contains(null)){
            mMaintenanceHistoryStep.setEndTime(new Date());
        }

        if (resultTmp == null) {
            result.set(mClickPosition,null);
            mMyAdapter.notifyDataSetChanged();
        }else{
            MaintenanceHistoryItem  maintenanceHistoryItem = new MaintenanceHistoryItem();
            // The item's code and name are copied from the config at the same index, so list and
            // result must have matching sizes.
            SubActionConfig subActionConfig = list.get(mClickPosition);
            maintenanceHistoryItem.setRecordTime(new Date());
            maintenanceHistoryItem.setCode(subActionConfig.getProperty());
            maintenanceHistoryItem.setName(subActionConfig.getPropertyName());
            maintenanceHistoryItem.setValue(resultTmp);
            result.set(mClickPosition,maintenanceHistoryItem);
            mMyAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Returns true for an empty list as well, because the loop never finds a non-null element.
     */
    private boolean isAllNull(List<? extends Object> listTmp){
        boolean tmp = true;
        for (Object obj : listTmp) {
            if (obj != null) {
                tmp = false;
                break;
            }
        }
        return tmp;
    }

    private void takePhoto(String path) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full-size image to this file instead of
        // returning a thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        startActivityForResult(intent, TAKE_PHOTO);

    }

    //  启动系统相机录制视频并指定所存路径
    private void video() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // A random UUID name keeps each video in its own file under the application video
        // directory.
        String path = DirsUtils.getApplicationVideoPath()+"/"+ UUID.randomUUID().toString()+".mp4";
        // The path is saved as the slot's value before launching, so onActivityResult VIDEO can
        // find the file on both success and cancel.
        saveResult(path);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        startActivityForResult(intent, VIDEO);

    }
}

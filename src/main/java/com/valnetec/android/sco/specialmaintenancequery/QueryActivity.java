/*
 * Lists alarm or hidden-trouble maintenance records, depending on the queryType intent extra, both
 * as markers on an AMap map and as a list, and opens a record's detail screen when it is picked.
 * Startup is a chain of requests through ApiService: the staff list reply fills the user picker
 * and asks for the behavior config, whose reply fills the condition picker and fires the first
 * full query. Every reply, map tap, picker result and marker choice comes back as an EventBus
 * event handled in one of the onEventMainThread overloads. Full queries set showAll so the reply
 * clears the map and zooms to fit. While showAll is false, each camera stop sends an area query
 * for the visible region, skipped when the region text is unchanged.
 */
package com.valnetec.android.sco.specialmaintenancequery;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ActionEnum;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.dao.BehaviorConfigDao;
import com.valnetec.android.sco.dao.ResourceTypeDao;
import com.valnetec.android.sco.entity.Behavior;
import com.valnetec.android.sco.entity.DialogEntity;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.MaintenanceHistory;
import com.valnetec.android.sco.entity.MaintenanceMan;
import com.valnetec.android.sco.entity.MultipleEntity;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.Resource;
import com.valnetec.android.sco.entity.ResourceType;
import com.valnetec.android.sco.entity.SubAction;
import com.valnetec.android.sco.entity.SubActionConfig;
import com.valnetec.android.sco.maintaintask.ActionDetailActivity;
import com.valnetec.android.sco.manage.GridLayoutActivity;
import com.valnetec.android.sco.service.GDLocationService;
import com.valnetec.android.sco.utils.CommonUtils;
import com.valnetec.android.sco.utils.DateUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.MapHelper_new;
import com.valnetec.android.sco.utils.MapUtils;
import com.valnetec.android.sco.utils.icons.CableIconUtils;
import com.valnetec.android.sco.utils.icons.CableMaterial;
import com.valnetec.android.sco.utils.widgets.BottomBarUtils;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.WheelView;
import com.github.jjobes.slidedatetimepicker.DateTimePickerDialog;
import com.github.jjobes.slidedatetimepicker.DateTimePickerEntity;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/*---
  隐患/故障巡检查询
  ---*/

public class QueryActivity extends BaseActivity implements
        LocationSource,
        AMap.OnCameraChangeListener,
        AMapLocationListener {
    /**
     * Tags the list dialog shown when a map tap finds several resources;
     * onEventMainThread(DialogEntity) uses it to know that the chosen position indexes
     * dialogResources.
     */
    private static final int DIALOGCODE_SELECTRESOURCE_BY_MAP = 305;//资源选择
    /**
     * Sent as behaviorType by getBehaviorConfigData, which picks one of these two codes by
     * comparing queryType with the alarm action code.
     */
    private static final String BEHAVIOR_TYPE_BEH_ALARM = "4";//报警行为类型
    private static final String BEHAVIOR_TYPE_BEH_HIDDEN_TROUBLE = "7";//隐患行为类型

    /**
     * The three request codes tag each NetCommand so that onEventMainThread(NetResult) can drop
     * replies meant for other screens and choose the handler for the rest.
     */
    private static final int REQUESTCODE_GETMAINTENANCEMANLIST = 1116;//查询维护人员
    private static final int REQUESTCODE_GETMAINTENANCEHISTORYINAREA = 403;//查询隐患/故障
    private static final int REQUESTCODE_GETCOMMONBEHAVIORDETAILBYNAME = 76;//查询行为

    /**
     * Created in onCreate just before the first request; requests return nothing here, and each
     * reply arrives later as a NetResult event.
     */
    private ApiService apiService;
    /**
     * getMaintenanceMan and getBehaviorConfigData each replace this with a new dialog; the
     * NetResult handler dismisses it for those two replies but not for area queries, which never
     * show one.
     */
    private Dialog progressDialog;//loadingDialog

    ResourceListAdapter resourceListAdapter;
    Button queryButton, rightButton;
    ListView listView;
    MapHelper_new mapHelper;

    /**
     * Replaced by the staff reply and sorted before the picker is built, so a picker index from
     * the user wheel maps directly to a person here.
     */
    private List<MaintenanceMan> maintenanceMan = new ArrayList<>();
    /**
     * Backs the list adapter; the area reply clears and refills this same instance so the adapter
     * keeps seeing it, and list clicks index into it.
     */
    private List<MaintenanceHistory> resources = new ArrayList<>();//查询资源数据集合
    private EditText resName, startTime, maintenanceUser, otherCondition;
    /**
     * Must be present in the intent, since equals is called on it directly; the alarm action code
     * selects alarm behaviour, and most branches treat every other value as hidden-trouble.
     */
    private String queryType;//查询页面类型
    private TextView otherConditionTitle;

    /**
     * Used only by getMaintenanceType, to read the first and last step sort of a behavior.
     */
    private BehaviorConfigDao behaviorConfigDao;

    /**
     * Used only to format a record's end time for the detail screen.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");//格式化时间
    /**
     * Set before every full query; while true, onCameraChangeFinish sends no area queries. It
     * returns to false when an area reply succeeds or fails.
     */
    private boolean showAll = false;//是否按条件全量查询并缩放显示结果
    /**
     * Sent as propertyValue; a blank value leaves both propertyKey and propertyValue out of the
     * request.
     */
    private String selectOhterCondition;//搜索框查询条件
    LinearLayout queryConditionLayout;
    /**
     * Null means no userId is sent, so no staff filter applies.
     */
    private MaintenanceMan selectMaintenanceMan;//用户下拉框选中的对象
    /**
     * When unchecked, records whose maintenance type is "1" are left off the map and out of
     * maintenanceHistoryMap, though they still appear in the list.
     */
    private CheckBox handleFinishCb;//隐患完成checkbox
    /**
     * Filled for each record put on the map in an area reply, keyed by record id; entries from
     * older queries stay, and gotoViewResource reads from it.
     */
    private Map<String, MaintenanceHistory> maintenanceHistoryMap = new HashMap<>();
    /**
     * Filled while building the user picker; when two staff share a name, the later one wins.
     */
    private Map<String, MaintenanceMan> userDataNameMap = new HashMap<>();
    /**
     * Last region text sent by onCameraChangeFinish; starting empty lets the first valid region
     * through.
     */
    private String lastGeomtery = "";

    //---地图
    private MapView mapView;
    private AMap aMap;
    private UiSettings mUiSettings;
    private AMapLocationClient aMapLocationClient;
    /**
     * Supplied by the map in activate; fixes are passed to it only after the location button has
     * been pressed.
     */
    private OnLocationChangedListener mListener;
    /**
     * Stays null until the first fix that is passed on; that first fix also sets zoom 18, and an
     * empty full query recenters on it.
     */
    private AMapLocation mLocation;
    /**
     * Tapped point kept so that a tap hitting no resource can be marked on the map.
     */
    private LatLng onclickMapLatlng;
    /**
     * Once set by the location button it is never cleared, so every later fix moves the location
     * point.
     */
    private boolean isLocationState = false;//是否点击定位弹出标志
    //---
    private List<Resource> dialogResources = new ArrayList<>();//选中资源集合
    /**
     * Ids in the same order as the names shown by showInAreaDialog.
     */
    private List<String> dialogValueList = new ArrayList<>();//选中资源id集合

    /**
     * Cache from behaviorId to its "first" and "last" step sort numbers, so that
     * getMaintenanceType asks the DAO at most once for each behavior that has both steps.
     */
    private Map<String, Map<String, Integer>> behaviorGroupStep = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: EventBus is registered before any request is sent, the MapView gets the
        // saved state before getMap is called, and queryType is read before initView and initIcon,
        // which both branch on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_maintenance_query);
        EventBus.getDefault().register(this);
        mapView = findView(R.id.map);
        mapView.onCreate(savedInstanceState);

        queryType = getIntent().getStringExtra(
                RequestConstant.RESOURCE_TYPE_INTENT_KEY);
        initView();
        initIcon();
        initAMap();
        behaviorConfigDao = new BehaviorConfigDao(this);
        apiService = new ApiService();
        // Sent last, after apiService exists; this starts the chain of requests.
        initQueryData();
    }

    /* 初始化原点图标*/
    private void initIcon() {
        ResourceTypeDao resourceTypeDao = new ResourceTypeDao(this);
        ResourceType resourceType = new ResourceType();
        List<Map<String, String>> subIcons = new ArrayList<>();
        CableMaterial.Icon icon;
        if (queryType.equals(ActionEnum.BEH_ALARM.getCode())) {
            icon = CableMaterial.Icon.icon_jingbaodeng;
        } else {
            icon = CableMaterial.Icon.icon_yinhuantubiao;
        }

        int size = 96;

        Map<String, String> icon1 = new HashMap<>();
        icon1.put("color", "normalInspection");
        icon1.put(
                "icondata",
                "data:image/png;base64," +
                        bitmapToBase64(CableIconUtils.getBitmapByText(this, "",
                                R.color.resource_handle_state_normalInspection,
                                icon, size)));

        subIcons.add(icon1);

        Map<String, String> icon2 = new HashMap<>();
        icon2.put("color", "nonInspection");
        icon2.put(
                "icondata",
                "data:image/png;base64," +
                        bitmapToBase64(CableIconUtils.getBitmapByText(this, "",
                                R.color.resource_handle_state_nonInspection,
                                icon, size)));
        subIcons.add(icon2);

        Map<String, String> icon3 = new HashMap<>();
        icon3.put("color", "inspection");
        icon3.put(
                "icondata",
                "data:image/png;base64," +
                        bitmapToBase64(CableIconUtils.getBitmapByText(this, "",
                                R.color.resource_handle_state_inspection, icon, size)));
        subIcons.add(icon3);

        // The id is queryType, which is the same value given as resourceType to every marker built
        // from an area reply, tying those markers to these icons.
        resourceType.set_id(queryType);
        resourceType.setIcon(subIcons);
        resourceType.setIconStr(GsonUtil.toJson(subIcons));
        resourceType.setUserId(ScoGlobal.userData.getUserId());

        // Runs on every creation of the screen.
        resourceTypeDao.insert(resourceType);
    }

    /**
     * Compresses the bitmap to PNG and Base64-encodes the bytes, returning null for a null bitmap.
     * The stream is presized to the raw pixel size at 4 bytes per pixel, for example 96 × 96 × 4 =
     * 36864 bytes, so it rarely needs to grow.
     */
    public synchronized String bitmapToBase64(Bitmap bitmap) {
        String photoStr;
        if (bitmap != null) {
            int bytes = bitmap.getWidth() * bitmap.getHeight() * 4;
            ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            photoStr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        } else {
            photoStr = null;
        }

        return photoStr;
    }

    /**
     * Only starts the chain; every later startup step runs from a reply handler.
     */
    private void initQueryData() {
        getMaintenanceMan();
    }

    /**
     * Shows the loading dialog and asks for the first page, up to 1000 entries, of maintenance
     * staff in the user's company and organization.
     */
    private void getMaintenanceMan() {
        progressDialog = Loading
                .CreateLoadingDialog(this, getString(R.string.loading));
        progressDialog.show();
        Map<String, Object> cmdMap = new HashMap<>();
        cmdMap.put("userId", ScoGlobal.userData.getUserId());
        cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
        cmdMap.put("organizationId", ScoGlobal.userData.getOrganizationId());
        cmdMap.put("pageSize", 1000);
        cmdMap.put("pageNumber", 1);
        apiService.execute(new NetCommand(REQUESTCODE_GETMAINTENANCEMANLIST,
                "getMaintenanceManList", GsonUtil.toJson(cmdMap)));
    }

    /*----
    根据行为类别，获得下拉框的值
    ----*/
    private void getBehaviorConfigData() {
        progressDialog = Loading
                .CreateLoadingDialog(this, getString(R.string.loading));
        progressDialog.show();
        String behaviorType = queryType.equals(ActionEnum.BEH_ALARM.getCode()) ? BEHAVIOR_TYPE_BEH_ALARM : BEHAVIOR_TYPE_BEH_HIDDEN_TROUBLE;

        Map<String, Object> cmdMap = new HashMap<>();
        cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
        cmdMap.put("behaviorType", behaviorType);
        apiService.execute(new NetCommand(REQUESTCODE_GETCOMMONBEHAVIORDETAILBYNAME,
                "getCommonBehaviorDetailByType", GsonUtil.toJson(cmdMap)));
    }


    /*----
    根据条件获得隐患/故障巡检资源集合
    ----*/
    private void getResourceList(String geomteryStr) {
        Map<String, String> cmdMap = new HashMap<>();
        cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());

        String type = "1";//隐患/故障
        String propertyKey = "";
        String propertyValue = "";
        if (queryType.equals(ActionEnum.BEH_ALARM.getCode())) {
            type = "2";//报警
            propertyKey = "type";
            propertyValue = selectOhterCondition;
        } else {
            if (StringUtils.isNotBlank(selectOhterCondition)) {
                propertyKey = "type2";
                propertyValue = selectOhterCondition;
            }
        }

        if (StringUtils.isNotBlank(propertyValue)) {
            cmdMap.put("propertyKey", propertyKey);
            cmdMap.put("propertyValue", propertyValue);
        }

        cmdMap.put("type", type);
        if (selectMaintenanceMan != null) {
            cmdMap.put("userId", selectMaintenanceMan.getUserId());
        }
        cmdMap.put("geometry", geomteryStr);
        // Sent even when empty, and also in alarm mode, where the name row is hidden.
        cmdMap.put("name", resName.getEditableText().toString());
        if (StringUtils.isNotBlank(startTime.getText().toString())) {
            // The field holds "start至end" as written by the date picker handler; with "d1至d2" this
            // sends "d1 00:00:00" and "d2 23:59:59", so both days count in full.
            String[] dateStrs = startTime.getText().toString().split("至");
            cmdMap.put("startDate", dateStrs[0] + " 00:00:00");
            cmdMap.put("endDate", dateStrs[1] + " 23:59:59");
        }
        cmdMap.put("organizationId", ScoGlobal.userData.getOrganizationId());
        Log.i("QueryActivity", "getMaintenanceHistoryInArea===json" + GsonUtil.toJson(cmdMap));
        apiService.execute(new NetCommand(REQUESTCODE_GETMAINTENANCEHISTORYINAREA,
                "getMaintenanceHistoryInArea", GsonUtil.toJson(cmdMap)));
    }

    /*----
    初始化
    ----*/
    private void initView() {
        BottomBarUtils.setBottomBarUtils(this, new BottomBarUtils.ButtonTextAndListener(
                        this.getString(R.string.home_page),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(QueryActivity.this,
                                        GridLayoutActivity.class));
                            }
                        }), null,
                null);
        //标题
        TextView title = findView(R.id.title);
        title.setText(R.string.manage_main_hidden_query);
        if (queryType.equals(ActionEnum.BEH_ALARM.getCode())) {
            title.setText(R.string.manage_main_report_query);
        }
        resName = findView(R.id.et_resname);
        queryButton = findView(R.id.btn_query);
        rightButton = findView(R.id.setting);
        rightButton.setText(R.string.query);
        rightButton.setVisibility(View.VISIBLE);
        queryConditionLayout = (LinearLayout) findView(R.id.ll_query_condition);
        queryConditionLayout.setVisibility(View.GONE);
        otherConditionTitle = findView(R.id.tv_other_sp_edit);
        otherCondition = findView(R.id.sp_other_sp_edit);
        //隐患巡检与报警串测类型不同
        if (queryType.equals(ActionEnum.BEH_ALARM.getCode())) {
            findView(R.id.ll_other_sp_edit).setVisibility(View.VISIBLE);
            otherConditionTitle.setText(R.string.alarm_type);
            findView(R.id.ll_resname).setVisibility(View.GONE);
        } else {
            findView(R.id.ll_other_sp_edit).setVisibility(View.VISIBLE);
        }
        maintenanceUser = findView(R.id.sp_user);
        listView = findView(R.id.lv_resource_list);
        resourceListAdapter = new ResourceListAdapter(this, resources);
        listView.setAdapter(resourceListAdapter);
        // Only records with "lon,lat" coords react to a click: the view switches to the map and
        // centers there at zoom 19. The order is longitude first, so "120.1,30.2" becomes
        // LatLng(30.2, 120.1).
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                    long l) {
                MaintenanceHistory resource = resources.get(i);
                String coords = resource.getCoords();
                if (StringUtils.isNotBlank(coords) && coords.contains(",")) {
                    queryConditionLayout.setVisibility(View.GONE);
                    findView(R.id.map_control).setVisibility(View.VISIBLE);
                    rightButton.setText(R.string.query);
                    listView.setVisibility(View.GONE);

                    String[] lonlat = coords.split(",");
                    LatLng latLng = new LatLng(
                            Double.valueOf(lonlat[1]),
                            Double.valueOf(lonlat[0]));

                    CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(latLng);
                    aMap.moveCamera(cameraUpdate);
                    CameraUpdate cameraUpdateZoom = CameraUpdateFactory.zoomTo(19);
                    aMap.moveCamera(cameraUpdateZoom);
                }
            }
        });

        startTime = findView(R.id.et_starttime);
        // The touch listener opens the date-range picker in place of the keyboard.
        startTime.setOnTouchListener(onTouchListener);

        Button cancelButton = (Button) findView(R.id.btn_cancel);
        // Closes the panel without querying; the map controls reappear only when the map, not the
        // list, is showing.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightButton.setText(R.string.query);
                queryConditionLayout.setVisibility(View.GONE);
                if (listView.getVisibility() == View.VISIBLE) {
                    findView(R.id.map_control).setVisibility(View.GONE);
                } else {
                    findView(R.id.map_control).setVisibility(View.VISIBLE);
                }
            }
        });
        handleFinishCb = findView(R.id.cb_handle_finish);
        // Starts unchecked, so middle-step records stay hidden until the user checks the box and
        // queries again.
        handleFinishCb.setChecked(false);
    }

    /*----
    点击右上角按钮，切换查询条件、列表与地图的显示
    ----*/
    public void onClickSetting(View view) {
        if (queryConditionLayout.getVisibility() == View.GONE) {
            queryConditionLayout.setVisibility(View.VISIBLE);
            if (listView.getVisibility() == View.GONE) {
                rightButton.setText(R.string.list);
            } else {
                rightButton.setText(R.string.map);
            }
        } else {
            if (listView.getVisibility() == View.GONE) {
                rightButton.setText(R.string.map);
                listView.setVisibility(View.VISIBLE);
            } else {
                rightButton.setText(R.string.list);
                listView.setVisibility(View.GONE);
            }
        }
        if (listView.getVisibility() == View.VISIBLE
                || queryConditionLayout.getVisibility() == View.VISIBLE) {
            findView(R.id.map_control).setVisibility(View.GONE);
        } else {
            findView(R.id.map_control).setVisibility(View.VISIBLE);
        }
    }

    /*----
    点击返回
    ----*/
    public void onClickReturn(View view) {
        finish();
    }

    public void onClickQuery(View view) {
        // Set before sending so the reply clears the map and zooms to fit, and camera moves
        // meanwhile send no area queries.
        showAll = true;
        getResourceList("");
        queryConditionLayout.setVisibility(View.GONE);
        rightButton.setText(R.string.query);
        if (listView.getVisibility() == View.VISIBLE) {
            findView(R.id.map_control).setVisibility(View.GONE);
        } else {
            findView(R.id.map_control).setVisibility(View.VISIBLE);
        }
    }

    /*----
    对地图初始化
    ----*/
    private void initAMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
        }

        aMap.setLocationSource(this);// 设置定位监听
        mUiSettings.setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示
        mUiSettings.setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setOnCameraChangeListener(this);

        if (mapHelper == null) {
            mapHelper = new MapHelper_new(this, aMap);
        }

        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.radiusFillColor(Color.TRANSPARENT)
                .strokeColor(Color.TRANSPARENT)
                .myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_location_blue_point));
        aMap.setMyLocationStyle(myLocationStyle);

        findViewById(R.id.iv_zoom_in).setOnClickListener(onClickListener);
        findViewById(R.id.iv_zoom_out).setOnClickListener(onClickListener);
        findViewById(R.id.iv_location).setOnClickListener(onClickListener);
        findViewById(R.id.iv_satellite).setOnClickListener(onClickListener);
        if (!ScoGlobal.isSatellite) {
            findViewById(R.id.iv_satellite).setVisibility(View.GONE);
        }
    }

    /*---
    对地图定位、切换卫星图、放大、缩小点击事件
    ---*/
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_location://定位
                    isLocationState = true;
                    AMapLocation mAMapLocation = GDLocationService.mAMapLocation;
                    if (aMap != null && mAMapLocation != null) {
                        CameraUpdate cameraUpdate =
                                CameraUpdateFactory
                                        .changeLatLng(
                                                new LatLng(
                                                        mAMapLocation.getLatitude(),
                                                        mAMapLocation.getLongitude()));
                        aMap.moveCamera(cameraUpdate);
                    }
                    break;
                case R.id.iv_satellite://切换卫星图
                    if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) { // 当前为卫星图模式
                        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    } else {
                        aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    }
                    break;
                case R.id.iv_zoom_in://放大
                    CameraUpdate zoomIn = CameraUpdateFactory.zoomIn();
                    aMap.moveCamera(zoomIn);
                    break;
                case R.id.iv_zoom_out://缩小
                    CameraUpdate zoomOut = CameraUpdateFactory.zoomOut();
                    aMap.moveCamera(zoomOut);
                    break;
                default:
                    break;
            }
        }
    };


    /*----
    点击事件
    1、点击时间选择框
    ----*/
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                switch (v.getId()) {
                    case R.id.et_starttime:
                        Date startDate = new Date();
                        Date endDate = new Date();
                        if (StringUtils.isNotBlank(startTime.getText().toString())) {
                            String[] dateStrs = startTime.getText().toString().split("至");
                            startDate = DateUtils.parseDate(dateStrs[0], DateUtils.FORMAT_YEAR_MONTH_DAY);
                            endDate = DateUtils.parseDate(dateStrs[1], DateUtils.FORMAT_YEAR_MONTH_DAY);
                        }
                        new DateTimePickerDialog.Builder(getSupportFragmentManager()).setInitialDate(startDate).setEndDate(endDate).setShowType("date_between").build().show();
                        break;
                    default:
                        break;
                }
            }

            return true;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded because MapView needs each activity lifecycle call.
        mapView.onResume();
        // Hides any soft keyboard left open when the screen comes back.
        hideSoftInputView();
    }

    /*---
    当选择地图上维护资源时，触发
    ---*/
    public void onEventMainThread(Resource resource) {
        gotoViewResource(resource);
    }

    /*----
     当点击空处方法时，如果选择点处有多个巡检资源时，弹出选择资源框
     ----*/
    public void onEventMainThread(LatLng latLng) {
        double range = MapUtils.getRange(aMap, latLng);

        onclickMapLatlng = latLng;

        dialogResources = mapHelper.getResourceInArea(range, latLng);
        if (dialogResources.isEmpty()) {
            mapHelper.selectedMapPoint(onclickMapLatlng);
        } else if (dialogResources.size() == 1) {
            mapHelper.selectedMarker(dialogResources.get(0));
            EventBus.getDefault().post(dialogResources.get(0));
        } else {
            //弹出资源选择对话框
            showInAreaDialog(dialogResources);
        }
    }

    /** 定位-开始 */
    /*----
     激活定位
     ----*/
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (aMapLocationClient == null) {
            MapUtils.initAMapLocationClient(this, this);
        }
    }

    /*---
    停止定位回调，未使用
    ---*/
    @Override
    public void deactivate() {

    }

    /*---
    地图移动中回调未使用
    ---*/
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /*---
    地图移动停止回调
    ---*/
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        String geomtery = MapUtils.getGeomteryString(aMap);
        Log.e("QueryActivity", "onCameraChangeFinish----" + geomtery);
        // A view reaching a world edge (a coordinate of exactly ±180 or ±90) is not queried. A
        // query is sent only when the text differs from the last one sent and no full query is
        // pending.
        if (!StringUtils.isBlank(geomtery) && !geomtery.contains(",,")
                && !StringUtils.isBlank(geomtery) && !geomtery.matches("(.*,)?-?(180|90)(\\.0)?(,.*)?")
                && !lastGeomtery.equals(geomtery)
                && !showAll) {
            // The helper is told about the new camera first, then the tap marker is cleared before
            // the area query.
            mapHelper.onCameraChanged(cameraPosition);

            mapHelper.clearMyClickMarker();

            lastGeomtery = geomtery;

            getResourceList(geomtery);
        }
    }

    /*---
    当前页面返回按钮触发
    1、搜索框出现时，点返回按钮 ，搜索框消失
    2、其他时触发父类返回按钮
    ---*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && queryConditionLayout.getVisibility() == View.VISIBLE) {
            queryConditionLayout.setVisibility(View.GONE);
            rightButton.setText(R.string.query);
            // The panel has just been hidden, so only the list's visibility decides whether the
            // map controls show.
            if (listView.getVisibility() == View.VISIBLE
                    || queryConditionLayout.getVisibility() == View.VISIBLE) {
                findView(R.id.map_control).setVisibility(View.GONE);
            } else {
                findView(R.id.map_control).setVisibility(View.VISIBLE);
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Fixes are ignored until the location button has been pressed. The first accepted fix sets
     * zoom 18, and every accepted fix is kept in mLocation for the empty-result fallback.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (mListener != null && isLocationState) {
            mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
            if (mLocation == null) {
                aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
            }
            mLocation = aMapLocation;
        }
    }
    /** 定位-结束 */

    private void initMaintenanceUserSpinner() {
        List<String> showStrs = new ArrayList<>();
        for (MaintenanceMan userData : maintenanceMan) {
            userDataNameMap.put(userData.getUserName(), userData);
            showStrs.add(userData.getUserName());
        }
        initSpinner(showStrs, maintenanceUser);
    }

    /*
    对传入值进行对话框选择初始化化
     */
    private void initSpinner(List<String> showStr, final EditText editText) {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                DialogEntity dialogEntity = new DialogEntity(QueryActivity.this, showStr);
                dialogEntity.setResultStr(editText.getText().toString());
                if (editText.getId() == R.id.sp_user) {
                    dialogEntity.setIsSearchKey(true);
                }
                DialogUtils.createNewSelectedDialog(dialogEntity, new WheelView.OnWheelViewOkClickListener() {
                    @Override
                    public void onClick(View view, int selectedIndex, String selectValue, List<Integer> selectIndexs, List<String> selectValues) {
                        if (selectedIndex < 0) {
                            editText.setText("");
                            switch (editText.getId()) {
                                case R.id.sp_user:
                                    selectMaintenanceMan = null;
                                    break;
                                // Used in alarm mode; in hidden-trouble mode getSpinnerValue
                                // replaces this field's listener with a multi-level picker.
                                case R.id.sp_other_sp_edit:
                                    selectOhterCondition = "";
                                default:
                                    break;
                            }
                        } else {
                            switch (editText.getId()) {
                                case R.id.sp_user:
                                    selectMaintenanceMan = maintenanceMan.get(selectedIndex);
                                    break;
                                case R.id.sp_other_sp_edit:
                                    selectOhterCondition = selectValue;
                                default:
                                    break;
                            }
                            editText.setText(selectValue);
                        }
                    }
                });
                return true;
            }
        });
    }

    /**
     * 弹出与地图选点查询到的值 对话框选择框
     * resourceList 选点范围内查询到的资源
     */
    private void showInAreaDialog(List<Resource> resourceList) {
        List<String> resourceNames = new ArrayList<>();
        dialogValueList.clear();
        for (Resource resource : resourceList) {
            resourceNames.add(resource.getName());
            dialogValueList.add(resource.get_id());
        }

        DialogEntity dialogEntity = new DialogEntity(this, resourceNames);
        dialogEntity.setRequestCode(DIALOGCODE_SELECTRESOURCE_BY_MAP);
        dialogEntity.setTitle(getResources().getString(R.string.select_resource));
        DialogUtils.createListDialog(dialogEntity);
    }

    /*---
    当选择对话框时，触发的事件
    ---*/
    public void onEventMainThread(DialogEntity dialogEntity) {
        int position = dialogEntity.getFirstPosition();
        switch (dialogEntity.getRequestCode()) {
            case DIALOGCODE_SELECTRESOURCE_BY_MAP:// 地图上选择对话框
                Resource resource1 = dialogResources.get(position);
                mapHelper.selectedMarker(resource1);
                EventBus.getDefault().post(resource1);
                break;
            default:
                break;
        }
    }

    /*----
   查看维护资源
   ----*/
    private void gotoViewResource(Resource resource) {
        if (ScoGlobal.bottomToolHeight == 0) {
            LinearLayout linearLayout = findView(R.id.ll_bottom);
            //底部导航栏高度
            ScoGlobal.bottomToolHeight = linearLayout.getMeasuredHeight();
        }

        MaintenanceHistory maintenanceHistory = maintenanceHistoryMap.get(resource.get_id());

        com.valnetec.android.sco.maintaintask.QueryActivity.QueryJsonResponse queryJsonResponse = new com.valnetec.android.sco.maintaintask.QueryActivity.QueryJsonResponse();
        queryJsonResponse._id = maintenanceHistory.get_id();
        queryJsonResponse.address = maintenanceHistory.getAddress();
        queryJsonResponse.endTime = simpleDateFormat.format(maintenanceHistory
                .getEndTime());
        queryJsonResponse.organizationName = maintenanceHistory
                .getOrganizationName();
        queryJsonResponse.behaviorId = maintenanceHistory.getBehaviorId();
        queryJsonResponse.coords = maintenanceHistory.getCoords();
        queryJsonResponse.maintenanceType = getMaintenanceType(maintenanceHistory);

        Intent intent = new Intent(this, ActionDetailActivity.class);
        String title = this.getString(R.string.hidden_detail);
        if (queryType.equals(ActionEnum.BEH_ALARM.getCode())) {
            title = this.getString(R.string.alarm_detail);
        }
        intent.putExtra("maintaintask", "1");
        intent.putExtra(RequestConstant.TITLE, title);
        intent.putExtra("QueryResponse", queryJsonResponse);// 传给详情页面的数据
        startActivity(intent);
    }

    /*---
    网络异步回调接口
    1、REQUESTCODE_GETMAINTENANCEHISTORYINAREA：查询维护资源信息
    ---*/
    public void onEventMainThread(NetResult netResult) {
        Log.v("onEventMainThread", netResult.requestCode + "=========1:1116=====2:403===3:76");
        if (netResult.requestCode != REQUESTCODE_GETMAINTENANCEMANLIST && netResult.requestCode != REQUESTCODE_GETMAINTENANCEHISTORYINAREA && netResult.requestCode != REQUESTCODE_GETCOMMONBEHAVIORDETAILBYNAME) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing() && netResult.requestCode != REQUESTCODE_GETMAINTENANCEHISTORYINAREA) {
            progressDialog.dismiss();
        }

        if (netResult.resultCode == -1) {
            showToast(getResources().getString(R.string.net_fail));
            if (netResult.requestCode == REQUESTCODE_GETMAINTENANCEHISTORYINAREA) {
                showAll = false;
            }
            return;
        }

        // The reply data is JSON text.
        JsonResponse jsonResponse = GsonUtil.fromJson((String) netResult.data, JsonResponse.class);

        if (!jsonResponse.getErrno().equals("0")) {
            showToast(getResources().getString(R.string.get_resource_error));
            if (netResult.requestCode == REQUESTCODE_GETMAINTENANCEHISTORYINAREA) {
                showAll = false;
            }
            return;
        }


        switch (netResult.requestCode) {
            case REQUESTCODE_GETMAINTENANCEMANLIST:
                Type mresourcesType = new TypeToken<List<MaintenanceMan>>() {
                }.getType();
                maintenanceMan = GsonUtil.fromJson(
                        jsonResponse.getData(), mresourcesType);

                // Sorted before the picker is built, so picker positions follow the sorted order.
                CommonUtils.sortMaintenanceManList(maintenanceMan);

                initMaintenanceUserSpinner();
                // 获取报警/隐患配置
                getBehaviorConfigData();
                break;
            case REQUESTCODE_GETMAINTENANCEHISTORYINAREA:

                Type resourcesType = new TypeToken<List<MaintenanceHistory>>() {
                }.getType();
                List<MaintenanceHistory> maintenanceHistoryList = GsonUtil.fromJson(
                        jsonResponse.getData(), resourcesType);

                // The list gets every record, including those hidden from the map.
                resources.clear();
                resources.addAll(maintenanceHistoryList);

                List<Resource> tempList = new ArrayList<>();

                for (MaintenanceHistory maintenanceHistory : maintenanceHistoryList) {
                    Resource resource1 = new Resource();
                    resource1.set_id(maintenanceHistory.get_id());
                    resource1.setCoords(maintenanceHistory.getCoords());
                    resource1.setResourceType(queryType);
                    resource1.setGeoType(1);
                    resource1.setName(maintenanceHistory.getResourceName());

                    String maintenanceType = getMaintenanceType(maintenanceHistory);
                    if (StringUtils.isNotBlank(maintenanceType)) {
                        resource1.setMaintenanceType(maintenanceType);
                    }

                    // Type "1" records are skipped unless the box is checked, while "0" and null
                    // records are always kept; skipped records also stay out of
                    // maintenanceHistoryMap.
                    if ("1".equals(maintenanceType) && !handleFinishCb.isChecked()) {
                        continue;
                    }

                    tempList.add(resource1);
                    maintenanceHistoryMap.put(maintenanceHistory.get_id(), maintenanceHistory);
                }

                // For a full query the map is cleared and fitted to every marker. An empty result
                // shows a toast and, if the location button was used and a fix is known, recenters
                // there at zoom 19.
                if (showAll) {
                    mapHelper.clearMap();
                    if (tempList != null && !tempList.isEmpty()) {
                        mapHelper.zoomToSpanResource(tempList);
                    } else {
                        showToast(getString(R.string.not_get_data));
                        if (mLocation != null && isLocationState) {
                            LatLng latLng = new LatLng(
                                    mLocation.getLatitude(),
                                    mLocation.getLongitude());
                            CameraUpdate cameraUpdate = CameraUpdateFactory
                                    .changeLatLng(latLng);
                            aMap.moveCamera(cameraUpdate);
                            CameraUpdate cameraUpdateZoom = CameraUpdateFactory
                                    .zoomTo(19);
                            aMap.moveCamera(cameraUpdateZoom);
                        }
                    }
                }

                // Markers are set after any clearing, so a full query shows only this reply's
                // records.
                mapHelper.setList(tempList);
                resourceListAdapter.notifyDataSetChanged();

                // Set back to false so that camera stops send area queries again.
                showAll = false;
                break;
            // Fills the condition picker, then sends the first full query, which ends the startup
            // chain.
            case REQUESTCODE_GETCOMMONBEHAVIORDETAILBYNAME:

                Type type = new TypeToken<Behavior>() {
                }.getType();
                Behavior behavior = GsonUtil.fromJson(
                        jsonResponse.getData(), type);
                getSpinnerValue(behavior);

                showAll = true;
                getResourceList("");
                break;
            default:
                break;
        }
    }

    /**
     * 获取养护类型
     * 1、首步返回"0"，最后一步返回null，其余步骤返回"1"
     */
    private String getMaintenanceType(MaintenanceHistory maintenanceHistory) {

        // 处理步骤相关信息
        if (!behaviorGroupStep.containsKey(maintenanceHistory.getBehaviorId())) {
            Map<String, Integer> stepMap = new HashMap<>();

            int firstStep = behaviorConfigDao.getFirstStepSort(maintenanceHistory.getBehaviorId());
            int lastStep = behaviorConfigDao.getLastStepSort(maintenanceHistory.getBehaviorId());

            if (firstStep < 0 || lastStep < 0) {
                return null;
            }

            // 存儲当前行为的首步和最后一步信息
            stepMap.put("first", firstStep);
            stepMap.put("last", lastStep);
            behaviorGroupStep.put(maintenanceHistory.getBehaviorId(), stepMap);
        }

        int startStep = behaviorGroupStep.get(maintenanceHistory.getBehaviorId()).get("first");
        int lastStep = behaviorGroupStep.get(maintenanceHistory.getBehaviorId()).get("last");

        return maintenanceHistory.getStepSort() == startStep ? "0"
                : maintenanceHistory.getStepSort() == lastStep ? null : "1";
    }

    /**
     * A blank pick clears the field; otherwise it writes "start至end", the form that
     * getResourceList and the date touch listener split again.
     */
    public void onEventMainThread(DateTimePickerEntity dateTimePickerEntity) {
        if (StringUtils.isBlank(dateTimePickerEntity.getDateStr())) {
            startTime.setText("");
        } else {
            startTime.setText(dateTimePickerEntity.getDateStr() + "至" + dateTimePickerEntity.getEndDateStr());
        }
    }

    /*---
    初始化下拉框选项
    ---*/
    private void getSpinnerValue(Behavior behavior) {
        if (queryType.equals(ActionEnum.BEH_ALARM.getCode())) {
            List<String> showStrs = new ArrayList<>();

            SubAction subAction = behavior
                    .getSubActionByInputType(ActionEnum.ACT_ONE_KEY_HANDLE
                            .getCode());

            SubActionConfig subActionConfig = null;

            if (subAction != null) {
                subActionConfig = subAction
                        .getSubActionConfigByPropertyName("按键");
            }

            if (subActionConfig != null) {
                String propertyValue = subActionConfig.getPropertyValue();

                String[] propertyValues = propertyValue.split(",");
                for (String value : propertyValues) {
                    showStrs.add(value);
                }
            }

            initSpinner(showStrs, otherCondition);
        } else if (queryType.equals(ActionEnum.BEH_HIDDEN_TROUBLE.getCode())) {
            SubAction subAction = behavior
                    .getSubActionByInputType(ActionEnum.ACT_PROPERTY_ADD.getCode());
            SubActionConfig subActionConfig = null;
            if (subAction != null) {
                subActionConfig = subAction.getSubActionConfigByProperty("type");
            }

            if (subActionConfig != null && StringUtils.isNotBlank(subActionConfig.getPropertyValue())) {
                String oldJson = subActionConfig.getPropertyValue();
                Map<String, List<Object>> jsonRes = null;
                if (StringUtils.isNotBlank(oldJson)) {
                    Type type = new TypeToken<Map<String, List<Object>>>() {
                    }.getType();
                    jsonRes = GsonUtil.fromJson(oldJson, type);

                    Map<String, String> value = new HashMap<>();
                    value.put("value", getString(R.string.none));
                    jsonRes.get("options").add(0, value);
                } else {
                    Map<String, String> value = new HashMap<>();
                    value.put("value", getString(R.string.none));

                    List<Object> valueList = new ArrayList<>();
                    valueList.add(value);

                    jsonRes = new HashMap<>();
                    jsonRes.put("options", valueList);
                }

                Map<String, List<Object>> typeMaps = new HashMap<>();
                typeMaps.putAll(jsonRes);

                final Map<String, List<Object>> finalJsonRes = jsonRes;

                // Replaces any earlier listener on the field. The options are turned into
                // MultipleEntity objects again on each opening, and every touch is consumed.
                otherCondition.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // 创建一个封装了基本信息的Entity
                            DialogEntity dialogEntity = new DialogEntity(QueryActivity.this);
                            // 获取相关数据
                            List<MultipleEntity> multipleEntities = GsonUtil.fromJson(GsonUtil.toJson(finalJsonRes.get("options")), new TypeToken<List<MultipleEntity>>() {
                            }.getType());
                            dialogEntity.setMultipleEntityList(multipleEntities);
                            dialogEntity.setResultStr(otherCondition.getText().toString());

                            DialogUtils.createMultiLevelSelectDialog(dialogEntity, new WheelView.OnWheelViewOkClickListener() {
                                @Override
                                public void onClick(View view, int selectedIndex, String selectValue, List<Integer> selectIndexs, List<String> selectValues) {
                                    otherCondition.setText(selectValue);
                                    // Multi-level picks arrive comma-joined, and the second part
                                    // is used as the filter. A value without a comma, such as the
                                    // "none" entry, clears the filter.
                                    if (selectValue.contains(",")) {
                                        selectOhterCondition = selectValue.split(",")[1];
                                    } else {
                                        selectOhterCondition = "";
                                    }
                                }
                            });
                        }
                        return true;
                    }
                });
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded because MapView needs each activity lifecycle call.
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so that no late reply or map event reaches a screen being destroyed;
        // the map is destroyed before super.
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView saves its own state into the same bundle.
        mapView.onSaveInstanceState(outState);
    }


    /**
     * Wraps the given strings in an adapter using the one-line dropdown item layout.
     */
    @NonNull
    private ArrayAdapter<String> getStringArrayAdapter(
            @NonNull List<String> organizationList) {
        return new ArrayAdapter<String>(this,
                R.layout.my_dropdown_item_1line, organizationList);
    }
}

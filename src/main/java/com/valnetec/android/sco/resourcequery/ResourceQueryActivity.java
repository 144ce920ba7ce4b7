/*
 * Screen that queries an organization's resources and shows them both as a list and as markers on
 * an AMap map, with a panel to filter by resource type, maintenance person and name. Data loads
 * through a chain of network calls whose replies arrive as EventBus NetResult events and are told
 * apart by request code: resource types (cached locally per user), then maintenance people, then
 * the filtered resource list. Once that list has arrived, a finished camera move can request the
 * resources inside the visible area, gated by isShowAll and by the filters. Map taps and dialog
 * picks also come back as EventBus events and open the resource detail screen.
 */
package com.valnetec.android.sco.resourcequery;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.entity.DialogEntity;
import com.valnetec.android.sco.entity.GeoItem;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.MaintenanceMan;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.Resource;
import com.valnetec.android.sco.entity.ResourceType;
import com.valnetec.android.sco.manage.GridLayoutActivity;
import com.valnetec.android.sco.service.GDLocationService;
import com.valnetec.android.sco.utils.CommonUtils;
import com.valnetec.android.sco.utils.CustomerSpinner;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.LoadingDialog;
import com.valnetec.android.sco.utils.MapHelper_new;
import com.valnetec.android.sco.utils.MapUtils;
import com.valnetec.android.sco.utils.widgets.BottomBarUtils;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.WheelView;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 描述：资源综合查询
 */
public class ResourceQueryActivity extends BaseActivity implements LocationSource, AMap.OnCameraChangeListener, AMapLocationListener {
    /**
     * Request codes tag each NetCommand so that onEventMainThread(NetResult) can tell its own
     * replies apart; the dialog code marks the resource-picking dialog opened by a map tap.
     */
    private final static int REQUESTCODE_GETALLRESTYPE = 1101;//获取所有资源类型
    private final static int REQUESTCODE_GETMAINTENANCEMANLIST = 1116;//获取维护人员
    private final static int REQUESTCODE_GETRESOURCELIST = 71;//获取资源列表
    private final static int DIALOGCODE_SELECTRESOURCE_BY_MAP = 305;//地图上标记选择资源
    private final static int REQUESTCODE_GETRESINAREA = 260;//获取范围内的资源

    /**
     * Resource types of the current user, first read from the local database and replaced by the
     * server reply when that is empty; the list and area replies are dropped while it is empty.
     */
    private List<ResourceType> resourceTypes = new ArrayList<>();
    /**
     * Maintenance people from the server, sorted by CommonUtils; their order is the order shown in
     * the picker, so a picker index maps straight back to an entry here.
     */
    private List<MaintenanceMan> maintenanceMan = new ArrayList<>();
    private List<MaintenanceMan> allMaintenanceMan = new ArrayList<>();
    /**
     * Backing list of ResourceListAdapter; it is cleared and refilled in place, never reassigned,
     * so the adapter keeps seeing the same list.
     */
    private List<Resource> resources = new ArrayList<>();
    private boolean getResFlag = false;
    LinearLayout queryConditionLayout;
    Button rightButton;
    ListView listView;
    ResourceListAdapter resourceListAdapter;
    MapHelper_new mapHelper;
    /**
     * Resource last centred from the list; it carries maintenance type "0" so the map helper can
     * draw it as highlighted until another list item replaces it.
     */
    private Resource centerResource = null;
    /**
     * Current filter choices from the pickers, null when nothing is chosen; any non-null one stops
     * the visible-area query.
     */
    private ResourceType selectResourceType = null;
    private MaintenanceMan selectMaintenanceMan = null;
    /**
     * Last tapped map position; when no resource is near it, the helper marks this point.
     */
    private LatLng onclickMapLatlng;


    /**
     * Lookup from displayed name to entity, filled when the pickers are built; with duplicate
     * names the last entry read wins.
     */
    private Map<String, ResourceType> resourceTypeNameMap = new HashMap<>();
    private Map<String, MaintenanceMan> userDataNameMap = new HashMap<>();

    private EditText resType, resName, maintenanceUser;

    private LoadingDialog progressDialog;
    private Button queryButton;

    private MapView mapView;
    private AMap aMap;
    private OnLocationChangedListener mListener;
    private UiSettings mUiSettings;
    private AMapLocationClient aMapLocationClient;
    private ApiService apiService;
    /**
     * True while camera moves must not query the visible area; it is set after the maintenance
     * people arrive and is cleared by the resource list reply unless the intent fixed a resource
     * type.
     */
    private boolean isShowAll = true;
    /**
     * Resources found near the last map tap, in the same order as the names in the picking dialog,
     * so a dialog position indexes this list.
     */
    private List<Resource> dialogResources = new ArrayList<>();
    private List<String> dialogValueList = new ArrayList<>();
    /**
     * Last fix delivered to the map's location layer; used to centre the map when a query returns
     * no resources.
     */
    private AMapLocation mLocation;

    /**
     * Loads the cached resource types, builds the views and the map, then starts the data chain;
     * apiService has to exist before initQueryData sends the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_query);
        // Registration is needed for every onEventMainThread handler below; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        mapView = (MapView) findView(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须重写

        BaseDao baseDao = new BaseDao(this);
        // Only types stored for the logged-in user are read, so a cache written for another user
        // is not reused.
        resourceTypes = baseDao.loadAllByWhere(new ResourceType(), " userId='" + ScoGlobal.userData.getUserId() + "'");
        if (resourceTypes != null) {
            for (ResourceType resourceType : resourceTypes) {
                // If any cached type id equals an alarm or hidden-trouble action code, the cache
                // is treated as unusable: the stored resources are cleared and the empty type list
                // makes initQueryData fetch the types again.
                if (resourceType.get_id().equals(ActionEnum.BEH_ALARM.getCode()) ||
                        resourceType.get_id().equals(ActionEnum.BEH_HIDDEN_TROUBLE.getCode())) {
                    baseDao.clear(new Resource());
                    resourceTypes.clear();
                    break;
                }
            }
        }
        initView();
        initAMap();
        apiService = new ApiService();
        initQueryData();
    }

    /**
     * 初始话数据
     */
    private void initQueryData() {
        // With no cached types the chain starts at the type request, whose reply goes on to the
        // maintenance people; otherwise that step is skipped.
        if (resourceTypes.isEmpty()) {
            getResourceType();
        } else {
            getMaintenanceMan();
        }
    }


    /**
     * 获取维护人员
     */
    private void getMaintenanceMan() {
        // The loading dialog shown here stays up through the following list request and is
        // dismissed by whichever reply for a known request code comes first.
        progressDialog = Loading.CreateAndShowLoadingDialog(this, getString(R.string.loading), progressDialog);
        Log.e("dialog--show", "getMaintenanceMan");
        Map<String, Object> cmdMap = new HashMap<>();
        cmdMap.put("userId", ScoGlobal.userData.getUserId());
        cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
        cmdMap.put("organizationId", ScoGlobal.userData.getOrganizationId());
        // One large page is asked for so that the whole staff list arrives in a single reply.
        cmdMap.put("pageSize", 1000);
        cmdMap.put("pageNumber", 1);
        apiService.execute(new NetCommand(REQUESTCODE_GETMAINTENANCEMANLIST, "getMaintenanceManList", GsonUtil.toJson(cmdMap)));
    }

    /**
     * 获取资源类型
     */
    private void getResourceType() {
        Map<String, String> cmdMap = new HashMap<>();
        cmdMap.put("userId", ScoGlobal.userData.getUserId());
        apiService.execute(new NetCommand(REQUESTCODE_GETALLRESTYPE, "getResTypeList", GsonUtil.toJson(cmdMap)));
    }

    /**
     * 获取范围内资源
     *
     * @param geomteryStr
     */
    private void getAllResourceList(String geomteryStr) {
        // Sends the visible-area query only when no type, person or name filter is set, so a
        // filtered result is not replaced by everything in view; the reply handler checks the same
        // filters again.
        Map<String, Object> cmdMap = new HashMap<>();
        if (selectMaintenanceMan == null && selectResourceType == null && StringUtils.isBlank(resName.getEditableText().toString())) {
            cmdMap.put("geometry", geomteryStr);
            cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
            cmdMap.put("orgId", ScoGlobal.userData.getOrganizationId());
            apiService.execute(new NetCommand(REQUESTCODE_GETRESINAREA, "getResInArea", GsonUtil.toJson(cmdMap)));
        }
    }

    /**
     * 获取资源
     */
    private void getResourceList() {
        // Builds the filtered query from the picker selections, the name field and the launching
        // intent.
        Map<String, Object> cmdMap = new HashMap<>();
        progressDialog = Loading.CreateAndShowLoadingDialog(this, getString(R.string.loading), progressDialog);
        if (selectMaintenanceMan != null) {
            cmdMap.put("userId", selectMaintenanceMan.getUserId());
        }
        cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
        // An organization id passed in the intent takes priority over the user's own organization.
        if (StringUtils.isNotBlank(getIntent().getStringExtra("orgId"))) {
            cmdMap.put("organizationId", getIntent().getStringExtra("orgId"));
        } else {
            cmdMap.put("organizationId", ScoGlobal.userData.getOrganizationId());
        }
        // A type from the intent is the default; a type picked in the panel is put under the same
        // key afterwards and overrides it.
        if (StringUtils.isNotBlank(getIntent().getStringExtra("resType"))) {
            cmdMap.put("resourceType", getIntent().getStringExtra("resType"));
        }
        if (selectResourceType != null) {
            cmdMap.put("resourceType", selectResourceType.get_id());
        }
        // The name is always sent, empty when the field is blank.
        cmdMap.put("name", resName.getEditableText().toString());
        // A page size of 10000 asks for the whole result in one page.
        cmdMap.put("pageSize", 10000);
        cmdMap.put("pageNumber", 1);
        apiService.execute(new NetCommand(REQUESTCODE_GETRESOURCELIST, "getResourceList", GsonUtil.toJson(cmdMap)));
    }

    /**
     * Wires the title, the bottom bar, the result list and the query panel buttons; the panel, the
     * list and the map controls share the screen and their visibility is switched by hand.
     */
    private void initView() {

        TextView title = (TextView) findView(R.id.title);
        title.setText(R.string.query_resource);
        rightButton = (Button) findView(R.id.setting);
        BottomBarUtils.setBottomBarUtils(this, new BottomBarUtils.ButtonTextAndListener(getString(R.string.home_page), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ResourceQueryActivity.this, GridLayoutActivity.class));
            }
        }), null, null);
        rightButton.setText(R.string.query);
        rightButton.setVisibility(View.VISIBLE);
        // When the intent fixes a resource type the query button is hidden, so the panel cannot be
        // opened from the title bar.
        if (StringUtils.isNotBlank(getIntent().getStringExtra("resType"))) {
            rightButton.setVisibility(View.GONE);
        }
        queryConditionLayout = (LinearLayout) findView(R.id.ll_query_condition);
        resType = (EditText) findView(R.id.sp_restype);
        resName = (EditText) findView(R.id.et_resname);
        maintenanceUser = (EditText) findView(R.id.sp_user);

        listView = (ListView) findView(R.id.lv_resource_list);
        resourceListAdapter = new ResourceListAdapter(this, resources);
        listView.setAdapter(resourceListAdapter);
        // Tapping a list row switches back to the map and centres it on that resource.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Resource resource = resources.get(position);
                // 点类型资源才定位到地图上
                if ((resource.getGeoType() == 1 && StringUtils.isNotBlank(resource.getCoords()) && resource.getCoords().contains(","))) {
                    queryConditionLayout.setVisibility(View.GONE);
                    findView(R.id.map_control).setVisibility(View.VISIBLE);
                    rightButton.setText(R.string.query);
                    listView.setVisibility(View.GONE);
                    // Coordinates are stored as "longitude,latitude", so for "120.1,30.2" the
                    // camera goes to LatLng(30.2, 120.1) at zoom 19.
                    String[] lonlat = resource.getCoords().split(",");
                    CameraUpdate c = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(lonlat[1]), Double.valueOf(lonlat[0])), 19);
                    aMap.moveCamera(c);
                    // Clears the highlight on the previous centred resource before the new one
                    // gets it, so only one resource stays highlighted.
                    if (centerResource != null) {
                        centerResource.setMaintenanceType("");
                        mapHelper.dealWithResourceStateChange(centerResource, false);
                    }
                    centerResource = resource;
                    centerResource.setMaintenanceType("0");
                    mapHelper.dealWithResourceStateChange(centerResource, true);
                }
            }
        });

        queryButton = (Button) findView(R.id.btn_query);
        // Runs the query with the current filters and closes the panel, leaving the map controls
        // visible only when the list is hidden.
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getResourceList();
                queryConditionLayout.setVisibility(View.GONE);
                rightButton.setText(R.string.query);
                //判断是显示地图还是列表
                if (listView.getVisibility() == View.VISIBLE) {
                    findView(R.id.map_control).setVisibility(View.GONE);
                } else {
                    findView(R.id.map_control).setVisibility(View.VISIBLE);
                }
            }
        });
        Button cancelButton = (Button) findView(R.id.btn_cancel);
        // Closes the panel without querying; the selections remain set and take effect on the next
        // query.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightButton.setText(R.string.query);
                queryConditionLayout.setVisibility(View.GONE);
                //判断是显示地图还是列表
                if (listView.getVisibility() == View.VISIBLE) {
                    findView(R.id.map_control).setVisibility(View.GONE);
                } else {
                    findView(R.id.map_control).setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Title-bar button handler. With the panel closed it opens the panel; with the panel open it
     * switches between list and map underneath. Its label names the view a later press will switch
     * to, for example "map" while the list is shown.
     */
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
                resourceListAdapter.notifyDataSetChanged();
            } else {
                rightButton.setText(R.string.list);
                listView.setVisibility(View.GONE);
            }
        }
        //判断是显示地图还是列表
        if (listView.getVisibility() == View.VISIBLE || queryConditionLayout.getVisibility() == View.VISIBLE) {
            findView(R.id.map_control).setVisibility(View.GONE);
        } else {
            findView(R.id.map_control).setVisibility(View.VISIBLE);
        }
    }

    public void onClickReturn(View view) {
        finish();
    }

    /**
     * 初始化AMap对象
     */
    private void initAMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();//实例化UiSettings类对象
        }
        aMap.setLocationSource(this);// 设置定位监听
        mUiSettings.setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示
        mUiSettings.setZoomControlsEnabled(false);//隐藏缩放按钮
        // Enabling the location layer makes the map call activate(), which starts the location
        // client.
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setOnCameraChangeListener(this);
        // The helper is created only once and keeps the markers for this map.
        if (mapHelper == null) {
            mapHelper = new MapHelper_new(this, aMap);
        }
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        // Transparent fill and stroke hide the accuracy circle, so only the custom dot marks the
        // user.
        myLocationStyle.radiusFillColor(Color.TRANSPARENT)
                .strokeColor(Color.TRANSPARENT)
                .myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_location_blue_point));
        aMap.setMyLocationStyle(myLocationStyle);
        findViewById(R.id.iv_zoom_in).setOnClickListener(onClickListener);
        findViewById(R.id.iv_zoom_out).setOnClickListener(onClickListener);
        findViewById(R.id.iv_location).setOnClickListener(onClickListener);
        findViewById(R.id.iv_satellite).setOnClickListener(onClickListener);
        // The satellite toggle is removed when the global satellite flag is off.
        if (!ScoGlobal.isSatellite) {
            findViewById(R.id.iv_satellite).setVisibility(View.GONE);
        }
    }

    /**
     * Handles the custom map buttons; the locate button uses the fix kept by GDLocationService,
     * not mLocation, and does nothing while that is null.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CameraUpdate cameraUpdate;
            switch (view.getId()) {
                case R.id.iv_zoom_in:
                    cameraUpdate = CameraUpdateFactory.zoomIn();
                    aMap.moveCamera(cameraUpdate);
                    break;
                case R.id.iv_zoom_out:
                    cameraUpdate = CameraUpdateFactory.zoomOut();
                    aMap.moveCamera(cameraUpdate);
                    break;
                case R.id.iv_location:
                    AMapLocation aMapLocation = GDLocationService.mAMapLocation;
                    if (aMap != null && aMapLocation != null) {
                        cameraUpdate = CameraUpdateFactory.changeLatLng(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                        aMap.moveCamera(cameraUpdate);
                    }
                    break;
                case R.id.iv_satellite:
                    //切换卫星图与普通地图
                    if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
                        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    } else {
                        aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The MapView has to receive the activity's resume, pause, save and destroy calls; each
     * override below forwards one of them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        hideSoftInputView();
    }


    /**
     * 地图上点击某个资源消息
     *
     * @param resource
     */
    public void onEventMainThread(Resource resource) {
        gotoViewResource(resource);
    }


    /**
     * 地图上点击某个位置消息
     *
     * @param latLng
     */
    public void onEventMainThread(LatLng latLng) {
        double tolerance = MapUtils.getRange(aMap, latLng);
        onclickMapLatlng = latLng;
        dialogResources = mapHelper.getResourceInArea(tolerance, latLng);
        if (dialogResources.isEmpty()) {
            mapHelper.selectedMapPoint(onclickMapLatlng);
        } else if (dialogResources.size() == 1) {
            mapHelper.selectedMarker(dialogResources.get(0));
            EventBus.getDefault().post(dialogResources.get(0));
        } else {
            showInAreaDialog(dialogResources);
        }
    }

    /**
     * 展示地图点击的时候所有的资源对话框
     *
     * @param resourceList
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

    /**
     * 点击资源列表，选中某个资源
     *
     * @param dialogEntity
     */
    public void onEventMainThread(DialogEntity dialogEntity) {
        int position = dialogEntity.getFirstPosition();
        switch (dialogEntity.getRequestCode()) {
            case DIALOGCODE_SELECTRESOURCE_BY_MAP:
                Resource resource = dialogResources.get(position);
                mapHelper.selectedMarker(resource);
                EventBus.getDefault().post(resource);
                break;

            default:
                break;
        }

    }


    /**
     * 功能：跳转至资源详情页面
     * 注意：需发送GeoItem对象，不能传递Resource对象
     *
     * @param resource
     */
    private void gotoViewResource(Resource resource) {
        // The bottom bar height is measured once and kept in the global only while it is still
        // zero.
        if (ScoGlobal.bottomToolHeight == 0) {
            LinearLayout linearLayout = (LinearLayout) findView(R.id.ll_bottom);
            ScoGlobal.bottomToolHeight = linearLayout.getMeasuredHeight();
        }
        GeoItem geoItem = new GeoItem();
        geoItem.set_id(resource.get_id());
        geoItem.setName(resource.getName());
        geoItem.setResourceType(resource.getResourceType());

        Intent intent = new Intent(this, com.valnetec.android.sco.resourcequery.ResourceDetailActivity.class);
        intent.putExtra(RequestConstant.GEOITEM_INTENT_KEY, geoItem);
        startActivity(intent);
    }

    /**
     * 接口返回
     *
     * @param result
     */
    public void onEventMainThread(NetResult result) {
        if (result.requestCode == REQUESTCODE_GETALLRESTYPE || result.requestCode == REQUESTCODE_GETMAINTENANCEMANLIST ||
                result.requestCode == REQUESTCODE_GETRESOURCELIST || result.requestCode == REQUESTCODE_GETRESINAREA) {
            if (progressDialog != null && progressDialog.isShowing()) {
                Log.e("dialog--dismiss", "");
                progressDialog.dismiss();
            }
            if (result.resultCode == -1) {//接口报错
                showToast(getResources().getString(R.string.net_fail));
            } else {//接口返回数据
                JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data, JsonResponse.class);
                if (!jsonResponse.getErrno().equals("0")) {//接口返回成功，反馈错误，也提示错误
                    showToast(getResources().getString(R.string.get_resource_error));
                } else {
                    switch (result.requestCode) {
                        case REQUESTCODE_GETALLRESTYPE://资源类型

                            Type type = new TypeToken<List<ResourceType>>() {
                            }.getType();
                            // A null parse result stops the chain here, so the maintenance people
                            // and resources are not requested.
                            resourceTypes = GsonUtil.fromJson(jsonResponse.getData(), type);
                            if (resourceTypes == null) {
                                showToast("没有相关的资源类型数据，请联系企业管理员！");
                            } else {
                                // Each type is tagged with the current user before the local table
                                // is replaced, which lets onCreate find it under the same userId
                                // next time.
                                for (ResourceType resourceType : resourceTypes) {
                                    resourceType.setUserId(ScoGlobal.userData.getUserId());
                                }
                                BaseDao baseDao = new BaseDao(this);
                                baseDao.clear(new ResourceType());
                                baseDao.insert(resourceTypes);

                                getMaintenanceMan();
                            }
                            break;
                        case REQUESTCODE_GETMAINTENANCEMANLIST:
                            type = new TypeToken<List<MaintenanceMan>>() {
                            }.getType();
                            // Builds both pickers from the sorted list and then runs the first
                            // filtered query.
                            maintenanceMan = GsonUtil.fromJson(jsonResponse.getData(), type);
                            CommonUtils.sortMaintenanceManList(maintenanceMan);
                            initResTypeSpinner();
                            initMaintenanceUserSpinner();
                            getResourceList();
                            // Keeps camera moves from starting area queries until the resource
                            // list reply decides.
                            isShowAll = true;
                            break;
                        case REQUESTCODE_GETRESOURCELIST://获取到要搜索的资源列表
                            // Without resource types the reply is ignored.
                            if (resourceTypes == null || resourceTypes.isEmpty()) {
                                break;
                            }
                            type = new TypeToken<List<Resource>>() {
                            }.getType();
                            List<Resource> resourceArrayList = GsonUtil.fromJson(jsonResponse.getData(), type);
                            resources.clear();
                            for (Resource resource : resourceArrayList == null ? new ArrayList<Resource>() : resourceArrayList) {
                                // Resources with geometry type 6 are left out of the list, while
                                // the map helper below gets the full reply, including them.
                                if (resource.getGeoType() != 6) {
                                    resources.add(resource);
                                }
                            }
                            resourceListAdapter.notifyDataSetChanged();
                            mapHelper.clearMap();
                            mapHelper.setList(resourceArrayList);
                            // An empty or null reply recentres the map on the last known fix at
                            // zoom 19; otherwise the camera zooms to show every returned resource.
                            if (resourceArrayList == null || resourceArrayList.isEmpty()) {
                                showToast(getString(R.string.not_get_data));
                                //若资源为空，则定位到当前位置
                                if (mLocation != null) {
                                    LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                                    aMap.moveCamera(CameraUpdateFactory.zoomTo(19));
                                }
                            } else {
                                mapHelper.zoomToSpanResource(resourceArrayList);
                            }
                            // From now on camera moves query the visible area, except for a type
                            // given by the intent (a chart tap), whose list is kept.
                            isShowAll = StringUtils.isNotBlank(getIntent().getStringExtra("resType"));

                            break;
                        case REQUESTCODE_GETRESINAREA:
                            // A reply that comes once a filter is set would replace the filtered list.
                            if (resourceTypes == null || resourceTypes.isEmpty() || selectMaintenanceMan != null
                                    || selectResourceType != null || StringUtils.isNotBlank(resName.getEditableText().toString())) {
                                break;
                            }
                            type = new TypeToken<List<Resource>>() {
                            }.getType();
                            // Replaces the list and the map markers with what lies in the visible
                            // area; the camera zooms to these resources only when isShowAll is
                            // still true, and the flag is then cleared so later area replies do
                            // not move the camera.
                            List<Resource> resourceList = GsonUtil.fromJson(jsonResponse.getData(), type);
                            resources.clear();
                            for (Resource resource : resourceList == null ? new ArrayList<Resource>() : resourceList) {
                                if (resource.getGeoType() != 6) {
                                    resources.add(resource);
                                }
                            }
                            resourceListAdapter.notifyDataSetChanged();
                            mapHelper.setList(resourceList);
                            if (!isShowAll) {
                                break;
                            }
                            isShowAll = false;
                            if (resourceList == null || resourceList.isEmpty()) {
                                break;
                            }
                            mapHelper.zoomToSpanResource(resourceList);
                            break;
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (aMapLocationClient != null) {
            aMapLocationClient.stopLocation();
            aMapLocationClient.onDestroy();
            aMapLocationClient = null;
        }
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        if (aMapLocationClient == null) {
            aMapLocationClient = MapUtils.initAMapLocationClient(this, this);
        }
    }

    @Override
    public void deactivate() {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        mapHelper.onCameraChanged(cameraPosition);
        String geomteryStr = MapUtils.getGeomteryString(aMap);
        if (StringUtils.isBlank(geomteryStr) || geomteryStr.contains(",,") || isShowAll) {
            return;
        }
        // The marker left by an empty-area tap is removed before the area query refreshes the map.
        mapHelper.clearMyClickMarker();
        Log.e("dialog--", "onCameraChangeFinish");
        getAllResourceList(geomteryStr);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK && queryConditionLayout.getVisibility() == View.VISIBLE) {
            queryConditionLayout.setVisibility(View.GONE);
            rightButton.setText(R.string.query);
            //判断是显示地图还是列表
            if (listView.getVisibility() == View.VISIBLE || queryConditionLayout.getVisibility() == View.VISIBLE) {
                findView(R.id.map_control).setVisibility(View.GONE);
            } else {
                findView(R.id.map_control).setVisibility(View.VISIBLE);
            }
            result = false;
        } else {
            result = super.onKeyDown(keyCode, keyEvent);
        }
        return result;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (mListener != null) {
            mListener.onLocationChanged(aMapLocation);
            mLocation = aMapLocation;
        }
    }


    /**
     * 初始化巡检人员名称列表
     */
    private void initMaintenanceUserSpinner() {
        final List<String> showStr = new ArrayList<String>();
        for (MaintenanceMan userData : maintenanceMan) {
            showStr.add(userData.getUserName());
            userDataNameMap.put(userData.getUserName(), userData);
        }
        initSpinner(showStr, maintenanceUser);
    }


    /**
     * 初始化资源类型
     */
    private void initResTypeSpinner() {//将获取到的标准分类添加到分类下拉框
        final List<String> showStr = new ArrayList<String>();
        for (ResourceType resourceType : resourceTypes) {
            showStr.add(resourceType.getName());
            resourceTypeNameMap.put(resourceType.getName(), resourceType);
        }
        initSpinner(showStr, resType);
    }

    /**
     * Turns a read-only EditText into a picker. On touch release it opens a wheel dialog preset to
     * the current text, with search enabled for the person field. A negative index clears the
     * field and its selection; otherwise the type is looked up by name and the person by index.
     */
    private void initSpinner(final List<String> showStr, final EditText editText) {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    final DialogEntity dialogEntity = new DialogEntity(ResourceQueryActivity.this, showStr);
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
                                    case R.id.sp_restype:
                                        selectResourceType = null;
                                        break;
                                    case R.id.sp_user:
                                        selectMaintenanceMan = null;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                switch (editText.getId()) {
                                    case R.id.sp_restype:
                                        selectResourceType = resourceTypeNameMap.get(selectValue);
                                        break;
                                    case R.id.sp_user:
                                        selectMaintenanceMan = maintenanceMan.get(selectedIndex);
                                        break;
                                    default:
                                        break;
                                }
                                editText.setText(selectValue);
                            }
                        }
                    });
                }
                // Every touch is reported as consumed, so the EditText's own touch handling never
                // runs and only the dialog sets its text.
                return true;
            }
        });
    }


    /**
     * Returns the code of the spinner's selected pair, or null when nothing is selected.
     */
    private String getSpinnerValue(CustomerSpinner spinner) {
        return spinner.getSelectPairs() == null ? null : spinner.getSelectPairs().getCode();
    }
}

/*
 * Shows maintenance staff on an AMap map in one of two modes: clustered markers for online people
 * (or one person passed in the intent), or a replay of one person's location track drawn segment
 * by segment. Network replies come back on the main thread through EventBus as NetResult objects
 * and are routed by request code. The routed replies fill the staff picker, load the track, draw
 * the online clusters or confirm a saved route. Track playback is a loop on mHandler that draws
 * one segment per tick and advances dataStoreLocationReport.currentPoint, until the stop flag is
 * set or the points run out. Saving a route reverse-geocodes a start, optional middle and end
 * coordinate, and submits only once every key in coordsMap has a matching entry in nameMap.
 */
package com.valnetec.android.sco.manage.personmonite;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.PersonMonitorStatic;
import com.valnetec.android.sco.entity.Resource;
import com.valnetec.android.sco.maintaintask.ActionDetailActivity;
import com.valnetec.android.sco.maintaintask.QueryActivity;
import com.valnetec.android.sco.manage.OrganizationAndMaintenanceMan;
import com.valnetec.android.sco.service.GDLocationService;
import com.valnetec.android.sco.utils.BitmapUtils;
import com.valnetec.android.sco.utils.DateUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.OsUtil;
import com.valnetec.android.sco.utils.widgets.BottomBarUtils;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * One activity serves as the map's camera, marker, info-window and polyline listener, its location
 * source, the track panel's listener and the geocoder's listener, so all of those callbacks share
 * the fields below.
 */
public class MapActivity extends FragmentActivity implements
        AMap.OnCameraChangeListener,
        TrackSearchView.TrackSearViewListener,
        AMap.OnInfoWindowClickListener,
        AMap.OnMarkerClickListener,
        LocationSource,
        AMap.OnPolylineClickListener,
        GeocodeSearch.OnGeocodeSearchListener {

    private static final String TAG = MapActivity.class.getSimpleName();

    MapView mapView;
    TrackSearchView trackSearchView;
    LMapHelper mapHelper;
    TextView mTitle;
    /**
     * Drives the playback loop in start(); start() and onDestroy remove all of its pending
     * callbacks, so at most one playback tick stays queued.
     */
    Handler mHandler = new Handler();

    /**
     * Set only when the intent asks for a single position; onLocationReportPointClick prefers its
     * name over the panel's name whenever it is non-null.
     */
    private PersonMonitorStatic dataSingle;
    /**
     * In multi-person mode initData replaces a missing extra with an empty list, so this is not
     * null after initData in that mode.
     */
    private ArrayList<PersonMonitorStore.Data> dataArrayList;
    private List<PersonMonitorStatic> personMonitorStatics;
    private boolean isOnePosition;
    /**
     * True shows the track search panel and hides the map controls; onInfoWindowClick can switch
     * it on after the intent has been read.
     */
    private boolean isTrack;
    AMap aMap;
    private OrganizationAndMaintenanceMan organizationAndMaintenanceMan = OrganizationAndMaintenanceMan.getInstance();
    /**
     * Holds the fetched track list and the currentPoint cursor that start(), onGetAgain and
     * setRoute all read and move.
     */
    private DataStoreLocationReport dataStoreLocationReport = new DataStoreLocationReport();
    ApiService apiService = new ApiService();
    /**
     * Set only when this activity started GDLocationService itself, so finish() stops the service
     * only in that case.
     */
    boolean isStartGDLocation = false;
    public static final String IS_ONE_POSITION = "is_one_position";
    public static final String DATA_SINGLE = "data_single";
    public static final String DATA_MULTIPLE = "data_multiple";
    public static final String IS_TRACK = "is_track";
    /**
     * Each request code here and in the helper classes tags a reply so onEventMainThread can pick
     * out its own results from the shared bus.
     */
    public static final int REQUEST_GET_ONLINE_MAN = 1002;
    public static final int REQUESTCODE_SETMAINTENANCEROUTE = 0x204;
    /**
     * Maps a drawn polyline's id to the extra (third) point returned with that segment; start()
     * fills it, onPolylineClick reads it, and each new fetch or play clears it.
     */
    private Map<String, DataStoreLocationReport.LocationReportEntity> errorPoint = new HashMap<>();
    /**
     * At most one segment-detail marker exists at a time; onPolylineClick destroys the previous
     * one before adding another.
     */
    Marker polylineMark = null;
    /**
     * Read with a default of true, so an intent without the extra opens in admin mode with the
     * list button.
     */
    private boolean isAdminModel = false;
    /**
     * Keys are "s", "m" and "e", each mapped to a "lng,lat" string chosen by setRoute.
     */
    private Map<String, String> coordsMap = new HashMap<>();
    /**
     * Filled with addresses under the same keys as coordsMap as geocoding replies arrive; equal
     * sizes mean every lookup is done.
     */
    private Map<String, String> nameMap = new HashMap<>();
    /**
     * Every non-blank coordinate of the loaded track, in order; rebuilt on each setRoute and sent
     * whole in reportRouteData.
     */
    List<String> routeCoords = new ArrayList<>();
    /**
     * Shared by the online-people load, the track fetch, route submission and geocoding failure,
     * so only the most recently created dialog is referenced.
     */
    Dialog progressDialog;
    private GeocodeSearch geocoderSearch;
    /**
     * Set in onGetAgain from the name picked at fetch time; reportRouteData sends this id, not
     * whatever name the panel shows later.
     */
    private String selectUserId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_people_monitor);
        mapView = (MapView) findViewById(R.id.map_view);
        trackSearchView = (TrackSearchView) findViewById(R.id.track_search_view);
        trackSearchView.setListener(this);
        trackSearchView.setNameVisibility(View.GONE);
        // The MapView gets the saved state here, before initMapView calls getMap on it.
        mapView.onCreate(savedInstanceState);
        initTitle();
        // Registration precedes the maintenance-list request below so its reply can reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        initMapView();
        isAdminModel = getIntent().getBooleanExtra(RequestConstant.SCAN_CODE_VALUE_INTENT_KEY, true);
        organizationAndMaintenanceMan.sendGetMaintenanceListNetResult(ScoGlobal.imei);
        if (isAdminModel) {
            // Only admin mode gets a middle bottom button, labelled with the list string and wired
            // to the shared onClickListener.
            BottomBarUtils.setBottomBarUtils(this, null, new BottomBarUtils.ButtonTextAndListener(getString(R.string.list), onClickListener), null);
        } else {
            BottomBarUtils.setBottomBarUtils(this, null, null, null);
        }
    }

    /**
     * Track mode only swaps panels; otherwise the markers are drawn after 300 ms when isFromCreate
     * is true, or posted with no delay otherwise.
     */
    private void dealWithWorker(boolean isFromCreate) {
        if (isTrack) {
            Log.v(TAG, "isTrack is true");
            trackSearchView.setVisibility(View.VISIBLE);
            findViewById(R.id.map_control).setVisibility(View.GONE);
        } else {
            trackSearchView.setVisibility(View.GONE);
            findViewById(R.id.map_control).setVisibility(View.VISIBLE);
            int time = 0;
            if (isFromCreate) {
                time = 300;
            }
            // Posted on a fresh Handler instead of mHandler, so clearing mHandler's callbacks does
            // not cancel this drawing step.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isOnePosition) {
                        // The single person is wrapped in a one-element list so the same cluster
                        // and zoom-to-span calls used for the online list can draw it.
                        List<PersonMonitorStatic> list = new ArrayList<>();
                        list.add(dataSingle);
                        mapHelper.setClusterOverlay(list);
                        mapHelper.zoomToSpanResource(list);
                    } else {
                        mapHelper.setPersonDataList(dataArrayList);
                    }
                }
            }, time);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open track panel and restores the map controls; only a back press
        // with the panel hidden finishes the activity.
        if (trackSearchView.getVisibility() == View.VISIBLE) {
            trackSearchView.setVisibility(View.GONE);
            findViewById(R.id.map_control).setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    public void onClickReturn(View view) {
        finish();
    }

    private void initTitle() {
        mTitle = (TextView) findViewById(R.id.title);
    }

    @Override
    public void finish() {
        // Overlays are cleared before finishing, and the location service is stopped only when
        // this activity started it.
        mapHelper.clear();
        if (isStartGDLocation) {
            stopService(new Intent(this, GDLocationService.class));
        }
        super.finish();
    }

    private void initTestData() {

        isOnePosition = false;
        dataArrayList = new ArrayList<>();
        PersonMonitorStore.Data data = new PersonMonitorStore.Data();
        data.setCoords("116.24917978327272,40.06753609593956");
        data.setUserId("user_a");
        data.setUserName("测试员");
        dataArrayList.add(data);


        PersonMonitorStore.Data data1 = new PersonMonitorStore.Data();
        data1.setCoords("116.24958,40.066427");
        data1.setUserId("user_b");
        data1.setUserName("tester");
        dataArrayList.add(data1);


        PersonMonitorStore.Data data2 = new PersonMonitorStore.Data();
        data2.setCoords("116.248115,40.067173");
        data2.setUserId("user_b");
        data2.setUserName("tester");
        dataArrayList.add(data2);

        PersonMonitorStore.Data data3 = new PersonMonitorStore.Data();
        data3.setCoords("116.248383,40.066643");
        data3.setUserId("user_b");
        data3.setUserName("tester");
        dataArrayList.add(data3);

        PersonMonitorStore.Data data4 = new PersonMonitorStore.Data();
        data4.setCoords("116.248201,40.066897");
        data4.setUserId("user_b");
        data4.setUserName("tester");
        dataArrayList.add(data4);

        PersonMonitorStore.Data data5 = new PersonMonitorStore.Data();
        data5.setCoords("116.25105738517568,40.0664874464876");
        data5.setUserId("user_b");
        data5.setUserName("tester");
        dataArrayList.add(data5);

        mapHelper.setPersonDataList(dataArrayList);
    }

    /**
     * Runs on every onResume, so mode flags, title, times and the selected name are re-read from
     * the intent each time the activity returns to the front.
     */
    private void initData() {
        Intent intent = getIntent();
        isOnePosition = intent.getBooleanExtra(IS_ONE_POSITION, false);
        if (isOnePosition) {
            dataSingle = (PersonMonitorStatic) intent.getSerializableExtra(DATA_SINGLE);
            trackSearchView.name.setText(dataSingle.getName());
        } else {
            dataArrayList = (ArrayList<PersonMonitorStore.Data>) intent.getSerializableExtra(DATA_MULTIPLE);
            // A missing multi-person extra becomes an empty list rather than null.
            if (dataArrayList == null) {
                dataArrayList = new ArrayList<>();
            }
        }
        // The panel's start and end times are overwritten only by non-blank extras, so otherwise
        // its own values stay.
        if (StringUtils.isNotBlank(intent.getStringExtra(RequestConstant.START_TIME_INTENT_KEY))) {
            trackSearchView.setStartTime(intent.getStringExtra(RequestConstant.START_TIME_INTENT_KEY));
        }
        if (StringUtils.isNotBlank(intent.getStringExtra(RequestConstant.END_TIME_INTENT_KEY))) {
            trackSearchView.setEndTime(intent.getStringExtra(RequestConstant.END_TIME_INTENT_KEY));
        }
        isTrack = intent.getBooleanExtra(IS_TRACK, false);
        ((TextView) findViewById(R.id.setting)).setText(R.string.query_attendance_condtion);
        if (isTrack) {
            // Track mode asks for the staff list again so the panel's name picker is filled, and
            // hides the middle bottom button.
            organizationAndMaintenanceMan.sendGetMaintenanceListNetResult(ScoGlobal.imei);
            trackSearchView.setVisibility(View.VISIBLE);
            findViewById(R.id.map_control).setVisibility(View.GONE);
            mTitle.setText(getString(R.string.track_check));
            findViewById(R.id.btn_middle).setVisibility(View.GONE);
        } else {
            mTitle.setText(getString(R.string.manage_main_person_monitor));
        }
        findViewById(R.id.setting).setVisibility(View.VISIBLE);
    }

    public void onClickSetting(View view) {
        // The name picker appears only when no single person was preset; with dataSingle the panel
        // already carries that name.
        if (dataSingle == null) {
            trackSearchView.setNameVisibility(View.VISIBLE);
        } else {
            trackSearchView.setNameVisibility(View.GONE);
        }
        trackSearchView.setVisibility(View.VISIBLE);
        findViewById(R.id.map_control).setVisibility(View.GONE);
    }

    private void initMapView() {
        // The location service is started only when it has no cached fix yet; isStartGDLocation
        // records that for finish().
        if (GDLocationService.mAMapLocation == null) {
            startService(new Intent(this, GDLocationService.class));
            isStartGDLocation = true;
        }
        aMap = mapView.getMap();
        // Registering this activity as the location source makes the map call activate, and
        // AMapLocation events from the bus are then forwarded to the listener it hands over.
        aMap.setLocationSource(this);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);  //设置默认定位按钮是否显示
        uiSettings.setCompassEnabled(true);
        uiSettings.setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false 表示隐藏定位点
        mapHelper = new LMapHelper(aMap, this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setOnPolylineClickListener(this);
        aMap.setOnCameraChangeListener(this);
        // The map opens at zoom level 18; playback in start() later moves it to 21.
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(18);
        aMap.moveCamera(cameraUpdate);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        findViewById(R.id.iv_zoom_in).setOnClickListener(onClickListener);
        findViewById(R.id.iv_zoom_out).setOnClickListener(onClickListener);
        findViewById(R.id.iv_location).setOnClickListener(onClickListener);
        findViewById(R.id.iv_satellite).setOnClickListener(onClickListener);
        
        // The satellite toggle is only shown when the global satellite flag is on.
        if(!ScoGlobal.isSatellite) {
            findViewById(R.id.iv_satellite).setVisibility(View.GONE);
        }
        
        initAMapCircle();
    }

    private void initAMapCircle() {
        // 自定义系统定位小蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 设置小蓝点的图标
        myLocationStyle.radiusFillColor(Color.TRANSPARENT).strokeColor(Color.TRANSPARENT)
                .myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_location_blue_point));
        aMap.setMyLocationStyle(myLocationStyle);
        CircleOptions circleOptions = new CircleOptions();
        // 圆形的填充颜色
        circleOptions.fillColor(Color.argb(100, 0, 200, 200));
        circleOptions.strokeColor(Color.argb(100, 0, 100, 210));
        // 描边的宽度
        circleOptions.strokeWidth(1);
        aMap.addCircle(circleOptions);
    }

    /**
     * Location fixes from the service are passed to the map's blue dot only after activate has
     * stored mListener; earlier fixes are dropped.
     */
    public void onEventMainThread(AMapLocation aMapLocation) {
        if (mListener != null) {
            mListener.onLocationChanged(aMapLocation);
        }
    }

    /**
     * Mirrors onMarkerClick for markers posted on the bus, except that a non-track marker is also
     * passed to onInfoWindowClick, which can switch to track mode.
     */
    public void onEventMainThread(Marker marker) {
        if (marker.getObject() instanceof DataStoreLocationReport.LocationReportEntity) {
            DataStoreLocationReport.LocationReportEntity locationReportEntity =
                    (DataStoreLocationReport.LocationReportEntity) marker.getObject();
            // Track points whose name equals the fixed literal open ActionDetailActivity with the
            // task id, resource, behavior, end time and resource type; other track points just
            // show their window.
            if (StringUtils.isNotBlank(locationReportEntity.name) && locationReportEntity.name.equals("维护")) {
                QueryActivity.QueryJsonResponse queryJsonResponse = new QueryActivity.QueryJsonResponse();
                queryJsonResponse._id = locationReportEntity.dataId;
                queryJsonResponse.resourceName = locationReportEntity.resourceName;
                queryJsonResponse.behaviorId = locationReportEntity.behaviorId;
                queryJsonResponse.endTime = locationReportEntity.endTime;
                Intent intent = new Intent(this, ActionDetailActivity.class);
                intent.putExtra("maintaintask", "0");
                intent.putExtra(ActionDetailActivity.QUERY_RESPONSE, queryJsonResponse);
                intent.putExtra(ActionDetailActivity.RES_TYPE, locationReportEntity.resourceTypeName);
                startActivity(intent);
            } else {
                marker.showInfoWindow();
            }
        } else {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            }
            onInfoWindowClick(marker);
        }
    }

    public void onEventMainThread(NetResult netResult) {
        // Only these four request codes are handled; replies for other requests on the shared bus
        // fall through untouched.
        if (isGetMaintenanceListRequestCode(netResult.requestCode) ||
                dataStoreLocationReport.isMyRequest(netResult.requestCode) ||
                netResult.requestCode == REQUEST_GET_ONLINE_MAN
                || netResult.requestCode == REQUESTCODE_SETMAINTENANCEROUTE) {
            // Track and online-people replies close the dialog through hideDialog, while a route
            // reply dismisses progressDialog directly.
            if (dataStoreLocationReport.isMyRequest(netResult.requestCode)
                    || netResult.requestCode == REQUEST_GET_ONLINE_MAN) {
                hideDialog();
            }
            if (netResult.requestCode == REQUESTCODE_SETMAINTENANCEROUTE) {
                progressDialog.dismiss();
            }
            // A resultCode of -1 means the request itself failed, so nothing is parsed.
            if (netResult.resultCode == -1) {
                Toast.makeText(this, getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
                return;
            }
            JsonResponse jsonResponse = GsonUtil.fromJson((String) netResult.data, JsonResponse.class);
            // Only errno "0" counts as success; any other value shows the server's errmsg in an
            // alert.
            if (!"0".equals(jsonResponse.getErrno())) {
                DialogUtils.createAlertDialog(this, getString(R.string.get_data_fail), jsonResponse.getErrmsg(), null);
                return;
            }
            switch (netResult.requestCode) {
                case OrganizationAndMaintenanceMan.REQUEST_CODE_GET_MAINTENANCE_LIST:
                    organizationAndMaintenanceMan.setMaintenanceManList(jsonResponse.getData());
                    trackSearchView.setStaffList(organizationAndMaintenanceMan.getMaintenanceManListString());
                    break;
                // A new track resets the cursor to 0, hides the settings entry, forgets old
                // segment details and starts playback from the first point.
                case DataStoreLocationReport.REQUEST_CODE_GET_LOCATION_REPORT:
                    dataStoreLocationReport.setLocationReportEntityList(jsonResponse.getData());
                    trackSearchView.onPlayStart();
                    dataStoreLocationReport.currentPoint = 0;
                    trackSearchView.setSettingVisibility(View.GONE);
                    errorPoint.clear();
                    start();
                    break;
                case REQUEST_GET_ONLINE_MAN:
                    Type type = new TypeToken<List<PersonMonitorStatic>>() {
                    }.getType();
                    // The data payload is parsed as a list of PersonMonitorStatic, then clustered
                    // and framed in one camera move.
                    personMonitorStatics = GsonUtil.fromJson(jsonResponse.getData(), type);
                    mapHelper.setClusterOverlay(personMonitorStatics);
                    mapHelper.zoomToSpanResource(personMonitorStatics);
                    break;
                case REQUESTCODE_SETMAINTENANCEROUTE:
                    Toast.makeText(this, "线路设置成功", Toast.LENGTH_SHORT).show();
                    break;
                // Unreachable while the filter above admits only the four handled codes.
                default:
                    throw new IllegalStateException("you shouldn't come here");
            }
        }
    }

    private void start() {
        // Dropping queued ticks first means a repeated start never leaves two playback loops
        // running.
        mHandler.removeCallbacksAndMessages(null);
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(21);
        aMap.moveCamera(cameraUpdate);
        stop = false;
        // With no track loaded yet, a fetch is issued instead; its reply reaches the
        // location-report case above, which calls start again.
        if (dataStoreLocationReport.locationReportEntityList == null) {
            onGetAgain(trackSearchView.getName(), trackSearchView.getStartTime(), trackSearchView.getEndTime());
        } else {
            // Starting from the first point wipes polylines left from an earlier run.
            if (dataStoreLocationReport.currentPoint == 0) {
                mapHelper.clearPolylines();
            }
            // Once the cursor reaches the list size, playback ends at 100 percent and the cursor
            // rewinds to 0, so the next play starts over.
            if (dataStoreLocationReport.currentPoint >= dataStoreLocationReport.locationReportEntityList.size()) {
                trackSearchView.onPlayComplete();
                trackSearchView.setProgress(100);
                dataStoreLocationReport.currentPoint = 0;
                mapHelper.removeCurrentMarker();
            } else {
                // getNextPoints(1) returns the points for one segment; index 1 is the segment's
                // end and carries the moving marker.
                int step = 1;
                List<DataStoreLocationReport.LocationReportEntity> points =
                        dataStoreLocationReport.getNextPoints(step);
                if (points != null && !points.isEmpty()
                        && StringUtils.isNotBlank(points.get(1).coords)) {
                    PolylineOptions polylineOptions = dataStoreLocationReport.getNextPolylineOptions(points);
                    // A null segment ends playback the same way reaching the end of the list does.
                    if (polylineOptions == null) {
                        Log.v(TAG, "polylineOptions is null");
                        dataStoreLocationReport.currentPoint = 0;
                        trackSearchView.onPlayComplete();
                        trackSearchView.setProgress(100);
                        mapHelper.removeCurrentMarker();
                        return;
                    }
                    mapHelper.setCurrentMarker(points.get(1), trackSearchView.getName());
                    mapHelper.addLocationReportList(dataStoreLocationReport.getImportancePoint(points));
                    mapHelper.addPolyline(polylineOptions);

                    // A third point is kept against the id of the polyline just added, so clicking
                    // that segment can show its abnormal cause and time span.
                    if (points.size() > 2) {
                        errorPoint.put(mapHelper.polylineCollect.getLastPolyLine().getId(), points.get(2));
                    }
                    trackSearchView.setProgress(dataStoreLocationReport.getProgress());
                }
                // Each tick schedules the next after 1200 minus the panel's speed in milliseconds;
                // a speed of 200 gives one segment per second.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Pausing only sets stop, and this queued tick then ends the loop without
                        // rescheduling.
                        if (!stop) {
                            start();
                        } else {
                            Log.v(TAG, "stop");
                        }
                    }
                }, 1200 - trackSearchView.getSpeed());
            }
        }
    }


    private boolean isGetMaintenanceListRequestCode(int requestCode) {
        return requestCode == OrganizationAndMaintenanceMan.REQUEST_CODE_GET_MAINTENANCE_LIST;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        initData();
        // A single preset person is drawn at once; otherwise the online list is fetched and drawn
        // when its reply arrives.
        if (isOnePosition) {
            dealWithWorker(true);
        } else {
            getOnLineMan();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        deactivate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Cancels any queued playback tick before unregistering from the bus.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onGetAgain(String name, String startTime, String endTime) {
        // An end time earlier than the start time is rejected, as is a blank name; neither sends a
        // request.
        if (DateUtils.isFirstTimeBeforeSecond(endTime, startTime, ScoGlobal.TIMESTAMP_FMT)) {
            Toast.makeText(this, getString(R.string.start_time_before_end_time), Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isBlank(name)) {
            Toast.makeText(this, "请选择人员", Toast.LENGTH_SHORT).show();
        } else {
            // The chosen name is turned into a user id, kept in selectUserId for later route
            // saving.
            selectUserId = organizationAndMaintenanceMan.getIdByMaintenancePerson(name);
            dataStoreLocationReport.getLocationReportNetRequest(startTime, endTime, selectUserId);
            dataStoreLocationReport.currentPoint = 0;
            // Stops any running playback and resets the play button before the new track arrives.
            onPlayOrStop(false);
            trackSearchView.onPlayComplete();
            // The cancelable dialog is closed by hideDialog when the location-report reply comes
            // in.
            progressDialog = Loading.CreateLoadingDialog(this, getString(R.string.loading));
            progressDialog.setCancelable(true);
            progressDialog.setTitle("working");
            progressDialog.show();
        }
    }

    private void hideDialog() {
        // Nulling after dismissal makes later calls no-ops until a new dialog is created.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onSettingClick() {

    }

    /**
     * Read by each queued playback tick; start() clears it and onPlayOrStop(false) sets it.
     */
    private boolean stop = false;

    @Override
    public void onPlayOrStop(boolean isPlay) {
        // Play resumes from the current cursor rather than rewinding, but forgets earlier segment
        // details.
        if (isPlay) {
            errorPoint.clear();
            start();
        } else {
            stop = true;
        }
    }

    @Override
    public void onCancelButtonClick() {
        // The panel's cancel button is the trigger for saving the loaded track as a maintenance
        // route.
        setRoute();
    }

    private void setRoute() {
        routeCoords.clear();
        // A route needs a loaded track, so the user is told to play one first.
        if (dataStoreLocationReport.locationReportEntityList == null) {
            Toast.makeText(this, "请先播放轨迹", Toast.LENGTH_SHORT).show();
        } else {
            for (DataStoreLocationReport.LocationReportEntity item : dataStoreLocationReport.locationReportEntityList) {
                if (StringUtils.isNotBlank(item.coords)) {
                    routeCoords.add(item.coords);
                }
            }
            // Fewer than two non-blank coordinates cannot form a line, so a toast is shown and
            // nothing is sent.
            if (routeCoords.isEmpty()) {
                Toast.makeText(this, "没有相关轨迹数据", Toast.LENGTH_SHORT).show();
            } else if (routeCoords.size() < 2) {
                Toast.makeText(this, "轨迹数据过少，无法形成线路", Toast.LENGTH_SHORT).show();
            } else {
                coordsMap.clear();
                nameMap.clear();
                progressDialog = Loading.CreateLoadingDialog(this, getString(R.string.isSubmit));
                progressDialog.show();
                // Two coordinates give start and end; three or more add the middle index size / 2.
                // With five coordinates indices 0, 2 and 4 are used; with four, 0, 2 and 3.
                if (routeCoords.size() < 3) {
                    coordsMap.put("s", routeCoords.get(0));
                    coordsMap.put("e", routeCoords.get(1));
                } else {
                    coordsMap.put("s", routeCoords.get(0));
                    coordsMap.put("m", routeCoords.get(routeCoords.size() / 2));
                    coordsMap.put("e", routeCoords.get(routeCoords.size() - 1));
                }
                for (String key : coordsMap.keySet()) {
                    String[] coordStr = coordsMap.get(key).split(",");
                    // Stored strings are "lng,lat", so index 1 is passed as latitude and index 0
                    // as longitude.
                    LatLonPoint latLonPoint = new LatLonPoint(Double.valueOf(coordStr[1]), Double.valueOf(coordStr[0]));
                    // Each point is looked up within a 200 m radius in AMAP coordinates; replies
                    // arrive asynchronously in any order in onRegeocodeSearched.
                    RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                    geocoderSearch.getFromLocationAsyn(regeocodeQuery);
                }
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Only the final camera position is passed to the helper; the in-progress callback above
        // does nothing.
        mapHelper.onCameraChanged(cameraPosition);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Track points open their detail screen; any other marker must carry a Resource, and one
        // without an object is ignored.
        if (marker.getObject() instanceof DataStoreLocationReport.LocationReportEntity) {
            onLocationReportPointClick((DataStoreLocationReport.LocationReportEntity) marker.getObject());
        } else {
            Resource resource = (Resource) marker.getObject();
            if (resource == null) {
                return;
            }
            Log.v(TAG, "onInfoWindowClick, userId is " + marker.getSnippet());
            // A person's window switches the screen into track mode with that name preset and the
            // name picker hidden, ready to fetch that person's track.
            isTrack = true;
            trackSearchView.setNameVisibility(View.GONE);
            trackSearchView.name.setText(resource.getName());
            dealWithWorker(false);
            OsUtil.hideSoftInputView(this);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true below consumes every marker click, so the map's own default reaction does
        // not run.
        if (marker.getObject() instanceof DataStoreLocationReport.LocationReportEntity) {
            DataStoreLocationReport.LocationReportEntity locationReportEntity =
                    (DataStoreLocationReport.LocationReportEntity) marker.getObject();
            if (StringUtils.isNotBlank(locationReportEntity.name) && locationReportEntity.name.equals("维护")) {
                QueryActivity.QueryJsonResponse queryJsonResponse = new QueryActivity.QueryJsonResponse();
                queryJsonResponse._id = locationReportEntity.dataId;
                queryJsonResponse.resourceName = locationReportEntity.resourceName;
                queryJsonResponse.behaviorId = locationReportEntity.behaviorId;
                queryJsonResponse.endTime = locationReportEntity.endTime;
                Intent intent = new Intent(this, ActionDetailActivity.class);
                intent.putExtra("maintaintask", "0");
                intent.putExtra(ActionDetailActivity.QUERY_RESPONSE, queryJsonResponse);
                intent.putExtra(ActionDetailActivity.RES_TYPE, locationReportEntity.resourceTypeName);
                startActivity(intent);
            } else {
                marker.showInfoWindow();
            }
        } else {
            // Markers that are not track points only have an open window closed.
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            }
        }
        return true;
    }

    /**
     * Only points with a behaviorId open details. dataSingle supplies the user name in
     * single-person mode, otherwise the name in the search view is used.
     */
    private void onLocationReportPointClick(DataStoreLocationReport.LocationReportEntity locationReportEntity) {
        Log.v(TAG, "onLocationReportPointClick");
        if (locationReportEntity.behaviorId != null) {
            QueryActivity.QueryJsonResponse queryJsonResponse = new QueryActivity.QueryJsonResponse();
            queryJsonResponse.address = locationReportEntity.address;
            queryJsonResponse._id = locationReportEntity.dataId;
            queryJsonResponse.endTime = locationReportEntity.time;
            queryJsonResponse.behaviorName = locationReportEntity.behaviorName;
            queryJsonResponse.behaviorId = locationReportEntity.behaviorId;
            // Unlike the maintenance-marker path, no resource type extra is sent; the point's time
            // is passed as endTime.
            queryJsonResponse.userName = dataSingle != null ? dataSingle.getName() : trackSearchView.getName();
            Intent intent = new Intent(this, ActionDetailActivity.class);
            intent.putExtra("maintaintask", "0");
            intent.putExtra(ActionDetailActivity.QUERY_RESPONSE, queryJsonResponse);
            startActivity(intent);
        }
    }

    /**
     * Shared by the map controls and the bottom bar; ids it does not know fall to the empty
     * default.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_zoom_in:
                    // Zoom buttons change the level by one step each press.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.zoomIn();
                    aMap.moveCamera(cameraUpdate);
                    break;
                case R.id.iv_zoom_out:
                    cameraUpdate = CameraUpdateFactory.zoomOut();
                    aMap.moveCamera(cameraUpdate);
                    break;
                case R.id.iv_location:
                    AMapLocation mLocation = GDLocationService.mAMapLocation;
                    // Recentres on the service's cached fix without changing zoom; nothing happens
                    // until a fix exists.
                    if (aMap != null && mLocation != null) {
                        cameraUpdate = CameraUpdateFactory.changeLatLng(
                                new LatLng(mLocation.getLatitude(), mLocation.getLongitude()));
                        aMap.moveCamera(cameraUpdate);
                    }
                    break;
                case R.id.iv_satellite:
                    if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
                        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    } else {
                        aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    }
                    break;
                case R.id.btn_middle:
                    // Opens the person monitor list and finishes this map so it does not stay
                    // behind it.
                    Intent intent = new Intent(MapActivity.this,PersonMonitorActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Requests online people of the user's company and organization in a single page of up to 5000
     * rows; the reply is handled under REQUEST_GET_ONLINE_MAN.
     */
    private void getOnLineMan() {
        progressDialog = Loading.CreateLoadingDialog(this, getString(R.string.loading));
        progressDialog.show();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("companyId", ScoGlobal.userData.getCompanyId());
        jsonObject.addProperty("organization", ScoGlobal.userData.getOrganizationId());
        jsonObject.addProperty("isOnLine", "1");
        jsonObject.addProperty("userId", ScoGlobal.userData.getUserId());
        jsonObject.addProperty("pageSize", 5000);
        jsonObject.addProperty("pageNumber", 1);
        NetCommand netCommand = new NetCommand(REQUEST_GET_ONLINE_MAN, "getOnLineMan", jsonObject.toString());
        apiService.execute(netCommand);
    }

    private OnLocationChangedListener mListener;
    private AMapLocationClient aMapLocationClient;

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The map supplies this listener once it enables the location layer; the bus handler for
        // AMapLocation feeds it.
        mListener = onLocationChangedListener;
        if (aMapLocationClient == null) {
            aMapLocationClient = new AMapLocationClient(getApplicationContext());
        }
    }

    @Override
    public void deactivate() {
    }

    @Override
    public void onPolylineClick(Polyline polyline) {
        String key = polyline.getId();
        // Only segments recorded in errorPoint respond to a click.
        if (errorPoint.containsKey(key)) {
            if (polylineMark != null) {
                polylineMark.hideInfoWindow();
                polylineMark.destroy();
            }
            DataStoreLocationReport.LocationReportEntity locationReportEntity = errorPoint.get(key);
            List<LatLng> points = polyline.getPoints();
            // The marker sits midway between the first two polyline points; points (40.0, 116.0)
            // and (40.2, 116.4) give (40.1, 116.2).
            LatLng latLng = new LatLng((points.get(0).latitude + points.get(1).latitude) / 2,
                    (points.get(0).longitude + points.get(1).longitude) / 2);
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latLng);
            markerOption.title(locationReportEntity.abnormalCause);
            markerOption.zIndex(2);
            // A transparent icon leaves only the info window visible, with the abnormal cause as
            // title and the start--end times as snippet.
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.drawableToBitmap(getResources()
                    .getDrawable(R.drawable.location_drawable_transparent))));
            markerOption.snippet(locationReportEntity.startTime + "--" + locationReportEntity.endTime);
            polylineMark = aMap.addMarker(markerOption);
            polylineMark.showInfoWindow();
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        String formatAddress = "";
        // Any rCode other than 0 is treated as a failed lookup here: the dialog closes and the
        // route is not submitted from this reply.
        if (rCode != 0) {
            progressDialog.dismiss();
            Toast.makeText(this, "获取地址名称失败，请重试", Toast.LENGTH_SHORT).show();
        } else {
            // A reply without a formatted address still records its key, with an empty name.
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
            }
            // The query point is matched back to its key by comparing it with the parsed
            // "lng,lat" values of each stored coord.
            LatLonPoint latLonPoint = regeocodeResult.getRegeocodeQuery().getPoint();
            String coords = latLonPoint.getLongitude() + "," + latLonPoint.getLatitude();
            for (String key : coordsMap.keySet()) {
                String[] keyCoords = coordsMap.get(key).split(",");
                if (Double.parseDouble(keyCoords[0]) == latLonPoint.getLongitude()
                        && Double.parseDouble(keyCoords[1]) == latLonPoint.getLatitude()) {
                    // Every key whose coordinate equals the query point takes the address, so
                    // identical start and end points are both filled by one reply.
                    nameMap.put(key, formatAddress);
                }
            }
            // all start/middle/end addresses resolved
            if (coordsMap.size() == nameMap.size()) {
                reportRouteData();
            }
        }
    }

    private void reportRouteData() {
        String routeName;
        // Two names give "start->end"; three give "start->middle->end".
        if (nameMap.size() == 2) {
            routeName = nameMap.get("s") + "->" + nameMap.get("e");
        } else {
            routeName = nameMap.get("s") + "->" + nameMap.get("m") + "->" + nameMap.get("e");
        }
        Map<String, Object> cmd = new HashMap<>();
        cmd.put("userId", selectUserId);
        cmd.put("startDate", trackSearchView.getStartTime());
        cmd.put("endDate", trackSearchView.getEndTime());
        cmd.put("name", routeName);
        cmd.put("createUserId", ScoGlobal.userData.getUserId());
        cmd.put("createUserName", ScoGlobal.userData.getName());
        cmd.put("orgName", ScoGlobal.userData.getOrganizationName());
        cmd.put("orgId", ScoGlobal.userData.getOrganizationId());
        cmd.put("companyId", ScoGlobal.userData.getCompanyId());
        cmd.put("companyName", ScoGlobal.userData.getCompanyName());
        // The whole filtered coordinate list is sent, not just the geocoded points; the reply
        // closes the dialog and shows a success toast.
        cmd.put("coords", routeCoords);
        apiService.execute(new NetCommand(REQUESTCODE_SETMAINTENANCEROUTE, "createLine", GsonUtil.toJson(cmd)));
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }
}

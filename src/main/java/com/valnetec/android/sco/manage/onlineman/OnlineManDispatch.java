/*
 * Lets a user pick a maintenance person on a map and in a list, then hands that person back to the
 * caller or to a task screen. On start it asks the server for people of the user's unit with
 * isOnLine set to 1, through ApiService, and receives the reply on EventBus. LMapHelpers turns the
 * reply into PoiItems sorted by distance from a reference point, which is the intent's GeoItem
 * coords or else the first location fix, and keeps those under 2000 m. One poiItemList feeds both
 * the map overlay and a list adapter. A tap on a row or marker either posts the person back and
 * finishes, or starts ExecuteActivity through dispatchTask. When the reply is empty, isflag
 * switches to unit-search mode: the organization list is fetched, the user picks a unit in the
 * autocomplete box, and taps only select a person for the floating tool button to dispatch.
 */
package com.valnetec.android.sco.manage.onlineman;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.cloud.CloudInitActivity;
import com.valnetec.android.sco.common.ActionEnum;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.GDShowPositionActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.common.RoleEnum;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.entity.ActionStep;
import com.valnetec.android.sco.entity.BehaviorConfig;
import com.valnetec.android.sco.entity.GeoItem;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.MaintenanceMan;
import com.valnetec.android.sco.entity.MsgBean;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.Organization;
import com.valnetec.android.sco.entity.PersonMonitorStatic;
import com.valnetec.android.sco.entity.Resource;
import com.valnetec.android.sco.entity.ResourceType;
import com.valnetec.android.sco.entity.SubActionConfig;
import com.valnetec.android.sco.entity.SubBehaviorConfig;
import com.valnetec.android.sco.maintaintask.ExecuteActivity;
import com.valnetec.android.sco.manage.personmonite.PersonMonitorStore;
import com.valnetec.android.sco.manage.personmonite.TrackPointOverly;
import com.valnetec.android.sco.service.GDLocationService;
import com.valnetec.android.sco.service.ServiceUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.MapUtils;
import com.valnetec.android.sco.utils.OsUtil;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolEntity;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 调度：根据运维维护人员状态，分配处理任务
 */

public class OnlineManDispatch extends GDShowPositionActivity implements
		LocationSource, AMapLocationListener,
		AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener,
		AdapterView.OnItemClickListener,AMap.OnMarkerClickListener {
	/**
	 * Id of the unit whose name last matched the autocomplete text exactly. Once set it is never
	 * cleared, so it stays in force for later edits.
	 */
	private String OrgId;
	private AMap aMap;
	private LinearLayout layout;
	private GeocodeSearch geocoderSearch;
	private ListView listView;
	private ListView nolist;
	private RelativeLayout mapline;
	private LinearLayout noLine;
	private MapView mapView;
	/**
	 * False in normal mode. It becomes true after the first person query comes back empty or a
	 * unit is chosen in the autocomplete box; then results go to nolist, and row or marker taps
	 * only store the person in poiItems for the tool button.
	 */
	private boolean isflag;
	/**
	 * The people currently shown. The map overlay, both list adapters and onItemClick all index
	 * this same list, so a list position is also an index here.
	 */
	private List<PoiItem> poiItemList;
	private List<PersonMonitorStatic> personMonitorStatics;
	private UiSettings mUiSettings;
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient aMapLocationClient;
	private AMapLocation mLocation;
	/**
	 * Reference point, in degrees, for the distances computed in LMapHelpers. It is set from a
	 * location fix in searchGeoCoder or from the GeoItem coords, and both values start at 0.0.
	 */
	double longitudes;
	double latitudes;
	private ImageButton zoomIn;
	private ImageButton zoomOut;
	private ImageButton locationButton;
	/**
	 * Address marker added in onRegeocodeSearched. It is dropped on finished camera moves, on
	 * person-marker clicks and in finish.
	 */
	private Marker markerd;
	private String address;
	/**
	 * Person chosen in isflag mode; it is dispatched when the tool button reports result code 1.
	 */
	private PoiItem poiItems;
	private String TAG = "OnlineManDispatch";
	private Dialog progressDialog;
	/**
	 * Latch so that only the first usable fix, whether from onResume or from an EventBus location,
	 * triggers reverse geocoding and a redraw.
	 */
	boolean isGetLocation = false;
	Circle circle;
	/**
	 * These request codes let onEventMainThread(NetResult) pick this screen's replies out of all
	 * NetResult posts, and tell the people query from the organization query.
	 */
	private int REQUEST_GET_ONLINE_MAN = 10021;
	private int REQUEST_ONLINE_MAN_ORG = 1013;
	AutoCompleteTextView org_2;
	/**
	 * orgItem holds the names shown in the dropdown; lis holds the matching Organization objects,
	 * used to map a picked name back to its id.
	 */
	List<String> orgItem;
	List<Organization> lis;
	/**
	 * Full organization list from the last getOrganizationList reply; OrganizationList copies it
	 * into orgItem and lis.
	 */
	List<Organization> organizationItems;
	private ApiService apiService = new ApiService();;
	private List<SubActionConfig> propertys = new ArrayList<>();
	LMapHelpers mapHelpers;
	GeoItem geoItem;
	/**
	 * 调度
	 */
	private boolean isDispatch;

	/**
	 * Title-bar buttons: both back buttons finish, and the right one opens CloudInitActivity.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_return:
					finish();
					break;
				case R.id.btn_left:
					finish();
					break;
				case R.id.btn_right:
					startActivity(new Intent(OnlineManDispatch.this, CloudInitActivity.class));
					break;
				default:
					break;
			}
		}
	};

	// 定位、放大、缩小按钮
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Recenters on the location service's last fix without changing the zoom, and does
				// nothing until that service has a fix.
				case R.id.iv_location: {
					AMapLocation mAMapLocation = GDLocationService.mAMapLocation;
					if (aMap != null && mAMapLocation != null) {
						CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(new LatLng(mAMapLocation.getLatitude(), mAMapLocation.getLongitude()));
						aMap.moveCamera(cameraUpdate);
					}
					break;
				}
				// Each press changes the zoom by one level.
				case R.id.iv_zoom_in: {
					CameraUpdate cameraUpdate = CameraUpdateFactory.zoomIn();
					aMap.moveCamera(cameraUpdate);
					break;
				}
				case R.id.iv_zoom_out: {
					CameraUpdate cameraUpdate = CameraUpdateFactory.zoomOut();
					aMap.moveCamera(cameraUpdate);
					break;
				}
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlineman_dispatch);

		// Registered before any request is sent, so the reply to getOnLineMan below can reach
		// onEventMainThread.
		EventBus.getDefault().register(this);
		layout = (LinearLayout) findViewById(R.id.online_list);
		listView = (ListView) findViewById(R.id.online_ListView);
		listView.setOnItemClickListener(this);
		
		org_2 = (AutoCompleteTextView) findViewById(R.id.orgid);
		
		noLine = (LinearLayout) findViewById(R.id.noMan);
		nolist = (ListView) findViewById(R.id.noOnline_ListView);
		nolist.setOnItemClickListener(this);
		
		mapline = (RelativeLayout) findViewById(R.id.mapList);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		mapline.setVisibility(View.VISIBLE);
		isflag = false;
		// An extra of "1" means the caller wants a person sent back as a dispatchCollect message
		// instead of a task being started. Any other value, or no extra, leaves normal dispatch.
		if("1".equals(getIntent().getStringExtra("dispatch"))){
			isDispatch=true;
		}else{
			isDispatch=false;
		}
		
		// The first query uses the user's own unit. Its reply is handled in
		// onEventMainThread(NetResult), which uses mapHelpers from initAMap and geoItem, read at
		// the end of this method.
		getOnLineMan(ScoGlobal.userData.getOrganizationId());
		((TextView) findView(R.id.title)).setText("调度");
		findView(R.id.btn_left).setOnClickListener(onClickListener);
		findView(R.id.btn_right).setOnClickListener(onClickListener);
		// isTabView also changes what a row tap does; see onItemClick.
		if(isTabView){//如果tab定位，则隐藏
			findView(R.id.titlebars).setVisibility(View.GONE);
			findView(R.id.ll_bottom).setVisibility(View.GONE);
		}
		zoomIn = (ImageButton) findView(R.id.iv_zoom_in);
		zoomOut = (ImageButton) findView(R.id.iv_zoom_out);
		locationButton = (ImageButton) findView(R.id.iv_location);
		zoomIn.setOnClickListener(mOnClickListener);
		zoomOut.setOnClickListener(mOnClickListener);
		locationButton.setOnClickListener(mOnClickListener);
		InitDataOrganization();
		initAMap();
		// When present, its coords replace the location fix as the distance reference in
		// setPersonMonitorStaticList.
		geoItem= (GeoItem) getIntent().getSerializableExtra(RequestConstant.GEOITEM_INTENT_KEY);
	}
	public void onClickReturn(View view) {
		finish();
	}
	/**
	 * 查询单位信息
	 */
	public void InitDataOrganization() {
		// The watcher drives the unit search: onTextChanged narrows the names, and
		// afterTextChanged maps an exact name to OrgId and reloads the people for that unit.
		org_2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

				if (orgItem != null) {
					// The pattern accepts only characters in the CJK range it names, including the
					// empty string. Input with any other character keeps the previous orgItem
					// list.
					if (s.toString().matches("^[\\u4e00-\\u9fa5]*$")) {
						// SearchOrganization also assigns orgItem itself. An empty string matches
						// every name, because contains("") is true.
						orgItem = SearchOrganization(s.toString());
					}
					ArrayAdapter<String> nn = new ArrayAdapter<String>(OnlineManDispatch.this,
							android.R.layout.simple_dropdown_item_1line,
							orgItem);
					org_2.setAdapter(nn);// 到此下拉提示完成
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (orgItem != null) {
					org_2.showDropDown();
					// 代码设置输入框下拉列表的适配器：
					ArrayAdapter<String> nn = new ArrayAdapter<String>(OnlineManDispatch.this,
							android.R.layout.simple_dropdown_item_1line,
							orgItem);
					org_2.setAdapter(nn);// 到此下拉提示完成
				}
				if (lis != null) {

					// The loop does not stop at the first match, so with duplicate names the last
					// one wins.
					for (int i = 0; i < lis.size(); i++) {
						if (lis.get(i).getName()
								.equals(org_2.getText().toString())) {

							OrgId = lis.get(i).get_id();
						}
					}
				}
				Log.i(TAG, org_2.getText().toString()+"======OrgId:"+OrgId);
				// OrgId keeps a previous match, so once a unit has been chosen, every later edit
				// reloads its people. The results go to nolist because isflag becomes true.
				if (StringUtils.isNotBlank(OrgId)){
					isflag = true;
					getOnLineMan(OrgId);
				}
			}

		});

		// Each touch resets the dropdown to the full list, since OrganizationList rebuilds orgItem
		// from organizationItems.
		org_2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				org_2.setFocusable(true);
				OrganizationList();
				org_2.showDropDown();
				if (orgItem != null) {
					ArrayAdapter<String> nn = new ArrayAdapter<String>(OnlineManDispatch.this,
							android.R.layout.simple_dropdown_item_1line,
							orgItem);
					org_2.setAdapter(nn);// 到此下拉提示完成
				}
				// Returning false lets the view handle the touch as usual, so focus and the cursor
				// still work.
				return false;
			}
		});

	}

	/**
	 * Sets up the map. It hides the built-in location and zoom controls in favour of the
	 * ImageButtons, registers this as location source and as camera and marker listener, and zooms
	 * to 18. It then creates the geocoder and LMapHelpers and centers on the service's last fix if
	 * there is one.
	 */
	public void initAMap() {
		// getMap is called only once, and the UiSettings are taken from that same map.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
		}
		aMap.setLocationSource(this);// 设置定位监听

		mUiSettings.setMyLocationButtonEnabled(false);
		mUiSettings.setZoomControlsEnabled(false);
		aMap.setMyLocationEnabled(true);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(this);
		MapUtils.zoomTo(18, aMap);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		mapHelpers = new LMapHelpers(aMap, context);
		AMapLocation mAMapLocation = GDLocationService.mAMapLocation;// 调取定位数据
		if (aMap != null && mAMapLocation != null) {
			com.amap.api.maps.CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(new LatLng(mAMapLocation.getLatitude(), mAMapLocation.getLongitude()));
			aMap.moveCamera(cameraUpdate);
		}
	}

	/**
	 * Asks for the people of the given unit; the loading dialog shown here is dismissed when the
	 * reply arrives.
	 */
	private void getOnLineMan(String orgId) {
		progressDialog = Loading.CreateLoadingDialog(context,
				getString(R.string.loading));
		progressDialog.show();
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("companyId", ScoGlobal.userData.getCompanyId());// 公司id
		jsonObject.addProperty("organization", orgId);// 部门id
		jsonObject.addProperty("isOnLine", "1");// 查询在线或离线人员
		jsonObject.addProperty("userId", ScoGlobal.userData.getUserId());

		// One page of up to 5000 people, so the whole unit comes back in a single reply.
		jsonObject.addProperty("pageSize", 5000);
		jsonObject.addProperty("pageNumber", 1);

		NetCommand netCommand = new NetCommand(REQUEST_GET_ONLINE_MAN,
				"getOnLineMan", jsonObject.toString());
		apiService.execute(netCommand);

	}

	/**
	 * Handles replies to both requests. A resultCode of -1 shows a toast, an errno other than "0"
	 * shows the server message, and otherwise people go to LMapHelpers and organizations refill
	 * the dropdown lists.
	 */
	public void onEventMainThread(NetResult netResult) {

		if (netResult.requestCode == REQUEST_GET_ONLINE_MAN
				|| netResult.requestCode == REQUEST_ONLINE_MAN_ORG) {
			/** 关闭进度条 */
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (-1 == netResult.resultCode) {
				Toast.makeText(this, getString(R.string.get_data_fail),
						Toast.LENGTH_SHORT).show();
			} else {
				Gson gson = new Gson();
				// The data is cast to a String and parsed into the common errno, errmsg and data
				// envelope.
				JsonResponse jsonResponse = GsonUtil.fromJson(
						(String) netResult.data, JsonResponse.class);
				if (!"0".equals(jsonResponse.getErrno())) {
					DialogUtils.createAlertDialog(this,
							getString(R.string.get_data_fail),
							jsonResponse.getErrmsg(), null);
				} else {
					if (netResult.requestCode == REQUEST_GET_ONLINE_MAN) {
						Log.i(TAG, "============data:" + netResult.data);
						Type type = new TypeToken<List<PersonMonitorStatic>>() {
						}.getType();
						// Each people reply replaces the list as a whole. It is kept so that the
						// first location fix can redraw it with distances from that fix.
						personMonitorStatics = (List<PersonMonitorStatic>) GsonUtil
								.fromJson(jsonResponse.getData(), type);
						mapHelpers.setPersonMonitorStaticList(personMonitorStatics);
					}
					if (netResult.requestCode == REQUEST_ONLINE_MAN_ORG) {
						Type listType = new TypeToken<List<Organization>>() {
						}.getType();
						// The data part is turned back into a string and parsed again as a list of
						// Organization.
						organizationItems = gson.fromJson(jsonResponse
								.getData().toString(), listType);
						Log.i(TAG, organizationItems.size() + "=size========="
								+ "organizationItems:"
								+ jsonResponse.getData().toString());
						// An empty organization list leaves orgItem and lis as they were.
						if (organizationItems.size() > 0) {
							OrganizationList();
						}
					}
				}
			}
		}

	}
	/**
	 * Rebuilds orgItem and lis from organizationItems in the same order, so index i in one matches
	 * index i in the other. With no organizations both become empty.
	 */
	public void OrganizationList() {
		Log.i(TAG, "------OrganizationList----size=" + (organizationItems == null ? 0 : organizationItems.size()));
		orgItem = new ArrayList<>();
		lis = new ArrayList<>();
		if (organizationItems != null) {
			for (int i = 0; i < organizationItems.size(); i++) {
				Organization myData = organizationItems.get(i);

				lis.add(myData);
				orgItem.add(myData.getName());
				Log.i(TAG, "------OrganizationList----name:"
						+ myData.getName());
			}
		}
	}

	/**
	 * 查询组织机构
	 */
	public List<String> SearchOrganization(String name) {
		Log.i(TAG, "===SearchOrganization=======names:" + name);
		ArrayList<Organization> aList = new ArrayList<>();
		orgItem = new ArrayList<>();
		if (lis != null) {
			for (int i = 0; i < lis.size(); i++) {
				Organization bean = lis.get(i);

				// Case-sensitive substring match; a null name is skipped. The result replaces
				// orgItem as a side effect and is also returned.
				if (bean.getName() != null && bean.getName().contains(name)) {
					aList.add(bean);
					orgItem.add(bean.getName());
					Log.i(TAG, "==========name:" + bean.getName());
				}
			}
		}
		return orgItem;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// If the location service already has a fix, it is used at once rather than waiting for
		// the next EventBus location.
		if (!isGetLocation && GDLocationService.mAMapLocation != null) {
			isGetLocation = true;
			searchGeoCoder(GDLocationService.mAMapLocation);
		}
	}
	/**
	 * 请求组织机构
	 */

	public void RequestOrgList() {
		// Sends the user's own unit, not OrgId; the reply fills organizationItems.
		Map<String, Object> cmdMap = new HashMap<String, Object>();
		cmdMap.put("imei", ScoGlobal.imei);
		cmdMap.put("userId", ScoGlobal.userData.getUserId());// 用户Id
		cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());// 公司id
		cmdMap.put("organizationId", ScoGlobal.userData.getOrganizationId());// 部门id
		String json = GsonUtil.toJson(cmdMap);
		Log.i(TAG, "======RequestOrgList=======json:" + json.toString());
		NetCommand netCommand = new NetCommand(REQUEST_ONLINE_MAN_ORG,
				"getOrganizationList", json);
		apiService.execute(netCommand);
	}

	private void stopServices() {
		if (!ServiceUtils.HeartBeatRun) {
			this.stopService(new Intent(this, GDLocationService.class));// 关闭位置service
		}
	}

	@Override
	public void finish() {
		// Cleanup happens here as well as in onDestroy: EventBus is unregistered, the map view
		// destroyed, the location service stopped unless ServiceUtils.HeartBeatRun is set, and the
		// floating tool view removed.
		super.finish();
		mLocation = null;
		EventBus.getDefault().unregister(this);
		mapView.onDestroy();
		if (markerd != null) {
			markerd.destroy();
		}
		stopServices();
		mapHelpers.clear();
		ToolUtils.removeToolView(this);

	}

	@Override
	protected void onDestroy() {
		// Once finish has unregistered, this check skips a second unregister and a second
		// mapView.onDestroy. If finish did not run, both are done here.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
			mapView.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Left empty; fixes reach the map through onEventMainThread(AMapLocation) instead.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
	}

	public void onEventMainThread(AMapLocation location) {
		// mListener is set by activate, and forwarding the fix moves the map's own location dot.
		if (mListener != null)
			mListener.onLocationChanged(location);
		// Only the first fix is used for geocoding. The people list is redrawn because
		// searchGeoCoder has just moved the reference point, so the distances and the 2000 m cut
		// are recomputed, unless geoItem coords override that point.
		if (!isGetLocation) {
			// A null location does not set the latch.
			if (location != null) {
				isGetLocation = true;
			}
			searchGeoCoder(location);
			if (personMonitorStatics != null && !personMonitorStatics.isEmpty()) {
				mapHelpers.setPersonMonitorStaticList(personMonitorStatics);
			}

		}
	}

	private void searchGeoCoder(AMapLocation location) {

		// The reference point is replaced before the asynchronous query, so any redraw in the
		// meantime already measures from this fix.
		longitudes = location.getLongitude();
		latitudes = location.getLatitude();

		LatLonPoint latLonPoint = new LatLonPoint(latitudes,
				longitudes);
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 异步查询，结果在回调中返回
	}

	@Override
	protected boolean getNeedLocation() {
		return true;
	}

	/**
	 * 设置定位模式
	 *
	 */
	@Override
	public AMapLocationClientOption.AMapLocationMode setLocationStatus() {

		// High-accuracy mode is the value this screen gives the base class for its location setup.
		return AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The map calls this after initAMap sets the location source and enables my-location. The
		// listener kept here is the one onEventMainThread(AMapLocation) feeds.
		mListener = listener;
		if (aMapLocationClient == null) {
			aMapLocationClient = new AMapLocationClient(getApplicationContext());
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Releases the client and clears the field so that activate can create a new one.
		if (aMapLocationClient != null) {
			aMapLocationClient.onDestroy();
			aMapLocationClient = null;
		}

	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {

		Log.i(TAG, "====移动地图====");
		// Each finished camera move drops the address marker added in onRegeocodeSearched.
		if (markerd != null) {
			markerd.destroy();
		}
		if (mLocation != null) {
			com.amap.api.maps.model.LatLng mLatLng = cameraPosition.target;
			if (!(Math.abs(mLocation.getLatitude() - mLatLng.latitude) > 0.00001)
					&& Math.abs(mLocation.getLongitude() - mLatLng.longitude) > 0.00001) {
			}
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {

		// Needs resultCode 0 and a formatted address; otherwise no marker or circle is drawn.
		if (resultCode == 0 && regeocodeResult != null
				&& regeocodeResult.getRegeocodeAddress() != null
				&& regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
			String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress()+ getResources().getString(R.string.attendance_sign_address);
			Log.i(TAG, "==========addressName:"+addressName);
			address = addressName;
			// The marker is placed at latitudes and longitudes as they stand when the reply
			// arrives, anchored at its centre, with the address text as its title.
			markerd = aMap.addMarker((new MarkerOptions())
					.anchor(0.5f, 0.5f)
					.position(new LatLng(latitudes,
							longitudes)).title(addressName)
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
					.draggable(false));
			markerd.showInfoWindow();
			circle=MapUtils.initAMapCircle(aMap);
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {

	}

	/**
	 *方法必须重写区域内容item点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes poiItemList for both listView and nolist, since both adapters are built
		// on that list.
		PoiItem poiItem;
		// Normal mode acts on the tap at once; isflag mode only records the person.
		if(!isflag){
		 poiItem = poiItemList.get(position);
		 if(isTabView){
			 // Tab use posts a one-element MaintenanceMan list whose id and name come from the
			 // PoiItem's id and title, then closes the screen.
			 List<MaintenanceMan> maintenanceMans = new ArrayList<>();
			 MaintenanceMan maintenanceMan = new MaintenanceMan();
			 maintenanceMan.setUserId(poiItem.getPoiId());
			 maintenanceMan.setUserName(poiItem.getTitle());
			 maintenanceMans.add(maintenanceMan);
			 EventBus.getDefault().post(maintenanceMans);
			 finish();
		 }else {
			 if (isDispatch){
				 // The message payload is "title:id". isDispatch is cleared so the post is made
				 // only once.
				 EventBus.getDefault().post(new MsgBean("dispatchCollect",poiItem.getTitle()+":"+poiItem.getPoiId()));
				 isDispatch=false;
				 finish();
			 }else {
				 //进行 单位，责任区的综合派单
				 dispatchTask(poiItem);
			 }
		 }
		}else {
			// Dispatch waits for the floating tool button, whose ToolEntity result code 1 calls
			// dispatchTask with this item.
			poiItems=poiItemList.get(position);
			//进行配置派发单
		}
		Log.i(TAG,poiItemList.get(position).getPoiId()+":id====onItemClick=====name:"+poiItemList.get(position).getTitle());
	}

	public void dispatchTask(PoiItem poiItem) {
		// Builds the extras ExecuteActivity needs from this screen's own intent plus the chosen
		// person.
		Intent intent = new Intent(this, ExecuteActivity.class);
		// The caller's intent must carry a BehaviorConfig under "configlist" with at least one
		// SubBehaviorConfig, and a GeoItem; both are used without null checks.
		BehaviorConfig currentBehaviorConfig = (BehaviorConfig) getIntent()
				.getSerializableExtra("configlist");

		// 1、找到处于可用状态的SubBehavior
		Log.i(TAG, "==============ActionEnum:" + ActionEnum.ACT_PROPERTY_ADD.getCode());
		// Only the first sub-behavior is used.
		SubBehaviorConfig currentSubBeHaSubBehaviorConfig = currentBehaviorConfig
				.getSubBehaviorConfigs().get(0);

		// 2、找到对应的ActionStep
		ActionStep currentStep = currentSubBeHaSubBehaviorConfig
				.getActionStepCodeActionStep(ActionEnum.ACT_PROPERTY_ADD.getCode());

		// 3、初始化Resource
		Resource optResouce = new Resource();
		optResouce.setResourceType(currentBehaviorConfig.getResType());
		optResouce.setResourceTypeName(currentBehaviorConfig.getResTypeName());
		// 是否设置空间类型
		BaseDao baseDao = new BaseDao(this);
		// The geometry type is looked up locally by resource type id. With a blank type, or no
		// stored row, geoType stays unset.
		if (StringUtils.isNotBlank(currentBehaviorConfig.getResType())) {
			ResourceType resourceType = new ResourceType();
			resourceType.set_id(optResouce.getResourceType());
			ResourceType rt = baseDao.loadByPrimaryKey(resourceType);
			if (rt != null) {
				optResouce.setGeoType(rt.getGeotype());
			}
		}
		GeoItem geoItem = (GeoItem) getIntent()
				.getSerializableExtra(RequestConstant.GEOITEM_INTENT_KEY);

		Log.i(TAG, geoItem.getAddress() + ":geoitem========currentBehaviorConfig:"
				+ geoItem.getLat() + "," + geoItem.getLon());
		optResouce.setHandleBehaviorId(currentBehaviorConfig.getBehaviorId());
		optResouce.setHandleSubBehaviorName(currentSubBeHaSubBehaviorConfig
				.getSubBehaviorName());
		intent.putExtra(RequestConstant.RESOURCE_INTENT_KEY, optResouce);
		intent.putExtra(RequestConstant.GEOITEM_INTENT_KEY, geoItem);
		intent.putExtra(RequestConstant.SUBBEHAVIORCOFIG,
				GsonUtil.toJson(currentSubBeHaSubBehaviorConfig));
		intent.putExtra(RequestConstant.SUBACTION_LIST_JSON_INTENT_KEY,
				GsonUtil.toJson(currentStep.getSubActions()));
		intent.putExtra("parentId", getIntent().getStringExtra("parentId"));//综合任务派发 附加父id
		intent.putExtra("receiver", poiItem.getPoiId());//添加维护人员id
		intent.putExtra("name", poiItem.getTitle());//添加维护人员
		intent.putExtra("dispatch", "0");//受理已经此界面跳转到下一界面
		startActivity(intent);
		// Finishing here means leaving ExecuteActivity does not return to this screen.
		finish();
	}
	//工具条样式及内容设置
	private boolean isdispatch=false;
	/**
	 * Shows the floating tool with one entry, role 1, when isdispatch is set or the user holds
	 * either resource-edit role. With no entry the tool is not shown.
	 */
	private void initTools(){
		ToolEntity toolEntity = new ToolEntity();
		List<String> roles = ScoGlobal.userData.getRoles();
		List<Integer> role = new ArrayList<>();
		//当运营管理 或维护 任务派发是显示 综合派发
        if (isdispatch){
			role.add(1);
		}
		//当维护人员有资源维护编辑权限时显示
		else if(roles.contains(RoleEnum.APP_MAINTENANCE_RESOURCE_EDIT.getKey())
				||roles.contains(RoleEnum.APP_MANAGE_RESOURCE_EDIT.getKey())){
			role.add(1);
		}
		if(!role.isEmpty()) {
			toolEntity.setRoles(role);
			toolEntity.setToBottomHeight(ScoGlobal.bottomToolHeight);//添加调整参数
			toolEntity.setBackgroundDrawable(getResources().getDrawable(R.drawable.tool_background_round));
			toolEntity.setTextColor(getResources().getColor(R.color.common_button_color));
			ToolUtils.showToolView(this, toolEntity);
		}
	}

	public void onEventMainThread(ToolEntity result){
		// Result code 1 is the combined-dispatch entry from initTools; nothing happens until a
		// person has been selected into poiItems.
		switch (result.getResultCode()){
			case 1://综合任务调度（单位及责任区）
				if (poiItems != null) {
					dispatchTask(poiItems);
				}
				break;

		}
	}
	//点击marker回调
	@Override
	public boolean onMarkerClick(Marker marker) {
		Log.i(TAG, "===Marker======");
		Log.i(TAG, marker.getId()+"===Marker======name:"+marker.getTitle());
		String id=marker.getId().replace("Marker","");
		Log.i(TAG,  id+"===Marker======name:"+marker.getTitle());
		// Markers without a PoiItem object, such as the address marker, return false so the map
		// handles them itself.
		if (!(marker.getObject() instanceof PoiItem)) {
			return false;
		}
		PoiItem poiItem;
		LatLonPoint latLonPoint = new LatLonPoint(Double.valueOf(marker.getPosition().latitude),Double.valueOf(marker.getPosition().longitude));
		// A person's marker carries his PoiItem (PoiOverlay), whose id is the user id that
		// dispatchTask sends as the receiver.
		String userId = marker.getObject() instanceof PoiItem ? ((PoiItem) marker.getObject()).getPoiId() : marker.getId();
		// The rebuilt PoiItem carries the id, position, title and snippet, but not the status held
		// in the overlay's item.
		poiItem = new PoiItem(userId,latLonPoint, marker.getTitle(), marker.getSnippet());
		// The same three cases as onItemClick, using this marker's item in place of a list row.
		if(!isflag){
			if(isTabView){
				// As the same person's list row: the form that opened this screen gets him.
				onItemClick(null, null, poiItemList.indexOf(marker.getObject()), 0);
			}else if (isDispatch){
				EventBus.getDefault().post(new MsgBean("dispatchCollect",marker.getTitle()+":"+userId));
				isDispatch=false;
				finish();
			}else {
				//进行 单位，责任区的综合派单
				dispatchTask(poiItem);
			}
		}else {
			poiItems=poiItem;
			//进行配置派发单
		}
		// The address marker is removed on every person-marker click.
		if (markerd != null) {
			markerd.remove();
		}
		markerd=null;
		// Returning false keeps the map's default response to a marker click.
		return false;
	}


	/**
	 * 加载自定义maker
	 **/
	class MyPoiOverly extends PoiOverlay {
		Context mContext;

		public MyPoiOverly(AMap aMap, List<PoiItem> list, Context context) {
			super(aMap, list);
			mContext = context;
		}

		/**
		 * Draws the name and distance above an icon. The icon is 25dp square and depends on
		 * whether the status in the email field is "online".
		 */
		@Override
		protected BitmapDescriptor getBitmapDescriptor(
				int index) {
			// Each marker is a TextView rendered to a bitmap. For example, a snippet of "1234.60
			// 米" gives the person's name followed by that distance in brackets.
			PoiItem poiItem = getPoiItem(index);
			TextView labelView = new TextView(mContext);
			Drawable drawable = null;
			Log.i(TAG, "名字text is " + poiItem.getTitle());
			Log.i(TAG, "距离text is ==" + poiItem.getSnippet());
			labelView.setText(poiItem.getTitle() + "("
					+ poiItem.getSnippet() + ")");

			if (StringUtils.isNotBlank(poiItem.getEmail())
					&& poiItem.getEmail().equals("online")) {
				drawable = mContext.getResources().getDrawable(
						R.drawable.online_user);

			} else {
				drawable = mContext.getResources().getDrawable(
						R.drawable.offline_user);

			}
			// setCompoundDrawables uses the drawable's own bounds, so they are set here to 25dp;
			// without them the icon would have no size.
			drawable.setBounds(0, 0, (int) OsUtil.dp2px(mContext,
					25), (int) OsUtil.dp2px(mContext, 25));

			// The icon goes below the text, so the label sits above the person's icon.
			labelView.setCompoundDrawables(null, null, null,
					drawable);
			labelView.setGravity(Gravity.CENTER);
			labelView.setTextColor(Color.BLACK);
			labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
			BitmapDescriptor tmp = BitmapDescriptorFactory
					.fromView(labelView);

			return tmp;

		};
	}

	/**
	 * 数据列表加载
	 **/
	class LMapHelpers {
		TrackPointOverly trackPointOverly;
		AMap map;
		/**
		 * Overlay currently on the map. Each redraw removes it before adding a new one, so markers
		 * do not pile up.
		 */
		MyPoiOverly myPoiOverly;
		Context mContext;

		public LMapHelpers(AMap aMap, Context context) {
			map = aMap;
			mContext = context;
		}
		/**
		 * Variant for PersonMonitorStore.Data. It uses the same coordinate parsing and distances,
		 * but has no sort, no 2000 m cut and no list update, and its snippet has one decimal, for
		 * example "1234.6米".
		 */
		public void setPersonDataList(List<PersonMonitorStore.Data> datas){
			clearMyPoiOverly();
			List<PoiItem> poiItems = new ArrayList<PoiItem>();
			PoiItem item = null;
			Log.i(TAG, datas.size() + "===11====setPersonDataList====isflag:" + isflag);
			if (geoItem != null&&StringUtils.isNotBlank(geoItem.getCoords())) {

				// Coords are "lon,lat": index 0 is the longitude and index 1 the latitude.
				String[] coo2 = geoItem.getCoords().split(",");
				latitudes = Double.valueOf(coo2[1]);
				longitudes = Double.valueOf(coo2[0]);
			}
			for (PersonMonitorStore.Data data : datas) {
				String coords = data.getCoords();
				// A person with no coords, or with the string "0.0,0.0", is left off the map.
				if (coords!=null && !"0.0,0.0".equals(coords)){
					String[] coo = coords.split(",");
					LatLonPoint latLonPoint = new LatLonPoint(Double.valueOf(coo[1]),Double.valueOf(coo[0]));

					Log.i(TAG, coo[1]+":coords[1]====setPersonDataList====coords[0]:"+coo[0]);
					Log.i(TAG, longitudes+":longitudes===setPersonDataList=====latitudes:"+latitudes);

					double gps = gps2m(Double.valueOf(coo[1]),
							Double.valueOf(coo[0]),
							latitudes, longitudes);
					Log.i(TAG, "===setPersonDataList=====gps:"+gps+"米");

					item = new PoiItem(data.getUserId(), latLonPoint, data.getUserName(), gps+"米");
					poiItems.add(item);
				}

			}
			myPoiOverly = new MyPoiOverly(map, poiItems,
					mContext);
			myPoiOverly.addToMap();
			myPoiOverly.zoomToSpan();
		}

		/**
		 * Straight-line distance in metres between the two points, taken from AMapUtils and
		 * rounded to one decimal through totalMoney. For example, 1234.56 becomes "1234.6" and
		 * then 1234.6.
		 */
		private double gps2m(double lat_a, double lng_a, double lat_b,
							 double lng_b) {
			LatLng gps1=new LatLng(lat_a,lng_a);
			LatLng gps2=new LatLng(lat_b,lng_b);
			float results = AMapUtils.calculateLineDistance(gps1, gps2);
			String gps=totalMoney(results);
			Log.i(TAG, gps+":totalMoney=============="+"results:"+results);
			return Double.parseDouble(gps);

		}


		/**
		 * Rounds half up to one decimal and formats with US symbols, so the decimal mark is a dot
		 * and Double.parseDouble in gps2m can read it.
		 */
		public String totalMoney(double money){
			BigDecimal bigDecimal = new BigDecimal(money);
			double test = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

			DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

			return df.format(test);
		}

		/**
		 * 加载地图定位模式setPersonMonitorStaticList
		 */
		public void setPersonMonitorStaticList(List<PersonMonitorStatic> datas) {
			// Replaces any open loading dialog with a new one for this redraw; it is dismissed at
			// the end.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = Loading.CreateLoadingDialog(mContext,
					mContext.getString(R.string.loading));
			progressDialog.show();
			clearMyPoiOverly();
			// A fresh list on each call; the adapter and overlay built below are the ones that
			// take it up.
			poiItemList =  new ArrayList<PoiItem>();


			Log.i(TAG, datas.size() + "===11========isflag:" + isflag);
			if (datas.size() > 0) {
				// In normal mode the map and the list panel are shown; in isflag mode the nolist
				// panel takes their place.
				if (!isflag) {
					mapline.setVisibility(View.VISIBLE);
					noLine.setVisibility(View.GONE);
				} else {
					mapline.setVisibility(View.GONE);
					noLine.setVisibility(View.VISIBLE);
				}
				List<OldTree> matchers = new ArrayList<OldTree>();
				OldTree oldTree = null;
				PoiItem item = null;
				// GeoItem coords, when present, replace the location fix as the reference point,
				// so distances are measured from the GeoItem.
				if (geoItem != null&&StringUtils.isNotBlank(geoItem.getCoords())) {

					String[] coo2 = geoItem.getCoords().split(",");
					latitudes = Double.valueOf(coo2[1]);
					longitudes = Double.valueOf(coo2[0]);
				}
				for (PersonMonitorStatic data : datas) {
					Log.i(TAG, "========name:" + data.getName());
					String coords = data.getCoords();
					if (coords!=null && !"0.0,0.0".equals(coords)){
						String[] coo = coords.split(",");
						LatLonPoint latLonPoint = new LatLonPoint(Double.valueOf(coo[1]),Double.valueOf(coo[0]));

						Log.i(TAG, coo[1]+":coords[1]===数据=====coords[0]:"+coo[0]);
						Log.i(TAG, longitudes+":longitudes==00=数据=====latitudes:"+latitudes);
						double gps = gps2m(Double.valueOf(coo[1]),
								Double.valueOf(coo[0]),
								latitudes, longitudes);
						Log.i(TAG, "===00数据=====gps:"+gps+"米");
						// OldTree holds one person's id, point, name, status, and distance in
						// metres as a float, for sorting.
						oldTree = new OldTree(data.getId(), latLonPoint, data.getName(), (float) gps, data.getStatus());
						matchers.add(oldTree);



					}

				}
				MyComparator comp = new MyComparator();
				// Nearest first. The comparator truncates to whole metres, so 150.7 and 150.2
				// compare equal and keep their input order, since Collections.sort is stable.
				Collections.sort(matchers, comp);
				// The pattern gives at least one integer digit, exactly two decimals and a literal
				// trailing space. For example, 1234.6 becomes "1234.60 ", and the snippet "1234.60
				// 米".
				DecimalFormat df = new DecimalFormat("###############0.00 ");
				for (OldTree oldTree2 : matchers) {
					// People 2000 m or farther away are left out of both the map and the list;
					// 1999.9 is kept.
					if(oldTree2.getCount()<2000){
						item = new PoiItem(oldTree2.getId(), oldTree2.getLatLonPoint(),
								oldTree2.getName(), df.format(oldTree2.getCount()) + "米");
						// The status is stored in the email field; MyPoiOverly and OnlineList read
						// "online" from it to choose the icon and the label.
						item.setEmail(oldTree2.getStatus());
						poiItemList.add(item);
					}


				}

			}else {
				// No people in the unit: switch to unit-search mode, show the tool button if the
				// user is allowed it, and fetch the organization list for the autocomplete box.
				isflag=true;
				mapline.setVisibility(View.GONE);
				noLine.setVisibility(View.VISIBLE);
				initTools();
				RequestOrgList();
			}
			// The list panel is shown in normal mode.
			if (poiItemList!=null&&!isflag){
				layout.setVisibility(View.VISIBLE);
			}else if (poiItemList==null&&!isflag){
				layout.setVisibility(View.GONE);
			}
			// The adapter wraps poiItemList itself, so the positions onItemClick receives index
			// that list.
			OnlineList onlineList = new OnlineList(map, poiItemList,
					OnlineManDispatch.this);
			Log.i(TAG, "====22=======isflag:" + isflag);
			if (isflag) {

				nolist.setAdapter(onlineList);
			} else {

				listView.setAdapter(onlineList);
			}
			// The overlay markers come from the same list, and zoomToSpan fits the camera to them.
			myPoiOverly = new MyPoiOverly(map, poiItemList,
					mContext);
			myPoiOverly.addToMap();
			myPoiOverly.zoomToSpan();

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		/**
		 * Wraps one item so that a single person can be shown through the list method.
		 */
		public void setData(PersonMonitorStore.Data data) {

			List<PersonMonitorStore.Data> datas = new ArrayList<PersonMonitorStore.Data>();
			datas.add(data);
			setPersonDataList(datas);
		}

		public void setData(PersonMonitorStatic data) {
			List<PersonMonitorStatic> datas = new ArrayList<PersonMonitorStatic>();
			datas.add(data);
			setPersonMonitorStaticList(datas);
		}





		/**
		 * Removing the overlay and clearing the field let the next redraw start from an empty
		 * marker layer.
		 */
		private void clearMyPoiOverly() {
			if (myPoiOverly != null) {
				myPoiOverly.removeFromMap();
				myPoiOverly = null;
			}

		}

		/**
		 * Called from finish; myPoiOverly is not touched here.
		 */
		public void clear() {
			if (trackPointOverly != null) {
				trackPointOverly.clear();
			}

		}

		/**
		 * Sort record for one person; count holds the distance in metres, not a number of items.
		 */
		public class OldTree {
			private String id;
			private LatLonPoint latLonPoint;
			private String name;
			private float count;
			private String status;
			public OldTree(String id, LatLonPoint latLonPoint, String name,float count,String status){
				this.name =name;
				this.count = count;
				this.id=id;
				this.latLonPoint=latLonPoint;
				this.status=status;
			}

			public String getStatus() {
				return status;
			}

			public void setStatus(String status) {
				this.status = status;
			}

			public String getId() {
				return id;
			}
			public void setId(String id) {
				this.id = id;
			}
			public LatLonPoint getLatLonPoint() {
				return latLonPoint;
			}
			public void setLatLonPoint(LatLonPoint latLonPoint) {
				this.latLonPoint = latLonPoint;
			}
			public String getName() {
				return name;
			}
			public void setName(String name) {
				this.name = name;
			}
			public float getCount() {
				return count;
			}
			public void setCount(float count) {
				this.count = count;
			}

		}

		/**
		 * Raw Comparator over OldTree; any other element type would fail the casts.
		 */
		public class MyComparator implements Comparator {

			@Override
			public int compare(Object lhs, Object rhs) {
				OldTree l = (OldTree) lhs;
				OldTree r = (OldTree) rhs;
				Log.i(TAG, "==MyComparator========count:"+(r.getCount()-l.getCount()));
				// Ascending by whole metres. For example, l=300.9 and r=120.2 give 300-120=180, so
				// l sorts after r.
				return ( (int) l.getCount() - (int) r.getCount());


			}

		}

	}

	// 人员列表适配器
	class OnlineList extends BaseAdapter {

		Context mContext;
		private PoiItem bean;
		private List<PoiItem> listItems;

		/**
		 * Holds the caller's list, not a copy, so getCount and getItem read the same poiItemList;
		 * the map argument is not kept.
		 */
		public OnlineList(AMap map, List<PoiItem> poiList, Context context) {
			mContext = context;
			listItems = poiList;
		}

		@Override
		public int getCount() {

			return listItems.size();
		}

		@Override
		public Object getItem(int position) {

			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are reused: a row is inflated only when there is nothing to recycle, its
			// TextViews are kept in a ViewHolder tag, and later reuses read them back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.onlineman_list, null);

				holder.name = (TextView) convertView
						.findViewById(R.id.online_name);
				holder.distance = (TextView) convertView
						.findViewById(R.id.online_distance);

				holder.isOnline = (TextView) convertView
						.findViewById(R.id.online_isOnline);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			bean = listItems.get(position);

			holder.name.setText(bean.getTitle());
			// The snippet is the formatted distance, for example "1234.60 米".
			holder.distance.setText(""+bean.getSnippet());
			// Only the exact status "online" shows as online; a blank or any other value shows as
			// offline.
			if (StringUtils.isNotBlank(bean.getEmail())
					&& bean.getEmail().equals("online")) {
				holder.isOnline.setText("在线");
			} else {
				holder.isOnline.setText("离线");
			}

			return convertView;
		}

		/**
		 * Caches the three row TextViews so getView does not look them up on every reuse.
		 */
		class ViewHolder {
			TextView name;
			TextView distance;
			TextView isOnline;


		}
	}

}

package com.valnetec.android.sco;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.valnetec.android.sco.attendance.AttendanceRegisterActivity;
import com.valnetec.android.sco.attendance.AttendanceRegisterDialog;
import com.valnetec.android.sco.cloud.CloudInitActivity;
import com.valnetec.android.sco.common.ActionEnum;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.IconEnum;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.dao.BehaviorConfigDao;
import com.valnetec.android.sco.dao.HandleResourceDao;
import com.valnetec.android.sco.dao.LocalFileDao;
import com.valnetec.android.sco.dao.OffLineResourceDao;
import com.valnetec.android.sco.dao.PhoneNumberEntityDao;
import com.valnetec.android.sco.dao.WaitSubmitDataDao;
import com.valnetec.android.sco.entity.Action;
import com.valnetec.android.sco.entity.ActionStep;
import com.valnetec.android.sco.entity.Behavior;
import com.valnetec.android.sco.entity.BehaviorConfig;
import com.valnetec.android.sco.entity.CloseActivityEntity;
import com.valnetec.android.sco.entity.DialogEntity;
import com.valnetec.android.sco.entity.EventBusPostEntity;
import com.valnetec.android.sco.entity.FileNetResult;
import com.valnetec.android.sco.entity.GeoItem;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.LineEntity;
import com.valnetec.android.sco.entity.LocalFile;
import com.valnetec.android.sco.entity.MaintenanceHistory;
import com.valnetec.android.sco.entity.MapRemoveEntity;
import com.valnetec.android.sco.entity.MsgBean;
import com.valnetec.android.sco.entity.NaviCloseEntity;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetFileCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.NetType;
import com.valnetec.android.sco.entity.OffLineResource;
import com.valnetec.android.sco.entity.OtherTypeTaskPostEntity;
import com.valnetec.android.sco.entity.PersonMonitorStatic;
import com.valnetec.android.sco.entity.PhoneNumberEntity;
import com.valnetec.android.sco.entity.Resource;
import com.valnetec.android.sco.entity.ResourceOperation;
import com.valnetec.android.sco.entity.ResourceType;
import com.valnetec.android.sco.entity.SaveDataEntity;
import com.valnetec.android.sco.entity.SignTime;
import com.valnetec.android.sco.entity.SubAction;
import com.valnetec.android.sco.entity.SubActionConfig;
import com.valnetec.android.sco.entity.SubBehaviorConfig;
import com.valnetec.android.sco.entity.TaskInfo;
import com.valnetec.android.sco.entity.UserData;
import com.valnetec.android.sco.maintaintask.ActionDetailActivity;
import com.valnetec.android.sco.maintaintask.ExecuteActivity;
import com.valnetec.android.sco.maintaintask.QueryActivity;
import com.valnetec.android.sco.maintaintask.QueryMaintenanceLog;
import com.valnetec.android.sco.maintaintask.SearchResourceListAdapter;
import com.valnetec.android.sco.maintenance.LineSelectActivity;
import com.valnetec.android.sco.manage.personmonite.MapActivity;
import com.valnetec.android.sco.managertask.SelectTaskActivity;
import com.valnetec.android.sco.managertask.TaskListActivity;
import com.valnetec.android.sco.managertask.TaskResourceListActivity;
import com.valnetec.android.sco.map.NaviActivity;
import com.valnetec.android.sco.map.TTSController;
import com.valnetec.android.sco.notice.AnnouncementActivity;
import com.valnetec.android.sco.resourcequery.ResourceDetailActivity;
import com.valnetec.android.sco.service.AttendanceService;
import com.valnetec.android.sco.service.GDLocationService;
import com.valnetec.android.sco.service.GetResourceTypeService;
import com.valnetec.android.sco.service.InitBehaviorConfigService;
import com.valnetec.android.sco.service.InitOrganizationServices;
import com.valnetec.android.sco.service.LoginReportServices;
import com.valnetec.android.sco.service.PushRongService;
import com.valnetec.android.sco.service.RouteServices;
import com.valnetec.android.sco.service.ServiceUtils;
import com.valnetec.android.sco.service.ShowLineService;
import com.valnetec.android.sco.service.SubmitLocalDataService;
import com.valnetec.android.sco.userinfosetting.AboutActivity;
import com.valnetec.android.sco.userinfosetting.UserInfoActivity;
import com.valnetec.android.sco.userinfosetting.UserInfoSettingActivity;
import com.valnetec.android.sco.usersafe.LoginActivity;
import com.valnetec.android.sco.utils.BehaviorUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.LoadingDialog;
import com.valnetec.android.sco.utils.MapHelper;
import com.valnetec.android.sco.utils.MapUtils;
import com.valnetec.android.sco.utils.OkHttpDownLoad;
import com.valnetec.android.sco.utils.icons.CableMaterial;
import com.valnetec.android.sco.utils.widgets.BottomBarUtils;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.TabScrollView;
import com.valnetec.android.sco.utils.widgets.cameraproxy.BitmapUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeader;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;
import com.mikepenz.materialdrawer.model.interfaces.OnCheckedChangeListener;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolEntity;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * 这是进入主功能界面
 */
public class MainActivity extends AppCompatActivity implements LocationSource,
        AMapLocationListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {
	/**
	 * Used as the log tag throughout, and as the file name for method tracing when
	 * ScoGlobal.isDebugMode is on.
	 */
	public static final String TAG = MainActivity.class.getName();
	/**
	 * Request codes set on list dialogs. onEventMainThread(DialogEntity) switches on them to
	 * decide what the picked position means, so each value in this group must stay distinct.
	 */
	private static final int DIALOGCODE_SELECTRESOURCE = 300;
	private static final int DIALOGCODE_SELECTBEHAVIOR_BY_MAP = 301;
	private static final int DIALOGCODE_SELECTBEHAVIOR_BY_MARK = 302;
	private static final int DIALOGCODE_SELECTRESTYPE = 303;
	private static final int DIALOGCODE_SELECT_PHONE = 304;
	private static final int DIALOGCODE_SELECTRESOURCE_BY_MAP = 305;

	/**
	 * Request codes for ApiService calls. onEventMainThread(NetResult) ignores any result whose
	 * code is not one of these, a key of submitDataMap, or the attendance code from MainUtils.
	 */
	private static int REQUESTCODE_GETALLBEHAVIORLIST = 108;

	private static final int REQUESTCODE_GETBEHAVIORDETAILBYIDS = 109;
	private static final int REQUESTCODE_MAIN_GETRESOURCELIST = 9107;
	private static final int REQUESTCODE_MAIN_SUBMITDATAFORACTION = 9105;

	/**
	 * The one-key code is also used as a submitDataMap key. A one-key result therefore takes both
	 * the generic submit path and its own one-key path in the result handler.
	 */
	private static int REQUESTCODE_SUBMITONEKEYHANDLEDATA = 90105;
	private static int REQUESTCODE_UPLOADFILE = 90102;

	/**
	 * Offline-data download request, sent with a 30000 ms timeout. On success the handler hands
	 * the data to MainUtils.saveOffLineData.
	 */
	private static final int REQUESTCODE_GETOFFLINEDATA = 900;
	/**
	 * Alarm-call phone list request. A successful reply is stored through PhoneNumberEntityDao
	 * under the "alarm" category and later read by callPhoneDialog.
	 */
	private static int REQUESTCODE_GET_ALARM_CALL = 261;
	/**
	 * 获取对应位置的点与线信息
	 */
	private static final int REQUESTCODE_GETRESINAREA = 404;
	/**
	 * 一键处理工具的请求码.
	 */
	public static final int REQUEST_TOOL = 100;

	private static final int REQUESTCODE_GETALLRESTYPE = 101;
	/**
	 * 更新数据
	 */
	private static final int REQUESTCODE_GETWAITHANDLERESINAREA = 400;
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	private static final int PROFILE_SETTING = 1;
	/**
	 * Account header of the drawer. Its single profile uses identifier 0, which onResume and the
	 * FileNetResult handler rely on when they replace the avatar.
	 */
	private AccountHeader headerResult = null;
	/**
	 * Side drawer built in initToolBar. onBackPressed and the menu icon open and close it.
	 */
	private Drawer result = null;

	/**
	 * Behavior configs currently in force. They drive the tab icons, the range circle, the
	 * auto-maintenance types and every step lookup. When the list is empty, marker taps and map
	 * taps offer nothing.
	 */
	private List<BehaviorConfig> currentBehavior = new ArrayList<>();
	/**
	 * Shared client for most server calls. submitFile uses a fresh ApiService of its own.
	 */
	ApiService aipApiService = new ApiService();
	/**
	 * Resources of the most recently loaded area. The list is replaced on each load and
	 * specialResource, when set, is appended to it.
	 */
	List<Resource> mResources = new ArrayList<>();
	/**
	 * 当前选中的行为标签
	 */
	private List<BehaviorConfig> opBehavior = new ArrayList<>();
	/**
	 * Resources listed in the last resource dialog. The dialog's picked position indexes into this
	 * list; for the map-click dialog the index is shifted by one, because row 0 is the map point.
	 */
	private List<Resource> dialogResources = new ArrayList<>();
	/**
	 * 行为包含的资源类型标签
	 */
	private List<String> behaviorIds = new ArrayList<>();
	/**
	 * Values parallel to the rows of the last list dialog. Depending on the dialog they are
	 * resource ids, resource type ids, sub-behavior ids or phone numbers. Each dialog builder
	 * clears and refills the list, so it only matches the dialog most recently opened.
	 */
	private List<String> dialogValueList = new ArrayList<>();
	/**
	 * When true, afterGetAreaResource auto-submits maintenance for resources in range. The tab
	 * toggle flips it, and onCreate forces it off when ScoGlobal.isNotTest is false.
	 */
	private boolean isAutoMaintenanceFlag = true;
	/**
	 * Resource type ids whose behavior has an auto-maintenance step with isAutoMaintenance set to
	 * "1". initAutoResType rebuilds the list.
	 */
	private List<String> autoResType = new ArrayList<>();
	/**
	 * Time of the last back press. A second press within 2000 ms leaves the app.
	 */
	private long exitTime = 0;
	private boolean locationChangeFlag = false;
	/**
	 * Set once the resource-type event arrives. Until then, area results from the server are not
	 * parsed and behavior reloads do not clear the markers.
	 */
	private boolean getResTypeFlag = false;
	/**
	 * True between onResume and onPause. Only then are location updates forwarded to the map, the
	 * circle and the area loader.
	 */
	private boolean updateFlag = false;
	/**
	 * Created on a background thread in initSoundPool, so it can still be null shortly after
	 * onCreate.
	 */
	SoundPool soundPool = null;

	/**
	 * 选中的资源
	 */
	private Resource optResouce;
	/**
	 * 选中的行为
	 */
	private BehaviorConfig currentBehaviorConfig;
	/**
	 * 选中的行为的默认步骤.
	 * 选中的行为
	 */
	private SubBehaviorConfig currentSubBeHaSubBehaviorConfig;

	/**
	 * Entry step of the running flow, such as click-icon, click-map or click-resource-mark.
	 * getCurrentStep and showResTypeDialog use its name to find which Action of a sub-behavior
	 * applies.
	 */
	private ActionStep firstStep;
	/**
	 * 选中的行为的下一步骤.
	 */
	private ActionStep currentStep;
	/**
	 * Work order in use in task mode; null means none has been chosen. A placeholder TaskInfo with
	 * id "" is used to show an empty order.
	 */
	private TaskInfo currentTaskInfo;
	/**
	 * These two flags are set by NetType events, and only while the activity is resumed.
	 */
	private boolean changeOffLineFlag = true;
	private boolean changeOnLineFlag = true;
	private boolean isResume = false;
	/**
	 * Server submissions still waiting for a reply, keyed by request code. Whatever the reply, the
	 * handler writes the command to WaitSubmitDataDao and removes the entry.
	 */
	private Map<Integer, NetCommand> submitDataMap = new HashMap<>();
	/**
	 * Resources queued by auto maintenance. On the next successful submit their names are joined
	 * for the spoken notice and the list is cleared.
	 */
	private List<Resource> submitResource = new ArrayList<>();
	/**
	 * Resource behind each auto-submit code. Once the server accepts the submission it is stored
	 * as handled and the entry is removed.
	 */
	private Map<Integer, Resource> submitResourceMap = new HashMap<>();
	/**
	 * Holds the one-key handle state: "selectKey" is the chosen tool item, and "file" is the photo
	 * taken for it, if any. The map is cleared at each new tool selection.
	 */
	private Map<String, Object> oneKeyHandleValues = new HashMap<>();
	/**
	 * 是否初始化基本数据
	 */
	private boolean isInitData = false;
	/**
	 * Task ids pushed since the last download prompt, each followed by a comma. For example,
	 * "t1,t2," becomes "t1,t2" when the user confirms the download.
	 */
	private String downOffLineTaskId = "";

	/**
	 * Records waiting for a reverse-geocoded address, keyed by the query point. Each list entry
	 * maps "oneKey" or "auto" to a record. Matching relies on the point returned in the geocode
	 * result being equal to the key.
	 */
	private Map<LatLonPoint, List<Map<String, MaintenanceHistory>>> geocodeSearchedMap = new HashMap<>();

	/**
	 * Tells onActivityResult which flow asked for the photo (service properties or one-key). It is
	 * reset to "" after use.
	 */
	private String useCameraBehavior = "";
	private SearchResourceListAdapter mSearchResourceListAdapter;
	/**
	 * Resources already auto-submitted in the current task. They are skipped on later area loads,
	 * so a resource is not re-submitted on every camera move. A task switch clears the list.
	 */
	private List<String> autoSubmitIds = new ArrayList<>();
	/**
	 * 是否移动到中心点.
	 */
	private boolean isFollow = true;
	/**
	 * Set to true once the behaviors are fully loaded.
	 */
	private boolean isGetRes = false;
	/**
	 * Target passed in from another screen. It is appended to every area load, drawn with its own
	 * state, excluded from auto maintenance, and removed by MapRemoveEntity.
	 */
	private Resource specialResource = null;
	/**
	 * Order attached to the execution intent when the special resource is the one being
	 * maintained.
	 */
	private TaskInfo specialTaskInfo = null;
	/**
	 * True while the display is off. Camera changes then stop loading resources, and location
	 * updates instead load the circle around the user.
	 */
	private boolean screenOff = false;
	/**
	 * 得到的资源放在分割的资源map.
	 */
	private Map<String, Resource> resourceMap = new HashMap<>();

	/**
	 * Loading dialog, passed back into Loading.CreateAndShowLoadingDialog on each call. Several
	 * result paths dismiss it.
	 */
	private LoadingDialog progressDialog;
	/**
	 * 上一次提示区域
	 */
	Toast toast;
	Date toastTime;

	/**
	 * When the screen comes on, map following and area loading are switched back on.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(MainActivity.class.getName(), "ACTION_SCREEN_ON");
			isFollow = true;
			screenOff = false;
		}
	};
	/**
	 * When the screen goes off, following stops and loading switches to the range around the user.
	 */
	private final BroadcastReceiver offReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(MainActivity.class.getName(), "ACTION_SCREEN_OFF");
			screenOff = true;
			isFollow = false;

		}
	};
	/**
	 * Map view. Its lifecycle calls are forwarded from onCreate, onResume, onPause,
	 * onSaveInstanceState, finish, onDestroy and onTrimMemory.
	 */
	private MapView mapView;
	private AMap aMap;
	private UiSettings mUiSettings;
	/**
	 * Last location received through the AMapLocation event; onLocationChanged is left empty.
	 */
	private AMapLocation mLocation;
	/**
	 * Listener the map hands over in activate(). Each location event is passed to it so the map
	 * draws the user's position.
	 */
	private OnLocationChangedListener mListener;
	private AMapLocationClient aMapLocationClient;
	/**
	 * 点击地图点
	 */
	private LatLng onClickLatlng;
	/**
	 * 点击地图点
	 */
	private LatLng onclickMapLatlng;
	/**
	 * Range circle centred on the user. Its radius comes from getRange, and getRange in turn falls
	 * back to this radius.
	 */
	Circle circle;
	MapHelper mapHelper;
	private AMapNavi aMapNavi;
	/**
	 * Route overlay, created together with the navigation instance on the first
	 * OtherTypeTaskPostEntity.
	 */
	private RouteOverLay mRouteOverLay;
	/**
	 * Line drawn from a LineEntity event. Each new event replaces it.
	 */
	private Polyline linePolyLine;
	private TextView taskNameView;
	private TextView title;

	private TabScrollView tabScrollView;
	private View searchLayout;
	private EditText searchKeyEditText;
	private ImageView searchImageView;
	private ListView searchResultListView;

	private Toolbar toolbar;
	// Declare buttons
	private ImageButton zoomIn, zoomOut, locationButton, satelliteButton;
	private Button naviNaviCar, naviNaviFoot;

	private TextView endPointTextView;
	private ImageView naviImageView;
	private LinearLayout naviView;
	private GeocodeSearch geocoderSearch;

	/**
	 * Navigation endpoints. They are set by Resource and LatLng events while the navigation panel
	 * is visible, and by calculateFootRoute.
	 */
	private NaviLatLng mNaviStart;
	private NaviLatLng mNaviEnd;
	/**
	 * Either "walk" or "driver"; passed on to RouteServices and NaviActivity.
	 */
	private String naviType;
	/**
	 * 选择窗口
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.btn_login:
					MainActivity.this.startActivity(new Intent(MainActivity.this, LoginActivity.class));
					break;
				case R.id.iv_location:
					// Turns following back on, then recentres at zoom 19 if a fix exists.
					isFollow = true;
					if ((aMap != null) && (mLocation != null)) {
						MapUtils.changeLatLngZoom19(aMap, mLocation.getLongitude(), mLocation.getLatitude());
					}
					break;
				case R.id.iv_satellite:
					if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
						aMap.setMapType(AMap.MAP_TYPE_NORMAL);
					} else {
						aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
					}
					break;
				case R.id.iv_zoom_in:
					CameraUpdate cameraUpdate = CameraUpdateFactory.zoomIn();
					aMap.moveCamera(cameraUpdate);
					break;
				case R.id.iv_zoom_out:
					cameraUpdate = CameraUpdateFactory.zoomOut();
					aMap.moveCamera(cameraUpdate);
					break;
				case R.id.tv_taskname:
					// Opening the resource list needs a task with a non-blank id.
					if ((ScoGlobal.currentTaskInfo == null) || StringUtils.isBlank(ScoGlobal.currentTaskInfo.get_id())) {
						showToast("请更换工单");
					} else {
						// The selection is cleared first, so a stale resource or step does not
						// leak into the flow that follows the list's result.
						clearData();
						startActivityForResult(new Intent(MainActivity.this, TaskResourceListActivity.class), RequestConstant.REQUESTCODE_TASK_RESOURCE_LIST);
					}
					break;
				case R.id.btn_left:
					startActivity(new Intent(MainActivity.this, LineSelectActivity.class));
					break;
				case R.id.btn_middle_left:
					gotoSelectTaskView();
					break;
				case R.id.btn_middle:
					if (ScoGlobal.isNoLogin) {
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
					} else {
						// Closing the search panel also empties the results. The task label
						// reappears only in task mode.
						if (searchLayout.getVisibility() == View.VISIBLE) {
							searchLayout.setVisibility(View.GONE);
							mSearchResourceListAdapter.clear();
							mSearchResourceListAdapter.notifyDataSetChanged();
							if (ScoGlobal.isTaskMode) {
								taskNameView.setVisibility(View.VISIBLE);
							}
						} else {
							// Opening search hides the navigation panel, and the reverse is done
							// at btn_middle_right, so at most one of the two panels is shown.
							naviView.setVisibility(View.GONE);
							searchLayout.setVisibility(View.VISIBLE);
							taskNameView.setVisibility(View.GONE);
						}
					}
					break;
				case R.id.btn_middle_right:
					naviView.setVisibility(View.VISIBLE);
					searchLayout.setVisibility(View.GONE);
					taskNameView.setVisibility(View.GONE);
					break;
				case R.id.btn_right:
					if (ScoGlobal.isNoLogin) {
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
					} else {
						startActivity(new Intent(MainActivity.this, CloudInitActivity.class));
					}
					break;
				// Navigation endpoint views accept clicks but do nothing; endpoints come from map
				// and marker taps instead.
				case R.id.tv_navi_end_edit:
				case R.id.iv_navi_start_image:
					break;
				case R.id.btn_navi_car:
					getRoute("car");
					break;
				case R.id.btn_navi_foot:
					getRoute("foot");
					break;
				case R.id.btn_navi_cancel:
					naviView.setVisibility(View.GONE);
					searchLayout.setVisibility(View.GONE);
					searchImageView.setVisibility(View.GONE);
					taskNameView.setVisibility(View.VISIBLE);
					break;
				case R.id.iv_search:
					if (ScoGlobal.isNoLogin) {
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
					} else {
						searchResultListView.setVisibility(View.VISIBLE);
						searchResourceByName();
						taskNameView.setVisibility(View.GONE);
					}
					break;
				default:
					throw new IllegalStateException("check your code!!!!!");
			}
		}
	};
	/**
	 * Message code handled by MyHandler to rebuild the behavior UI.
	 */
	private final static int MSG_PERSONNUM_WHAT = 0x00;
	/**
	 * 选择左边工具栏后事件.
	 */
	Drawer.OnDrawerItemClickListener onDrawerItemClickListener = new Drawer.OnDrawerItemClickListener() {
		@Override
		public boolean onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
			BehaviorConfigDao behaviorConfigDao = new BehaviorConfigDao(MainActivity.this);
			List<BehaviorConfig> behaviorConfigs = behaviorConfigDao.getAllBehaviorNameAndIcon();
			int identifier;
			// getChildAt only covers rows that are currently laid out, so rows scrolled off screen
			// return null and are skipped.
			for (int i = 0; i < parent.getCount(); i++) {
				if (parent.getChildAt(i) != null) {
					parent.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
				}
			}
			view.setBackgroundResource(R.color.transparent);
			if (drawerItem != null) {
				Intent intent = null;
				identifier = drawerItem.getIdentifier();
				switch (identifier) {
					case 80:
						if (ScoGlobal.isNoLogin) {
							intent = new Intent(MainActivity.this, LoginActivity.class);
						} else {
							intent = new Intent(MainActivity.this, AnnouncementActivity.class);
						}
						break;
					case 81:
						if (ScoGlobal.isNoLogin) {
							intent = new Intent(MainActivity.this, LoginActivity.class);
						} else {
							intent = new Intent(MainActivity.this, CloudInitActivity.class);
						}
						break;
					case 82:
						if (ScoGlobal.isNoLogin) {
							intent = new Intent(MainActivity.this, LoginActivity.class);
						} else {
							intent = new Intent(MainActivity.this, AttendanceRegisterActivity.class);
						}
						break;
					case 83:
						if (ScoGlobal.isNoLogin) {
							intent = new Intent(MainActivity.this, LoginActivity.class);
						} else {
							intent = new Intent(MainActivity.this, QueryActivity.class);
						}
						break;
					case 84:
						if (ScoGlobal.isNoLogin) {
							intent = new Intent(MainActivity.this, LoginActivity.class);
						} else {
							intent = new Intent(MainActivity.this, MapActivity.class);
							intent.putExtra("is_one_position", true);
							PersonMonitorStatic personMonitorStatic = new PersonMonitorStatic();
							personMonitorStatic.setId(ScoGlobal.userData.getUserId());
							personMonitorStatic.setName(ScoGlobal.userData.getName());
							personMonitorStatic.setStatus("online");
							AMapLocation mapLocation = GDLocationService.mAMapLocation;
							personMonitorStatic.setCoords(mapLocation.getLongitude() + "," + mapLocation.getLatitude());
							intent.putExtra("data_single", personMonitorStatic);
							intent.putExtra(RequestConstant.SCAN_CODE_VALUE_INTENT_KEY, false);
						}
						break;
					case 90:
						intent = new Intent(MainActivity.this, UserInfoSettingActivity.class);
						break;
					case 91:
						intent = new Intent(MainActivity.this, AboutActivity.class);
						break;
					default:
						break;
				}
				// A null intent means a behavior row was tapped. The identifier indexes the list
				// from getAllBehaviorNameAndIcon, which initToolBar also used when it numbered the
				// rows, so both lists must stay in the same order.
				if (intent == null) {
					currentBehavior.clear();
					clearData();
					if (getResTypeFlag) {
						if (mapHelper == null) {
							mapHelper = new MapHelper(MainActivity.this, aMap);
						}
						mResources.clear();
						mapHelper.setList(mResources);
					}
					BehaviorConfig iconBehaviorConfig = behaviorConfigs.get(identifier);
					currentBehaviorName = iconBehaviorConfig.getBehaviorName();
					// Single quotes are doubled so names form valid SQL literals; for example,
					// O'Neil becomes O''Neil.
					currentBehavior = behaviorConfigDao.loadAllByWhere(iconBehaviorConfig, "behaviorname='" + StringUtils.replace(currentBehaviorName, "'", "''") + "' and userId='" + StringUtils.replace(ScoGlobal.userData.getUserId(), "'", "''") + "'");
					behaviorIds = new ArrayList<>();
					for (BehaviorConfig behaviorConfig : currentBehavior) {
						behaviorIds.add(behaviorConfig.getBehaviorId());
					}
					// Resources are fetched for the new behaviors within the map's current visible
					// area.
					getResourceByBehaviorIds(behaviorIds, MapUtils.getGeomteryString(aMap));
				}
				if (intent != null) {
					MainActivity.this.startActivity(intent);
				}
			}
			// Returning false leaves the event unconsumed, so the drawer closes as usual.
			return false;
		}
	};
	private String currentBehaviorName;
	/**
	 * 左边菜单选中状态变化.
	 */
	private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(IDrawerItem drawerItem, CompoundButton buttonView, boolean isChecked) {
			//could be used to control the update process for a specific drawer-item
			if (drawerItem instanceof Nameable) {
				Log.i("material-drawer", "DrawerItem: " + ((Nameable) drawerItem).getName() + " - toggleChecked: " + isChecked);
			} else {
				Log.i("material-drawer", "toggleChecked: " + isChecked);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mapView.onCreate must run before initAMap, which reads the map from the view.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (ScoGlobal.isDebugMode) {
			// Tracing started here is stopped in onStop.
			Debug.startMethodTracing("/sdcard/valnetec_cso/" + TAG);
		}
		ScoGlobal.isManageModel = false;
		EventBus.getDefault().register(this);
		mapView = (MapView) findView(R.id.map);
		mapView.onCreate(savedInstanceState);
		// Downloads use the user's configured download root when it has one.
		if ((ScoGlobal.userData != null) && StringUtils.isNotBlank(ScoGlobal.userData.getDownloadRoot())) {
			ApiService.baseFileUrl = ScoGlobal.userData.getDownloadRoot();
		}
		// Auto maintenance starts off unless ScoGlobal.isNotTest is set.
		if (!ScoGlobal.isNotTest) {
			isAutoMaintenanceFlag = false;
		}
		initView();
		initAMap();

		startService(new Intent(this, GDLocationService.class));
		if (!ScoGlobal.isNoLogin) {
			// Stopping before starting makes the attendance service go through its start again on
			// each creation.
			stopService(new Intent(this, AttendanceService.class));
			startService(new Intent(this, AttendanceService.class));
		}
		initSoundPool();

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		initToolBar(savedInstanceState);
		registerScreenActionReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (ScoGlobal.isDebugMode) {
			Debug.stopMethodTracing();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The login button is refreshed on every start, because the login state can change while
		// another screen is open.
		initLoginView();
	}

	/**
	 * 注册屏幕打开，关闭的bro.
	 */
	private void registerScreenActionReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		IntentFilter offfilter = new IntentFilter();
		offfilter.addAction(Intent.ACTION_SCREEN_OFF);
		try {
			registerReceiver(receiver, filter);
			registerReceiver(offReceiver, offfilter);
		} catch (Exception e) {
		}
	}

	/**
	 * The login button is shown only while nobody is logged in.
	 */
	private void initLoginView() {
		TextView textView = (TextView) findView(R.id.btn_login);
		if (ScoGlobal.isNoLogin) {
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
		textView.setOnClickListener(mOnClickListener);
	}

	/**
	 * Runs only until onResume sets isInitData, which happens right after the first call. It
	 * starts the services, restores the task, requests resource types and decides whether to offer
	 * the offline download.
	 */
	private void initLoginData() {
		if (!isInitData) {
			initSearchView();
			if ((ScoGlobal.userData != null) && StringUtils.isNotBlank(ScoGlobal.userData.getDownloadRoot())) {
				ApiService.baseFileUrl = ScoGlobal.userData.getDownloadRoot();
			}
			StartServices();
			initCurrentTask();
			// The resource-type service is started from a separate thread. Its result arrives as
			// the List<ResourceType> event, which sets getResTypeFlag.
			new Thread() {
				@Override
				public void run() {
					initResType();
				}
			}.start();
			showGetOffLineDataDialog();
			// The service's last location is cleared here, so the first fix that arrives
			// afterwards triggers the initial zoom in onEventMainThread(AMapLocation).
			if (GDLocationService.mAMapLocation != null) {
				GDLocationService.mAMapLocation = null;
			}
			CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(18);
			aMap.moveCamera(cameraUpdate);
			Log.i(TAG, "zoom");
			Log.i(TAG, "" + GDLocationService.mAMapLocation);
		}
	}

	/**
	 * In task mode this restores the task whose id was stored under the user id plus
	 * "currentTaskId". The task is used only if its stop time, parsed as yyyy-MM-dd HH:mm:ss, is
	 * still in the future. If it has expired or fails to parse, currentTaskInfo keeps its previous
	 * value.
	 */
	private void initCurrentTask() {
		if (ScoGlobal.isTaskMode) {
			taskNameView.setVisibility(View.VISIBLE);
			taskNameView.setOnClickListener(mOnClickListener);
			String taskId = getSharedPreferences("data", Context.MODE_PRIVATE).getString(ScoGlobal.userData.getUserId() + "currentTaskId", null);
			if (StringUtils.isBlank(taskId)) {
				currentTaskInfo = new TaskInfo();
				currentTaskInfo.set_id("");
				currentTaskInfo.setName("无");
				taskNameView.setText(" 当前工单:" + currentTaskInfo.getName());
			} else {
				BaseDao baseDao = new BaseDao(this);
				TaskInfo queryTask = new TaskInfo();
				queryTask.set_id(taskId);
				TaskInfo taskInfo = baseDao.loadByPrimaryKey(queryTask);
				if (taskInfo != null) {
					try {
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date stopDate = dateFormat.parse(taskInfo.getStopDate());
						if (stopDate.after(new Date())) {
							currentTaskInfo = taskInfo;
							ScoGlobal.currentTaskInfo = currentTaskInfo;
							taskNameView.setText(" 当前工单:" + currentTaskInfo.getName());
						}
					} catch (ParseException e) {
						Log.e(MainActivity.class.getName(), "dateFormat.parse(taskInfo.getStopDate())" + taskInfo.getStopDate());
					}
				}
				// A missing row gives an empty TaskInfo, so later code sees a task object without
				// an id.
				if (taskInfo == null) {
					currentTaskInfo = new TaskInfo();
				}
			}
		}
	}

	/**
	 * Up to 10 streams on the system audio stream. The ding sound is loaded off the main thread
	 * and played by MainUtils.showToastSound.
	 */
	private void initSoundPool() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
				soundPool.load(MainActivity.this, R.raw.ding, 1);
			}
		}).start();
	}

	/**
	 * Runs only when the offline table reports empty. On wifi it downloads and loads behaviors.
	 * With no network it only loads behaviors. On any other network it asks first, and choosing
	 * not to download still loads behaviors in task mode.
	 */
	private void showGetOffLineDataDialog() {
		Log.e("showGetOffLineData", "getTaskBehavior" + new Date());
		OffLineResourceDao offLineResourceDao = new OffLineResourceDao(this);
		if (offLineResourceDao.validateIsNull()) {
			String netType = SubmitLocalDataService.netType;
			boolean netState = SubmitLocalDataService.netState;
			Log.e("showGetOffLineData", "netType" + new Date());

			if (netType.equals("wifi")) {
				downloadOffLineData(null);
				getTaskBehavior();
				Log.e("showGetOffLineData", "getTaskBehavior" + new Date());
			} else if (!netState) {
				getTaskBehavior();
				Log.e("showGetOffLineData", "" + new Date());
			} else {
				DialogUtils.createAlertDialog(this, "是否下载离线维护数据", "    离线数据能保证您在无网络情况下正常使用该程序，提高工作效率 \n\t    注:下载离线数据会产生流量", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						downloadOffLineData(null);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (ScoGlobal.isTaskMode) {
							if (currentTaskInfo == null) {
								gotoSelectTaskView();
							} else {
								getTaskBehavior();
							}
						}
					}
				});
			}
		} else {
			// Offline data exists, so in task mode an empty order is shown when none is set, then
			// behaviors load from the local database.
			if (ScoGlobal.isTaskMode) {
				if (currentTaskInfo == null) {
					currentTaskInfo = new TaskInfo();
					currentTaskInfo.set_id("");
					currentTaskInfo.setName("无");
					taskNameView.setText(" 当前工单:" + currentTaskInfo.getName());
				}
				getTaskBehavior();
			}
		}
	}

	private void gotoSelectTaskView() {
		if (ScoGlobal.isNoLogin) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			startActivity(new Intent(this, TaskListActivity.class));
		}
	}

	/**
	 * 下载的是当前tab-task里的数据.
	 *
	 * @param taskId the task id
	 */
	private void downloadOffLineData(String taskId) {
		if (!ScoGlobal.isNoLogin) {
			if (ScoGlobal.isTaskMode) {
				progressDialog = Loading.CreateAndShowLoadingDialog(this, getString(R.string.loading), progressDialog);
			}
			String cmd = "getOffLineDataByTaskId";
			if (StringUtils.isBlank(taskId)) {
				cmd = "getOffLineData";
			}
			Map<String, String> cmdMap = MainNetCmdUtils.getDownLoadAllOffLineDataNetCmd(taskId, this);
			aipApiService.execute(new NetCommand(REQUESTCODE_GETOFFLINEDATA, cmd, GsonUtil.toJson(cmdMap)), 30000);
		}
	}

	/**
	 * All five bottom buttons and the map controls share mOnClickListener, which tells them apart
	 * by view id.
	 */
	private void initView() {
		taskNameView = (TextView) findView(R.id.tv_taskname);
		naviView = (LinearLayout) findView(R.id.ll_navi);
		naviView.setVisibility(View.GONE);
		title = (TextView) findView(R.id.title);
		if ((ScoGlobal.userData != null) && StringUtils.isNotBlank(ScoGlobal.userData.getAppShortName())) {
			title.setText("--" + ScoGlobal.userData.getAppShortName());
		}
		initNaviView();
		searchKeyEditText = (EditText) findView(R.id.et_search_key);
		searchImageView = (ImageView) findView(R.id.iv_search);
		searchResultListView = (ListView) findView(R.id.lv_search_result);

		tabScrollView = (TabScrollView) findViewById(R.id.tab_scroll_view);
		searchLayout = findView(R.id.search_layout);

		//底部工具栏
		BottomBarUtils.setBottomBarUtils(this, new BottomBarUtils.ButtonTextAndListener("线路", mOnClickListener),
				new BottomBarUtils.ButtonTextAndListener(getString(R.string.change_task), mOnClickListener),
				new BottomBarUtils.ButtonTextAndListener(getString(R.string.search), mOnClickListener),
				new BottomBarUtils.ButtonTextAndListener(getString(R.string.navi), mOnClickListener),
				new BottomBarUtils.ButtonTextAndListener(getString(R.string.main_drawer_item_mail_list), mOnClickListener)
		);

		zoomIn = (ImageButton) findView(R.id.iv_zoom_in);
		zoomOut = (ImageButton) findView(R.id.iv_zoom_out);
		locationButton = (ImageButton) findView(R.id.iv_location);
		satelliteButton = (ImageButton) findView(R.id.iv_satellite);
		// The satellite toggle is hidden unless satellite mode is enabled.
		if (!ScoGlobal.isSatellite) {
			satelliteButton.setVisibility(View.GONE);
		}
		zoomIn.setOnClickListener(mOnClickListener);
		zoomOut.setOnClickListener(mOnClickListener);
		locationButton.setOnClickListener(mOnClickListener);
		satelliteButton.setOnClickListener(mOnClickListener);
	}

	private void initNaviView() {
		endPointTextView = (TextView) findView(R.id.tv_navi_end_edit);
		endPointTextView.setOnClickListener(mOnClickListener);
		naviImageView = (ImageView) findView(R.id.iv_navi_start_image);
		naviImageView.setOnClickListener(mOnClickListener);
		naviNaviCar = (Button) findView(R.id.btn_navi_car);
		naviNaviCar.setOnClickListener(mOnClickListener);
		naviNaviFoot = (Button) findView(R.id.btn_navi_foot);
		naviNaviFoot.setOnClickListener(mOnClickListener);
		Button naviCancelButton = (Button) findView(R.id.btn_navi_cancel);
		naviCancelButton.setOnClickListener(mOnClickListener);
	}

	/**
	 * Builds the search panel. Results are filtered by organization, and a tapped result recentres
	 * the map and highlights its marker.
	 */
	private void initSearchView() {
		searchImageView.setOnClickListener(mOnClickListener);
		searchLayout.setVisibility(View.GONE);
		final List<GeoItem> searchResourceList = new ArrayList<>();
		mSearchResourceListAdapter = new SearchResourceListAdapter(this, searchResourceList, new SearchResourceListAdapter.Listener() {
			@Override
			public String getName() {
				return searchKeyEditText.getText().toString().trim();
			}

			@Override
			public void showToast(int resoureId) {
				MainActivity.this.showToast(getString(resoureId));
			}

			@Override
			public boolean isFilterByOrganization() {
				return true;
			}
		});
		mSearchResourceListAdapter.setDistance("");
		searchResultListView.setAdapter(mSearchResourceListAdapter);
		searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				GeoItem geoItem = searchResourceList.get(position);
				LatLng latLng;
				// Line coordinates arrive as nested pairs, and the first vertex is used. For
				// example, "[[116.3,39.9],[116.4,39.9]]" gives LatLng(39.9, 116.3), because each
				// pair is longitude first.
				if (geoItem.getCoords().contains("[[")) {
					Type type = new TypeToken<List<List<Double>>>() {
					}.getType();
					List<List<Double>> coordsList = GsonUtil.fromJson(geoItem.getCoords(), type);
					latLng = new LatLng(coordsList.get(0).get(1), coordsList.get(0).get(0));
				} else {
					latLng = new LatLng(geoItem.getLat(), geoItem.getLon());
				}
				MapUtils.changeLatLngZoom19(aMap, latLng.longitude, latLng.latitude);
				mapHelper.selectedMarker(geoItem.get_id());
				searchLayout.setVisibility(View.GONE);
				mSearchResourceListAdapter.notifyDataSetChanged();
				if (ScoGlobal.isTaskMode) {
					taskNameView.setVisibility(View.VISIBLE);
				}
			}
		});
		searchKeyEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The search runs again after every edit of the key text.
				searchResourceByName();
			}
		});
	}

	/**
	 * 按照名字搜索.
	 */
	private void searchResourceByName() {
		mSearchResourceListAdapter.clear();
	}

	/**
	 * 初始化行为按钮.
	 *
	 * @param iconSubBehaviorConfigs the icon sub behavior configs
	 */
	private void initSubBehaviorIcons(List<BehaviorConfig> iconSubBehaviorConfigs) {
		tabScrollView.clear();
		tabScrollView.addTab("考勤", R.drawable.ic_kaoqin, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, AttendanceRegisterActivity.class);
				startActivity(intent);
			}
		});
		for (final BehaviorConfig behaviorConfig : iconSubBehaviorConfigs) {
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearData();
					// initOpBehaviorAndStep reuses this object rather than creating its own when
					// one already exists.
					currentSubBeHaSubBehaviorConfig = new SubBehaviorConfig();
					currentSubBeHaSubBehaviorConfig.setSubBehaviorName(behaviorConfig.getBehaviorName());
					initOpBehaviorAndStep(behaviorConfig.getBehaviorName(), ActionEnum.ACT_CLICK_ICON.getCode());
					gotoView();
				}
			};
			// Behaviors with a config id also get an auto/manual switch. All such switches share
			// the one isAutoMaintenanceFlag.
			if (behaviorConfig.getNotNullBehaviorConfigId() != null) {
				String tabName;
				if (isAutoMaintenanceFlag) {
					tabName = "自动";
				} else {
					tabName = "手动";
				}
				tabScrollView.addRelativeTab(behaviorConfig.getBehaviorName(), IconEnum.getIconIdFromName(behaviorConfig.getBehaviorName()), listener, tabName,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Toggling shows a toast and, when voice is on, speaks the new
								// state.
								isAutoMaintenanceFlag = !isAutoMaintenanceFlag;
								int showStrId;
								if (isAutoMaintenanceFlag) {
									showStrId = R.string.auto_maintenance_start;
									tabScrollView.setRelativeTabName("自动");
								} else {
									showStrId = R.string.auto_maintenance_stop;
									tabScrollView.setRelativeTabName("手动");
								}
								showToast(showStrId);
								if (ScoGlobal.isVoice) {
									TTSController.getInstance(MainActivity.this).playText(getString(showStrId));
								}
							}
						});
			} else {
				tabScrollView.addTab(behaviorConfig.getBehaviorName(), IconEnum.getIconIdFromName(behaviorConfig.getBehaviorName()), listener);
			}
		}
	}

	/**
	 * Builds the drawer: fixed items 80 to 84 and a divider; then, outside task mode, one item per
	 * behavior with its list index as the identifier; then settings (90).
	 */
	private void initToolBar(Bundle savedInstanceState) {
		setSupportActionBar(toolbar);
		String userName = "未登录";
		String name = "";
		if (ScoGlobal.userData != null) {
			userName = ScoGlobal.userData.getUserName();
			name = ScoGlobal.userData.getName();
		}
		IProfile profile = new ProfileDrawerItem().withName(userName).withEmail(name).withIcon(getResources().getDrawable(R.drawable.heads)).withIdentifier(0);
		headerResult = new AccountHeaderBuilder().withActivity(this).withHeaderBackground(R.mipmap.manange_back).addProfiles(
				profile
		).withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
			@Override
			public boolean onProfileChanged(View view, IProfile profile, boolean current) {
				if ((profile instanceof IDrawerItem) && (profile.getIdentifier() == 0)) {
					Intent intent = new Intent(MainActivity.this, UserInfoActivity.class);
					if (ScoGlobal.isNoLogin) {
						intent = new Intent(MainActivity.this, LoginActivity.class);
					}
					startActivity(intent);
				}
				//false if you have not consumed the event and it should close the drawer
				return false;
			}
		}).withSavedInstance(savedInstanceState).build();

		ArrayList<IDrawerItem> primaryDrawerItems = new ArrayList<IDrawerItem>();
		final int color = getResources().getColor(R.color.common_text_color);    //item合集的文字颜色
		final int selectColor = getResources().getColor(R.color.common_back_ground);    //item合集的选中时颜色
		addPrimaryDrawerItem(primaryDrawerItems, R.string.main_drawer_item_message_center, CableMaterial.Icon.icon_xiaoxi, 80);
		addPrimaryDrawerItem(primaryDrawerItems, R.string.main_drawer_item_mail_list, CableMaterial.Icon.icon_jiaoliu, 81);
		addPrimaryDrawerItem(primaryDrawerItems, R.string.main_drawer_item_attendance_management, CableMaterial.Icon.icon_kaoqin, 82);
		addPrimaryDrawerItem(primaryDrawerItems, R.string.maintain_log, CableMaterial.Icon.icon_weihurizhi, 83);
		addPrimaryDrawerItem(primaryDrawerItems, R.string.manage_main_person_monitor, CableMaterial.Icon.icon_renyuanjiankong, 84);
		primaryDrawerItems.add(new DividerDrawerItem());
		List<BehaviorConfig> behaviorConfigs = new BehaviorConfigDao(this).getAllBehaviorNameAndIcon();
		if (!ScoGlobal.isTaskMode) {
			// Behavior items use their list index as the identifier. onDrawerItemClickListener
			// maps the identifier back to the same list.
			for (int i = 0; i < behaviorConfigs.size(); i++) {
				BehaviorConfig behaviorConfig = behaviorConfigs.get(i);
				String icon;
				if (StringUtils.isBlank(behaviorConfig.getIcon())) {
					icon = String.valueOf('\ue430');
				}
				primaryDrawerItems.add(new PrimaryDrawerItem().withName(behaviorConfig.getBehaviorName()).withTextColor(color).withSelectedTextColor(selectColor).withIcon(IconEnum.getIconIdFromName(behaviorConfig.getBehaviorName())).withIdentifier(i).withCheckable(true));
			}
			primaryDrawerItems.add(new DividerDrawerItem());
		}
		addPrimaryDrawerItem(primaryDrawerItems, R.string.main_drawer_item_config, CableMaterial.Icon.icon_shezhi, 90);
		// The action-bar toggle is disabled; the menu image below opens and closes the drawer
		// instead.
		result = new DrawerBuilder().withActivity(this).withToolbar(toolbar).withStatusBarColorRes(R.color.layout_background).withAccountHeader(headerResult).withDrawerItems(primaryDrawerItems).withOnDrawerItemClickListener(onDrawerItemClickListener).withSavedInstance(savedInstanceState).withShowDrawerOnFirstLaunch(true).withActionBarDrawerToggle(false).build();
		result.getListView().setBackgroundColor(Color.WHITE);
		// set the selection to the item with the identifier 11
		if (savedInstanceState == null) {
			// The item is selected without firing the click listener, and only on a fresh start,
			// so restored state is kept.
			result.setSelectionByIdentifier(11, false);
			//set the active profile
			headerResult.setActiveProfile(profile);
		}
		ImageView imageView = (ImageView) findView(R.id.iv_menu);
		final IconicsDrawable iconicsDrawable = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_reorder).colorRes(R.color.mean_black).sizeDp(18);
		imageView.setImageDrawable(iconicsDrawable);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (result.isDrawerOpen()) {
					result.closeDrawer();
				} else {
					result.openDrawer();
				}
			}
		});
	}

	/**
	 * Adds a checkable fixed drawer item whose text and icon share one colour, with a separate
	 * colour when selected.
	 */
	private void addPrimaryDrawerItem(ArrayList<IDrawerItem> primaryDrawerItems, int title, IIcon icon, int identifier) {
		int color = getResources().getColor(R.color.common_text_color);  //item合集的文字颜色
		int selectColor = getResources().getColor(R.color.common_button_color);  //item合集的选中时颜色
		primaryDrawerItems.add(new PrimaryDrawerItem().withName(title).withTextColor(color).withSelectedTextColor(selectColor).withIcon(icon).withIconColor(color).withSelectedIconColor(selectColor).withIdentifier(identifier).withCheckable(true));
	}

	/**
	 * Drawer and header state are written first, then the map's.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//add the values which need to be saved from the drawer to the bundle
		Bundle bundle = result.saveInstanceState(outState);
		//add the values which need to be saved from the accountHeader to the bundle
		bundle = headerResult.saveInstanceState(bundle);
		super.onSaveInstanceState(bundle);
		mapView.onSaveInstanceState(bundle);
	}

	//handle the back press :D close the drawer first and if the drawer is closed close the activity
	public void onBackPressed() {
		if ((result != null) && result.isDrawerOpen()) {
			result.closeDrawer();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Unchecked cast: a view of the wrong type throws ClassCastException where the result is
	 * assigned.
	 */
	protected <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	/**
	 * The activity becomes the map's location source, so activate() receives the listener that
	 * location events feed. It also sets up reverse geocoding and the range circle. MapHelper
	 * clears the map only when it is first created.
	 */
	private void initAMap() {
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
		}
		aMap.setLocationSource(this);
		mUiSettings.setMyLocationButtonEnabled(false);
		mUiSettings.setZoomControlsEnabled(false);
		aMap.setMyLocationEnabled(true);
		aMap.setOnCameraChangeListener(this);
		MapUtils.zoomTo(18, aMap);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		circle = MapUtils.initAMapCircle(aMap);
		if (mapHelper == null) {
			mapHelper = new MapHelper(this, aMap);
			mapHelper.clearMap();
		}
	}

	/**
	 * The GPS prompt shows once per process, because validateGps always returns false and so the
	 * flag is set after the first check. Logged-in users get the report service, the one-time
	 * initialization and the organization service before that initialization.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		TTSController.getInstance(this).startSpeaking();
		if (!ScoGlobal.isValidateFlag) {
			if (!validateGps()) {
				ScoGlobal.isValidateFlag = true;
			}
		}
		if (!ScoGlobal.isNoLogin) {
			startService(new Intent(this, LoginReportServices.class));
			if (!isInitData) {
				startService(new Intent(this, InitOrganizationServices.class));
			}
			initLoginData();
			isInitData = true;
		}
		isResume = true;
		mapView.onResume();
		updateFlag = true;
		// Markers are redrawn from the cached list after returning from another screen.
		if (mResources != null) {
			if (mapHelper != null) {
				mapHelper.setList(mResources);
			}
		}
		if (ScoGlobal.userData != null) {
			String path = LocalFileDao.getPathByUuid(this, ScoGlobal.userData.getHeadAnnex());
			IProfile profile;
			// With no local avatar file, a download starts and the profile is shown without a
			// picture; the FileNetResult event sets the image later.
			if (path == null) {
				OkHttpDownLoad.downFileById(ScoGlobal.userData.getHeadAnnex());
				profile = new ProfileDrawerItem().withName(ScoGlobal.userData.getUserName()).withEmail(ScoGlobal.userData.getName()).withIdentifier(0);
			} else {
				profile = new ProfileDrawerItem().withName(ScoGlobal.userData.getUserName()).withEmail(ScoGlobal.userData.getName()).withIcon(Uri.parse(path)).withIdentifier(0);
			}
			headerResult.updateProfileByIdentifier(profile);
		}
	}

	/**
	 * Stops speech and location forwarding while the screen is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isResume = false;
		mapView.onPause();
		deactivate();
		updateFlag = false;
		//停止播报
		TTSController.getInstance(this).stopSpeaking();
	}

	/**
	 * Cleanup is done here rather than in onDestroy, which only handles destruction without
	 * finish. Location, EventBus, map, services, push, bitmaps, receivers and tabs are all
	 * released.
	 */
	@Override
	public void finish() {
		mLocation = null;
		EventBus.getDefault().unregister(this);
		mapView.onDestroy();
		Log.v("main", "=========onDestroy=======停止服务==");
		stopServices();
		JPushInterface.stopPush(getApplicationContext());
		if (mapHelper != null) {
			mapHelper.recycleBitmapBuffer();
		}
		try {
			unregisterReceiver(receiver);
			unregisterReceiver(offReceiver);
		} catch (Exception e) {

		}
		tabScrollView.clear();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Destroyed without finish(), as on a configuration change: what onCreate registered is
		// released here, since the new instance registers its own.
		if (!isFinishing()) {
			EventBus.getDefault().unregister(this);
			mapView.onDestroy();
			try {
				unregisterReceiver(receiver);
				unregisterReceiver(offReceiver);
			} catch (Exception e) {

			}
		}
		super.onDestroy();
	}

	/**
	 * Location updates are taken from the AMapLocation event instead.
	 */
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
	}

	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		// The listener is kept so that onEventMainThread(AMapLocation) can draw the user's
		// position.
		this.mListener = onLocationChangedListener;
		if (aMapLocationClient == null) {
			aMapLocationClient = new AMapLocationClient(getApplicationContext());
		}
	}

	@Override
	public void deactivate() {
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}

	/**
	 * After a pan or zoom, the tapped-point marker is removed and resources are requested for the
	 * new viewport. Requests are skipped while the screen is off, and in task mode while no task
	 * exists.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		Log.i(TAG, "onCameraChangeFinish");
		if (mapHelper != null) {
			mapHelper.clearMyClickMarker();
		}
		if (mLocation != null) {
			LatLng newLatLng = cameraPosition.target;
			// A centre more than 0.00001 degrees from the user in either axis (about a metre)
			// counts as a manual pan, so the map stops following.
			double absValue = 0.00001;
			if ((Math.abs(mLocation.getLatitude() - newLatLng.latitude) > absValue) || (Math.abs(mLocation.getLongitude() - newLatLng.longitude) > absValue)) {
				isFollow = false;
			}
		}
		String geomtery = MapUtils.getGeomteryString(aMap);
		// A geometry string containing two adjacent commas has an empty coordinate and is not
		// sent.
		if (!geomtery.contains(",,")) {
			if (!screenOff) {
				if (ScoGlobal.isTaskMode) {
					if (currentTaskInfo != null) {
						getResourceByBehaviorIds(behaviorIds, geomtery);
					}
				} else {
					getResourceByBehaviorIds(behaviorIds, geomtery);
				}
			}
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
	}

	/**
	 * Result code 0 with an address gives that address plus a fixed suffix; anything else leaves
	 * it empty. The result then goes to one of three places: the navigation end label when that
	 * panel is open, the records parked for this point, or the execution screen opened by
	 * gotoView.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
		String addressName = "";
		if ((rCode == 0) && (regeocodeResult != null) && (regeocodeResult.getRegeocodeAddress() != null) && (regeocodeResult.getRegeocodeAddress().getFormatAddress() != null)) {
			addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress() + "附近";
		}
		LatLonPoint latLonPoint = regeocodeResult.getRegeocodeQuery().getPoint();
		if (naviView.getVisibility() == View.VISIBLE) {
			endPointTextView.setText(addressName);
		} else if (geocodeSearchedMap.containsKey(latLonPoint)) {
			MainUtils.writeLog("onRegeocodeSearched", latLonPoint.getLongitude() + "," + latLonPoint.getLatitude());
			List<Map<String, MaintenanceHistory>> list = geocodeSearchedMap.get(latLonPoint);
			for (Map<String, MaintenanceHistory> opMaintenanceHistoryMap : list) {
				// Records parked by getOneKeyMaintenanceHistory are submitted as one-key data, and
				// those parked by getAutoMaintenanceHistory as auto maintenance, each with the
				// resolved address.
				if (opMaintenanceHistoryMap.containsKey("oneKey")) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					MaintenanceHistory maintenanceHistory = opMaintenanceHistoryMap.get("oneKey");
					maintenanceHistory.setAddress(addressName);
					submitOneKeyHandleData(maintenanceHistory);
				} else if (opMaintenanceHistoryMap.containsKey("auto")) {
					MaintenanceHistory maintenanceHistory = opMaintenanceHistoryMap.get("auto");
					maintenanceHistory.setAddress(addressName);
					autoMaintenanceDataSubmit(maintenanceHistory);
				}
			}
			// The key is dropped so a later result for the same point does not submit the records
			// again.
			geocodeSearchedMap.remove(latLonPoint);
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			gotoExecuteActivity(addressName);
		}
	}

	/**
	 * 获取行为的所有资源.
	 */
	private void getResourceByBehaviorIds(List<String> behaviorIds, String geometry) {
		if (!ScoGlobal.isNoLogin) {
			if (!StringUtils.isBlank(geometry)) {
				if (!geometry.matches("(.*,)?-?(180|90)(\\.0)?(,.*)?")) {
					if (MainUtils.validateIsUseOffLineData(MainActivity.this)) {
						if (currentTaskInfo == null) {
							mResources = MainUtils.getAreaResource(this, aMap, null);
							MainUtils.initMResource(resourceMap, mResources);
						} else {
							mResources = MainUtils.getAreaResource(this, aMap, currentTaskInfo.get_id());
							MainUtils.initMResource(resourceMap, mResources);
						}
						// The special resource is always appended, even when it lies outside the
						// loaded area.
						if (specialResource != null) {
							mResources.add(specialResource);
						}
						afterGetAreaResource();
					} else {
						Map<String, String> cmdMap = new HashMap<>();
						cmdMap.put("userId", ScoGlobal.userData.getUserId());
						cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
						cmdMap.put("geometry", geometry);
						// In task mode the task id narrows the server query to that order's
						// resources.
						if (currentTaskInfo != null) {
							cmdMap.put("taskId", currentTaskInfo.get_id());
						}
						aipApiService.execute(new NetCommand(REQUESTCODE_GETRESINAREA, "getResInArea", GsonUtil.toJson(cmdMap)));
					}
				}
			}
		}
	}

	private void initResType() {
		if (!ScoGlobal.isNoLogin) {
			startService(new Intent(this, GetResourceTypeService.class));
		}
	}

	/**
	 * 根据所有行为id获取行为详细信息.
	 */
	private void initBehaviorConfigByIds() {
		if (!ScoGlobal.isNoLogin) {
			BehaviorConfigDao behaviorConfigDao = new BehaviorConfigDao(this);
			List<BehaviorConfig> behaviorConfigs = behaviorConfigDao.getNoConfigids(behaviorIds);
			if (!behaviorConfigs.isEmpty() && !MainUtils.validateIsUseOffLineData(MainActivity.this)) {
				progressDialog = Loading.CreateAndShowLoadingDialog(this, getString(R.string.loading), progressDialog);
				String ids = "";
				for (BehaviorConfig behaviorConfig : behaviorConfigs) {
					ids += behaviorConfig.getBehaviorId() + ",";
				}
				// Safe because the list is known to be non-empty here, so the string ends with a
				// comma.
				ids = ids.substring(0, ids.length() - 1);
				Map<String, String> cmdMap = new HashMap<>();
				cmdMap.put("userId", ScoGlobal.userData.getUserId());
				cmdMap.put("behaviorIds", ids);
				NetCommand netCommand = new NetCommand(REQUESTCODE_GETBEHAVIORDETAILBYIDS, "getBehaviorDetailByIds", GsonUtil.toJson(cmdMap));
				aipApiService.execute(netCommand, 30000);
			} else {
				isGetRes = true;
				initSubBehaviorIcon();
				setAMapCirCle();
				initAutoResType();
				getPhoneNumber();
			}
		}
	}

	/**
	 * 从本地数据库中获取维护行为数据.
	 */
	public void initBehaviorConfig() {
		clearData();
		BehaviorConfigDao behaviorConfigDao = new BehaviorConfigDao(this);
		currentBehavior = behaviorConfigDao.getMaintenacneBehavior();
		isGetRes = true;
		initSubBehaviorIcon();
		setAMapCirCle();
		initAutoResType();
		getPhoneNumber();
		Log.i(TAG, "initBehaviorConfig");
	}

	/**
	 * 获取电话号码.
	 */
	private void getPhoneNumber() {
		Map<String, Object> netCmd = MainNetCmdUtils.getAlarmCallNetCmd();
		String json = GsonUtil.toJson(netCmd);
		Log.i(TAG, "getPhoneNumber---" + json);
		aipApiService.execute(new NetCommand(REQUESTCODE_GET_ALARM_CALL, "getAlarmCall", json));
	}

	/**
	 * 选只关联一个拍照是直接进入拍照.
	 */
	private void gotoView() {
		if (currentStep == null) {//如果没有找到，初始化
			clearData();
		} else {
			// The bottom bar height is measured once and cached globally.
			if (ScoGlobal.bottomToolHeight == 0) {
				LinearLayout linearLayout = (LinearLayout) findView(R.id.ll_bottom);
				ScoGlobal.bottomToolHeight = linearLayout.getMeasuredHeight();
			}
			List<String> acts = currentStep.getAllSubActionInputType();//先从默认的第一个里获取
			acts.add(currentStep.getActionStepId());
			if (acts.contains(ActionEnum.ACT_PROPERTY_COLLECT.getCode()) || acts.contains(ActionEnum.ACT_SERVICE_PROPERTI.getCode()) || acts.contains(ActionEnum.ACT_PROPERTY_ADD.getCode())) {
				if (acts.contains(ActionEnum.ACT_SERVICE_PROPERTI.getCode())) {
					SubAction subAction = currentStep.getSubActionByInputType(ActionEnum.ACT_SERVICE_PROPERTI.getCode());
					// A service-properties step without config parameters needs no form. It takes
					// a photo when a photo or video sub-action exists; otherwise it submits an
					// auto-maintenance record at once.
					if (subAction.getConfigParams().isEmpty()) {
						if ((currentStep.getSubActionByInputType(ActionEnum.ACT_TAKE_PHOTO.getCode()) != null) || (currentStep.getSubActionByInputType(ActionEnum.ACT_VIDEO.getCode()) != null)) {
							useCameraBehavior = ActionEnum.ACT_SERVICE_PROPERTI.getCode();
							getPhoto();
							return;
						} else {
							getAutoMaintenanceHistory(optResouce, null, ActionEnum.ACT_SERVICE_PROPERTI.getCode(), false);
							return;
						}
					}
				}
				// A tapped map point takes precedence over the user's location as the execution
				// point.
				LatLonPoint latLonPoint = null;
				String address = "";
				if (mLocation != null) {
					latLonPoint = new LatLonPoint(mLocation.getLatitude(), mLocation.getLongitude());
					address = mLocation.getAddress();
				}
				if (onclickMapLatlng != null) {
					latLonPoint = new LatLonPoint(onclickMapLatlng.latitude, onclickMapLatlng.longitude);
				}
				// The address is looked up asynchronously when online with a tapped point, or when
				// the location has no address. onRegeocodeSearched then opens the execution
				// screen.
				if (((latLonPoint != null) && SubmitLocalDataService.NETTYPE && (onclickMapLatlng != null)) || StringUtils.isBlank(address)) {
					progressDialog = Loading.CreateAndShowLoadingDialog(this, getString(R.string.loading), progressDialog);
					RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
					geocoderSearch.getFromLocationAsyn(regeocodeQuery);
				} else {
					gotoExecuteActivity(mLocation.getAddress());
				}
			} else if (acts.contains(ActionEnum.BEH_RESOURCE_DETAIL_VIEW.getCode())) {
				// Detail and history screens need a network connection.
				if (!SubmitLocalDataService.netState) {
					showToast("暂不支持离线查看功能");
				} else {
					// The special resource opens a hidden-detail view when its type is not a known
					// resource type. Unknown types open the detail screen by id, and known types
					// open it with coordinates.
					if ((specialResource != null) && specialResource.get_id().equals(optResouce.get_id()) && !MapHelper.getResType(this).containsKey(optResouce.getResourceType())) {
						QueryActivity.QueryJsonResponse queryJsonResponse = new QueryActivity.QueryJsonResponse();
						queryJsonResponse._id = specialResource.get_id();
						queryJsonResponse.resourceName = specialResource.getName();
						Intent intent = new Intent(this, ActionDetailActivity.class);
						String title = getString(R.string.hidden_detail);
						intent.putExtra(RequestConstant.TITLE, title);
						intent.putExtra("QueryResponse", queryJsonResponse);
						startActivity(intent);
					} else if (MapHelper.getResType(this).get(optResouce.getResourceType()) == null) {
						Intent intent = new Intent(this, ResourceDetailActivity.class);
						intent.putExtra("_id", optResouce.get_id());
						startActivity(intent);
					} else {
						GeoItem geoItem = new GeoItem();
						geoItem.set_id(optResouce.get_id());
						geoItem.setResourceType(optResouce.getResourceType());
						geoItem.setCoords(optResouce.getCoords());
						Intent intent = new Intent(this, ResourceDetailActivity.class);
						intent.putExtra(RequestConstant.GEOITEM_INTENT_KEY, geoItem);
						startActivity(intent);
					}
				}
			} else if (acts.contains(ActionEnum.BEH_RESOURCE_HISTORY_VIEW.getCode())) {
				if (!SubmitLocalDataService.netState) {
					showToast("暂不支持离线查看功能");
				} else {
					Intent intent = new Intent(this, QueryMaintenanceLog.class);
					intent.putExtra("isQuery", true);
					intent.putExtra("isHidden", true);
					intent.putExtra("resId", optResouce.get_id());
					startActivity(intent);
				}
			} else if (acts.contains(ActionEnum.ACT_ONE_KEY_HANDLE.getCode())) {
				MainUtils.executeOneKeyHandle(this, currentStep);
			} else if (acts.contains(ActionEnum.ACT_SELECT_RESTYPE.getCode())) {
				showResTypeDialog();
			} else if (acts.contains(ActionEnum.ACT_SEARCH_SCOPE.getCode())) {
				searchResource();
			} else if (acts.contains(ActionEnum.ACT_SELECT_COMMON_RESTYPE.getCode())) {
				//通用的资源类型
				getCurrentStep(BehaviorUtils.COMMON_RESTYPE);
				gotoView();
			} else if (acts.contains(ActionEnum.ACT_CALL.getCode())) {
				callPhoneDialog();
				clearData();
			}
		}
	}

	/**
	 * 拨打电话对话框.
	 */
	private void callPhoneDialog() {
		PhoneNumberEntityDao phoneNumberEntityDao = new PhoneNumberEntityDao(this);
		PhoneNumberEntity phoneNumberEntity = phoneNumberEntityDao.getPhoneNumberEntity("alarm", oneKeyHandleValues.get("selectKey") + "");
		if (phoneNumberEntity != null) {
			if (phoneNumberEntity.getUserList().isEmpty()) {
				showToast("没有配置相关号码，请联系企业管理员");
			}
			List<UserData> userDatas = phoneNumberEntity.getUserList();
			List<String> names = new ArrayList<>();
			dialogValueList.clear();
			for (UserData userData : userDatas) {
				names.add(userData.getName());
				dialogValueList.add(userData.getPhoneNumber());
			}
			DialogEntity dialogEntity = new DialogEntity(MainActivity.this, names);
			dialogEntity.setTitle("请选择要拨打的电话");
			dialogEntity.setRequestCode(DIALOGCODE_SELECT_PHONE);
			DialogUtils.createListDialog(dialogEntity);
		}
	}

	/**
	 * 到维护详情界面.
	 */
	private void gotoExecuteActivity(String address) {
		Log.i(TAG, "gotoExecuteActivity:" + GsonUtil.toJson(currentSubBeHaSubBehaviorConfig));
		Intent intent = new Intent(this, ExecuteActivity.class);
		GeoItem geoItem = new GeoItem();
		if (currentBehaviorConfig == null) {
			clearData();
			showToast(getString(R.string.behavior_config_error));
		} else {
			if (mLocation != null) {
				geoItem.setLat(mLocation.getLatitude());
				geoItem.setLon(mLocation.getLongitude());
			}
			if (geoItem != null && StringUtils.isNotBlank(address)) {
				geoItem.setAddress(address);
			}
			if (optResouce == null) {
				optResouce = new Resource();
				optResouce.setResourceType(currentBehaviorConfig.getResType());
				optResouce.setResourceTypeName(currentBehaviorConfig.getResTypeName());
				BaseDao baseDao = new BaseDao(this);
				if (StringUtils.isNotBlank(currentBehaviorConfig.getResType())) {
					ResourceType resourceType = new ResourceType();
					resourceType.set_id(optResouce.getResourceType());
					resourceType = baseDao.loadByPrimaryKey(resourceType);
					if (resourceType != null) {
						optResouce.setGeoType(resourceType.getGeotype());
					}
				}
				if (mLocation != null) {
					// Coordinates are stored as "lon,lat", for example "116.3,39.9".
					optResouce.setCoords(geoItem.getLon() + "," + geoItem.getLat());
				}
			}
			if (onclickMapLatlng != null) {
				optResouce.setCoords(onclickMapLatlng.longitude + "," + onclickMapLatlng.latitude);
			}
			// A resource already handled by this same sub-behavior does not open again; the
			// selection is simply cleared.
			if (optResouce.getHandleState() && currentSubBeHaSubBehaviorConfig.getSubBehaviorName().equals(optResouce.getHandleSubBehaviorName())) {
				clearData();
			} else {
				if (StringUtils.isBlank(optResouce.getCoords())) {
					showToast(R.string.not_locaton);
				} else {
					// A step that MainUtils.validateConfig flags shows a configuration error
					// instead of opening the screen.
					if (MainUtils.validateConfig(currentStep)) {
						showToast(R.string.config_error);
					} else {
						if ((specialResource != null) && specialResource.get_id().equals(optResouce.get_id())) {
							intent.putExtra(RequestConstant.TASK_INFO_INTENT_KEY, specialTaskInfo);
						}
						Log.i(TAG, "currentBehaviorConfig:" + currentBehaviorConfig.getBehaviorId());
						optResouce.setHandleBehaviorId(currentBehaviorConfig.getBehaviorId());
						optResouce.setHandleSubBehaviorName(currentSubBeHaSubBehaviorConfig.getSubBehaviorName());
						intent.putExtra(RequestConstant.RESOURCE_INTENT_KEY, optResouce);
						intent.putExtra(RequestConstant.GEOITEM_INTENT_KEY, geoItem);
						// The sub-behavior and its sub-actions travel as JSON strings.
						intent.putExtra(RequestConstant.SUBBEHAVIORCOFIG, GsonUtil.toJson(currentSubBeHaSubBehaviorConfig));
						intent.putExtra(RequestConstant.SUBACTION_LIST_JSON_INTENT_KEY, GsonUtil.toJson(currentStep.getSubActions()));
						startActivityForResult(intent, RequestConstant.REQUEST_MAINTENANCE_DETAIL_CODE_VALUE);
					}
				}
			}
		}
	}

	/**
	 * 获取该资源空间附近的可维护的资源类型.
	 */
	private void showResTypeDialog() {
		String subBehaviorName = currentSubBeHaSubBehaviorConfig.getSubBehaviorName();
		List<String> resTypes = new ArrayList<>();
		dialogValueList.clear();
		for (BehaviorConfig behaviorConfig : currentBehavior) {
			if (behaviorConfig.getSubBehaviorConfigByName(subBehaviorName) != null) {
				SubBehaviorConfig subBehaviorConfig = behaviorConfig.getSubBehaviorConfigByName(subBehaviorName);
				if (subBehaviorConfig.getEquActionStepCodeByFirstStep(firstStep.getActionStepName()) != null) {
					if (!dialogValueList.contains(behaviorConfig.getResType())) {
						resTypes.add(behaviorConfig.getResTypeName());
						dialogValueList.add(behaviorConfig.getResType());
					}
				}
			}
		}
		if (resTypes.isEmpty()) {
			showToast(R.string.no_resource);
			clearData();
		} else {
			DialogEntity dialogEntity = new DialogEntity(MainActivity.this, resTypes);
			dialogEntity.setRequestCode(DIALOGCODE_SELECTRESTYPE);
			dialogEntity.setTitle(getResources().getString(R.string.select_restype));
			DialogUtils.createListDialog(dialogEntity);
		}
	}

	@Override
	public void onTrimMemory(int level) {
		// Levels above TRIM_MEMORY_RUNNING_LOW are RUNNING_CRITICAL, UI_HIDDEN and the
		// background levels. Only those release the map cache and the marker bitmaps.
		if (level > TRIM_MEMORY_RUNNING_LOW) {
			mapView.onLowMemory();
			mapHelper.recycleBitmapBuffer();
			Log.v("MainActivity", "recycleBitmap");
		}
		Log.v("MainActivity", "onTrimMemory");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RequestConstant.REQUEST_MAINTENANCE_DETAIL_CODE_VALUE) {
			if (resultCode == RESULT_OK) {
				Log.i(TAG, "optResouce:" + GsonUtil.toJson(optResouce));
				// Maintaining the special resource only marks it handled on the map; it is not
				// stored or advanced.
				if (optResouce != null && specialResource != null && specialResource.get_id().equals(optResouce.get_id())) {
					optResouce.setHandleState(true);
					mapHelper.dealWithResourceStateChange(optResouce);
				} else {
					Resource resource = (Resource) data.getSerializableExtra("result");
					// Resources created on the device get an id of "CAB_" followed by a random
					// UUID.
					if (StringUtils.isBlank(resource.get_id())) {
						resource.set_id("CAB_" + UUID.randomUUID().toString());
					}
					if (currentTaskInfo != null) {
						resource.setTaskId(currentTaskInfo.get_id());
						resource.setHandleState(true);
						// The JSON round trip gives the database its own copy of the resource.
						new BaseDao(this).insert(GsonUtil.fromJson(GsonUtil.toJson(resource), Resource.class));
					}
					getCurrentStep(optResouce.getResourceType());
					gotoView();
				}
			} else {
				clearData();
			}
		} else if (requestCode == RequestConstant.REQUEST_CAMERA_CODE_VALUE && resultCode == RESULT_OK) {
			Log.e("requestCode", "REQUEST_CAMERA_CODE_VALUE");
			// Same file name as the capture intent in getPhoto.
			String path = Environment.getExternalStorageDirectory() + "/temp.jpg";
			Log.e("reques-path", path);
			List<SubActionConfig> subActionConfigs = currentStep.getSubActionConfigsByInputType(ActionEnum.ACT_TAKE_PHOTO.getCode());
			// The photo is processed by the step's photo sub-action configs, then its MD5 is
			// recorded before it is attached.
			String newPath = BitmapUtils.dealWithSubActionConfig(getApplicationContext(), path, subActionConfigs);

            LocalFileDao.writeFileMD5TODB(this,newPath,true);

			LocalFile localFile = getMD5DB(newPath);
			if (useCameraBehavior.equals(ActionEnum.ACT_SERVICE_PROPERTI.getCode())) {
				getAutoMaintenanceHistory(optResouce, localFile, useCameraBehavior, false);
			} else {
				oneKeyHandleValues.put("file", localFile);
				getOneKeyMaintenanceHistory();
			}
			useCameraBehavior = "";
		} else if (requestCode == RequestConstant.REQUESTCODE_TASK_RESOURCE_LIST && resultCode == RequestConstant.RESPONSE_TASK_RESOURCE_LIST) {
			Resource resource = (Resource) data.getSerializableExtra(RequestConstant.RESOURCE_INTENT_KEY);
			LatLng latLng;
			// Coordinates are either nested line pairs, of which the first vertex is used, or
			// "lon,lat"; for example, "116.3,39.9" gives LatLng(39.9, 116.3).
			if (resource.getCoords().contains("[[")) {
				Type type = new TypeToken<List<List<Double>>>() {
				}.getType();
				List<List<Double>> coordsList = GsonUtil.fromJson(resource.getCoords(), type);
				latLng = new LatLng(coordsList.get(0).get(1), coordsList.get(0).get(0));
			} else {
				String[] coords = resource.getCoords().split(",");
				latLng = new LatLng(Double.valueOf(coords[1]), Double.valueOf(coords[0]));
			}
			MapUtils.changeLatLngZoom19(aMap, latLng.longitude, latLng.latitude);
			mapHelper.selectedMarker(resource.get_id());
		}
	}

	/**
	 * 根据图片路径生成本地文件对象.
	 *
	 * @param newPath 图片路径
	 * @return the local file
	 */
	private LocalFile getMD5DB(String newPath) {
		LocalFile localFile = new LocalFile();
		localFile.setPath(newPath);
		localFile.setMd5(LocalFileDao.getFileMD5(new File(newPath)));
		localFile.setUuid(LocalFileDao.getUuidFromPath(newPath));
		localFile.setIsUpLoad("1");
		return localFile;
	}

	/**
	 * 搜索资源.
	 */
	private void searchResource() {
		double range = getRange();
		if (range == 0) {
			showToast(getString(R.string.get_range_error));
		} else {
			if (mLocation == null) {
				showToast(R.string.not_locaton);
			} else {
				List<Resource> allResources = MainUtils.getAllResources(mResources, this, behaviorIds);
				LatLng cLatlng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());

				dialogResources = new ArrayList<>();
				HandleResourceDao handleResourceDao = new HandleResourceDao(this);
				List<String> resIds = handleResourceDao.getHandleResByBehavIdsAndSubBavName(behaviorIds, currentSubBeHaSubBehaviorConfig.getSubBehaviorName());
				List<String> restypes = new ArrayList<>();
				for (BehaviorConfig behaviorConfig : currentBehavior) {
					if (currentSubBeHaSubBehaviorConfig.getSubBehaviorName().equals(behaviorConfig.getBehaviorName()) || (behaviorConfig.getSubBehaviorConfigByName(currentSubBeHaSubBehaviorConfig.getSubBehaviorName()) != null)) {
						restypes.add(behaviorConfig.getResType());
						// Group ids are added as well, so resources typed by behavior group also
						// match.
						restypes.add(behaviorConfig.getBehaviorGroupId());
					}
				}
                OffLineResourceDao offLineResourceDao = new OffLineResourceDao(this);
				for (Resource resource : allResources) {
					if (restypes.contains(resource.getResourceType())) {
						if (!resIds.contains(resource.get_id())) {
                            // A resource of maintenance type "1" is listed only when there is no
                            // current task (outside task mode) or the current task has no offline
                            // resource for this sub-behavior.
                            if(!StringUtils.isNotBlank(resource.getMaintenanceType()) || !resource.getMaintenanceType().equals("1") || currentTaskInfo == null || offLineResourceDao.getOffLineResourceByTaskAndBeName(currentTaskInfo.get_id(),currentSubBeHaSubBehaviorConfig.getSubBehaviorName()).size()<=0){
                                double length = MainUtils.getDistanceToResource(resource, cLatlng);
                                if (range > length) {
                                    dialogResources.add(resource);
                                }
                            }
                        }
					}
				}
				// Polygons in range are added next. Then each resource not yet handled whose start
				// id, end id or czd list matches an already listed resource is added too.
				dialogResources.addAll(MapHelper.polygonResourcesInArea(cLatlng, range));
				for (Resource resource : allResources) {
					if (!resIds.contains(resource.get_id())) {
						// 遍历副本，避免在循环中向列表添加元素
						for (Resource resource1 : new ArrayList<>(dialogResources)) {
							if (resource1.get_id().equals(resource.getQdId()) || resource1.get_id().equals(resource.getZdId())) {
								dialogResources.add(resource);
							} else {
								if (!resource.getCzdList().isEmpty()) {
									for (Resource resource2 : resource.getCzdList()) {
										if (resource2.get_id().equals(resource1.get_id())) {
											dialogResources.add(resource);
											break;
										}
									}
								}
							}
						}
					}
				}
				if (dialogResources.isEmpty()) {
					showToast(R.string.no_resource);
					clearData();
				} else {
					List<String> resourceNames = new ArrayList<>();
					dialogValueList.clear();
					for (Resource resource : dialogResources) {
						resourceNames.add(resource.getName());
						// Names are shown, and the ids go into dialogValueList in the same order.
						dialogValueList.add(resource.get_id());
					}
					DialogEntity dialogEntity = new DialogEntity(MainActivity.this, resourceNames);
					dialogEntity.setRequestCode(DIALOGCODE_SELECTRESOURCE);
					dialogEntity.setTitle(getResources().getString(R.string.select_resource));
					DialogUtils.createListDialog(dialogEntity);
				}
			}
		}
	}

	/**
	 * 获取配置的范围大小.
	 * 用搜索配置选择的范围，选默认角色自己的范围.
	 */
	private double getRange() {
		ActionStep actionStep;
		if (currentStep != null) {
			actionStep = currentStep;
		} else {
			actionStep = getSearchScopeActionStep();
		}
		if (actionStep == null) {
			return 0;
		} else {
			if (actionStep.getSubActionConfigsByInputType(ActionEnum.ACT_SEARCH_SCOPE.getCode()) == null) {
				for (BehaviorConfig behaviorConfig : currentBehavior) {
					actionStep = behaviorConfig.getActionStepByBehaviorAndCode(ActionEnum.ACT_SEARCH_SCOPE.getCode());
					if (actionStep != null) {
						break;
					}
				}
			}
			List<String> resTypes = new ArrayList<>();
			// When no behavior has one either, there is no search config and the range is 0.
			List<SubActionConfig> searchConfig = actionStep == null ? null : actionStep.getSubActionConfigsByInputType(ActionEnum.ACT_SEARCH_SCOPE.getCode());
			Log.i(TAG, "getRange:" + GsonUtil.toJson(searchConfig));
			double range = 0;
			if (searchConfig != null) {
				for (SubActionConfig subActionConfig : searchConfig) {
					if (subActionConfig.getProperty().equals("range")) {
						range = Double.valueOf(subActionConfig.getPropertyValue());
					}
				}
				// Reached only when a search config exists; without one the range stays 0.
				if ((range == 0) && (circle.getRadius() > 0)) {
					range = circle.getRadius();
				}
			}
			return range;
		}
	}

	/**
	 * 获取搜索配置的步骤.
	 */
	private ActionStep getSearchScopeActionStep() {
		for (BehaviorConfig behaviorConfig : currentBehavior) {
			if (behaviorConfig.getActionStepByBehaviorAndCode(ActionEnum.ACT_SERVICE_PROPERTI.getCode()) != null) {
				Log.i(TAG, "getSearchScopeActionStep:" + GsonUtil.toJson(behaviorConfig));
				return behaviorConfig.getActionStepByBehaviorAndCode(ActionEnum.ACT_SEARCH_SCOPE.getCode());
			}
		}
		for (BehaviorConfig behaviorConfig : currentBehavior) {
			if (behaviorConfig.getActionStepByBehaviorAndCode(ActionEnum.ACT_PROPERTY_ADD.getCode()) != null) {
				Log.i(TAG, "getSearchScopeActionStep:" + GsonUtil.toJson(behaviorConfig));
				return behaviorConfig.getActionStepByBehaviorAndCode(ActionEnum.ACT_SEARCH_SCOPE.getCode());
			}
		}
		for (BehaviorConfig behaviorConfig : currentBehavior) {
			if (behaviorConfig.getActionStepByBehaviorAndCode(ActionEnum.ACT_ONE_KEY_HANDLE.getCode()) != null) {
				Log.i(TAG, "getSearchScopeActionStep:" + GsonUtil.toJson(behaviorConfig));
				return behaviorConfig.getActionStepByBehaviorAndCode(ActionEnum.ACT_SEARCH_SCOPE.getCode());
			}
		}
		for (BehaviorConfig behaviorConfig : currentBehavior) {
			if (behaviorConfig.getActionStepByBehaviorAndCode(ActionEnum.ACT_PROPERTY_COLLECT.getCode()) != null) {
				Log.i(TAG, "getSearchScopeActionStep:" + GsonUtil.toJson(behaviorConfig));
				return behaviorConfig.getActionStepByBehaviorAndCode(ActionEnum.ACT_SEARCH_SCOPE.getCode());
			}
		}
		return null;
	}

	/**
	 * 计算当前坐标与资源距离，判断资源是否在范围内.
	 *
	 * @param resource the resource
	 * @param range    the range
	 * @return 资源是否在范围内
	 */
	private boolean ifResourceInDistance(Resource resource, double range) {
		// 获取资源定位信息和人之间的距离
		float length;
		// Only geometry type 1 is measured; every other type counts as out of range. The test is
		// strict, so a resource exactly at the range is excluded.
		boolean flag = false;
		if (resource.getGeoType() == 1) {
			length = getRangeFromLocation(resource);
			Log.i(TAG, "ifResourceInDistance:" + resource.getName() + "-" + length);
			if (range > length) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Straight-line distance in metres from the user to a "lon,lat" resource. Without a fix or
	 * coordinates it returns 1,000,000,000, which fails any realistic range.
	 */
	private float getRangeFromLocation(Resource resource) {
		float distance = 1000000000;
		if (mLocation != null) {
			LatLng cLatlng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
			if (!StringUtils.isBlank(resource.getCoords())) {
				String[] cod = resource.getCoords().split(",");
				LatLng latLng = new LatLng(Double.valueOf(cod[1]), Double.valueOf(cod[0]));
				distance = AMapUtils.calculateLineDistance(cLatlng, latLng);
			}
		}
		return distance;
	}

	/**
	 * 获得选择行为中适配当前资源类型的下一步骤.
	 *
	 * @param resType the res type
	 */
	private void getCurrentStep(String resType) {
		if (StringUtils.isBlank(resType)) {
			clearData();
		} else {
			BehaviorConfig behaviorConfig = null;
			for (BehaviorConfig behaviorConfig1 : currentBehavior) {
				if (StringUtils.isBlank(behaviorConfig1.getResType())) {
					if (!StringUtils.isBlank(resType)) {
						continue;
					}
					if (behaviorConfig1.getSubBehaviorConfigByName(currentSubBeHaSubBehaviorConfig.getSubBehaviorName()) != null) {
						behaviorConfig = behaviorConfig1;
						break;
					}
				} else {
					Log.i(TAG, "getCurrentStep:" + resType);
					Log.i(TAG, "getCurrentStep:" + currentSubBeHaSubBehaviorConfig);
					// A behavior matches when either its type or its group id equals the requested
					// type.
					if (!behaviorConfig1.getResType().equals(resType) && !resType.equals(behaviorConfig1.getBehaviorGroupId())) {
						continue;
					}
					if (behaviorConfig1.getSubBehaviorConfigByName(currentSubBeHaSubBehaviorConfig.getSubBehaviorName()) != null) {
						if ((specialResource != null) && (optResouce != null) && StringUtils.isNotBlank(optResouce.get_id()) && StringUtils.isNotBlank(specialResource.get_id())) {
							if (optResouce.get_id().equals(specialResource.get_id())) {
								Log.i(TAG, "getCurrentStep--specialResource:" + GsonUtil.toJson(specialResource));
								if (specialResource.getHandleBehaviorId().equals(behaviorConfig1.getBehaviorId())) {
									behaviorConfig = behaviorConfig1;
									break;
								}
							} else {
								behaviorConfig = behaviorConfig1;
								break;
							}
						} else {
							behaviorConfig = behaviorConfig1;
							break;
						}
					}
				}
			}
			Log.i(TAG, "getCurrentStep--restype:" + resType);
			if (behaviorConfig != null) {
				Log.i(TAG, "getCurrentStep--behaviorConfigId:" + behaviorConfig.getBehaviorId());
				SubBehaviorConfig subBehaviorConfig = behaviorConfig.getSubBehaviorConfigByName(currentSubBeHaSubBehaviorConfig.getSubBehaviorName());
				Log.i(TAG, "getCurrentStep--subBehaviorConfig" + (subBehaviorConfig == null));
				Log.i(TAG, "getCurrentStep--firstStep" + (firstStep == null));
				Log.i(TAG, "getCurrentStep--firstStep" + GsonUtil.toJson(firstStep));
				Log.i(TAG, "getCurrentStep--currentStep" + GsonUtil.toJson(currentStep));
				// Assumes firstStep and currentStep are set, as they are by every caller's flow.
				if (subBehaviorConfig.getEquActionStepCodeByFirstStep(firstStep.getActionStepName()) != null) {
					Action action = subBehaviorConfig.getEquActionStepCodeByFirstStep(firstStep.getActionStepName());
					Log.i(TAG, "getCurrentStep--action" + GsonUtil.toJson(action));
					for (ActionStep actionStep : action.getActionSteps()) {
						if (actionStep.getActionStepName().equals(currentStep.getActionStepName())) {
							currentSubBeHaSubBehaviorConfig = subBehaviorConfig;
							currentStep = action.getNextStep(actionStep);
							currentBehaviorConfig = behaviorConfig;
							Log.i(TAG, "getCurrentStep--currentStep1:" + GsonUtil.toJson(currentStep));
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 修改头像
	 *
	 * @param result the result
	 */
	public void onEventMainThread(FileNetResult result) {
		if (result.getResultCode() != RESULT_OK) {
			IProfile profile = new ProfileDrawerItem().withName(ScoGlobal.userData.getUserName()).withEmail(ScoGlobal.userData.getName()).withIcon(Uri.parse(result.getPath())).withIdentifier(0);
			headerResult.updateProfileByIdentifier(profile);
		}
	}

	/**
	 * 收到true时关闭界面.
	 *
	 * @param result the result
	 */
	public void onEventMainThread(boolean result) {
		if (result) {
			finish();
		}
	}

	/**
	 * 对话框选值返回.
	 *
	 * @param dialogEntity the dialog entity
	 */
	public void onEventMainThread(DialogEntity dialogEntity) {
		if (dialogEntity.getResultCode() == RESULT_CANCELED) {
			clearData();
		} else {
			int position = dialogEntity.getFirstPosition();
			switch (dialogEntity.getRequestCode()) {
				case DIALOGCODE_SELECTRESOURCE:
					optResouce = dialogResources.get(position);
					getCurrentStep(optResouce.getResourceType());
					gotoView();
					break;
				case DIALOGCODE_SELECTBEHAVIOR_BY_MAP:
					initOpBehaviorAndStep(dialogEntity.getList().get(position), ActionEnum.ACT_CLICK_MAP.getCode());
					gotoView();
					break;
				case DIALOGCODE_SELECTBEHAVIOR_BY_MARK:
					String selectName = dialogEntity.getList().get(position);
					// Detail and history rows are recognised by position;
					// onEventMainThread(Resource) appends them as the last two entries.
					if (selectName.equals(ActionEnum.BEH_RESOURCE_DETAIL_VIEW.getCode()) && (position == (dialogEntity.getList().size() - 2))) {
						currentStep = MainUtils.initSpecialStep(ActionEnum.BEH_RESOURCE_DETAIL_VIEW.getCode());
						gotoView();
					} else if (selectName.equals(ActionEnum.BEH_RESOURCE_HISTORY_VIEW.getCode()) && (position == (dialogEntity.getList().size() - 1))) {
						currentStep = MainUtils.initSpecialStep(ActionEnum.BEH_RESOURCE_HISTORY_VIEW.getCode());
						gotoView();
					} else {
						Log.i(TAG, "onEventMainThread-DialogEntity dialogEntity:" + selectName);
						// Any other row names a sub-behavior, and the next step is resolved for
						// the tapped resource's type.
						currentSubBeHaSubBehaviorConfig = new SubBehaviorConfig();
						currentSubBeHaSubBehaviorConfig.setSubBehaviorName(dialogEntity.getList().get(position));
						getCurrentStep(optResouce.getResourceType());
						gotoView();
					}
					break;
				case DIALOGCODE_SELECTRESTYPE:
					getCurrentStep(dialogValueList.get(position));
					gotoView();
					break;
				case DIALOGCODE_SELECT_PHONE:
					callPhone(dialogValueList.get(position));
					break;
				case DIALOGCODE_SELECTRESOURCE_BY_MAP:
					// Row 0 is the map point added by showInAreaDialog, so resources start at
					// index 1; position 2 selects dialogResources[1].
					if (position == 0) {
						mapHelper.selectedMapPoint(onClickLatlng);
						dealWithClickMap(onClickLatlng);
					} else {
						Resource resource = dialogResources.get(position - 1);
						mapHelper.selectedMarker(resource.get_id());
						// Posting the resource runs onEventMainThread(Resource), just as a marker
						// tap would.
						EventBus.getDefault().post(resource);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 拨打电话
	 *
	 * @param phoneNumber the phone number
	 */
	private void callPhone(String phoneNumber) {
		// ACTION_CALL places the call directly and needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
		startActivity(intent);
	}

	/**
	 * 网络请求返回统一处理
	 *
	 * @param result the result
	 */
	public void onEventMainThread(NetResult result) {
		if ((result.requestCode == REQUESTCODE_GETBEHAVIORDETAILBYIDS) || (result.requestCode == REQUESTCODE_GETWAITHANDLERESINAREA) || (result.requestCode == REQUESTCODE_MAIN_SUBMITDATAFORACTION) || (result.requestCode == REQUESTCODE_GETOFFLINEDATA) || submitDataMap.containsKey(result.requestCode) || (result.requestCode == REQUESTCODE_GETALLBEHAVIORLIST) || (result.requestCode == REQUESTCODE_SUBMITONEKEYHANDLEDATA) || (result.requestCode == REQUESTCODE_UPLOADFILE) || (result.requestCode == REQUESTCODE_GETRESINAREA) || (result.requestCode == MainUtils.REQUEST_ATTENDANCE_SIGNINTIME) || (result.requestCode == REQUESTCODE_GET_ALARM_CALL)) {
			if ((result.requestCode == REQUESTCODE_GETALLBEHAVIORLIST) || (result.requestCode == REQUESTCODE_GETBEHAVIORDETAILBYIDS) || (result.requestCode == REQUESTCODE_GETOFFLINEDATA) || (result.requestCode == REQUESTCODE_SUBMITONEKEYHANDLEDATA) || (result.requestCode == REQUESTCODE_UPLOADFILE)) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
			if (result.resultCode == RESULT_OK) {
				// Submit commands are written to WaitSubmitDataDao and dropped from the pending
				// map.
				if (submitDataMap.containsKey(result.requestCode) || (result.requestCode == REQUESTCODE_SUBMITONEKEYHANDLEDATA)) {
					WaitSubmitDataDao waitSubmitDataDao = new WaitSubmitDataDao(this);
					waitSubmitDataDao.insertWaitSubmitData(submitDataMap.get(result.requestCode));
					submitDataMap.remove(result.requestCode);
					if (result.requestCode == REQUESTCODE_SUBMITONEKEYHANDLEDATA) {
						showToast(getString(R.string.submit_data_finish));
					} else {
						BaseDao baseDao = new BaseDao(this);
						if (submitResourceMap.containsKey(result.requestCode)) {
							Resource resource = submitResourceMap.get(result.requestCode);
							resource.setHandleState(true);
							baseDao.insert(GsonUtil.fromJson(GsonUtil.toJson(resource), Resource.class));
						}
						submitResourceMap.remove(result.requestCode);
						String resName = "";
						// Names are joined with commas ([A, B] gives "A,B") for the spoken notice.
						for (Resource resource : submitResource) {
							resName += resource.getName() + ",";
						}
						submitResource.clear();
						if (StringUtils.isNotBlank(resName)) {
							resName = resName.substring(0, resName.length() - 1);
							if (ScoGlobal.isVoice) {
								// In offline mode a ding and a toast replace speech.
								if (ScoGlobal.isOFFLINEMode) {
									MainUtils.showToastSound(soundPool);
									showToast("资源" + resName + "，已完成维护操作");
								} else {
									TTSController.getInstance(this).playText("资源" + resName + "，已完成维护操作");
								}
							}
						}
						// Any pending one-key photo is uploaded, then the area is reloaded so
						// handled states refresh on the map.
						submitFile();
						String geomtery = MapUtils.getGeomteryString(aMap);
						getResourceByBehaviorIds(behaviorIds, geomtery);
					}
				} else if (result.requestCode != MainUtils.REQUEST_ATTENDANCE_SIGNINTIME) {
					if (result.requestCode == REQUESTCODE_GETALLBEHAVIORLIST) {
						// Behaviors are reloaded from the local database.
						getTaskBehavior();
					} else {
						if (result.requestCode == REQUESTCODE_GETRESINAREA) {
						} else {
							if (result.requestCode == REQUESTCODE_GETBEHAVIORDETAILBYIDS) {
								// Detail fetch fallback: behaviors are rebuilt from what is stored
								// locally.
								List<BehaviorConfig> behaviorConfigs = new BehaviorConfigDao(this).getMaintenacneBehavior();
								initCurrentBehavior(behaviorConfigs);
							} else {
								if (result.requestCode == REQUESTCODE_GET_ALARM_CALL) {
								} else {
									Log.i("网络失败", "code:" + result.requestCode);
									Toast.makeText(this, getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}
			} else {
				if (result.requestCode == REQUESTCODE_UPLOADFILE) {
					// The file recorded for the one-key handle is marked as not uploaded once the server
					// has taken it; otherwise it stays queued for a later upload.
					if ("0".equals(GsonUtil.fromJson((String) result.data, JsonResponse.class).getErrno())) {
						LocalFileDao.changeIsUpLoad(this, ((LocalFile) oneKeyHandleValues.get("file")).getMd5(), false);
					}
					showToast(getString(R.string.submit_data_finish));
				} else {
					JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data, JsonResponse.class);
					// Errno "0" means the server accepted the request. A rejected submission is
					// queued in WaitSubmitDataDao and its tracking is removed; a rejected read
					// shows an error.
					if (!jsonResponse.getErrno().equals("0")) {
						if (submitDataMap.containsKey(result.requestCode) || (result.requestCode == REQUESTCODE_SUBMITONEKEYHANDLEDATA)) {
							Toast.makeText(this, getResources().getString(R.string.submit_resource_error), Toast.LENGTH_LONG).show();
							WaitSubmitDataDao waitSubmitDataDao = new WaitSubmitDataDao(this);
							waitSubmitDataDao.insertWaitSubmitData(submitDataMap.get(result.requestCode));
							submitDataMap.remove(result.requestCode);
							submitResourceMap.remove(result.requestCode);
						} else {
							Toast.makeText(this, getResources().getString(R.string.get_resource_error), Toast.LENGTH_LONG).show();
						}
					} else {
						if ((result.requestCode == REQUESTCODE_GETWAITHANDLERESINAREA) || (result.requestCode == REQUESTCODE_GETRESINAREA)) {
							// Area results are used only after the resource types have arrived.
							if (getResTypeFlag) {
								Type type = new TypeToken<List<Resource>>() {
								}.getType();
								mResources = GsonUtil.fromJson(jsonResponse.getData(), type);
								if (specialResource != null) {
									mResources.add(specialResource);
								}
								MainUtils.initMResource(resourceMap, mResources);
								afterGetAreaResource();
							}
						} else if (result.requestCode == REQUESTCODE_GETBEHAVIORDETAILBYIDS) {
							Type type = new TypeToken<List<Behavior>>() {
							}.getType();
							List<Behavior> behaviors = GsonUtil.fromJson(jsonResponse.getData(), type);
							// Details are merged into currentBehavior, each config is saved, and
							// then the behavior UI is built.
							BehaviorUtils.initBehaviorConfig(behaviors, currentBehavior);
							BehaviorConfigDao behaviorConfigDao = new BehaviorConfigDao(this);
							for (BehaviorConfig behaviorConfig : currentBehavior) {
								behaviorConfigDao.updateByPrimaryKey(behaviorConfig);
							}
							isGetRes = true;
							getPhoneNumber();
							initSubBehaviorIcon();
							setAMapCirCle();
							initAutoResType();
						} else if (submitDataMap.containsKey(result.requestCode) && (result.requestCode != REQUESTCODE_SUBMITONEKEYHANDLEDATA)) {
							BaseDao baseDao = new BaseDao(this);
							String resName = "";
							MainUtils.writeLog("autoSubmitSuccess", String.valueOf(submitResourceMap.get(result.requestCode)));
							submitDataMap.remove(result.requestCode);
							if (submitResourceMap.containsKey(result.requestCode)) {
								Resource resource = submitResourceMap.get(result.requestCode);
								resource.setHandleState(true);
								baseDao.insert(GsonUtil.fromJson(GsonUtil.toJson(resource), Resource.class));
								submitResourceMap.remove(result.requestCode);
							}
							for (Resource resource : submitResource) {
								resName += resource.getName() + ",";
							}
							submitResource.clear();
							if (StringUtils.isNotBlank(resName)) {
								resName = resName.substring(0, resName.length() - 1);
								if (ScoGlobal.isVoice) {
									if (ScoGlobal.isOFFLINEMode) {
										MainUtils.showToastSound(soundPool);
										showToast("资源" + resName + "，已完成维护操作");
									} else {
										TTSController.getInstance(this).playText("资源" + resName + "，已完成维护操作");
									}
								}
							}
							submitFile();
							String geomtery = MapUtils.getGeomteryString(aMap);
							getResourceByBehaviorIds(behaviorIds, geomtery);
						} else if (result.requestCode == REQUESTCODE_GETOFFLINEDATA) {
							// Stores the downloaded data. Completion is reported through
							// SaveDataEntity.
							MainUtils.saveOffLineData(this, "", false);
						} else if (result.requestCode == REQUESTCODE_GETALLBEHAVIORLIST) {
							Type type = new TypeToken<List<BehaviorConfig>>() {
							}.getType();
							List<BehaviorConfig> behaviorConfigs = GsonUtil.fromJson(jsonResponse.getData(), type);
							BehaviorConfigDao behaviorConfigDao = new BehaviorConfigDao(this);
							// Configs are tagged with the user before being stored, because local
							// queries filter on userId.
							for (BehaviorConfig behaviorConfig : behaviorConfigs) {
								behaviorConfig.setUserId(ScoGlobal.userData.getUserId());
							}
							behaviorConfigDao.insert(behaviorConfigs);
							currentBehavior.clear();
							initCurrentBehavior(behaviorConfigs);
						} else if (result.requestCode == REQUESTCODE_SUBMITONEKEYHANDLEDATA) {
							// A one-key record with a photo uploads the file next. The loading
							// dialog is shown only while another step remains.
							if (oneKeyHandleValues.containsKey("file")) {
								if(currentStep != null){
									progressDialog = Loading.CreateAndShowLoadingDialog(this, getString(R.string.isSubmit), progressDialog);
								}
								submitFile();
							} else {
								showToast(getString(R.string.submit_data_finish));
							}
						} else if (result.requestCode == MainUtils.REQUEST_ATTENDANCE_SIGNINTIME) {
							SignTime signTime = GsonUtil.fromJson(jsonResponse.getData(), SignTime.class);
							// Morning signed without an afternoon sign starts the heartbeat
							// service (when isNotTest). No morning sign opens the sign-in dialog.
							if (StringUtils.isNotBlank(signTime.getAmSignTime()) && StringUtils.isBlank(signTime.getPmSignTime())) {
								if (ScoGlobal.isNotTest) {
									ServiceUtils.invokeHeartBeatDataService(this);
								}
							} else if (StringUtils.isBlank(signTime.getAmSignTime())) {
								Intent intent = new Intent(this, AttendanceRegisterDialog.class);
								startActivity(intent);
							}
						} else if (result.requestCode == REQUESTCODE_GET_ALARM_CALL) {
							Type type = new TypeToken<List<PhoneNumberEntity>>() {
							}.getType();
							List<PhoneNumberEntity> phoneNumberEntities = GsonUtil.fromJson(jsonResponse.getData(), type);
							PhoneNumberEntityDao phoneNumberEntityDao = new PhoneNumberEntityDao(this);
							phoneNumberEntityDao.insertAll(phoneNumberEntities, "alarm");
						}
					}
				}
			}
		}
	}

	/**
	 * 提醒网络变化
	 *
	 * @param result the result
	 */
	public void onEventMainThread(NetType result) {
		if (isResume) {
			if (ScoGlobal.isOFFLINEMode && result.isNetType()) {
				changeOffLineFlag = true;
			} else if (!ScoGlobal.isOFFLINEMode && !result.isNetType()) {
				changeOnLineFlag = true;
			}
		}
	}

	/**
	 * 考勤信息返回.
	 *
	 * @param signTime the sign time
	 */
	public void onEventMainThread(SignTime signTime) {
		Log.i(TAG, "onEventMainThread--SignTime");
		if (MainUtils.isNeedStartHeartBeat(signTime)) {
			if (ScoGlobal.isNotTest) {
				ServiceUtils.invokeHeartBeatDataService(this);
			}
		} else if (MainUtils.isNeedSignDialog(signTime)) {
			Intent intent = new Intent(this, AttendanceRegisterDialog.class);
			startActivity(intent);
		}
	}

	/**
	 * 线路信息返回，在地图上绘制线路.
	 *
	 * @param lineEntity the line entity
	 */
	public void onEventMainThread(LineEntity lineEntity) {
		if (linePolyLine != null) {
			linePolyLine.remove();
		}
		Log.i(TAG, "onEventMainThread--SignTime");
		PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.color(getResources().getColor(R.color.icon_red));
		List<LatLng> latLngs = new ArrayList<>();
		for (String s : lineEntity.getCoords()) {
			String[] c = s.split(",");
			LatLng latLng = new LatLng(Double.valueOf(c[1]), Double.valueOf(c[0]));
			latLngs.add(latLng);
		}
		polylineOptions.addAll(latLngs);
		linePolyLine = aMap.addPolyline(polylineOptions);

	}

	/**
	 * 导航关闭.
	 *
	 * @param entity the entity
	 */
	public void onEventMainThread(NaviCloseEntity entity) {
		screenOff = false;
	}

	/**
	 * 行为配置信息更新
	 *
	 * @param entity InitBehaviorConfigService
	 */
	public void onEventMainThread(EventBusPostEntity entity) {
		Log.i(TAG, "onEventMainThread--EventBusPostEntity");
		if (entity.getFromActivity().equals(InitBehaviorConfigService.class.getName())) {
			initBehaviorConfig();
		}
	}

	/**
	 * 用于退出工单后将特殊资源删除.
	 *
	 * @param entity the entity
	 */
	public void onEventMainThread(MapRemoveEntity entity) {
		Log.i(TAG, "MapRemoveEntity:" + entity.getResId());
		List<String> ids = new ArrayList<>();
		ids.add(entity.getResId());
		mapHelper.deleteResoruce(ids);
		if (specialResource != null) {
			resourceMap.remove(specialResource.get_id());
			mResources.remove(specialResource);
		}
		specialResource = null;
		if (mRouteOverLay != null) {
			mRouteOverLay.removeFromMap();
		}
	}

	/**
	 * 从其他界面跳转过来的.
	 *
	 * @param entity the entity
	 */
	public void onEventMainThread(OtherTypeTaskPostEntity entity) {
		Log.i(TAG, "onEventMainThread--OtherTypeTaskPostEntity:" + GsonUtil.toJson(entity));
		// The navigation instance and route overlay are created on first use and reused
		// afterwards.
		if (aMapNavi == null) {
			Log.i(TAG, "startaMapNavi");
			aMapNavi = AMapNavi.getInstance(this);
			Log.i(TAG, "endaMapNavi");
			mRouteOverLay = new RouteOverLay(aMap, null);
		}
		if (mRouteOverLay != null) {
			mRouteOverLay.removeFromMap();
		}
		specialTaskInfo = new TaskInfo();
		specialTaskInfo.set_id(entity.getTaskId());
		specialTaskInfo.setName(entity.getTaskName());
		if (entity.getFromActivity().equals(SelectTaskActivity.class.getName())) {
			if (specialResource != null) {
				List<String> ids = new ArrayList<>();
				ids.add(specialResource.get_id());
				mapHelper.deleteResoruce(ids);
			}
			specialResource = new Resource();
			specialResource.set_id(entity.getEndId());
			specialResource.setResourceType(entity.getEndType());
			specialResource.setName("待处理对象");
			if (StringUtils.isNotBlank(entity.getEndName())) {
				specialResource.setName(entity.getEndName());
			}
			final LatLng endLatLng = entity.getEndLatLng();
			specialResource.setCoords(endLatLng.longitude + "," + endLatLng.latitude);
			specialResource.setHandleState(false);
			specialResource.setHandleBehaviorId(entity.getBehaviorId());
			specialResource.setGeoType(1);
			specialResource.setMaintenanceType("0");
			List<Resource> resources = new ArrayList<>();
			resources.add(specialResource);
			mapHelper.setList(resources);
			mapHelper.dealWithResourceStateChange(specialResource);
			BehaviorConfig behaviorConfig = new BehaviorConfig();
			behaviorConfig.setBehaviorId(entity.getBehaviorId());
			BehaviorConfigDao behaviorConfigDao = new BehaviorConfigDao(this);
			behaviorConfig = behaviorConfigDao.loadByPrimaryKey(behaviorConfig);
			Log.i(TAG, "OtherTypeTaskPostEntity:" + GsonUtil.toJson(behaviorConfig));
			if ((behaviorConfig != null) && (behaviorConfig.getActionStepByBehaviorAndCode(ActionEnum.BEH_NAVIGATION.getCode()) != null)) {
				// Both choices plan through calculateFootRoute; they differ only in naviType.
				DialogUtils.createAlertDialog(this, "提示", "请选择到达方式", "步行", "驾车", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						naviType = "walk";
						calculateFootRoute(endLatLng);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						naviType = "driver";
						calculateFootRoute(endLatLng);
					}
				});
			}
		}
	}

	/**
	 * 用于单条任务计算的后绘制路线.
	 */
	public void onEventMainThread(AMapNaviPath naviPath) {
		if (naviPath.getStartPoint() == null) {
			showToast("路径规划失败");
		}
		mRouteOverLay.setAMapNaviPath(naviPath);
		mRouteOverLay.addToMap();

		if (specialResource != null) {
			List<String> ids = new ArrayList<>();
			ids.add(specialResource.get_id());
			mapHelper.deleteResoruce(ids);
		}
		List<Resource> resources = new ArrayList<>();
		resources.add(specialResource);
		mapHelper.setList(resources);
		DialogUtils.createAlertDialog(this, "提示", "是否进入导航", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent gpsIntent = new Intent(MainActivity.this, NaviActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isemulator", false);
				bundle.putInt("activityindex", 3);
				bundle.putParcelable(RequestConstant.START_POINT_INTENT_KEY, mNaviStart);
				bundle.putParcelable(RequestConstant.END_POINT_INTENT_KEY, mNaviEnd);
				bundle.putString(RequestConstant.NAVI_TYPE_INTENT_KEY, naviType);
				gpsIntent.putExtras(bundle);
				gpsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(gpsIntent);
			}
		});

	}

	/**
	 * resource type
	 *
	 * @param resourceTypes List
	 */
	public void onEventMainThread(List<ResourceType> resourceTypes) {
		Log.i(TAG, "onEventMainThread--resourceTypes");
		getResTypeFlag = true;
	}

	/**
	 * 初始化地图上资源.
	 */
	private boolean afterGetAreaResource() {
		List<Resource> resources = MainUtils.getAllResources(mResources, this, behaviorIds);
		if (mapHelper == null) {
			mapHelper = new MapHelper(this, aMap);
		}
		MainUtils.writeLog("afterGetAreaResource", resources);
		mapHelper.setList(resources);
		double range = getRange();
		if (isAutoMaintenanceFlag) {
			// Auto maintenance checks every loaded resource, not just the filtered ones. It needs
			// a type listed in autoResType and a non-blank maintenance type, and it skips the
			// special resource.
			for (Resource resource : mResources) {
				if (ifResourceInDistance(resource, range)) {
					if (autoResType.contains(resource.getResourceType())) {
						if (!StringUtils.isBlank(resource.getMaintenanceType())) {
							if ((specialResource == null) || !resource.get_id().equals(specialResource.get_id())) {
								MainUtils.writeLog("waitAutoResourceInDistance", resource);
								getAutoMaintenanceHistory(resource, null, ActionEnum.ACT_AUTO_MAINTENANCE.getCode(), true);
							}
						}
					}
				}
			}
		}
		// Announcements need a positive range.
		if (range > 0) {
			broadcastResInDistenance();
		}
		if (specialResource != null) {
            specialResource.setMaintenanceType("0");
			mapHelper.dealWithResourceStateChange(specialResource);
		}
		locationChangeFlag = false;
		return false;
	}

	/**
	 * 范围内未维护资源广播提示.
	 */
	private void broadcastResInDistenance() {
		int count = 0;
		int minRange = 100000;
		Resource minRangeResource = null;
		List<String> resourceIds = new ArrayList<>();
		HandleResourceDao handleResourceDao = new HandleResourceDao(this);
		Map<String, List<Resource>> map = handleResourceDao.getAllHandleResourceByBehaviorId(behaviorIds);
		for (String key : map.keySet()) {
			resourceIds.add(map.get(key).get(0).get_id());
		}
		double rangeDistance = getRange();
		for (Resource resource : mResources) {
			if (ifResourceInDistance(resource, rangeDistance)) {
				if (!resourceIds.contains(resource.get_id()) && !StringUtils.isBlank(resource.getMaintenanceType())) {
					if (!StringUtils.isNotBlank(resource.getMaintenanceType()) || !resource.getMaintenanceType().equals("1")) {
						count++;
						float range = getRangeFromLocation(resource);
						if (range < minRange) {
							minRange = (int) range;
							minRangeResource = resource;
						}
					}
				}
			}
		}
		if (ScoGlobal.isVoice) {
			String showText = "";
			String typeName = "未知";
			if ((MapHelper.getResType(this) != null) && (minRangeResource != null)) {
				ResourceType resourceType = MapHelper.getResType(this).get(minRangeResource.getResourceType());
				if (resourceType != null) {
					typeName = resourceType.getName();
				}
			}
			// One resource and several resources use different sentences; a count of 0 says
			// nothing.
			if (count == 1) {
				showText = typeName + "类型资源，资源名称为" + minRangeResource.getName() + "的资源已在维护范围内，离您的位置" + minRange + "米";
			} else if (count > 1) {
				showText = "有" + count + "个资源在您的维护范围内，其中离您最近的资源为" + typeName + "类型资源，资源名称为" + minRangeResource.getName() + "，离您的位置" + minRange + "米";
			}
			if (StringUtils.isNotBlank(showText)) {
				if (ScoGlobal.isOFFLINEMode) {
					MainUtils.showToastSound(soundPool);
					showToast(showText);
				} else {
					TTSController.getInstance(this).playText(showText);
				}
			}
		}
	}

	/**
	 * 给当前地图上选择的资源赋值.
	 *
	 * @param resource Resource
	 */
	public void onEventMainThread(Resource resource) {
		if (naviView.getVisibility() == View.VISIBLE) {
			mNaviStart = new NaviLatLng(mLocation.getLatitude(), mLocation.getLongitude());
			String[] coord = resource.getCoords().split(",");
			mNaviEnd = new NaviLatLng(Double.valueOf(coord[1]), Double.valueOf(coord[0]));
			endPointTextView.setText(resource.getName());
		} else {
			if (currentBehavior.isEmpty()) {
				clearData();
			} else {
				List<String> subBehaviorNames = new ArrayList<>();
				clearData();
				optResouce = resource;
				String resType = optResouce.getResourceType();
				if (ifResourceInDistance(resource, getRange())) {
					dialogValueList.clear();
					HandleResourceDao handleResourceDao = new HandleResourceDao(this);
					List<String> handleSubBehaviorNames = handleResourceDao.getHandleBehavNameByBehavIdsAndResId(behaviorIds, optResouce.get_id());
					Log.i(TAG, "onEventMainThread-resource-handleSubBehaviorNames:" + GsonUtil.toJson(handleSubBehaviorNames));
					for (BehaviorConfig behaviorConfig : currentBehavior) {
						if (BehaviorUtils.COMMON_RESTYPE.equals(behaviorConfig.getResType()) || behaviorConfig.getResType().equals(resType)) {
							for (SubBehaviorConfig subBehaviorConfig : behaviorConfig.getSubBehaviorConfigs()) {
								if (subBehaviorConfig.getEquActionStepCodeByFirstStep(ActionEnum.ACT_CLICK_RESOURCE_MARK.getCode()) != null && !handleSubBehaviorNames.contains(subBehaviorConfig.getSubBehaviorName()) && !subBehaviorConfig.getSubBehaviorName().equals(ActionEnum.ACT_AUTO_MAINTENANCE.getDesc())) {
									// A repeated name keeps its position, but a behavior with a
									// specific type overwrites the id stored from an earlier
									// common-type entry.
									if (subBehaviorNames.contains(subBehaviorConfig.getSubBehaviorName())) {
										if (StringUtils.isNotBlank(behaviorConfig.getResType())) {
											dialogValueList.set(subBehaviorNames.indexOf(subBehaviorConfig.getSubBehaviorName()), subBehaviorConfig.getSubBehaviorId());
										}
									} else {
										subBehaviorNames.add(subBehaviorConfig.getSubBehaviorName());
										dialogValueList.add(subBehaviorConfig.getSubBehaviorId());
									}
								}
							}
						}
					}
				}
				// Both steps are set to the marker-tap entry, so getCurrentStep looks up actions
				// that start there.
				firstStep = new ActionStep();
				currentStep = new ActionStep();
				firstStep.setActionStepName(ActionEnum.ACT_CLICK_RESOURCE_MARK.getCode());
				currentStep.setActionStepName(ActionEnum.ACT_CLICK_RESOURCE_MARK.getCode());
                subBehaviorNames.add(getString(R.string.resource_detail));
                subBehaviorNames.add(getString(R.string.history_list));
				if (subBehaviorNames.isEmpty()) {
					showToast(R.string.no_opeation);
					clearData();
				} else {
					if ((subBehaviorNames.size() == 1) && subBehaviorNames.contains(getString(R.string.resource_detail))) {
						currentStep = MainUtils.initSpecialStep(ActionEnum.BEH_RESOURCE_DETAIL_VIEW.getCode());
						gotoView();
					} else {
						DialogEntity dialogEntity = new DialogEntity(MainActivity.this, subBehaviorNames);
						dialogEntity.setRequestCode(DIALOGCODE_SELECTBEHAVIOR_BY_MARK);
						dialogEntity.setTitle(getResources().getString(R.string.select_subBehavior));
						DialogUtils.createListDialog(dialogEntity);
					}
				}
			}
		}
	}

	/**
	 * 获取的地图上选择的点.
	 *
	 * @param latLng LatLng
	 */
	public void onEventMainThread(LatLng latLng) {
		if (naviView.getVisibility() == View.VISIBLE) {
			mNaviStart = new NaviLatLng(mLocation.getLatitude(), mLocation.getLongitude());
			mNaviEnd = new NaviLatLng(latLng.latitude, latLng.longitude);
			LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
			RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
			geocoderSearch.getFromLocationAsyn(regeocodeQuery);
		} else {
			if (ToolUtils.getToolShowState()) {
				setAMapCirCle();
				ToolUtils.closeTool();
			} else {
				double range = MapUtils.getRange(aMap, latLng);
				onClickLatlng = latLng;
				onclickMapLatlng = null;
				dialogResources = mapHelper.getResourceInArea(range, latLng);
				if (dialogResources.isEmpty()) {
					mapHelper.selectedMapPoint(onClickLatlng);
					dealWithClickMap(onClickLatlng);
				} else {
					showInAreaDialog(dialogResources);
				}
			}
		}
	}

	/**
	 * 地图空白点
	 *
	 * @param latLng the lat lng
	 * @return 当前没有行为时返回true
	 */
	private boolean dealWithClickMap(LatLng latLng) {
		if (!currentBehavior.isEmpty()) {
			firstStep = new ActionStep();
			currentStep = new ActionStep();
			firstStep.setActionStepName(ActionEnum.ACT_CLICK_MAP.getCode());
			firstStep.setSort(1);
			currentStep.setActionStepName(ActionEnum.ACT_CLICK_MAP.getCode());
			currentStep.setSort(1);
			onclickMapLatlng = latLng;
			dialogValueList.clear();
			currentSubBeHaSubBehaviorConfig = new SubBehaviorConfig();
			optResouce = null;
			LatLng centerLatLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
			double distances = AMapUtils.calculateLineDistance(centerLatLng, latLng);
			List<String> subBehaviorNames = getAllMapClickSubBehaviorName(distances);
			if (subBehaviorNames.isEmpty()) {
				showToast(R.string.no_opeation);
				clearData();
			} else {
				Log.i(TAG, new Date() + "onEventMainThread(LatLng latLng)--end");
				DialogEntity dialogEntity = new DialogEntity(MainActivity.this, subBehaviorNames);
				dialogEntity.setRequestCode(DIALOGCODE_SELECTBEHAVIOR_BY_MAP);
				dialogEntity.setTitle(getResources().getString(R.string.select_subBehavior));
				DialogUtils.createListDialog(dialogEntity);
				Log.i(TAG, new Date() + "onEventMainThread(LatLng latLng)--show");
			}
			return false;
		}
		return true;
	}

	/**
	 * Row 0 is the map point, with "" as its value. Resources follow, so dialog positions are
	 * shifted by one.
	 */
	private void showInAreaDialog(List<Resource> resourceList) {
		List<String> resourceNames = new ArrayList<>();
		dialogValueList.clear();
		dialogValueList.add("");
		resourceNames.add("地图点");
		for (Resource resource : resourceList) {
			resourceNames.add(resource.getName());
			dialogValueList.add(resource.get_id());
		}
		DialogEntity dialogEntity = new DialogEntity(MainActivity.this, resourceNames);
		dialogEntity.setRequestCode(DIALOGCODE_SELECTRESOURCE_BY_MAP);
		dialogEntity.setTitle(getResources().getString(R.string.select_resource));
		DialogUtils.createListDialog(dialogEntity);
	}

	/**
	 * aMap定位切换事件
	 *
	 * @param aMapLocation AMapLocation
	 */
	public void onEventMainThread(AMapLocation aMapLocation) {
		if (mLocation == null) {
			MapUtils.zoomTo(18, aMap);
		}
		boolean getFlag = true;
		if (mLocation != null) {
			if (aMapLocation.getLatitude() == mLocation.getLatitude() && aMapLocation.getLongitude() == mLocation.getLongitude()) {
				getFlag = false;
			}
		}
		mLocation = aMapLocation;
		if ((aMap != null) && (mLocation != null)) {
			if (isFollow) {
				if (getFlag) {
					MapUtils.changeLatLng(aMap, mLocation.getLongitude(), mLocation.getLatitude());
				}
			}
		}
		if (updateFlag) {
			locationChangeFlag = true;
			if (mListener != null) {
				mListener.onLocationChanged(aMapLocation);
			}
			setAMapCirCle();
			if (screenOff) {
				getResourceByArea();
			}
		}
	}

	/**
	 * 获取可视范围内的资源.
	 */
	private void getResourceByArea() {
		VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
		if (MapUtils.validateVisibleRegion(visibleRegion)) {
			String geomtery = visibleRegion.farLeft.longitude + "," + visibleRegion.farLeft.latitude + "," + visibleRegion.farRight.longitude + "," + visibleRegion.farRight.latitude + "," + visibleRegion.nearRight.longitude + "," + visibleRegion.nearRight.latitude + "," + visibleRegion.nearLeft.longitude + "," + visibleRegion.nearLeft.latitude;
			if (screenOff) {
				geomtery = MapUtils.getAreaByDistance(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), getRange());
			}
			if (ScoGlobal.isTaskMode) {
				if (currentTaskInfo != null) {
					getResourceByBehaviorIds(behaviorIds, geomtery);
				}
			} else {
				getResourceByBehaviorIds(behaviorIds, geomtery);
			}
		}
	}

	/**
	 * 工单选中切换的回调.
	 *
	 * @param taskInfo the task info
	 */
	public void onEventMainThread(TaskInfo taskInfo) {
		Log.i(TAG, "onEventMainThreadTaskInfo:" + GsonUtil.toJson(taskInfo));
		autoSubmitIds.clear();
		if (taskInfo != null) {
			if (mRouteOverLay != null) {
				mRouteOverLay.removeFromMap();
			}
			currentTaskInfo = taskInfo;
			ScoGlobal.currentTaskInfo = currentTaskInfo;
			taskNameView.setText("当前工单:" + currentTaskInfo.getName());
			clearData();
			mResources.clear();
			mapHelper.clearMap();
			getTaskBehavior();
			setAMapCirCle();
			getResourceByArea();
		}
	}

	/**
	 * 离线数据保存完成.
	 *
	 * @param entity the entity
	 */
	public void onEventMainThread(SaveDataEntity entity) {
		if (entity != null && entity.getFlag() > 3) {
			showToast("离线数据已完成更新");
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (ScoGlobal.isTaskMode) {
			}
		}
	}

	/**
	 * 一键处理选择项后的提交流程.
	 *
	 * @param entity the entity
	 */
	public void onEventMainThread(ToolEntity entity) {
		if (entity.getRequestCode() == REQUEST_TOOL) {
			setAMapCirCle();
			oneKeyHandleValues.clear();
			String selectKey = entity.getResultName();
			oneKeyHandleValues.put("selectKey", selectKey);
			List<SubActionConfig> subActionConfigs = currentStep.getSubActionConfigsByInputType(ActionEnum.ACT_ONE_KEY_HANDLE.getCode());
			boolean isNeedPhoto = false;
			if (subActionConfigs != null) {
				for (SubActionConfig subActionConfig : subActionConfigs) {
					if (subActionConfig.getProperty().equals("isNeedPhoto") && subActionConfig.getPropertyValue().equals("1")) {
						isNeedPhoto = true;
						break;
					}
				}
			}
			if (isNeedPhoto) {
				useCameraBehavior = ActionEnum.ACT_ONE_KEY_HANDLE.getCode();
				getPhoto();
			} else {
				getOneKeyMaintenanceHistory();
			}
		}
	}

	/**
	 * Rebuilds the behavior UI when it receives MSG_PERSONNUM_WHAT.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_PERSONNUM_WHAT:
					initSubBehaviorIcon();
					setAMapCirCle();
					initAutoResType();
					getPhoneNumber();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 更新消息显示事件
	 *
	 * @param msgBean MsgBean
	 */
	public void onEventMainThread(MsgBean msgBean) {
		if (msgBean.getType().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
			if (msgBean.getMsg().contains("taskId") || msgBean.getMsg().contains("deleteResource")) {
				Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				Map<String, String> msg = GsonUtil.fromJson(msgBean.getMsg(), type);
				if (msgBean.getMsg().contains("taskId")) {
					downLoadNewTask(msg);
				} else if (msgBean.getMsg().contains("deleteResource")) {
					deleteResource(msg);
				}
			}
		}
	}

	/**
	 * Type 1 deletes the resource from the map, the caches, the loaded list and the search
	 * results; type 2 renames it on the map and in the search results.
	 */
	public void onEventMainThread(ResourceOperation resourceOperation) {
		switch (resourceOperation.getOperationType()) {
			case 1:
				List<String> resId = new ArrayList<>();
				resId.add(resourceOperation.getResId());
				mapHelper.deleteResoruce(resId);
				resourceMap.remove(resourceOperation.getResId());
				for (Resource resource : mResources) {
					if (resource.get_id().equals(resourceOperation.getResId())) {
						// The loop stops right after removing, so the iterator is never advanced
						// past the removal.
						mResources.remove(resource);
						break;
					}
				}
				mSearchResourceListAdapter.deleteItem(resourceOperation.getResId());
				break;
			case 2:
				mapHelper.updateText(resourceOperation.getResId(), resourceOperation.getResName());
				mSearchResourceListAdapter.updateItem(resourceOperation.getResId(), resourceOperation.getResName());
				break;
			default:
				break;
		}
	}

	/**
	 * The comma list is turned into an SQL in-clause with quotes doubled; "a,b" gives _id in
	 * ('a','b').
	 */
	private void deleteResource(Map<String, String> msg) {
		List<String> resIds = Arrays.asList(msg.get("deleteResource").split(","));
		mapHelper.deleteResoruce(resIds);
		OffLineResourceDao offLineResourceDao = new OffLineResourceDao(this);
		String sql = "_id in (";
		for (String resId : resIds) {
			sql += "'" + StringUtils.replace(resId, "'", "''") + "',";
		}
		sql = sql.substring(0, sql.length() - 1) + ")";
		offLineResourceDao.delete(new OffLineResource(), sql);
	}

	/**
	 * 收到新任务推送时提示下载离线数据.
	 */
	private void downLoadNewTask(Map<String, String> msg) {
		if (StringUtils.isBlank(downOffLineTaskId)) {
			DialogUtils.createAlertDialog(this, "提示", "您有新的维护任务，是否下载？", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!StringUtils.isBlank(downOffLineTaskId)) {
						downOffLineTaskId = downOffLineTaskId.substring(0, downOffLineTaskId.length() - 1);
						downloadOffLineData(downOffLineTaskId);
						downOffLineTaskId = "";
					}
				}
			});
		}
		downOffLineTaskId += msg.get("taskId") + ",";
	}

	/**
	 * 关闭窗口.
	 *
	 * @param closeActivityEntity the close activity entity
	 */
	public void onEventMainThread(CloseActivityEntity closeActivityEntity) {
		if (closeActivityEntity.getActivityType() == CloseActivityEntity.MAINACTIVITY) {
			finish();
		}
	}

	/**
	 * 提交一键处理多体选择框的数据.
	 *
	 * @param maintenanceHistory MaintenanceHistory
	 */
	private void submitOneKeyHandleData(MaintenanceHistory maintenanceHistory) {
		progressDialog = Loading.CreateAndShowLoadingDialog(this, getString(R.string.isSubmit), progressDialog);
		currentStep = currentSubBeHaSubBehaviorConfig.getNextStepByCurrentActionStep(currentStep);
		if (currentStep != null) {
			progressDialog.dismiss();
			gotoView();
		}
		if (maintenanceHistory != null) {
			String json = GsonUtil.toJson(maintenanceHistory);
			Log.d("TAG", "Here json = " + json);
			NetCommand netCommand = new NetCommand(REQUESTCODE_SUBMITONEKEYHANDLEDATA, "submitDataForAction", json);
			submitDataMap.put(REQUESTCODE_SUBMITONEKEYHANDLEDATA, netCommand);
			aipApiService.execute(netCommand, 5000);
		}
	}

	/**
	 * 按下选择项和选择拍照后进入.
	 */
	@Nullable
	private MaintenanceHistory getOneKeyMaintenanceHistory() {
		MaintenanceHistory maintenanceHistory;
		String typeName = oneKeyHandleValues.get("selectKey") + "";
		LocalFile localFile = null;
		if (oneKeyHandleValues.containsKey("file")) {
			localFile = (LocalFile) oneKeyHandleValues.get("file");
		}
		maintenanceHistory = MainUtils.getOneKeyHandleHistory(currentSubBeHaSubBehaviorConfig, currentStep, typeName, localFile, optResouce, onclickMapLatlng, mLocation);
		if (maintenanceHistory != null) {
			if (!SubmitLocalDataService.NETTYPE) {
				submitOneKeyHandleData(maintenanceHistory);
				maintenanceHistory = null;
			} else {
				LatLonPoint latLonPoint;
				if (optResouce != null) {
					latLonPoint = new LatLonPoint(mLocation.getLatitude(), mLocation.getLongitude());
				} else {
					latLonPoint = new LatLonPoint(onclickMapLatlng.latitude, onclickMapLatlng.longitude);
					maintenanceHistory.setResourceType(BehaviorUtils.COMMON_RESTYPE);
				}
				progressDialog = Loading.CreateAndShowLoadingDialog(this, getString(R.string.loading), progressDialog);
				RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
				Map<String, MaintenanceHistory> opMaintenanceHistoryMap = new HashMap<>();
				opMaintenanceHistoryMap.put("oneKey", maintenanceHistory);
				if (!geocodeSearchedMap.containsKey(latLonPoint)) {
					geocodeSearchedMap.put(latLonPoint, new ArrayList<Map<String, MaintenanceHistory>>());
				}
				geocodeSearchedMap.get(latLonPoint).add(opMaintenanceHistoryMap);
				geocoderSearch.getFromLocationAsyn(regeocodeQuery);
			}
		}
		return maintenanceHistory;
	}

	/**
	 * 调起摄像头.
	 */
	private void getPhoto() {
		// 指定照片存放路径以及名称
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
		startActivityForResult(intent, RequestConstant.REQUEST_CAMERA_CODE_VALUE);
	}

	/**
	 * submit file element that offline no run.
	 */
	private void submitFile() {
		if ((!ScoGlobal.isNoLogin) && SubmitLocalDataService.netState) {
			if (!oneKeyHandleValues.containsKey("file")) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} else {
				LocalFile localFile = (LocalFile) oneKeyHandleValues.get("file");
				Map<String, String> cmdMap = new HashMap<>();
				cmdMap.put("userId", ScoGlobal.userData.getUserId());
				cmdMap.put("_id", localFile.getUuid());
				Log.d("TAG", "id = " + localFile.getUuid());
				Gson gson = new Gson();
				String json = GsonUtil.toJson(cmdMap);
				Log.d("TAG", "Here json = " + json);
				NetFileCommand netCommand = new NetFileCommand(REQUESTCODE_UPLOADFILE, "uploadFile", json, localFile);
				ApiService apiService = new ApiService();
				apiService.execute(netCommand);
			}
		}
	}

	/**
	 * 同步数据获取对应行为.
	 */
	private void getTaskBehavior() {
		if (!ScoGlobal.isNoLogin) {
			initBehaviorConfig();
		}
	}

	/**
	 * 初始化行为
	 *
	 * @param behaviorConfigs the behavior configs.
	 */
	private void initCurrentBehavior(List<BehaviorConfig> behaviorConfigs) {
		clearData();
		if (getResTypeFlag) {
			if (mapHelper == null) {
				mapHelper = new MapHelper(this, aMap);
			}
			mResources.clear();
			mapHelper.setList(mResources);
		}
		currentBehavior = behaviorConfigs;
		behaviorIds = new ArrayList<>();
		for (BehaviorConfig behaviorConfig : currentBehavior) {
			behaviorIds.add(behaviorConfig.getBehaviorId());
		}
		initBehaviorConfigByIds();
	}

	/**
	 * 初始化底部按钮.
	 */
	private void initSubBehaviorIcon() {
		List<BehaviorConfig> iconSubBehaviorConfigs = new ArrayList<>();
		List<String> iconName = new ArrayList<>();
		Map<String, String> iconMap = new HashMap<>();
		for (BehaviorConfig behaviorConfig : currentBehavior) {
			if (!iconName.contains(behaviorConfig.getBehaviorName())) {
				iconName.add(behaviorConfig.getBehaviorName());
				iconSubBehaviorConfigs.add(behaviorConfig);
			}
		}
		initSubBehaviorIcons(iconSubBehaviorConfigs);
	}

	/**
	 * At most one new toast per 2000 ms; calls in between only change the visible toast's text.
	 * For example, calls at 0, 500 and 2600 ms show toasts at 0 and 2600, with the text updated at
	 * 500.
	 */
	private void showToast(int id) {// 定义Toast显示类，解决区域内资源过多时，toast一直轮播影响用户体验
		Date nowDate = new Date();
		if ((toast == null) || (toastTime == null) || ((nowDate.getTime() - toastTime.getTime()) > 2000)) {
			toastTime = nowDate;
			toast = Toast.makeText(this, getResources().getString(id), Toast.LENGTH_SHORT);
			toast.show();
		}
		toast.setText(getResources().getString(id));
	}

	private void showToast(String title) {// 定义Toast显示类，解决区域内资源过多时，toast一直轮播影响用户体验
		Date nowDate = new Date();
		if ((toast == null) || (toastTime == null) || ((nowDate.getTime() - toastTime.getTime()) > 2000)) {
			toastTime = nowDate;
			toast = Toast.makeText(this, title, Toast.LENGTH_SHORT);
			toast.show();
		}
		toast.setText(title);
	}

	/**
	 * Names of sub-behaviors that can start from a map tap, excluding ones coloured light grey and
	 * ones whose "range" is below the distance (a range of "30" at a distance of 45 is dropped).
	 * Their ids are appended to dialogValueList, which the caller has cleared.
	 */
	private List<String> getAllMapClickSubBehaviorName(double distance) {
		List<String> subBehaviorConfigNames = new ArrayList<>();
		for (BehaviorConfig behaviorConfig : currentBehavior) {
			for (SubBehaviorConfig subBehaviorConfig : behaviorConfig.getSubBehaviorConfigs()) {
				if (subBehaviorConfig.getEquActionStepCodeByFirstStep(ActionEnum.ACT_CLICK_MAP.getCode()) != null) {
					if (subBehaviorConfig.getColor() != Color.LTGRAY) {
						SubAction subAction = subBehaviorConfig.getSubActionByInputType(ActionEnum.ACT_SEARCH_SCOPE.getCode());
						if (subAction != null) {
							SubActionConfig subActionConfig = subAction.getSubActionConfigByProperty("range");
							if (Double.valueOf(subActionConfig.getPropertyValue()) < distance) {
								continue;
							}//不在包含范围内的不显示
						}
						if (!subBehaviorConfigNames.contains(subBehaviorConfig.getSubBehaviorName())) {
							subBehaviorConfigNames.add(subBehaviorConfig.getSubBehaviorName());
							dialogValueList.add(subBehaviorConfig.getSubBehaviorId());
						}
					}
				}
			}
		}
		return subBehaviorConfigNames;
	}

	/**
	 * Resets the selection in progress and closes any open tool. Flows call it before starting and
	 * after finishing or cancelling.
	 */
	private void clearData() {
		optResouce = null;
		onclickMapLatlng = null;
		currentStep = null;
		firstStep = null;
		currentSubBeHaSubBehaviorConfig = null;
		currentBehaviorConfig = null;
		dialogResources.clear();
		opBehavior.clear();
		if (ToolUtils.getToolShowState()) {
			ToolUtils.closeTool();
		}
	}

	/**
	 * Picks the first behavior with the named sub-behavior and an action starting at act. It skips
	 * map taps on grey, non-common behaviors and icon taps on common ones. It sets firstStep and,
	 * when currentStep is still unset, the step that follows the first one.
	 */
	private void initOpBehaviorAndStep(String subBehaviorName, String act) {
		opBehavior.clear();
		currentStep = null;
		for (BehaviorConfig behaviorConfig : currentBehavior) {
			if (behaviorConfig.getSubBehaviorConfigByName(subBehaviorName) != null) {
				SubBehaviorConfig subBehaviorConfig = behaviorConfig.getSubBehaviorConfigByName(subBehaviorName);
				if (((act.equals(ActionEnum.ACT_CLICK_MAP.getCode()) && !BehaviorUtils.COMMON_RESTYPE.equals(behaviorConfig.getResType()) && (subBehaviorConfig.getColor() == Color.LTGRAY)) || (act.equals(ActionEnum.ACT_CLICK_ICON.getCode()) && BehaviorUtils.COMMON_RESTYPE.equals(behaviorConfig.getResType())))) {//ACT_CLICK_ICON的按钮不应该有通用资源类型的subbehavior
					continue;
				}
				if (subBehaviorConfig.getEquActionStepCodeByFirstStep(act) == null) {
					continue;
				}
				firstStep = subBehaviorConfig.getEquActionStepCodeByFirstStep(act).getFirstStep();
				opBehavior.add(behaviorConfig);
				if (currentSubBeHaSubBehaviorConfig == null) {
					currentSubBeHaSubBehaviorConfig = new SubBehaviorConfig();
				}
				currentSubBeHaSubBehaviorConfig.setSubBehaviorName(subBehaviorName);
				if (currentStep == null) {
					currentStep = subBehaviorConfig.getEquActionStepCodeByFirstStep(act).getNextStep(firstStep);
				}
				break;
			}
		}
	}

	/**
	 * 移动工具初始化，路径规划功能.
	 *
	 * @param type the type
	 */
	private void getRoute(String type) {
		// Opens navigation between the stored endpoints; "car" selects driving, and anything else
		// selects walking.
		Intent gpsIntent = new Intent(MainActivity.this, NaviActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isemulator", false);
		bundle.putInt("activityindex", 3);
		bundle.putParcelable(RequestConstant.START_POINT_INTENT_KEY, mNaviStart);
		bundle.putParcelable(RequestConstant.END_POINT_INTENT_KEY, mNaviEnd);
		if (type.equals("car")) {
			bundle.putString(RequestConstant.NAVI_TYPE_INTENT_KEY, "driver");
		} else {
			bundle.putString(RequestConstant.NAVI_TYPE_INTENT_KEY, "walk");
		}
		gpsIntent.putExtras(bundle);
		gpsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(gpsIntent);
	}

	/**
	 * 处理返回键.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (naviView.getVisibility() == View.VISIBLE) {
				naviView.setVisibility(View.GONE);
				if (ScoGlobal.isTaskMode) {
					taskNameView.setVisibility(View.VISIBLE);
				}
			} else {
				if ((searchLayout != null) && (searchLayout.getVisibility() == View.VISIBLE)) {
					mSearchResourceListAdapter.clear();
					mSearchResourceListAdapter.notifyDataSetChanged();
					searchLayout.setVisibility(View.GONE);
					if (ScoGlobal.isTaskMode) {
						taskNameView.setVisibility(View.VISIBLE);
					}
				} else {
					if (ToolUtils.getToolShowState()) {
						ToolUtils.closeTool();
					} else {
						if ((System.currentTimeMillis() - exitTime) > 2000) {
							showToast(R.string.exit_show);
							exitTime = System.currentTimeMillis();
						} else {
							Intent i = new Intent(Intent.ACTION_MAIN);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.addCategory(Intent.CATEGORY_HOME);
							startActivity(i);
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(500);
										MainActivity.this.finish();
									} catch (Exception e) {
									}
								}
							}).run();
						}
						handled = true;
					}
				}
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 添加范围圈.
	 */
	private void setAMapCirCle() {
		if (!currentBehavior.isEmpty()) {
			if (mLocation != null) {
				circle.setCenter(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()));
				circle.setRadius(getRange());
			}
		}
	}

	/**
	 * 自动维护，提交数据.
	 *
	 * @param maintenanceHistory .
	 */
	public void autoMaintenanceDataSubmit(MaintenanceHistory maintenanceHistory) {
		if (maintenanceHistory != null) {
			String json = GsonUtil.toJson(maintenanceHistory);
			int code = (int) (Math.random() * 1000000 + 9000000);
			if (StringUtils.isNotBlank(maintenanceHistory.getResourceId())) {
				OffLineResourceDao offLineResourceDao = new OffLineResourceDao(this);
				OffLineResource offLineResource = new OffLineResource();
				offLineResource.set_id(maintenanceHistory.getResourceId());
				offLineResource.setName(maintenanceHistory.getResourceName());
				offLineResource.setResourceType(maintenanceHistory.getResourceType());
				offLineResource.setUserId(ScoGlobal.userData.getUserId());
				MainUtils.writeLog("autoSubmitResource", offLineResource);
				for (Resource resource : submitResource) {
					if (maintenanceHistory.getResourceId().equals(resource.get_id())) {
						BaseDao baseDao = new BaseDao(this);
						baseDao.insert(GsonUtil.fromJson(GsonUtil.toJson(resource), Resource.class));
						submitResourceMap.put(code, resource);
						offLineResource.setResourceTypeName(resource.getResourceTypeName());
						offLineResource.setCoords(resource.getCoords());
						break;
					}
				}
				offLineResourceDao.updateResourceHandleState(offLineResource, maintenanceHistory.getBehaviorId(), maintenanceHistory.getTaskId());
			}
			Log.d("TAG", "Here json = " + json);
			NetCommand netCommand = new NetCommand(code, "submitDataForAction", json);
			submitDataMap.put(code, netCommand);
			aipApiService.execute(netCommand, 5000);
		}
	}

	/**
	 * 生成资源的自动维护记录，并根据网络情况直接提交或先查询地址.
	 */
	@Nullable
	private MaintenanceHistory getAutoMaintenanceHistory(Resource resource, LocalFile localFile, String inputType, boolean isSingle) {
		MaintenanceHistory maintenanceHistory = null;
		HandleResourceDao handleResourceDao = new HandleResourceDao(this);
		if (!autoSubmitIds.contains(resource.get_id())) {
			Log.i(MainActivity.class.getName(), "autoSubmitIds===" + autoSubmitIds.size());
			if (isSingle) {
				autoSubmitIds.add(resource.get_id());
			}
			// This local list shadows the opBehavior field. It holds the chosen behavior, or all
			// behaviors when none is chosen.
			List<BehaviorConfig> opBehavior = new ArrayList<>();
			if (currentBehaviorConfig != null) {
				opBehavior.add(currentBehaviorConfig);
			} else {
				opBehavior.addAll(currentBehavior);
			}
			maintenanceHistory = MainUtils.getAutoMainSubmitData(resource, opBehavior, mLocation, localFile, inputType, currentBehaviorConfig);
			if (maintenanceHistory == null) {
				autoSubmitIds.remove(resource.get_id());
				return null;
			} else {
				if (isSingle && handleResourceDao.validateResourceHandleByBehaviorId(GsonUtil.fromJson(GsonUtil.toJson(resource), Resource.class), maintenanceHistory.getBehaviorId())) {
					autoSubmitIds.remove(resource.get_id());
					return null;
				} else {
					if (currentTaskInfo != null && StringUtils.isNotBlank(currentTaskInfo.get_id())) {
						resource.setTaskId(currentTaskInfo.get_id());
					}
					resource.setHandleState(false);
					resource.setHandleBehaviorId(maintenanceHistory.getBehaviorId());
					submitResource.add(resource);
					if (!SubmitLocalDataService.NETTYPE) {
						MainUtils.writeLog("autoNoGeocodeSearch:", resource);
						autoMaintenanceDataSubmit(maintenanceHistory);
						return null;
					} else {
						// Resource coordinates are "lon,lat", while LatLonPoint takes latitude
						// first.
						String[] coords = resource.getCoords().split(",");
						LatLonPoint latLonPoint = new LatLonPoint(Double.valueOf(coords[1]), Double.valueOf(coords[0]));
						RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
						Map<String, MaintenanceHistory> opMaintenanceHistoryMap = new HashMap<>();
						opMaintenanceHistoryMap.put("auto", maintenanceHistory);
						if (!geocodeSearchedMap.containsKey(latLonPoint)) {
							geocodeSearchedMap.put(latLonPoint, new ArrayList<Map<String, MaintenanceHistory>>());
						}
						geocodeSearchedMap.get(latLonPoint).add(opMaintenanceHistoryMap);
						MainUtils.writeLog("autoGetGeocodeSearch:coords-" + resource.getCoords(), resource);
						geocoderSearch.getFromLocationAsyn(regeocodeQuery);
					}
				}
			}
		}
		return maintenanceHistory;
	}

	/**
	 * Rebuilds the list of resource types whose auto-maintenance step sets isAutoMaintenance to
	 * "1".
	 */
	private void initAutoResType() {
		autoResType.clear();
		for (BehaviorConfig behaviorConfig : currentBehavior) {
			ActionStep actionStep = behaviorConfig.getActionStepByBehaviorAndCode(ActionEnum.ACT_AUTO_MAINTENANCE.getCode());
			if (actionStep != null) {
				List<SubActionConfig> subActionConfigs = actionStep.getSubActionConfigsByInputType(ActionEnum.ACT_AUTO_MAINTENANCE.getCode());
				for (SubActionConfig subActionConfig : subActionConfigs) {
					if (subActionConfig.getProperty().equals("isAutoMaintenance") && subActionConfig.getPropertyValue().equals("1")) {
						autoResType.add(behaviorConfig.getResType());
						break;
					}
				}
			}
		}
	}

	/**
	 * 开启后台服务.
	 */
	public void StartServices() {
		startService(new Intent(this, SubmitLocalDataService.class));
		startService(new Intent(this, InitBehaviorConfigService.class));
		startService(new Intent(this, ShowLineService.class));
		//开启推送服务
		startService(new Intent(this, PushRongService.class));
		startService(new Intent(this, InitOrganizationServices.class));
	}

	/**
	 * The location service is kept running while the heartbeat runs.
	 */
	private void stopServices() {
		stopService(new Intent(this, SubmitLocalDataService.class));
		if (!ServiceUtils.HeartBeatRun) {
			stopService(new Intent(this, GDLocationService.class));
		}
	}


	/**
	 * 判断GPS定位是否启用，未启用时提示打开.
	 *
	 * @return 始终返回false
	 */
	private boolean validateGps() {// 设置对话框，如果GPS未开启，显示对话框。
		LocationManager manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			DialogUtils.createAlertImageDialog(MainActivity.this, new IconicsDrawable(MainActivity.this).icon(CableMaterial.Icon.icon_dingwei).sizeDp(32).colorRes(R.color.common_button_color), getString(R.string.open_gps), Gravity.CENTER, getString(R.string.setting), null, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intents = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MainActivity.this.startActivity(intents);
				}
			}, null);
		}
		return false;
	}

	/**
	 * Used for both walking and driving; RouteServices plans according to naviType, and the path
	 * comes back as an AMapNaviPath event.
	 */
	private void calculateFootRoute(LatLng endLatLng) {
		mNaviStart = new NaviLatLng(mLocation.getLatitude(), mLocation.getLongitude());
		mNaviEnd = new NaviLatLng(endLatLng.latitude, endLatLng.longitude);
		Intent routeService = new Intent(this, RouteServices.class);
		routeService.putExtra(RequestConstant.START_POINT_INTENT_KEY, mNaviStart);
		routeService.putExtra(RequestConstant.END_POINT_INTENT_KEY, mNaviEnd);
		routeService.putExtra(RequestConstant.TYPE_INTENT_KEY, naviType);
		startService(routeService);
	}
}

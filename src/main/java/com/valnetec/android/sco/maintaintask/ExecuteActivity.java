/*
 * Runs one step of a maintenance task: it builds a form from sub-action JSON passed in the Intent,
 * collects photos, audio and video through a floating tool menu, and submits the result with its
 * files. onCreate wraps the JSON as a successful NetResult and passes it to
 * onEventMainThread(NetResult). That handler calls initView, which sets up the map, the property
 * fragment and the tool roles for each sub-action type. commit fills mMaintenanceHistory and sends
 * submitDataForAction, and the reply comes back on the EventBus to the same handler. The handler
 * then calls submitFile(0), and each upload reply removes the head of mFiles and calls it again
 * until the list is empty and dealWithSubmit finishes the activity.
 */
package com.valnetec.android.sco.maintaintask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.collect.ImageAdapter;
import com.valnetec.android.sco.common.ActionEnum;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.dao.HandleResourceDao;
import com.valnetec.android.sco.dao.LocalFileDao;
import com.valnetec.android.sco.dao.OffLineResourceDao;
import com.valnetec.android.sco.dao.WaitSubmitDataDao;
import com.valnetec.android.sco.entity.EventBusEnum;
import com.valnetec.android.sco.entity.GeoItem;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.LocalFile;
import com.valnetec.android.sco.entity.MaintenanceHistory;
import com.valnetec.android.sco.entity.MaintenanceHistoryItem;
import com.valnetec.android.sco.entity.MaintenanceHistoryStep;
import com.valnetec.android.sco.entity.MapRemoveEntity;
import com.valnetec.android.sco.entity.MsgBean;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetFileCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.OffLineResource;
import com.valnetec.android.sco.entity.Resource;
import com.valnetec.android.sco.entity.SubAction;
import com.valnetec.android.sco.entity.SubActionConfig;
import com.valnetec.android.sco.entity.SubBehaviorConfig;
import com.valnetec.android.sco.entity.TaskInfo;
import com.valnetec.android.sco.entity.TextViewOnFocusEntity;
import com.valnetec.android.sco.utils.BaseUtils;
import com.valnetec.android.sco.utils.DirsUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.MapHelper;
import com.valnetec.android.sco.utils.MapUtils;
import com.valnetec.android.sco.utils.OsUtil;
import com.valnetec.android.sco.utils.widgets.BottomBarUtils;
import com.valnetec.android.sco.utils.widgets.PreViewVideoActivity;
import com.valnetec.android.sco.utils.widgets.cameraproxy.BitmapUtils;
import com.valnetec.android.sco.utils.widgets.cameraproxy.PreviewActivity;
import com.valnetec.android.sco.utils.widgets.soundrecorder.RecorderNewActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolEntity;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * 任务执行页面 Activity
 */
public class ExecuteActivity extends FragmentActivity implements LocationSource, AMapLocationListener,OnLocationChangedListener{

	public final static String TAG = ExecuteActivity.class.getName();

	/**
	 * Intent extra key for the GeoItem read in onCreate; that extra is required, because its
	 * coordinates are logged right away.
	 */
	public static String INTNENT_GEOITEM = "geoItem";

	/**
	 * Request codes tag each ApiService call, so that onEventMainThread(NetResult) handles only
	 * replies to this activity's own requests and ignores any other NetResult on the default bus.
	 */
	private static int REQUESTCODE_UPLOADFILE = 66;
	private static int REQUESTCODE_SUBMITDATAFORACTION = 69;
	private static int REQUESTCODE_GETSUBACTIONANDCONFIGITEM = 68;
	
	/**
	 * Tags the getTaskListDetails request; its reply builds a CollectFragment that carries the
	 * earlier history records.
	 */
	private int REQUESTCODE_GETTASKLIST_DETAILS = 407;
	

	/**
	 * Stays false inside this class, so clickImage always lets the preview screens delete files.
	 */
	private boolean isQuery = false;
	Resource resource;
	GeoItem geoItem;
	/**
	 * Tool codes collected by initView from the sub-action types; every ToolEntity passed to
	 * ToolUtils.showToolView carries this list.
	 */
	private ArrayList<Integer> roles = new ArrayList<Integer>();
	/**
	 * Null until the sub-action reply is parsed; initView, the photo result and getHistoryStep all
	 * iterate it.
	 */
	private List<SubAction> subActionList;
	/**
	 * Config params of the property sub-action; if several such sub-actions appear, the last one
	 * handled by initView wins, and the fragments are built from it.
	 */
	private List<SubActionConfig> propertys = new ArrayList<SubActionConfig>();

	// 按动作类型存放其对应配置项列表
	Map<Integer, List<SubActionConfig>> toolComponentConfig = new HashMap<Integer, List<SubActionConfig>>();

	/**
	 * 执行记录提交对象
	 */
	MaintenanceHistory mMaintenanceHistory = new MaintenanceHistory();

	/**
	 * 点击扩展工具之后生成执行步骤列表 是一个临时列表 通过不停add扩展
	 */
	List<MaintenanceHistoryStep> toolMaintenanceHistoryStepList = new ArrayList<MaintenanceHistoryStep>();

	// 需要提交上传的文件列表
	private List<LocalFile> mFiles = new ArrayList<LocalFile>();

	// 上次提交时从表单加入的文件
	private List<LocalFile> mFormFiles = new ArrayList<LocalFile>();

	/**
	 * Wraps the mFiles list itself, so every change to mFiles needs notifyDataSetChanged before
	 * the gallery shows it.
	 */
	protected ImageAdapter imageAdapter;
	private Gallery mImageGallery;

	/**
	 * File last tapped in the gallery; a preview that returns RESULT_OK makes onActivityResult
	 * remove this file.
	 */
	private LocalFile mLocalFile;
	/**
	 * Parsed from the Intent in onCreate before the title bar is set; it supplies the title and
	 * the behavior fields written in commit.
	 */
	private SubBehaviorConfig mSubBehaviorConfig;
	
	private MapView mMapView;
	private AMap mAMap;
	/**
	 * Created lazily by initView or activate and set back to null by stopLocationClient, so either
	 * path can create it again.
	 */
	private AMapLocationClient aMapLocationClient;
	/**
	 * Set by AMap through activate and cleared by deactivate; location fixes reach the map only
	 * while it is non-null.
	 */
	private OnLocationChangedListener mListener;
	
	TextView title;
	/**
	 * Loading dialog shown by getHistoryData and commit; whether it is still showing decides
	 * whether the reply paths send DIALOGCANCEL and update the handle state.
	 */
	Dialog progresssDialog;

	/**
	 * Holds at most the one resource from the Intent; MapHelper gets this list for the map.
	 */
	List<Resource> mResourceList = new ArrayList<Resource>();
	
	/**
	 * Stays true until the first posted tool display runs; after that, onResume and DIALOGCANCEL
	 * show the tool again.
	 */
	private boolean isFirstShowTool = true;
	// 更新相关
	FragmentManager mFragmentManager;
	/**
	 * Assigned again before every fragment replace, because a FragmentTransaction can be committed
	 * only once.
	 */
	FragmentTransaction mFragmentTransaction;

	/**
	 * Saved from the property-collect sub-action so that the history reply can build its
	 * CollectFragment with the same type and id.
	 */
	String subActionType;
	String subActionId;

	private String names; //接单人名称
	private String dispatchUserId; //接单人ID
	
	/**
	 * Path of the video file picked before the camera starts; the video result branch of
	 * onActivityResult reads the file from this field and not from the returned Intent.
	 */
	private String filePath="";
	
	/**
	 * Measured height of ll_bottom; a height difference equal to it is ignored by the layout
	 * listener and not treated as the keyboard closing.
	 */
	int bottomToolHeight;
	
	/**
	 * Value of the "range" config from the search-scope sub-action; it is passed to every
	 * CollectFragment and is null when no such config exists.
	 */
	private String distance;
	
	LinearLayout bottomLinearLayout;
	
	/**
	 * The JSON extra is wrapped into an envelope shaped like a server reply, so the normal reply
	 * handler builds the screen without a network call. Example: "[{...}]" becomes
	 * {"errno":0,"data":[{...}]} with resultCode 0.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiy_execute);
		
		BottomBarUtils.setBottomBarUtils(this,null,null,null);
		
		bottomLinearLayout = (LinearLayout) findViewById(R.id.ll_bottom);

		EventBus.getDefault().register(this);

		mImageGallery =(Gallery) findViewById(R.id.gl_image);
		
		Intent intent = getIntent();
		names = intent.getStringExtra("name");
		dispatchUserId = intent.getStringExtra("receiver");
		geoItem = (GeoItem) intent.getSerializableExtra(INTNENT_GEOITEM);
		Log.i(TAG, geoItem.getLat() + "," + geoItem.getLon() + ":geoitem===========Address:" + geoItem.getAddress());
		resource = (Resource) intent.getSerializableExtra(RequestConstant.RESOURCE_INTENT_KEY);

		if (resource != null) {
			mResourceList.add(resource);
		}
		
		String json = intent.getStringExtra(RequestConstant.SUBACTION_LIST_JSON_INTENT_KEY);
		Log.d("TAG", "json = " + json);
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("errno", 0);
		// JsonParser throws on malformed JSON, so the sub-action extra must hold valid JSON for
		// the activity to start.
		jsonObject.add("data", new JsonParser().parse(json));
		String tmp = jsonObject.toString();
		
		String subBehaviorConfigStr = intent.getStringExtra(RequestConstant.SUBBEHAVIORCOFIG);
		
		mSubBehaviorConfig = GsonUtil.fromJson(subBehaviorConfigStr, SubBehaviorConfig.class);
		
		// The start time is stamped when the screen opens; commit stamps the end time.
		mMaintenanceHistory.setStartTime(new Date());

		mMapView = (MapView) findViewById(R.id.map_view);
		// MapView needs each lifecycle call passed on to it; the onResume, onPause,
		// onSaveInstanceState and onDestroy overrides below do this.
		mMapView.onCreate(savedInstanceState);

		// initPropertyView replaces this listener with an empty one when a service-property
		// sub-action is present.
		findViewById(R.id.commit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
		intTitleBar();

		Log.d("TAG", tmp);

		// This call must come after mMapView, bottomLinearLayout and the title are set, because
		// initView and the tool posting use them.
		NetResult netResult = new NetResult(REQUESTCODE_GETSUBACTIONANDCONFIGITEM, 0, "", tmp);
		onEventMainThread(netResult);
		// The gallery is bound after the sub-actions are handled; since it shares mFiles, later
		// adds appear once the adapter is notified.
		addGallery();
		setListenerToRootView();
	}
	
	//监听底部的动态变化
	private void setListenerToRootView() {
		
		// On every layout pass the listener compares the root view height with the content height
		// to tell whether the soft keyboard is up. When the difference drops and ll_bottom was
		// collapsed to 0 by the focus event, the listener restores the bar. Example: root 1920 and
		// content 1200 give 720, so the keyboard is visible; content 1800 gives 120, so the
		// keyboard is gone.
		final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
		Log.v("ExecuteActivity", "getRootView:" + activityRootView.getRootView().getHeight());
		Log.v("ExecuteActivity", "getHeight:" + activityRootView.getHeight());
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// While isFirst is true, each pass measures the bottom bar again into
				// bottomToolHeight.
				if(isFirst){
					int h = findViewById(R.id.ll_bottom).getMeasuredHeight();
					bottomToolHeight = h;
				}
				//获取屏幕的高度
				int screenHeight = activityRootView.getRootView().getHeight();
				int heightDiff = screenHeight - activityRootView.getHeight();
				// lastHeightDiff starts at -1, so the first pass always runs; later passes act
				// only when the difference changes.
				if(heightDiff != lastHeightDiff){
					lastHeightDiff = heightDiff;
					if (heightDiff > 200) { // 如果高度差超过200，我们认为软键盘显示了  
						Log.v("ExecuteActivity", "softkeyboard visible" + heightDiff);  
					} else {
						if(heightDiff>200 || heightDiff == bottomToolHeight){
							return;
						}
						
						Log.v("ExecuteActivity", "softkeyboard gone" + heightDiff);
						// The cast requires ll_bottom to sit in a RelativeLayout.
						LayoutParams linearParams = (LayoutParams) findViewById(R.id.ll_bottom).getLayoutParams(); 
						
						// Only a bar collapsed to height 0 is restored, so passes where the bar is
						// already showing leave its layout params alone.
						if(linearParams.height == 0){
							linearParams.height = LayoutParams.WRAP_CONTENT;
							findViewById(R.id.ll_bottom).setLayoutParams(linearParams);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Default distance of the tool view from the bottom; the first posted tool display replaces it
	 * with ScoGlobal.bottomToolHeight.
	 */
	int bottomHieght = 260;
	int goneHeight = 0;
	int lastHeightDiff = -1;
	boolean isFirst = true;

	/** 获取历史数据 **/
	public void getHistoryData() {
		// Needs both the TASK_INFO extra and a resource, since both ids are read. The reply
		// arrives with REQUESTCODE_GETTASKLIST_DETAILS, and the handler then dismisses this dialog
		// and builds the collect fragment.
		progresssDialog = Loading.CreateLoadingDialog(ExecuteActivity.this, getString(R.string.loading));
		progresssDialog.show();
		TaskInfo taskInfo = (TaskInfo) getIntent().getSerializableExtra(RequestConstant.TASK_INFO_INTENT_KEY);
		Map<String, Object> cmdMap = new HashMap<>();
		cmdMap.put("imei", ScoGlobal.imei);
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("taskId", taskInfo.get_id());
		cmdMap.put("resourceId", resource.get_id());
		Gson gson = new Gson();
		String json = GsonUtil.toJson(cmdMap);

		Log.d(TAG, "Here json = " + json);
		NetCommand netCommand = new NetCommand(REQUESTCODE_GETTASKLIST_DETAILS, "getTaskListDetails", json);
		ApiService apiService = new ApiService();
		apiService.execute(netCommand);
	}

	/**
	 * The title comes from mSubBehaviorConfig, so the config must be parsed before this call.
	 */
	private void intTitleBar() {
		findViewById(R.id.btn_return).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ExecuteActivity.this.onBackPressed();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText(mSubBehaviorConfig.getSubBehaviorName());
	}

	/**
	 * onPause removes the tool view, so it is shown again here with the same roles and offset.
	 * Before the first posted display nothing is shown, because the roles are not filled until
	 * initView runs.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		BaseUtils.getUserData(this);
		mMapView.onResume();
		if(!isFirstShowTool){//显示之前隐藏的工具条
			ToolEntity toolEntity = new ToolEntity();
			toolEntity.setRoles(roles);
			// 参数待确定
			toolEntity.setToBottomHeight(bottomHieght);
			
			toolEntity.setBackgroundDrawable(getResources().getDrawable(R.drawable.tool_background_round));
			toolEntity.setTextColor(getResources().getColor(R.color.common_button_color));
			ToolUtils.showToolView(this, toolEntity);
		}
		//隐藏软键盘
		OsUtil.hideSoftInputView(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		ToolUtils.removeToolView(this);
	}
	@Override
	protected void onDestroy() {
		// Stops the location client and unregisters from EventBus before super.onDestroy, so no
		// later events reach the destroyed activity.
		mMapView.onDestroy();
		stopLocationClient();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * resultCode -1 marks a failed request. A failed submit is stored through WaitSubmitDataDao
	 * and the uploads still start, and a failed upload skips its file. Other replies are parsed as
	 * JsonResponse, and errno "0" sends each code to its success branch.
	 */
	public void onEventMainThread(NetResult netResult) {
		if (netResult.requestCode == REQUESTCODE_GETSUBACTIONANDCONFIGITEM
				|| netResult.requestCode == REQUESTCODE_SUBMITDATAFORACTION
				|| netResult.requestCode == REQUESTCODE_UPLOADFILE
				|| netResult.requestCode == REQUESTCODE_GETTASKLIST_DETAILS) {
			// The dialog stays up for a submit reply, because file uploads follow; dealWithSubmit
			// dismisses it once mFiles is empty.
			if (netResult.requestCode != REQUESTCODE_SUBMITDATAFORACTION && progresssDialog != null && progresssDialog.isShowing()) {
				progresssDialog.dismiss();
			}
			if (netResult.resultCode == -1) {

				// Dismissing here sends DIALOGCANCEL, which shows the tool menu again once the
				// first display has happened.
				if (progresssDialog != null && progresssDialog.isShowing()) {
					progresssDialog.dismiss();
					onEventMainThread(EventBusEnum.DIALOGCANCEL);
				}

				if (netResult.requestCode == REQUESTCODE_SUBMITDATAFORACTION) {

					// The same submitDataForAction command is rebuilt from the current
					// mMaintenanceHistory and stored through WaitSubmitDataDao.
					NetCommand netCommand = new NetCommand(REQUESTCODE_SUBMITDATAFORACTION, "submitDataForAction",
							GsonUtil.toJson(mMaintenanceHistory));
					WaitSubmitDataDao waitSubmitDataDao = new WaitSubmitDataDao(ExecuteActivity.this);
					waitSubmitDataDao.insertWaitSubmitData(netCommand);

					// 更新资源状态
					if (StringUtils.isNotBlank(resource.get_id())) {
						OffLineResourceDao offLineResourceDao = new OffLineResourceDao(ExecuteActivity.this);
						// The resource passes through a Gson round trip to become an
						// OffLineResource, and its handle state is updated with the behavior and
						// task ids.
						offLineResourceDao.updateResourceHandleState(GsonUtil.fromJson(GsonUtil.toJson(resource),
								OffLineResource.class), mMaintenanceHistory.getBehaviorId(),
								mMaintenanceHistory.getTaskId());
					}
					// With an empty mFiles, submitFile(0) goes straight to dealWithSubmit, so the
					// screen closes even when the submit failed.
					submitFile(0);
					
				} else if (netResult.requestCode == REQUESTCODE_UPLOADFILE) {
					// The head file is dropped and the next one is sent; the index is always 0
					// because each reply removes the head. Example: three files give three upload
					// replies and then dealWithSubmit.
					mFiles.remove(0);
					submitFile(0);
				}
			} else {
				if (netResult.requestCode == REQUESTCODE_UPLOADFILE) {
					// For an upload reply, the upload flag on the file's MD5 record is set to
					// false before the file leaves the queue.
					LocalFileDao.changeIsUpLoad(ExecuteActivity.this, mFiles.get(0).getMd5(), false);
					mFiles.remove(0);
					submitFile(0);
				} else {
					JsonResponse jsonResponse = GsonUtil.fromJson((String) netResult.data, JsonResponse.class);
					if (jsonResponse.getErrno().equals("0")) {

						if (netResult.requestCode == REQUESTCODE_GETSUBACTIONANDCONFIGITEM) {
							Type type = new TypeToken<List<SubAction>>() {
							}.getType();
							subActionList = GsonUtil.fromJson(jsonResponse.getData(), type);
							initView();
							// The tool display is posted so that it runs after this handler and
							// initView have returned, once roles is filled.
							if (isFirstShowTool) {
								bottomLinearLayout.post(new Runnable() {

									@Override
									public void run() {
										// From here on, onResume and DIALOGCANCEL show the tool
										// again.
										isFirstShowTool = false;
										bottomHieght = ScoGlobal.bottomToolHeight;
										int screenHeihgt = getWindowManager().getDefaultDisplay().getHeight();
										float density = getResources().getDisplayMetrics().density;
										
										Log.d("TAG", "onMainThread isFirstShowTool = true");
										ToolEntity toolEntity = new ToolEntity();
										toolEntity.setRoles(roles);
										Log.d("TAG", "roles.size() = " + roles.size() + "\t roles "
												+ String.valueOf(roles));
										// 参数待确定
										toolEntity.setToBottomHeight(bottomHieght);
										
										toolEntity.setBackgroundDrawable(getResources().getDrawable(
												R.drawable.tool_background_round));
										toolEntity.setTextColor(getResources().getColor(R.color.common_button_color));
										ToolUtils.showToolView(ExecuteActivity.this, toolEntity);
										
									}
								});

							}
						}
						// The server accepted the record; the offline resource state is tagged
						// with the current user id and then the files are uploaded.
						if (netResult.requestCode == REQUESTCODE_SUBMITDATAFORACTION) {
							if (StringUtils.isNotBlank(resource.get_id())) {
								OffLineResourceDao offLineResourceDao = new OffLineResourceDao(ExecuteActivity.this);
								OffLineResource offLineResource = GsonUtil.fromJson(GsonUtil.toJson(resource),
										OffLineResource.class);
								offLineResource.setUserId(ScoGlobal.userData.getUserId());
								offLineResourceDao.updateResourceHandleState(offLineResource,
										mMaintenanceHistory.getBehaviorId(), mMaintenanceHistory.getTaskId());
							}
							submitFile(0);
						}
						if (netResult.requestCode == REQUESTCODE_GETTASKLIST_DETAILS) {
							Type type = new TypeToken<List<MaintenanceHistory>>() {
							}.getType();
							List<MaintenanceHistory> maintenanceHistories = GsonUtil.fromJson(jsonResponse.getData(),
									type);
							mFragmentManager = getSupportFragmentManager();
							mFragmentTransaction = mFragmentManager.beginTransaction();
							// The history list is passed with the saved property config, type, id
							// and search distance.
							CollectFragment collectFragment = CollectFragment.newInstance(propertys, subActionType,
									subActionId, resource, geoItem, maintenanceHistories);
							collectFragment.setDistance(distance);
							mFragmentTransaction.replace(R.id.fragment, collectFragment);

							// 提交事务
							mFragmentTransaction.commit();
						}
					} else {
						if (netResult.requestCode == REQUESTCODE_SUBMITDATAFORACTION
								|| netResult.requestCode == REQUESTCODE_UPLOADFILE) {
							Toast.makeText(ExecuteActivity.this,
									ExecuteActivity.this.getResources().getString(R.string.submit_resource_error), Toast.LENGTH_LONG)
									.show();
						}else{
							// When the history lookup fails, the collect fragment is still built,
							// only without history.
							if (netResult.requestCode == REQUESTCODE_GETTASKLIST_DETAILS) {
								mFragmentManager = getSupportFragmentManager();
								mFragmentTransaction = mFragmentManager.beginTransaction();
								CollectFragment collectFragment = CollectFragment.newInstance(propertys, subActionType,
										subActionId, resource, geoItem);
								collectFragment.setDistance(distance);
								mFragmentTransaction.replace(R.id.fragment, collectFragment);
								// 提交事务
								mFragmentTransaction.commit();
							}else{
								Toast.makeText(ExecuteActivity.this,
										ExecuteActivity.this.getResources().getString(R.string.get_resource_error), Toast.LENGTH_LONG)
										.show();	
							}
							
						}

						// For a non-zero errno, the handle state is recorded only while the
						// loading dialog is still showing.
						if (progresssDialog != null && progresssDialog.isShowing()) {
							progresssDialog.dismiss();
							onEventMainThread(EventBusEnum.DIALOGCANCEL);

							if (StringUtils.isNotBlank(resource.get_id())) {
								HandleResourceDao handleResourceDao = new HandleResourceDao(ExecuteActivity.this);
								handleResourceDao.updateResourceHandleState(resource.get_id(),
										mMaintenanceHistory.getBehaviorId(), mMaintenanceHistory.getTaskId());
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Each sub-action is dispatched on its input type, which must be non-null because equals is
	 * called on it. Position sets up the map, the property types pick a fragment, the media and
	 * submit types add tool roles, and search scope sets the distance.
	 */
	private void initView() {
		if(resource.getName()!=null){
			setAddress(resource.getName());
		}
		for (SubAction subAction : subActionList) {
			String subActionType = subAction.getInputType();
			List<SubActionConfig> subActionConfigs = subAction.getConfigParams();
			if (subActionType.equals(ActionEnum.ACT_POSITION.getCode())) {
				mMapView.setVisibility(View.VISIBLE);
				mAMap = mMapView.getMap();
				// Setting this activity as the LocationSource makes AMap call activate, which
				// forwards fixes through mListener.
				mAMap.setLocationSource(this);// 设置定位监听
				mAMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
				mAMap.getUiSettings().setScaleControlsEnabled(true);// 设置地图区域显示
				mAMap.getUiSettings().setZoomControlsEnabled(false);// 设置地图缩放控制组件是否可用
				mAMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
				mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
				MapHelper mapHelper = new MapHelper(this, mAMap);
				mapHelper.setList(mResourceList);
				
				if (aMapLocationClient == null) {
					// The client is created only once even when several position sub-actions
					// appear.
					aMapLocationClient = MapUtils.initAMapLocationClient(this, this);
				}
				
			} else if (subActionType.equals(ActionEnum.ACT_PROPERTY_COLLECT.getCode())
					|| ActionEnum.ACT_PROPERTY_ADD.getCode().equals(subActionType)) {
				
				Type type = new TypeToken<List<String>>() {
				}.getType();
				propertys = subAction.getConfigParams();
				
				this.subActionType = subActionType;
				subActionId = subAction.get_id();
				// This call either builds the collect fragment now or waits for the history reply
				// when a task is given.
				initPropertyViewCollect(subActionType, subAction.get_id());
			} else if (subActionType.equals(ActionEnum.ACT_TAKE_PHOTO.getCode())) {
				// Role codes are the tool result codes handled in onEventMainThread(ToolEntity).
				roles.add(ToolEntity.PHOTO);
			} else if (subActionType.equals(ActionEnum.ACT_RECORD.getCode())) {
				// The sound config is kept so that the tool handler can read its "length" limit.
				roles.add(ToolEntity.SOUND);
				toolComponentConfig.put(ToolEntity.SOUND, subActionConfigs);
			} else if (subActionType.equals(ActionEnum.ACT_VIDEO.getCode())) {
				roles.add(ToolEntity.VIDEO);
				toolComponentConfig.put(ToolEntity.VIDEO, subActionConfigs);
			} else if (subActionType.equals(ActionEnum.ACT_DATA_SUBMISSION.getCode())) {
				roles.add(ToolEntity.SUBMIT);
			} else if (subActionType.equals(ActionEnum.ACT_SERVICE_PROPERTI.getCode())) {
				
				// The service-property fragment also takes the commit button's action away; see
				// initPropertyView.
				propertys = subAction.getConfigParams();
				
				initPropertyView(subAction.get_id());
			} else if (subActionType.equals(ActionEnum.ACT_SEARCH_SCOPE.getCode())) {
				dealWithSearchScope(subAction.getConfigParams());
			}
		}
	}

	/**
	 * The first config with property "range" sets distance. Example: [{property:"range",
	 * propertyValue:"500"}] gives "500". An existing CollectFragment also gets the value; a
	 * fragment created later reads it from the field.
	 */
	private void dealWithSearchScope(List<SubActionConfig> list) {
		for (SubActionConfig config : list) {
			if ("range".equals(config.getProperty())) {
				distance = config.getPropertyValue();
				break;
			}
		}
		
		if(fragmentType()==1){
			((CollectFragment) getFragment()).setDistance(distance);
		}
	}

	/**
	 * Returns 0 for no fragment, 1 for CollectFragment and 2 for ExecuteTaskFragment; any other
	 * fragment class throws IllegalStateException.
	 */
	private int fragmentType() {
		Fragment fragment = getFragment();
		if(fragment == null){
			return 0;
		}else if(fragment instanceof CollectFragment){
			return 1;
		}else if(fragment instanceof ExecuteTaskFragment){
			return 2;
		}else{
			throw new IllegalStateException("should come here");
		}
		
	}

	private Fragment getFragment() {
		// Fragment lookup is by the container id, so it returns whichever fragment the last
		// executed replace put there.
		mFragmentManager = getSupportFragmentManager();
		return  mFragmentManager.findFragmentById(R.id.fragment);
	}

	CollectFragment collectFragment;

	/**
	 * With a TASK_INFO extra, the fragment is built later in the history reply. In dispatch mode
	 * "0" with a non-blank receiver name, the fragment also gets the receiver name and id.
	 */
	private void initPropertyViewCollect(String inputType, String subActionId) {
		if (getIntent().getSerializableExtra(RequestConstant.TASK_INFO_INTENT_KEY) != null) {
			getHistoryData();
		} else {
			mFragmentManager = getSupportFragmentManager();
			mFragmentTransaction = mFragmentManager.beginTransaction();

			Log.i("collect", "===========name:" + names);
			if("0".equals(getIntent().getStringExtra("dispatch")) && StringUtils.isNotBlank(names)){
				collectFragment = CollectFragment.newInstance(propertys, inputType, subActionId, resource, geoItem,names,dispatchUserId);
			}else{	
				collectFragment = CollectFragment.newInstance(propertys, inputType, subActionId, resource, geoItem);
			}
			collectFragment.setDistance(distance);
			mFragmentTransaction.replace(R.id.fragment, collectFragment);

			// 提交事务
			mFragmentTransaction.commit();
		}

	}
	
	/**
	 * Shows the resource name in res_name, which is otherwise hidden.
	 */
	public void setAddress(String address){
		TextView resName = (TextView) findViewById(R.id.res_name);
		resName.setText( address);
		resName.setVisibility(View.VISIBLE);
	}
	/**
	 * A new id is set on every call: a random UUID with its hyphens removed, 32 hex characters.
	 * The fragment in the container must implement MaintenanceStepInterface. A null step means the
	 * form is incomplete, so the method shows a toast and stops without sending anything.
	 */
	private void commit() {
		progresssDialog = Loading.CreateLoadingDialog(ExecuteActivity.this, getString(R.string.uploading));
		progresssDialog.show();
		Log.d("TAG", "commit");

		mMaintenanceHistory.setEndTime(new Date());
		mMaintenanceHistory.set_id(UUID.randomUUID().toString().replace("-", ""));		
		// In dispatch mode "0", the record gets the chosen receiver and the parentId extra.
		if("0".equals(getIntent().getStringExtra("dispatch"))){
			Log.i(TAG, "==========dispatchUserId:" + dispatchUserId);
			mMaintenanceHistory.setReceiver(dispatchUserId);
			mMaintenanceHistory.setParentId(getIntent().getStringExtra("parentId"));
		}
		mMaintenanceHistory.setUserId(ScoGlobal.userData.getUserId());
		mMaintenanceHistory.setUserName(ScoGlobal.userData.getUserName());
		mMaintenanceHistory.setCompanyId(ScoGlobal.userData.getCompanyId());
		mMaintenanceHistory.setCompanyName(ScoGlobal.userData.getCompanyName());

		mMaintenanceHistory.setBehaviorGroupName(mSubBehaviorConfig.getBehaviorGroupName());
		mMaintenanceHistory.setBehaviorGroupId(mSubBehaviorConfig.getBehaviorGroupId());
		mMaintenanceHistory.setStepSort(mSubBehaviorConfig.getStepSort());
		if (geoItem != null) {
			mMaintenanceHistory.setAddress(geoItem.getAddress());
		}
		mMaintenanceHistory.setBehaviorId(mSubBehaviorConfig.getSubBehaviorId());
		mMaintenanceHistory.setBehaviorName(mSubBehaviorConfig.getSubBehaviorName());
		if (resource != null) {
			mMaintenanceHistory.setResourceId(resource.get_id());
			mMaintenanceHistory.setResourceType(resource.getResourceType());
		}

		mMaintenanceHistory.setBehaviorType(mSubBehaviorConfig.getType());

		mFragmentManager = getSupportFragmentManager();

		MaintenanceStepInterface fragment = (MaintenanceStepInterface) mFragmentManager.findFragmentById(R.id.fragment);

		MaintenanceHistoryStep maintenanceHistoryStep = fragment.getMaintenanceHistoryStep();
		
		if(maintenanceHistoryStep==null){
			Toast.makeText(this, getString(R.string.please_complete_all_task), Toast.LENGTH_SHORT).show();
			progresssDialog.dismiss();
		}else{
			// When the resource has no name, the value of the form item coded "name" becomes the
			// name of the record and of the resource, which is returned later in the result
			// Intent.
			if(StringUtils.isBlank(resource.getName())){

				for (MaintenanceHistoryItem maintenanceHistoryItem : maintenanceHistoryStep.getItems()) {
					if("name".equals(maintenanceHistoryItem.getCode())){
						mMaintenanceHistory.setResourceName(maintenanceHistoryItem.getValue());
						resource.setName(maintenanceHistoryItem.getValue());
						break;
					}
				}
			}else{
				mMaintenanceHistory.setResourceName(resource.getName());
			}

			Log.d("TAG", "go on");
			// Steps are rebuilt on each commit: the tool steps first, then the form step, so a
			// repeated commit does not add steps twice.
			mMaintenanceHistory.getSteps().clear();
			mMaintenanceHistory.getSteps().addAll(toolMaintenanceHistoryStepList);
			mMaintenanceHistory.getSteps().add(maintenanceHistoryStep);
			
			List<LocalFile> localFiles = fragment.getUpLoadFile();
			// Files from the previous commit's form are removed before the current form files are
			// added, while captured files stay. Example: mFiles [p1], first commit form [f1] gives
			// [p1,f1]; second commit form [f1,f2] gives [p1,f1,f2]. The removal depends on
			// LocalFile.equals.
			mFiles.removeAll(mFormFiles);
			mFormFiles = localFiles != null ? new ArrayList<LocalFile>(localFiles) : new ArrayList<LocalFile>();
			if (localFiles != null)
				mFiles.addAll(localFiles);
			
			// The address found by the collect screen replaces the GeoItem address when it is
			// non-empty.
			if(fragmentType() == 1){//使用采集界面定位到的地址
				String address = ((CollectFragment) fragment).getAddress();
				if(!TextUtils.isEmpty(address)){
					mMaintenanceHistory.setAddress(address);
				}
			}
			if(geoItem!=null){
				// Coordinates are written longitude first, for example "120.1,30.2".
				mMaintenanceHistory.setCoords(geoItem.getLon() + "," + geoItem.getLat());
			}

			// Without a TASK_INFO extra, the task comes from ScoGlobal.currentTaskInfo. With one,
			// the extra supplies the task, and a blank parentId extra makes the resource id the
			// parent.
			if (getIntent().getSerializableExtra(RequestConstant.TASK_INFO_INTENT_KEY) == null) {
				if(ScoGlobal.currentTaskInfo != null){
					if (resource != null) {
						mMaintenanceHistory.setTaskId(ScoGlobal.currentTaskInfo.get_id());
						mMaintenanceHistory.setTaskName(ScoGlobal.currentTaskInfo.getName());
					}
				}
			} else {
				TaskInfo taskInfo = (TaskInfo) getIntent().getSerializableExtra(RequestConstant.TASK_INFO_INTENT_KEY);
				mMaintenanceHistory.setTaskId(taskInfo.get_id());
				mMaintenanceHistory.setTaskName(taskInfo.getName());
				if(!StringUtils.isNotBlank(getIntent().getStringExtra("parentId"))){
					mMaintenanceHistory.setParentId(resource.get_id());
				}
			}

			mMaintenanceHistory.setOrganizationId(ScoGlobal.userData.getOrganizationId());
			mMaintenanceHistory.setOrganizationName(ScoGlobal.userData.getOrganizationName());

			String json = GsonUtil.toJson(mMaintenanceHistory);
			Log.d("TAG", "json == " + json);
			NetCommand netCommand = new NetCommand(REQUESTCODE_SUBMITDATAFORACTION, "submitDataForAction", json);
			ApiService apiService = new ApiService();
			apiService.execute(netCommand);
			
			// The tool menu is hidden during the upload; dismissing the dialog through
			// DIALOGCANCEL shows it again.
			ToolUtils.removeToolView(this);
		}
	}

	/**
	 * The commit button gets an empty listener, so with this fragment the SUBMIT tool is the only
	 * way to call commit.
	 */
	private void initPropertyView(String subActionId) {
		mFragmentManager = getSupportFragmentManager();
		mFragmentTransaction = mFragmentManager.beginTransaction();

		ExecuteTaskFragment executeTaskFragment = ExecuteTaskFragment.newInstance(propertys,
				ActionEnum.ACT_SERVICE_PROPERTI.getCode(), subActionId);
		mFragmentTransaction.replace(R.id.fragment, executeTaskFragment);

		// 提交事务
		mFragmentTransaction.commit();
		findViewById(R.id.commit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	private void initTestData() {
		SubActionConfig obj2 = new SubActionConfig();
		obj2.setComponentType("1");
		obj2.setPropertyName("数值型");
		obj2.setProperty("100");
		propertys.add(obj2);

		SubActionConfig obj3 = new SubActionConfig();
		obj3.setComponentType("2");
		obj3.setPropertyName("单选");
		obj3.setProperty("200");
		obj3.setPropertyValue("中国,世界,地球,太阳系");
		propertys.add(obj3);

		SubActionConfig obj4 = new SubActionConfig();
		obj4.setComponentType("3");
		obj4.setProperty("300");
		obj4.setPropertyName("多选");
		obj4.setPropertyValue("动物,人,男,女");
		propertys.add(obj4);

		SubAction subAction1 = new SubAction();
		subAction1.set_id(ActionEnum.ACT_POSITION.getCode());

		SubAction subAction = new SubAction();
		subAction.set_id(ActionEnum.ACT_SERVICE_PROPERTI.getCode());
		subAction.setConfigParams(propertys);

		List<SubAction> subActions = new ArrayList<SubAction>();
		subActions.add(subAction1);
		subActions.add(subAction);

		Type type = new TypeToken<List<SubAction>>() {
		}.getType();

		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("errno", 0);
		Gson gson = new Gson();
		jsonObject.add("data", gson.toJsonTree(subActions));
		String json = jsonObject.toString();
		Log.d("TAG", json);

		NetResult netResult = new NetResult(REQUESTCODE_GETSUBACTIONANDCONFIGITEM, 0, "", json);
		onEventMainThread(netResult);

	}

	/**
	 * Shows the tool menu again after a loading dialog closes, but only once the first posted
	 * display has run.
	 */
	public void onEventMainThread(EventBusEnum eventBusEnum) {
		if (eventBusEnum == EventBusEnum.DIALOGCANCEL) {
			if(!isFirstShowTool){
				ToolEntity toolEntity = new ToolEntity();
				toolEntity.setRoles(roles);
				// 参数待确定
				toolEntity.setToBottomHeight(bottomHieght);
				
				toolEntity.setBackgroundDrawable(getResources().getDrawable(R.drawable.tool_background_round));
				toolEntity.setTextColor(getResources().getColor(R.color.common_button_color));
				ToolUtils.showToolView(this, toolEntity);
			}
		}
	}
	
	/**
	 * When a CollectFragment field takes focus, the bottom bar collapses to height 0; the global
	 * layout listener restores it once the keyboard is gone.
	 */
	public void onEventMainThread(TextViewOnFocusEntity event) {
		Log.i(TAG, "onEventMainThread-TextViewOnFocusEntity:" + event.getFromView());
		if (event.getFromView().equals(CollectFragment.class.getName())) {
			//隐藏底部
			LayoutParams linearParams = (LayoutParams)findViewById(R.id.ll_bottom).getLayoutParams(); 
			linearParams.height = 0;
			findViewById(R.id.ll_bottom).setLayoutParams(linearParams);
			
		}
	}
	
	public void onEventMainThread(MsgBean event) {
        // A MsgBean whose msg is "dispatchUserId" carries the new receiver id in its type field;
        // the SUBMIT check reads it. msg must be non-null.
        if (event.getMsg().equals("dispatchUserId")) {
        	dispatchUserId = event.getType();
        }
    }

	/** 扩展工具点击回调 **/
	public void onEventMainThread(ToolEntity toolEntity) {
		List<SubActionConfig> tmpConfigs;
		// The tool's result code picks the action: submit, or launching the photo, sound or video
		// capture with a request code that onActivityResult handles.
		switch (toolEntity.getResultCode()) {
		case ToolEntity.SUBMIT:
			// In dispatch mode "0", submitting needs a receiver id; without one, only a toast is
			// shown.
			if("0".equals(getIntent().getStringExtra("dispatch"))){
				if(StringUtils.isNotBlank(dispatchUserId)){
					commit();
				}else{
					Toast.makeText(ExecuteActivity.this, "接单人不能为空！", Toast.LENGTH_SHORT).show();
				}
			}else{
				commit();
			}
			break;
		case ToolEntity.PHOTO:
			// The photo goes to a fixed temp.jpg in external storage; onActivityResult passes that
			// same path to BitmapUtils and keeps the path it returns.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
					"temp.jpg")));
			startActivityForResult(intent, RequestConstant.REQUEST_CAMERA_CODE_VALUE);
			break;
		case ToolEntity.SOUND:
			// -1 means no limit, and only a positive value is passed on. Example: a "length" value
			// of "60" gives MAX_TIME 60. Integer.parseInt throws on a value that is not numeric.
			int soundTimeLimit = -1;
			tmpConfigs = toolComponentConfig.get(ToolEntity.SOUND);
			if (tmpConfigs != null) {
				for (SubActionConfig subActionConfig : tmpConfigs) {
					if ("length".equals(subActionConfig.getProperty())) {
						soundTimeLimit = Integer.parseInt(subActionConfig.getPropertyValue());
						break;
					}
				}
			}
			Intent recordIntent = new Intent(this, RecorderNewActivity.class);
			if(soundTimeLimit>0){
				recordIntent.putExtra(RecorderNewActivity.MAX_TIME, soundTimeLimit);
			}
			startActivityForResult(recordIntent, RequestConstant.REQUEST_SOUND_RECORD_CODE_VALUE);
			break;
		case ToolEntity.VIDEO:
			//录像
			Intent recordVideo = new Intent("android.media.action.VIDEO_CAPTURE");
			// The file name is a hyphen-free random UUID plus ".mp4", so each recording gets its
			// own file in the video directory.
			File vedioFile = new File(DirsUtils.getApplicationVideoPath(), UUID.randomUUID().toString().replace("-", "")+".mp4");
			filePath = vedioFile.getPath();
            recordVideo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(vedioFile));
            // An EXTRA_VIDEO_QUALITY of 0 asks the camera app for low quality.
            recordVideo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            //获取录像长度
            int timeLimit = -1;
			List<SubActionConfig> configs = toolComponentConfig.get(ToolEntity.VIDEO);
			if (configs != null) {
				for (SubActionConfig subActionConfig : configs) {
					if ("length".equals(subActionConfig.getProperty())) {
						timeLimit = Integer.parseInt(subActionConfig.getPropertyValue());
						break;
					}
				}
			}
			if(timeLimit>0){
				recordVideo.putExtra(MediaStore.EXTRA_DURATION_LIMIT,timeLimit); //指定了视频片段的最长的长度（以秒为单位）
			}
            startActivityForResult(recordVideo, RequestConstant.REQUEST_VADIO_CODE_VALUE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each successful capture stores an MD5 record, adds a LocalFile to mFiles and appends the
		// file's uuid to the matching tool step. A preview that returns RESULT_OK is treated as
		// deleting mLocalFile.
		if (requestCode == RequestConstant.REQUEST_CAMERA_CODE_VALUE && resultCode == Activity.RESULT_OK) {
			String path = Environment.getExternalStorageDirectory() + "/temp.jpg";
			
			SubAction photoAction = new SubAction();
			
			// The last photo sub-action supplies the resize config; with none, the config of an
			// empty SubAction is used.
			for (SubAction subAction : subActionList) {
				Log.d("TAG", "subAction = " + subAction);
				if(subAction.getInputType().equals(ActionEnum.ACT_TAKE_PHOTO.getCode())){
					photoAction = subAction;
				}
			}
			List<SubActionConfig> subActionConfigs = photoAction.getConfigParams();
			
			String newPath = BitmapUtils.dealWithSubActionConfig(getApplicationContext(), path, subActionConfigs);
			
			LocalFileDao.writeFileMD5TODB(ExecuteActivity.this, newPath, true);
			getMD5DB(newPath);

			setToolHistroyItem(LocalFileDao.getUuidFromPath(newPath), ActionEnum.ACT_TAKE_PHOTO, "photo");
			
			imageAdapter.notifyDataSetChanged();
		} else if (requestCode == RequestConstant.REQUEST_VADIO_CODE_VALUE && resultCode == Activity.RESULT_OK) {// 录制视频
			LocalFileDao.writeFileMD5TODB(ExecuteActivity.this, filePath, true);
			getMD5DB(filePath);

			setToolHistroyItem(LocalFileDao.getUuidFromPath(filePath), ActionEnum.ACT_VIDEO, "video");
			
			imageAdapter.notifyDataSetChanged();
		} else if (requestCode == RequestConstant.REQUEST_SOUND_RECORD_CODE_VALUE && resultCode == Activity.RESULT_OK) {// 录制声音
			// The recorder returns the audio path in the "result" extra.
			String path = data.getStringExtra("result");
			LocalFileDao.writeFileMD5TODB(ExecuteActivity.this, path, true);
			getMD5DB(path);

			setToolHistroyItem(LocalFileDao.getUuidFromPath(path), ActionEnum.ACT_RECORD, "audio");
			
			imageAdapter.notifyDataSetChanged();
		} else if ((requestCode == RequestConstant.REQUEST_VIDEO_VIEW_CODE_VALUE
			|| requestCode == RequestConstant.REQUEST_SOUND_VIEW_CODE_VALUE
			|| requestCode == RequestConstant.REQUEST_PHOTO_VIEW_CODE_VALUE)
			&& resultCode == Activity.RESULT_OK) {// 文件删除
			// The deleted file leaves the upload queue, and its uuid is cut out of the step value
			// for its media type.
			mFiles.remove(mLocalFile);
			
			if(requestCode == RequestConstant.REQUEST_VIDEO_VIEW_CODE_VALUE){
				removeToolHistroyItem(LocalFileDao.getUuidFromPath(mLocalFile.getPath()), ActionEnum.ACT_VIDEO, "video");
			}else if(requestCode == RequestConstant.REQUEST_SOUND_VIEW_CODE_VALUE){
				removeToolHistroyItem(LocalFileDao.getUuidFromPath(mLocalFile.getPath()), ActionEnum.ACT_RECORD, "audio");
			}else if(requestCode == RequestConstant.REQUEST_PHOTO_VIEW_CODE_VALUE){
				removeToolHistroyItem(LocalFileDao.getUuidFromPath(mLocalFile.getPath()), ActionEnum.ACT_TAKE_PHOTO, "photo");
			}
			
			Log.d("TAG", "now mFiles.size = " + mFiles.size());
			imageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Called with 0 each time, because the reply handler removes the head. An index at or past the
	 * end means all files are handled. Each upload sends the user id and the file uuid as "_id"
	 * together with the file.
	 */
	private void submitFile(int index) {
		if (mFiles.size() <= index) {
			
			dealWithSubmit();
			
		} else {
			
			LocalFile localFile = mFiles.get(index);
			Map<String, String> cmdMap = new HashMap<String, String>();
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

	/**
	 * The result Intent returns the resource, which may now hold the name taken from the form.
	 * With a task, a MapRemoveEntity carrying the resource id is posted before the activity
	 * finishes.
	 */
	private void dealWithSubmit() {
		Toast.makeText(ExecuteActivity.this, getString(R.string.submit_sucess), Toast.LENGTH_LONG).show();
		Intent intent = new Intent();
		intent.putExtra("result", resource);
		setResult(Activity.RESULT_OK, intent);
		
		if (progresssDialog != null && progresssDialog.isShowing()) {
			progresssDialog.dismiss();
			onEventMainThread(EventBusEnum.DIALOGCANCEL);
		}

		if (getIntent().getSerializableExtra(RequestConstant.TASK_INFO_INTENT_KEY) != null) {
			MapRemoveEntity mapRemoveEntity = new MapRemoveEntity();
			mapRemoveEntity.setResId(resource.get_id());
			EventBus.getDefault().post(mapRemoveEntity);
		}
		ExecuteActivity.this.finish();
	}

	/**
	 * 在对应工具步骤的第一个Item上追加一个值.
	 */
	private MaintenanceHistoryItem setToolHistroyItem(String propertyValue, ActionEnum actionEnum,String propety){
		// All captures of one media type collect on the first item of its step as a comma list,
		// and the item is created with its code and a record time on first use. Example: "a" then
		// "b" gives "a,b".
		MaintenanceHistoryStep step = getHistoryStep(actionEnum);
		
		MaintenanceHistoryItem item;
		if(step.getItems().isEmpty()){
			item = new MaintenanceHistoryItem();
			step.getItems().add(item);
			item.setCode(propety);
			item.setRecordTime(new Date());
		}
		
		item = step.getItems().get(0);
		if(StringUtils.isBlank(item.getValue())){
			item.setValue(propertyValue);
		}else{
			item.setValue(item.getValue() + "," + propertyValue);
		}
		Log.i(TAG, "setToolHistroyItem:" + item.getValue());
		return item;
	}
	
	/**
	 * The step must already have an item. Three replaces remove the value with a comma after it,
	 * then with a comma before it, then on its own. Example: removing "b" from "a,b,c" gives
	 * "a,c".
	 */
	private MaintenanceHistoryItem removeToolHistroyItem(String propertyValue, ActionEnum actionEnum,String propety){
		MaintenanceHistoryStep step = getHistoryStep(actionEnum);
		
		MaintenanceHistoryItem item = step.getItems().get(0);
		
		item.setValue(item.getValue().replace(propertyValue + ",", "").replace("," + propertyValue, "").replace(propertyValue, ""));
		
		Log.i(TAG, "removeToolHistroyItem:" + item.getValue());
		return item;
	}
	
	
	/**
	 * 取得一个历史步骤对象.
	 * @param actionEnum  actionEnum可能是 拍照 录音 录像 这三个其中一个, 若能找到则直接返回, 找不到则新建该步骤并加入列表.
	 */
	private MaintenanceHistoryStep getHistoryStep(ActionEnum actionEnum) {
		// The last sub-action with the matching type supplies the step's actionId, which falls
		// back to the enum code when that id is blank.
		SubAction aimSubAction = null;
		for (SubAction subAction : subActionList) {
			Log.d("TAG", "subAction = " + subAction);
			if(subAction.getInputType().equals(actionEnum.getCode())){
				aimSubAction = subAction;
			}
		}
		MaintenanceHistoryStep aimStep = null;
		// Each step in the tool list has its input type compared with the action's code.
		for (MaintenanceHistoryStep maintenanceHistoryStep: toolMaintenanceHistoryStepList) {
			if(maintenanceHistoryStep.getInputType().equals(actionEnum.getCode())){
				aimStep = maintenanceHistoryStep;
			}
		}
		// A new step is stamped with the same start and end time and appended to
		// toolMaintenanceHistoryStepList, which commit copies into the record.
		if(aimStep==null){
			aimStep = new MaintenanceHistoryStep();
			aimStep.setActionId(actionEnum.getCode());
			
			if(aimSubAction!=null &&StringUtils.isNotBlank(aimSubAction.get_id())){
				aimStep.setActionId(aimSubAction.get_id());
			}
			aimStep.setInputType(actionEnum.getDesc());
			
			aimStep.setStartTime(new Date());
			aimStep.setEndTime(new Date());
			
			toolMaintenanceHistoryStepList.add(aimStep);
		}
		return aimStep;
	}
	
	/**
	 * 计算文件的MD5并从文件路径得到文件id, 生成LocalFile并加入待上传列表.
	 */
	private LocalFile getMD5DB(String newPath) {
		
		// The MD5 is computed from the file's contents and the uuid from its path; the file is
		// added to mFiles, which both the gallery and the upload queue read.
		LocalFile localFile = new LocalFile();
		
		localFile.setPath(newPath);
		localFile.setMd5(LocalFileDao.getFileMD5(new File(newPath)));
		localFile.setUuid(LocalFileDao.getUuidFromPath(newPath));
		localFile.setIsUpLoad("1");
		
		mFiles.add(localFile);
		
		return localFile;
	}

	/**
	 * AMap calls this after setMyLocationEnabled; the client is created only if initView has not
	 * already made one.
	 */
	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        if (mListener != null && aMapLocationClient == null) {
    		aMapLocationClient = MapUtils.initAMapLocationClient(this, this);
        }
	}

	@Override
	public void deactivate() {
		// Clearing the listener stops forwarding; destroying the client lets a later activate
		// create a fresh one.
		mListener = null;
		stopLocationClient();
	}

	/**
	 * The field is set to null after destroy, so calling this from both deactivate and onDestroy
	 * does no harm.
	 */
	private void stopLocationClient() {
		if (aMapLocationClient != null) {
			aMapLocationClient.stopLocation();
			aMapLocationClient.onDestroy();
			aMapLocationClient = null;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// mListener is set only through activate, which AMap calls after initView assigns mAMap,
		// so mAMap is set when a fix is forwarded.
		if (mListener != null) {
			mListener.onLocationChanged(aMapLocation);
			mAMap.moveCamera(CameraUpdateFactory.zoomTo(16)); //地图缩放至16级别
		}
	}
	
	/**
	 * The adapter is created once over mFiles; a tap looks up its position in mFiles, so the
	 * gallery order must match the list. The selection starts in the middle, for example 4 files
	 * select index 2.
	 */
	protected  void addGallery(){
		if(imageAdapter==null){
			imageAdapter = new ImageAdapter(this, mFiles);
		}
		mImageGallery.setAdapter(imageAdapter);
		mImageGallery.setSelection(mFiles.size()/2);
		mImageGallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				LocalFile fileInfo = mFiles.get(position);
				clickImage(fileInfo);				
			}
		});;
		mImageGallery.setSpacing(10);
	}
	
	/**
	 * The tapped file is saved so that a deletion result knows which file to drop; each file type
	 * opens its own preview with the request code that onActivityResult checks.
	 */
	private void clickImage(LocalFile fileInfo) {
		mLocalFile = fileInfo;
		switch (fileInfo.getFileType()) {
		case PHOTO:
			Intent photo = new Intent(ExecuteActivity.this, PreviewActivity.class);
			photo.putExtra("path", fileInfo.getPath());
			if (!isQuery) {
				photo.putExtra("allow_delete", true);
			}
			startActivityForResult(photo, RequestConstant.REQUEST_PHOTO_VIEW_CODE_VALUE);
			break;
		case RECORDER:
			Intent sound = new Intent(ExecuteActivity.this, RecorderNewActivity.class);
			sound.putExtra("path", fileInfo.getPath());
			if(!isQuery){
				sound.putExtra(RecorderNewActivity.IS_QUERY,true);
				sound.putExtra("allow_delete", true);
			}
			startActivityForResult(sound, RequestConstant.REQUEST_SOUND_VIEW_CODE_VALUE);
			break;
		case VIDEO:
			Intent video = new Intent(ExecuteActivity.this, PreViewVideoActivity.class);
			video.putExtra("path", fileInfo.getPath());
			if(!isQuery){
				video.putExtra("allow_delete", true);
			}
			startActivityForResult(video, RequestConstant.REQUEST_VIDEO_VIEW_CODE_VALUE);
			break;

		default:
			break;
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press while the tool menu is open only closes the menu and skips super, so
        // the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            boolean toolShowState = ToolUtils.getToolShowState();
            if (toolShowState) {
                ToolUtils.closeTool();
            } else {
                return super.onKeyDown(keyCode, event);
            }

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * The tool view is removed on every finish, including the one in dealWithSubmit.
     */
    @Override
    public void finish() {
        super.finish();
        ToolUtils.removeToolView(this);
    }
}

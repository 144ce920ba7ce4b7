/*
 * Shows the attributes and attachments of one map resource passed in the intent, and lets users
 * with the right roles edit or delete it. onCreate sends three server requests (maintenance staff,
 * resource detail, organizations). Their replies come back through the NetResult event handler,
 * and a shared counter builds the detail rows only after all three have succeeded, so staff and
 * organization ids can be shown as names. Attachment ids feed a Gallery adapter; tapping an item
 * opens a local copy, or downloads it and waits for a FileNetResult event. Edit and delete are
 * driven by ToolEntity events from the floating tool view.
 */
package com.valnetec.android.sco.resourcequery;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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
import com.valnetec.android.sco.common.ActionEnum;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.common.RoleEnum;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.dao.BehaviorConfigDao;
import com.valnetec.android.sco.dao.LocalFileDao;
import com.valnetec.android.sco.dao.WaitSubmitDataDao;
import com.valnetec.android.sco.entity.ActionStep;
import com.valnetec.android.sco.entity.BehaviorConfig;
import com.valnetec.android.sco.entity.FileNetResult;
import com.valnetec.android.sco.entity.FileType;
import com.valnetec.android.sco.entity.GeoItem;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.MaintenanceMan;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.Organization;
import com.valnetec.android.sco.entity.ResourceOperation;
import com.valnetec.android.sco.entity.SubActionConfig;
import com.valnetec.android.sco.entity.UserData;
import com.valnetec.android.sco.manage.OrganizationAndMaintenanceMan;
import com.valnetec.android.sco.utils.BaseUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.LoadingDialog;
import com.valnetec.android.sco.utils.OkHttpDownLoad;
import com.valnetec.android.sco.utils.widgets.BottomBarUtils;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.PreViewVideoActivity;
import com.valnetec.android.sco.utils.widgets.cameraproxy.PreviewActivity;
import com.valnetec.android.sco.utils.widgets.soundrecorder.RecorderNewActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolEntity;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceDetailActivity extends BaseActivity {

	private static final String TAG = ResourceDetailActivity.class.getName();
	/**
	 * Request codes tag each NetCommand, and the NetResult handler matches on them to pick out
	 * this screen's replies, so the four values must stay distinct from each other.
	 */
	private static final int REQUESTCODE_GETRESOURCEDETIAL = 106;
	private static final int REQUESTCODE_DELETE_RESOURCE = 111;
	//从服务器获取所有维修人员
	private static final int REQUESTCODE_GETMAINTENANCEMANLIST_ALL = 91116;
	private static final int REQUEST_QUERY_ATTENDANCE_ORGANIZATION = 901012;
	LinearLayout resourceDetailLayout;
	/**
	 * resourceDetails holds the name/value rows from the detail reply. resourceDetailsMap maps
	 * every row name to its value, hidden rows included, and is sent as JSON to the edit screen.
	 */
	List<Map<String, Object>> resourceDetails = new ArrayList<>();
	Map<String, Object> resourceDetailsMap = new HashMap<>();
	/**
	 * Static, so they outlive the instance. finish() clears and nulls them, and the NetResult
	 * handler replaces them with fresh maps, so any reader must allow for null.
	 */
	static Map<String, String> allMaintenanceManMap  = new HashMap<>();
	static Map<String, String> allOrganizationMap  = new HashMap<>();
	ApiService apiService;
	NetCommand netCommand;
	GeoItem geoItem;
	Gallery gallery;
	GalleryAdapter mGalleryAdapter;
	Dialog loadingDialog;
	private LoadingDialog progressDialog;
	/**
	 * Attachment ids in gallery order: photos, then recordings, then videos. Once attachments
	 * load, these are replaced by fixed-size lists from Arrays.asList.
	 */
	private List<String> photoList = new ArrayList<>();
	private List<String> videoList = new ArrayList<>();
	private List<String> recorderList = new ArrayList<>();
	/**
	 * When true, both edit and delete tools are shown whatever the user's roles.
	 */
	boolean isTest = false;
	private OrganizationAndMaintenanceMan organizationAndMaintenanceMan = OrganizationAndMaintenanceMan.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_detail);
		EventBus.getDefault().register(this);
		geoItem = (GeoItem) getIntent().getSerializableExtra(RequestConstant.GEOITEM_INTENT_KEY);
		apiService = new ApiService();
		initView();
		getAllMaintenanceMan();
		getResourceDetialData();
		getAllOrganization();
		BottomBarUtils.setBottomBarUtils(this, null, null, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initTools();
		if (allMaintenanceManMap != null && !allMaintenanceManMap.isEmpty()) {
			// When the lookup maps are already filled, only the detail is fetched again. index
			// drops from 3 to 2, so the single new detail reply brings it back to 3 and redraws
			// the rows that were just removed. While the maps are empty or null, nothing is
			// re-requested here.
			index--;
			resourceDetailLayout.removeAllViews();
			getResourceDetialData();
		}
	}

	/**
	 * 根据用户权限显示编辑(6)、删除(7)工具
	 */
	private void initTools() {
		ToolEntity toolEntity = new ToolEntity();
		List<String> roles = ScoGlobal.userData.getRoles();
		List<Integer> role = new ArrayList<>();
		// The same codes come back in onEventMainThread(ToolEntity).
		if (isTest) {
			role.add(ToolEntity.EDIT);
			role.add(ToolEntity.DELETE);
		} else if (ScoGlobal.isManageModel) {
			if (roles.contains(RoleEnum.APP_MANAGE_RESOURCE_EDIT.getKey())) {
				role.add(ToolEntity.EDIT);
			}
			if (roles.contains(RoleEnum.APP_MANAGE_RESOURCE_DELETE.getKey())) {
				role.add(ToolEntity.DELETE);
			}
		} else {
			if (roles.contains(RoleEnum.APP_MAINTENANCE_RESOURCE_EDIT.getKey())) {
				role.add(ToolEntity.EDIT);
			}
			if (roles.contains(RoleEnum.APP_MAINTENANCE_RESOURCE_DELETE.getKey())) {
				role.add(ToolEntity.DELETE);
			}
		}
		// The tool view is shown only when at least one of edit or delete is permitted.
		if (!role.isEmpty()) {
			toolEntity.setRoles(role);
			toolEntity.setToBottomHeight(ScoGlobal.bottomToolHeight);
			toolEntity.setBackgroundDrawable(getResources().getDrawable(R.drawable.tool_background_round));
			toolEntity.setTextColor(getResources().getColor(R.color.common_button_color));
			ToolUtils.showToolView(this, toolEntity);
		}
	}

	private void initView() {
		((TextView) findView(R.id.title)).setText(R.string.resource_detial);
		findView(R.id.btn_left).setOnClickListener(onClickListener);
		findView(R.id.btn_right).setOnClickListener(onClickListener);


		resourceDetailLayout = (LinearLayout) findView(R.id.ll_resourceDetails);
		gallery = (Gallery) findViewById(R.id.gallery);
		mGalleryAdapter = new GalleryAdapter();
		gallery.setAdapter(mGalleryAdapter);
		gallery.setSpacing(10);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

				// The item value is an attachment id. With no local path, a download starts and
				// its FileNetResult event opens the file later.
				String value = mGalleryAdapter.getItem(position);
				String path = LocalFileDao.getPathByUuid(ResourceDetailActivity.this, value);
				if (path == null) {
					OkHttpDownLoad.downFileById(value);
					loadingDialog = Loading.CreateLoadingDialog(ResourceDetailActivity.this, getString(R.string.loading));
					loadingDialog.show();

				} else {
					// A local copy goes straight to the same handler used for download replies,
					// and result code 0 marks the file as available.
					FileNetResult result = new FileNetResult(value, 0, path, mGalleryAdapter.getFileType(position));
					onEventMainThread(result);
				}
			}
		});
	}
	public void onClickReturn(View view) {
		finish();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_left:
					finish();
					break;
				case R.id.btn_right:
					startActivity(new Intent(ResourceDetailActivity.this, CloudInitActivity.class));
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// finish() already unregisters this instance, so the check avoids a second unregister
		// here.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	/**
	 * 获取资源详情
	 */
	private void getResourceDetialData() {
		progressDialog = Loading.CreateAndShowLoadingDialog(this, getString(R.string.loading),
				progressDialog);
		Map<String, String> cmd = new HashMap<>();
		cmd.put("imei", ScoGlobal.imei);
		cmd.put("userId", ScoGlobal.userData.getUserId());
		cmd.put("resId", geoItem.get_id());
		cmd.put("resType", geoItem.getResourceType());
		NetCommand netCommand = new NetCommand(REQUESTCODE_GETRESOURCEDETIAL, "getResourceDetail", GsonUtil.toJson(cmd));
		apiService.execute(netCommand, 5000L);
	}

	/**
	 * 删除资源
	 */
	private void deleteResource() {
		progressDialog = Loading.CreateAndShowLoadingDialog(this, getString(R.string.isSubmit),
				progressDialog);
		Map<String, String> cmd = new HashMap<>();
		cmd.put("imei", ScoGlobal.imei);
		cmd.put("userId", ScoGlobal.userData.getUserId());
		cmd.put("companyId", ScoGlobal.userData.getCompanyId());
		cmd.put("resId", geoItem.get_id());
		cmd.put("resType", geoItem.getResourceType());
		// Kept in a field because the failure paths store this exact command in WaitSubmitDataDao
		// for later submission.
		netCommand = new NetCommand(REQUESTCODE_DELETE_RESOURCE, "deleteResource", GsonUtil.toJson(cmd));
		apiService.execute(netCommand, 10000L);
	}
	/**
	 * 获取所有维护人员，有组织机构
	 */
	private void getAllMaintenanceMan() {
		progressDialog = Loading.CreateAndShowLoadingDialog(this, getString(R.string.loading), progressDialog);
		Map<String, Object> cmdMap = new HashMap<>();
		UserData userData = BaseUtils.getUserData(this);
		cmdMap.put("userId", userData.getUserId());
		cmdMap.put("companyId", userData.getCompanyId());
		cmdMap.put("organizationId", userData.getOrganizationId());
		apiService.execute(new NetCommand(REQUESTCODE_GETMAINTENANCEMANLIST_ALL, "getMaintenanceManList", GsonUtil.toJson(cmdMap)));
	}

	/**
	 * 获取所有机构
	 */
	private void getAllOrganization() {
		Map<String, Object> cmdMap = new HashMap<>();
		cmdMap.put("imei", ScoGlobal.imei);
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
		cmdMap.put("organizationId", ScoGlobal.userData.getOrganizationId());
		String json = GsonUtil.toJson(cmdMap);
		Log.v(TAG, "======RequestOrganizationList=======json:" + json.toString());
		NetCommand netCommand = new NetCommand(REQUEST_QUERY_ATTENDANCE_ORGANIZATION, "getOrganizationList", json);
		apiService.execute(netCommand);
	}

	/**
	 * 接收服务器返回的资源信息数据
	 * @param result
	 */
	public void onEventMainThread(NetResult result) {
		// Every NetResult on the bus reaches this method, so replies with other request codes are
		// ignored.
		if (result.requestCode == REQUESTCODE_GETRESOURCEDETIAL
				|| result.requestCode == REQUESTCODE_GETMAINTENANCEMANLIST_ALL
				|| result.requestCode == REQUEST_QUERY_ATTENDANCE_ORGANIZATION
				|| result.requestCode == REQUESTCODE_DELETE_RESOURCE) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// A resultCode of -1 means the request got no reply. For the three reads the screen
			// closes. For delete, the command is queued for later, the local copy is removed and
			// the user is told it was submitted.
			if (result.resultCode == -1) {
				switch (result.requestCode) {
					case REQUESTCODE_GETRESOURCEDETIAL:
					case REQUESTCODE_GETMAINTENANCEMANLIST_ALL:
					case REQUEST_QUERY_ATTENDANCE_ORGANIZATION:
						showToast(getResources().getString(R.string.get_resource_error));
						finish();
						break;
					case REQUESTCODE_DELETE_RESOURCE:
						WaitSubmitDataDao waitSubmitDataDao = new WaitSubmitDataDao(this);
						waitSubmitDataDao.insertWaitSubmitData(netCommand);
						showToast(getResources().getString(R.string.submit_sucess));
						deleteLocalResource(geoItem.get_id());
						finish();
						break;
				}
			} else {
				JsonResponse jsonResponse = GsonUtil.fromJson(((String) result.data), JsonResponse.class);

				// A non-"0" errno ends the screen for the reads. For delete, an error toast is
				// shown, then the command is queued, the local rows are deleted and the success
				// toast follows.
				if (!jsonResponse.getErrno().equals("0")) {

					switch (result.requestCode) {
						case REQUESTCODE_GETRESOURCEDETIAL:
						case REQUESTCODE_GETMAINTENANCEMANLIST_ALL:
						case REQUEST_QUERY_ATTENDANCE_ORGANIZATION:
							showToast(getResources().getString(R.string.get_resource_error));
							finish();
							return;
						case REQUESTCODE_DELETE_RESOURCE:
							showToast(getResources().getString(R.string.submit_resource_error));
							WaitSubmitDataDao waitSubmitDataDao = new WaitSubmitDataDao(this);
							waitSubmitDataDao.insertWaitSubmitData(netCommand);
							showToast(getResources().getString(R.string.submit_sucess));
							deleteLocalResource(geoItem.get_id());
							finish();
							return;
					}

				}

				switch (result.requestCode) {
					case REQUESTCODE_GETRESOURCEDETIAL:
						Type type = new TypeToken<List<Map<String, Object>>>(){}.getType();
						resourceDetails = GsonUtil.fromJson(jsonResponse.getData(), type);
						// The three replies can arrive in any order; whichever one raises index to
						// 3 builds the view.
						index++;
						if (index == 3) {
							initRresourceDetailView();
						}
						break;
					case REQUESTCODE_DELETE_RESOURCE:
						deleteLocalResource(geoItem.get_id());
						showToast(getResources().getString(R.string.submit_sucess));
						finish();
						break;
					case REQUESTCODE_GETMAINTENANCEMANLIST_ALL:
						Type typeMaintenanceMan = new TypeToken<List<MaintenanceMan>>(){}.getType();

						List<MaintenanceMan> allMaintenanceMan = GsonUtil.fromJson(jsonResponse.getData(), typeMaintenanceMan);
						// Maps userId to userName; a repeated id keeps the last name.
						allMaintenanceManMap = new HashMap<>();
						for(MaintenanceMan userData : allMaintenanceMan) {
							allMaintenanceManMap.put(userData.getUserId(), userData.getUserName());
						}
						index++;
						if (index == 3) {
							initRresourceDetailView();
						}
						break;
					case REQUEST_QUERY_ATTENDANCE_ORGANIZATION:
						Type typeOrganization = new TypeToken<List<Organization>>(){}.getType();

						List<Organization> allOrganization = GsonUtil.fromJson(jsonResponse.getData(), typeOrganization);
						allOrganizationMap = new HashMap<>();
						for(Organization userData : allOrganization) {
							allOrganizationMap.put(userData.get_id(), userData.getName());
						}
						index++;
						if (index == 3) {
							initRresourceDetailView();
						}
						break;
				}
			}
		}
	}

	/**
	 * Result codes are the ToolEntity.EDIT and ToolEntity.DELETE values offered by initTools.
	 */
	public void onEventMainThread(ToolEntity toolEntity) {
		switch (toolEntity.getResultCode()) {
			case ToolEntity.EDIT: {
				List<BehaviorConfig> behaviorConfigs = getBehaviorConfigs();
				// The search range is stored on geoItem before it is passed to the edit screen.
				geoItem.setDistance(getRange(behaviorConfigs));
				Map<String, List<SubActionConfig>> configs = new HashMap<>();
				// Each of the four entries is null when the behavior config has no matching
				// sub-configs.
				configs.put("collect", getConfig(ActionEnum.ACT_PROPERTY_COLLECT.getCode(), behaviorConfigs));
				configs.put("photo", getConfig(ActionEnum.ACT_TAKE_PHOTO.getCode(), behaviorConfigs));
				configs.put("sound", getConfig(ActionEnum.ACT_RECORD.getCode(), behaviorConfigs));
				configs.put("video", getConfig(ActionEnum.ACT_VIDEO.getCode(), behaviorConfigs));
				Intent intent = new Intent(this, ResourceEditActivity.class);
				intent.putExtra(RequestConstant.GEOITEM_INTENT_KEY, geoItem);
				intent.putExtra(RequestConstant.PROPERTY_NAME_INTENT_KEY, GsonUtil.toJson(configs));
				intent.putExtra(RequestConstant.RESOURCE_INTENT_KEY, GsonUtil.toJson(resourceDetailsMap));
				startActivity(intent);
				break;
			}
			case ToolEntity.DELETE: {
				// The first listener runs deleteResource on confirm; the second does nothing.
				DialogUtils.createAlertDialog(this, "警告", "删除资源可能对现有的任务有影响，是否删除", Gravity.LEFT,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								deleteResource();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						});
				break;
			}
		}
	}

	public  void onEventMainThread(FileNetResult result) {
		if (!isFinishing()) {
			// Code 0 means the file exists at getPath(). The path's MD5 is recorded, and a viewer
			// is chosen by file type, with deletion disabled in each.
			if (result.getResultCode() == 0) {
				String path = result.getPath();
				//保存文件MD5码到数据库
				LocalFileDao.writeFileMD5TODB(this,path, false);
				Intent intent = new Intent();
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

				// loadingDialog exists only after a download was started from the gallery, so it
				// may be null here.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				startActivity(intent);
			} else {
				Toast.makeText(this, getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

		}
	}

	private void deleteLocalResource(String resId) {
		BaseDao baseDao = new BaseDao(this);
		// The id is quoted with escapeSql before being placed inside the SQL literal for both
		// offline tables.
		baseDao.execute("delete from offline_all_resource where _id='" + escapeSql(resId) + "'");
		baseDao.execute("delete from offline_resource where _id='" + escapeSql(resId) + "'");
		ResourceOperation resourceOperation = new ResourceOperation(resId, 1);
		// ResourceOperation(resId, 1) is posted on the default bus for any subscriber that tracks
		// resources.
		EventBus.getDefault().post(resourceOperation);
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside a quoted SQL literal, e.g. "a'b"
		// becomes "a''b".
		return value == null ? null : value.replace("'", "''");
	}

	int index = 0;
	private void initRresourceDetailView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		for (Map<String, Object> resourceDetail : resourceDetails) {
			// Stored before the filters below, so hidden rows still reach the edit screen through
			// resourceDetailsMap.
			resourceDetailsMap.put(resourceDetail.get("name").toString(), resourceDetail.get("value"));
			View resourceInfoView = inflater.inflate(R.layout.linearlayout_collect_item_view, null);
			TextView name = (TextView) resourceInfoView.findViewById(R.id.tv_common_name);
			TextView value = (TextView) resourceInfoView.findViewById(R.id.tv_common_value);
			value.setTextColor(Color.GRAY);
			String nameK =  resourceDetail.get("name") + "";
			// These rows are not shown.
			if("主键".equals(nameK) || "坐标".equals(nameK) || "维护人名".equals(nameK)) {
				continue;
			}
			if("附件".equals(nameK)) {
				// The value is a map whose "audio", "photo" and "video" keys hold comma-separated
				// ids; "x,y" under "photo" gives two photo items. notifyDataSetChanged then
				// refreshes the gallery.
				Map<String, String> attachments = (Map<String, String>) resourceDetail.get("value");
				if (attachments != null && !attachments.isEmpty()) {
					if (attachments.containsKey("audio")) {
						recorderList = Arrays.asList(attachments.get("audio").split(","));
					}
					if (attachments.containsKey("photo")) {
						photoList = Arrays.asList(attachments.get("photo").split(","));
					}
					if (attachments.containsKey("video")) {
						videoList = Arrays.asList(attachments.get("video").split(","));
					}
					mGalleryAdapter.notifyDataSetChanged();
				}
				continue;
			}
			String nameStr =  resourceDetail.get("name") + "";
			// "Id" is removed only from the label. For example, "组织机构Id" is shown as "组织机构". The
			// comparisons below use the same shortened name.
			name.setText(nameStr.replace("Id", ""));
			if (resourceDetail.containsKey("value")) {
				value.setText(resourceDetail.get("value") + "");
			}
			// Staff and organization rows show the name looked up by id instead of the raw id. An
			// id not in the map gives null, which the TextView shows as empty text.
			if (nameStr.replace("Id", "").equals("维护人")) {
				value.setText(allMaintenanceManMap.get( resourceDetail.get("value") + ""));
			} else if (nameStr.replace("Id", "").equals("组织机构")) {
				value.setText(allOrganizationMap.get( resourceDetail.get("value") + ""));
			}
			resourceDetailLayout.addView(resourceInfoView);
		}
	}

	/**
	 * 获取搜索范围
	 * @param behaviorConfigs
	 * @return
	 */
	public double getRange(List<BehaviorConfig> behaviorConfigs){
		double range;
		List<SubActionConfig> configs = new ArrayList<>();
		// Used when no "range" property is configured.
		range = 200;
		configs = getConfig(ActionEnum.ACT_SEARCH_SCOPE.getCode(), behaviorConfigs);

		if (configs != null) {
			for (SubActionConfig subActionConfig : configs) {
				if(subActionConfig.getProperty().equals("range")){
					// If several "range" entries exist, the last one wins. A value that does not
					// parse as a number throws.
					range = Double.valueOf(subActionConfig.getPropertyValue());
				}
			}
		}
		return range;
	}


	/**
	 * 根据inputType获取配置子属性对象
	 *
	 * @param inputType
	 */
	public List<SubActionConfig> getConfig(String inputType, List<BehaviorConfig> behaviorConfigs) {
		// Always looks in the ACT_PROPERTY_COLLECT action step, and inputType selects the
		// sub-configs within it. Returns null both when no step exists and when nothing matches.
		ActionStep actionStep = getActionStepByActionCode(ActionEnum.ACT_PROPERTY_COLLECT.getCode(), behaviorConfigs);
		if (actionStep == null) {
			return null;
		}

		List<SubActionConfig> subActionConfigs = actionStep.getSubActionConfigsByInputType(inputType);
		if (subActionConfigs == null || subActionConfigs.isEmpty()) {
			return null;
		}
		return subActionConfigs;
	}

	private List<BehaviorConfig> getBehaviorConfigs() {
		String resType = geoItem.getResourceType();

		BehaviorConfigDao behaviorConfigDao = new BehaviorConfigDao(this);
		// Loads the local behavior configs for this resource type and the current user, with both
		// values quoted by escapeSql.
		List<BehaviorConfig> list = behaviorConfigDao.loadAllByWhere(new BehaviorConfig(), "resType='" + escapeSql(resType) + "' and userId='" + escapeSql(ScoGlobal.userData.getUserId()) + "'");
		return list;
	}


	/**
	 * 获取动作步骤
	 *
	 * @param actionCode
	 * @return
	 */
	private ActionStep getActionStepByActionCode(String actionCode, List<BehaviorConfig> behaviorConfigs) {
		// The first behavior config that has the step wins.
		for (BehaviorConfig behaviorConfig : behaviorConfigs) {
			ActionStep actionStep = behaviorConfig.getActionStepByBehaviorAndCode(actionCode);
			if (actionStep != null) {
				return actionStep;
			}
		}
		return null;
	}

	class GalleryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Positions run photos, then recordings, then videos.
			return photoList.size() + recorderList.size() + videoList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public String getItem(int position) {
			String value ;
			// Example with 2 photos, 1 recording and 3 videos: positions 0–1 map to
			// photoList[0–1], position 2 to recorderList[2-2=0], and positions 3–5 to
			// videoList[3-2-1=0] through videoList[2].
			switch (getFileType(position)) {
				case PHOTO:
					value = photoList.get(position);
					break;
				case VIDEO:
					value = videoList.get(position - photoList.size() - recorderList.size());
					break;
				case RECORDER:
					value = recorderList.get(position - photoList.size());
					break;
				default:
					throw new IllegalStateException("wrong");
			}
			return value;
		}

		private FileType getFileType(int position) {
			FileType result;
			if (position >= 0 && position < photoList.size()) {
				result = FileType.PHOTO;
			} else if (position >= photoList.size() && position < photoList.size() + recorderList.size()) {
				result =  FileType.RECORDER;
			} else {
				result =  FileType.VIDEO;
			}
			return result;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Centres the selection, e.g. with 6 items it selects position 3.
			gallery.setSelection(getCount()/2);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh item is inflated on each call and convertView is not reused.
			View item = getLayoutInflater().inflate(R.layout.view_simple_drawee, parent, false);
			SimpleDraweeView simpleDraweeView = (SimpleDraweeView) item.findViewById(R.id.simple_drawee_view);

			String value = getItem(position);
			switch (getFileType(position)) {
				case PHOTO:
					// Photos show their image from the local URI for the id; videos and recordings
					// show a 32dp black icon.
					simpleDraweeView.setImageURI(LocalFileDao.getUriById(ResourceDetailActivity.this, value));
					break;
				case VIDEO:
					simpleDraweeView.setImageBitmap(new IconicsDrawable(ResourceDetailActivity.this, GoogleMaterial.Icon.gmd_videocam).color(Color.BLACK).sizeDp(32).toBitmap());
					break;
				case RECORDER:
					simpleDraweeView.setImageBitmap(new IconicsDrawable(ResourceDetailActivity.this, GoogleMaterial.Icon.gmd_mic).color(Color.BLACK).sizeDp(32).toBitmap());
					break;
			}
			return item;
		}
	}

	@Override
	protected void onPause() {
		// Removed on every pause; onResume re-adds it through initTools.
		ToolUtils.removeToolView(this);
		super.onPause();
	}

	@Override
	public void finish() {
		ToolUtils.removeToolView(this);
		// The static lookup maps are emptied and nulled, so a later instance starts without them
		// until its own replies arrive.
		if (allMaintenanceManMap != null) {
			allMaintenanceManMap.clear();
		}
		allMaintenanceManMap = null;
		if (allOrganizationMap != null) {
			allOrganizationMap.clear();
		}
		allOrganizationMap = null;
		// Unregistering happens in finish() as well as onDestroy(), so late responses are no
		// longer delivered once the screen is closing.
		EventBus.getDefault().unregister(this);
		super.finish();
	}
}

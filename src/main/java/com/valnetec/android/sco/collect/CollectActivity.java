/*
 * Builds a resource collection screen from step definitions fetched from the server, gathers field
 * values, position and media files, and then submits them. The flow starts when onCreate sends the
 * definition request. The EventBus reply fills subActionList, which drives initView: it builds the
 * input rows, turns on location and picks the tool icons stored in roles. Each edit, picker
 * result, coordinate or captured file is written into itemMap, into the steps of
 * mMaintenanceHistory and into mFiles. The submit tool sends the history first, then uploads the
 * files in mFiles one request at a time, and closes the screen when none remain.
 */
package com.valnetec.android.sco.collect;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClientOption;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ActionEnum;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.GDShowPositionActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.dao.LocalFileDao;
import com.valnetec.android.sco.entity.GeoItem;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.LocalFile;
import com.valnetec.android.sco.entity.MaintenanceHistory;
import com.valnetec.android.sco.entity.MaintenanceHistoryItem;
import com.valnetec.android.sco.entity.MaintenanceHistoryStep;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetFileCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.SubAction;
import com.valnetec.android.sco.entity.SubActionConfig;
import com.valnetec.android.sco.utils.CodeTextAdapter;
import com.valnetec.android.sco.utils.CodeTextPair;
import com.valnetec.android.sco.utils.CustomerSearchResource;
import com.valnetec.android.sco.utils.CustomerSpinner;
import com.valnetec.android.sco.utils.DirsUtils;
import com.valnetec.android.sco.utils.EditTextBase;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.widgets.PreViewVideoActivity;
import com.valnetec.android.sco.utils.widgets.cameraproxy.BitmapUtils;
import com.valnetec.android.sco.utils.widgets.cameraproxy.PreviewActivity;
import com.valnetec.android.sco.utils.widgets.soundrecorder.PlayRecorderActivity;
import com.valnetec.android.sco.utils.widgets.soundrecorder.SoundRecorderActivity;
import com.valnetec.android.sco.utils.zxing.com.valnetec.rvs.Zxing.CaptureActivity;
import com.github.jjobes.slidedatetimepicker.DateTimePickerDialog;
import com.github.jjobes.slidedatetimepicker.DateTimePickerEntity;
import com.google.gson.Gson;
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
 * 资源采集Activity
 */

public class CollectActivity extends GDShowPositionActivity {
	/**
	 * Request codes tag each network command, so the shared NetResult handler can tell its own
	 * replies apart from other EventBus traffic and pick the matching follow-up step.
	 */
	private static int REQUESTCODE_GETSUBACTIONANDCONFIGITEM= 0x44;
	private static int REQUESTCODE_SUBMITDATAFORACTION= 0x45;
	private static int REQUESTCODE_UPLOADFILE= 0x42;

	//需要做的行为节点都存在哪里
	private List<SubAction> subActionList = new ArrayList<>();
	//是否需要定位功能
	private boolean isNeedGps = false;
	//GPS状态
	private AMapLocationClientOption.AMapLocationMode locationStatus = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
	/**
	 * One service instance sends every command from this screen; its replies come back as
	 * NetResult events rather than as return values.
	 */
	private ApiService apiService = new ApiService();
	//子节点属性键值集合
	private List<SubActionConfig> propertys = new ArrayList<SubActionConfig>();

	//选中的文本框,用于记录最后要做的处理
	private EditTextBase selectedEdit;
	/**
	 * Remembers which field a picker, scanner or search screen was opened for, so the asynchronous
	 * result can be written to the right row and history item.
	 */
	private SubActionConfig selectedProperty;
	/**
	 * Resource type taken from the launching intent; it is sent with the definition request and
	 * stored on the submitted history.
	 */
	private String resType;
	/**
	 * Prefill values for the input rows, looked up by upper-cased property code, so a config
	 * property "xtbh" reads the key "XTBH".
	 */
	private Map<String, Object> resourceDetailMap = new HashMap<String,Object>();
	/**
	 * When true, every input row is disabled and the file viewers get no delete option.
	 */
	private boolean isQuery = false;
	//底部文件列表的适配器
	ImageAdapter imageAdapter;
	// 支持tool
	// 采集需要的图标类型
	private ArrayList<Integer> roles = new ArrayList<Integer>();
	// 数据上传需要的对象
	private MaintenanceHistory mMaintenanceHistory = new MaintenanceHistory(); //// 服务记录
	/**
	 * Holds at most one collected item per property code; initSubmintData copies these items into
	 * the property-collect step at submit time.
	 */
	private Map<String,MaintenanceHistoryItem> itemMap = new HashMap<String, MaintenanceHistoryItem>();
	private Gallery mImageGallery;
	//存储文件信息的列表
	private List<LocalFile> mFiles = new ArrayList<LocalFile>();

	//第一次打开页面不显示工具，等第一次获取页面数据之后显示
	private boolean isFirstShowTool = true;
	/**
	 * Holds the target path of a video between starting the capture intent and handling its result
	 * in onActivityResult.
	 */
	private String filePath = "";
	/**
	 * Behavior code "2" is sent as the stepId of the definition request and stored as the
	 * behaviorId of the submitted history, so the two must agree.
	 */
	private String behaviorId = "2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view must be set before any findView call below, otherwise the lookups have
		// no layout to search.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		//隐藏定位布局
		findView(R.id.gps_ll).setVisibility(View.GONE);
		mImageGallery = findView(R.id.gl_image);
		TextView txtTitle = findView(R.id.title);
		txtTitle.setText(R.string.main_drawer_item_resource_collect);
		//开始时间
		mMaintenanceHistory.setStartTime(new Date());
		//获取资源类型
		resType = getIntent().getStringExtra(RequestConstant.RESOURCE_TYPE_INTENT_KEY);
		//注册
		EventBus.getDefault().register(this);
		// The EventBus registration above comes first, so the reply to this request can be
		// delivered to onEventMainThread.
		getActionData(resType );
		// The gallery wraps mFiles itself, so files added later only need a notifyDataSetChanged
		// call to appear.
		addGallery();
	}

	@SuppressWarnings("CheckResult")
	private void initDemoMode(){
		SubAction subAction1 = new SubAction();
		subAction1.setInputType(ActionEnum.ACT_PROPERTY_COLLECT.getCode());
		subAction1.set_id(subAction1.getInputType());

		SubActionConfig subActionConfig = new SubActionConfig();


		subActionConfig.setProperty("xtbh");
		subActionConfig.setPropertyName("系统编号");
		subActionConfig.setIsNull(true);
		subActionConfig.setComponentType("1");
		subActionConfig.setParentProperty("");
		subAction1.getConfigParams().add(subActionConfig);

		subActionConfig = new SubActionConfig();
		subActionConfig.setProperty("zymc");
		subActionConfig.setPropertyName("资源名称");
		subActionConfig.setIsNull(true);
		subActionConfig.setComponentType("2");
		subActionConfig.setParentProperty("");
		subAction1.getConfigParams().add(subActionConfig);

		subActionConfig = new SubActionConfig();
		subActionConfig.setProperty("size");
		subActionConfig.setPropertyName("尺寸");
		subActionConfig.setIsNull(true);
		subActionConfig.setComponentType("1");
		subActionConfig.setParentProperty("");
		subAction1.getConfigParams().add(subActionConfig);

		subActionConfig = new SubActionConfig();
		subActionConfig.setProperty("region");
		subActionConfig.setPropertyName("区域");
		subActionConfig.setIsNull(true);
		subActionConfig.setComponentType("3");
		subActionConfig.setParentProperty("");
		subActionConfig.setPropertyValue("区域1,区域2,区域3");
		subAction1.getConfigParams().add(subActionConfig);

		subActionConfig = new SubActionConfig();
		subActionConfig.setProperty("cjdw");
		subActionConfig.setPropertyName("参建代维");
		subActionConfig.setIsNull(true);
		subActionConfig.setComponentType("4");
		subActionConfig.setParentProperty("");
		subActionConfig.setPropertyValue("代维1,代维2,代维3");
		subAction1.getConfigParams().add(subActionConfig);

		subActionConfig = new SubActionConfig();
		subActionConfig.setProperty("sszd");
		subActionConfig.setPropertyName("所属站点");
		subActionConfig.setIsNull(true);
		subActionConfig.setComponentType("5");
		subActionConfig.setParentProperty("");
		subActionConfig.setPropertyValue("res_zdxx");
		subAction1.getConfigParams().add(subActionConfig);


		subActionConfig = new SubActionConfig();
		subActionConfig.setProperty("ssjf");
		subActionConfig.setPropertyName("所属机房");
		subActionConfig.setIsNull(true);
		subActionConfig.setComponentType("6");
		subActionConfig.setParentProperty("sszd");
		subActionConfig.setPropertyValue("res_jf");
		subAction1.getConfigParams().add(subActionConfig);

		subActionConfig = new SubActionConfig();
		subActionConfig.setProperty("shijian");
		subActionConfig.setPropertyName("时间");
		subActionConfig.setIsNull(true);
		subActionConfig.setComponentType("7");
		subActionConfig.setParentProperty("");
		subAction1.getConfigParams().add(subActionConfig);

		subActionConfig = new SubActionConfig();
		subActionConfig.setProperty("riqi");
		subActionConfig.setPropertyName("日期");
		subActionConfig.setIsNull(true);
		subActionConfig.setComponentType("8");
		subActionConfig.setParentProperty("");
		subAction1.getConfigParams().add(subActionConfig);

		subActionConfig = new SubActionConfig();
		subActionConfig.setProperty("shijianriqi");
		subActionConfig.setPropertyName("时间日期");
		subActionConfig.setIsNull(true);
		subActionConfig.setComponentType("9");
		subActionConfig.setParentProperty("");
		subAction1.getConfigParams().add(subActionConfig);

		subActionList.add(subAction1);
		SubAction subAction2 = new SubAction();
		subAction2.setInputType(ActionEnum.ACT_TAKE_PHOTO.getCode());
		subAction2.set_id(subAction2.getInputType());
		subActionList.add(subAction2);

		SubAction subAction3 = new SubAction();
		subAction3.setInputType(ActionEnum.ACT_RECORD.getCode());
		subAction3.set_id(subAction3.getInputType());
		subActionList.add(subAction3);

		SubAction subAction4 = new SubAction();
		subAction4.setInputType(ActionEnum.ACT_VIDEO.getCode());
		subAction4.set_id(subAction4.getInputType());
		subActionList.add(subAction4);

		SubAction subAction5 = new SubAction();
		subAction5.setInputType(ActionEnum.ACT_POSITION.getCode());
		subAction5.set_id(subAction5.getInputType());
		subActionList.add(subAction5);


		SubAction subAction6 = new SubAction();
		subAction6.setInputType(ActionEnum.ACT_DATA_SUBMISSION.getCode());
		subAction6.set_id(subAction6.getInputType());
		subActionList.add(subAction6);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before the first definition reply, roles is still empty, so the tool is held back until
		// onEventMainThread shows it once.
		if (!isFirstShowTool){

			ToolEntity toolEntity = new ToolEntity();
			toolEntity.setRoles(roles);
			ToolUtils.showToolView(this, toolEntity);
		}

	}

	@Override
	protected void onPause() {
		//取消activity依赖的工具
		ToolUtils.removeToolView(this);
		// The floating tool is attached per activity and is removed on every pause; onResume adds
		// it back.
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		//注销EventBus
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected boolean getNeedLocation() {
		// Read by the base activity to decide whether to start location; it becomes true only
		// after initView meets a position step.
		return isNeedGps;
	}

	@Override
	public AMapLocationClientOption.AMapLocationMode setLocationStatus() {
		return locationStatus;
	}

	/**
	 * Sends userId, resType and stepId as JSON; the step list arrives later through
	 * onEventMainThread with the request code for sub-actions.
	 */
	private void getActionData(String resType){
		// 构造提交信息map
		Map<String,String> cmdMap = new HashMap<>();
		cmdMap.put("userId", ScoGlobal.userData.getUserId());
		cmdMap.put("resType",resType);
		cmdMap.put("stepId",behaviorId);
		Gson gson = new Gson();
		String json = GsonUtil.toJson(cmdMap);
		Log.d("TAG", "Here json = " + json);
		NetCommand netCommand = new NetCommand(REQUESTCODE_GETSUBACTIONANDCONFIGITEM, "getSubActionAndConfigItem", json);
		apiService.execute(netCommand);
	}

	/**
	 * Handles replies for this screen's three request codes and ignores all others. A resultCode
	 * of -1 means the request itself failed. A non-"0" errno shows the server message. On success,
	 * each reply moves the flow on: definitions build the view, the data submit starts the file
	 * uploads, and each finished upload starts the next one.
	 */
	public void onEventMainThread(NetResult result){
		if(result.requestCode == REQUESTCODE_GETSUBACTIONANDCONFIGITEM ||
				result.requestCode == REQUESTCODE_SUBMITDATAFORACTION ||
				result.requestCode == REQUESTCODE_UPLOADFILE ){
				if(result.resultCode == -1){
					Toast.makeText(this, getResources().getString(R.string.net_fail),Toast.LENGTH_SHORT).show();
				}else{
					Type type = null;
					JsonResponse jsonResponse = GsonUtil.fromJson((String)result.data,JsonResponse.class);
					if(!jsonResponse.getErrno().equals("0")){
						Toast.makeText(this,getResources().getString(R.string.login_fail) + "\n" + jsonResponse.getErrmsg(),Toast.LENGTH_LONG).show();
					}else{
						if(result.requestCode == REQUESTCODE_GETSUBACTIONANDCONFIGITEM){

							type = new TypeToken<List<SubAction>>(){}.getType();
							// Replaces the whole step list with the server's version, which
							// initView then walks.
							subActionList = (List<SubAction>) GsonUtil.fromJson(jsonResponse.getData(),type);
							initView();
							// The tool is shown here only the first time, after initView has
							// filled roles; later shows happen in onResume.
							if(isFirstShowTool){
								isFirstShowTool = false;
								ToolEntity toolEntity = new ToolEntity();
								toolEntity.setRoles(roles);
								ToolUtils.showToolView(this, toolEntity);
							}

						}else if (result.requestCode == REQUESTCODE_SUBMITDATAFORACTION){
							//提交文件
							submitFile(0);
						}else if (result.requestCode == REQUESTCODE_UPLOADFILE){
							// Uploads always work on the head of mFiles, so the finished file is
							// index 0; it is marked uploaded by its md5 and removed before the
							// next one starts.
							LocalFileDao.changeIsUpLoad(this, mFiles.get(0).getMd5(), true);
							mFiles.remove(0);

							submitFile(0);
						}
					}


				}
		}
	}

	/**
	 * 处理上传完成后方法
	 */
	private void dealWithSubmit() {
		// Runs only when mFiles is empty, after the history submit and every file upload have
		// succeeded.
		showToast(getResource(R.string.submit_sucess));
		finish();
	}
	/**
	 * Uploads the file at index i with its uuid as _id; the chain always passes 0. An empty list,
	 * for example when no media were captured, ends the submit at once.
	 */
	private void submitFile(int i) {
		if (mFiles.size() <= i) {
			dealWithSubmit();
		} else {

			LocalFile localFile = mFiles.get(i);
			// 发送上传请求
			Map<String, String> cmdMap = new HashMap<String, String>();
			cmdMap.put("userId", ScoGlobal.userData.getUserId());
			cmdMap.put("_id", localFile.getUuid());
			Gson gson = new Gson();
			String json = GsonUtil.toJson(cmdMap);
			Log.d("TAG", "Here json = " + json);
			NetFileCommand netCommand = new NetFileCommand(REQUESTCODE_UPLOADFILE, "upload", json, localFile);
			apiService.execute(netCommand);
		}
	}

	/**
	 * 处理右边弹出框的回调事件
	 * @param toolEntity
     */
	@SuppressWarnings("unused")
	public void onEventMainThread(ToolEntity toolEntity) {
		// Reacts to the icon picked on the floating tool; only roles added by initView are
		// offered, so each branch matches one configured step type.
		switch (toolEntity.getResultCode()) {
		case ToolEntity.VIDEO:
			// 生成文件
			File videoFile = new File(DirsUtils.getApplicationVideoPath(),
					UUID.randomUUID().toString().replace("-", "") + ".wmv");
			// The chosen path is kept in filePath because the capture result does not return it.
			filePath = videoFile.getPath();

			Intent intentVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// 处理文件
			intentVideo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
			// 启动调用摄像头功能
			startActivityForResult(intentVideo, RequestConstant.REQUEST_VADIO_CODE_VALUE);
			break;
		case ToolEntity.SOUND:
			//跳转到录制音频界面
			Intent recordIntent = new Intent(this,
					SoundRecorderActivity.class);
			startActivityForResult(recordIntent, RequestConstant.REQUEST_SOUND_RECORD_CODE_VALUE);
			break;
		case ToolEntity.PHOTO:
			// 调用系统拍照功能
			Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Each photo goes to one fixed file; onActivityResult reads it from the same path and
			// passes it on under a new path.
			File file = new File(Environment.getExternalStorageDirectory(),
					"temp.jpg");
			// 处理文件
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			// 启动调用摄像头功能
			startActivityForResult(intent1, RequestConstant.REQUEST_CAMERA_CODE_VALUE);
			break;
		case ToolEntity.SUBMIT:

			// The history header and collect step must be filled in before the data is sent.
			initSubmintData();
			submitData();
			break;
		}
	}

	/**
	 * Gets the picker result. The tool removed when the picker opened is shown again, and a
	 * non-blank choice is written to the field and history item saved in selectedEdit and
	 * selectedProperty.
	 */
	public void onEventMainThread(DateTimePickerEntity dateTimePickerEntity){
		ToolEntity toolEntity = new ToolEntity();
		toolEntity.setRoles(roles);
		ToolUtils.showToolView(this, toolEntity);
		if(StringUtils.isNotBlank(dateTimePickerEntity.getDateStr())){
			selectedEdit.setText(dateTimePickerEntity.getDateStr());
			setMaintenanceHistoryItemValue(selectedProperty, dateTimePickerEntity.getDateStr());
		}
	}

	/**
	 * Sends the whole history as one JSON body; file uploads start only after this request
	 * succeeds.
	 */
	private void submitData(){
		String json = GsonUtil.toJson(mMaintenanceHistory);
		Log.d("TAG", "Here json = " + json);
		NetCommand netCommand = new NetCommand(REQUESTCODE_SUBMITDATAFORACTION,"submitDataForAction",json);
		apiService.execute(netCommand);
	}

	/**
	 * Each call gives the history a fresh random id. The collect step's items are cleared and
	 * refilled from itemMap, so a second submit does not duplicate them. Item order follows
	 * HashMap iteration, not entry order.
	 */
	private void initSubmintData(){
		mMaintenanceHistory.set_id(UUID.randomUUID().toString().replace("-", ""));
		mMaintenanceHistory.setUserId(ScoGlobal.userData.getUserId());
		mMaintenanceHistory.setUserName(ScoGlobal.userData.getUserName());
		mMaintenanceHistory.setCompanyId(ScoGlobal.userData.getCompanyId());
		mMaintenanceHistory.setCompanyName(ScoGlobal.userData.getCompanyName());
		mMaintenanceHistory.setBehaviorId(behaviorId);
		mMaintenanceHistory.setBehaviorName(ActionEnum.BEH_COLLECT.getDesc());
		mMaintenanceHistory.setResourceType(resType);

		MaintenanceHistoryStep collectStep = getHistoryStep(ActionEnum.ACT_PROPERTY_COLLECT);
		collectStep.getItems().clear();
		for(String key:itemMap.keySet()){
			collectStep.getItems().add(itemMap.get(key));
		}
		// getHistoryStep returns a new, unattached step when none matches, so it is added to the
		// history only here, and only once.
		if(!mMaintenanceHistory.getSteps().contains(collectStep)){
			mMaintenanceHistory.getSteps().add(collectStep);
		}
	}
	/**
	 * Walks the step definitions by _id. Position enables location and shows the map row, property
	 * collect builds the input rows, and photo, record, video and submit each add one tool icon to
	 * roles. Ids that match none of these are skipped.
	 */
	private void initView(){
		for(SubAction subAction:subActionList){
			String subActionType = subAction.get_id();
			List<SubActionConfig> subActionConfigs = subAction.getConfigParams();
			//处理具体的行为动作
			if(subActionType.equals(ActionEnum.ACT_POSITION.getCode())){
				//需要加载地图
				isNeedGps = true;
				if(!subActionConfigs.isEmpty()){
					for(SubActionConfig subActionConfig:subActionConfigs){
						if(subActionConfig.getProperty().equals("positionType")){
							// 与地图行为定义有关，暂只使用高精度模式
						}
					}
				}
				// Shows the location block that onCreate hid, but keeps its location image hidden,
				// then loads the map view.
				findView(R.id.gps_ll).setVisibility(View.VISIBLE);
				findView(R.id.image_location).setVisibility(View.GONE);
				loadGpsView();

			}else if(subActionType.equals(ActionEnum.ACT_PROPERTY_COLLECT.getCode())){
				// 资源采集
				//构造字符串List这个对象
				Type type = new TypeToken<List<String>>(){}.getType();
				// The property configs of the collect step become the rows that initPropertyView
				// builds.
				propertys = subAction.getConfigParams();
				initPropertyView();
			}else if(subActionType.equals(ActionEnum.ACT_TAKE_PHOTO.getCode())){
				roles.add(ToolEntity.PHOTO);
			}else if(subActionType.equals(ActionEnum.ACT_RECORD.getCode())){
				//录制音频
				roles.add(ToolEntity.SOUND);
			}else if(subActionType.equals(ActionEnum.ACT_VIDEO.getCode())){
				roles.add(ToolEntity.VIDEO);
			}else if(subActionType.equals(ActionEnum.ACT_DATA_SUBMISSION.getCode())){
				roles.add(ToolEntity.SUBMIT);
			}
		}
	}
	/**
	 * Adds one row to the collect layout for each property config, chosen by component type. "1"
	 * and "2" are text inputs, and "1" is also numeric. "7", "8" and "9" open a time, date or
	 * date-time picker. "10" opens the code scanner. "3" and "4" are drop-down lists, and "5" and
	 * "6" search for a related resource. Other types get no row.
	 */
	private void initPropertyView(){
		if(!propertys.isEmpty()){
			LinearLayout collectLayout = findView(R.id.ll_collect);
			LayoutInflater layoutInflater = getLayoutInflater();

			for(final SubActionConfig property:propertys){
				// 处理文本框
				if(property.getComponentType().equals("1")||property.getComponentType().equals("2")){
					View resourceInfoView = layoutInflater.inflate(R.layout.linearlayout_collect_editview, null);
					collectLayout.addView(resourceInfoView);
					TextView name = (TextView) resourceInfoView.findViewById(R.id.tv_common_name);
					final EditTextBase value = (EditTextBase) resourceInfoView.findViewById(R.id.et_common_value);
					if(isQuery){
						value.setEnabled(false);
					}
					// The label keeps only the text before the first colon and adds one back, so
					// "Size:cm" shows as "Size:".
					name.setText(property.getPropertyName().split(":")[0] + ":");
					if(property.getIsNull()){
						// Red marks properties whose isNull flag is true.
						name.setTextColor(Color.RED);
					}
					if(resourceDetailMap.get(StringUtils.upperCase(property.getProperty())) != null){
						value.setText(resourceDetailMap.get(StringUtils.upperCase(property.getProperty())) + "");
					}
					// 数字类型
					if(property.getComponentType().equals("1")){
						if(resourceDetailMap.get(StringUtils.upperCase(property.getProperty())) != null){
							String number = resourceDetailMap.get(StringUtils.upperCase(property.getProperty())) + "";
							// Removes the ".0" that a whole number gets when printed as a double,
							// so "12.0" shows as "12" and "10.05" stays as it is.
							value.setText(number.endsWith(".0") ? number.substring(0, number.length() - 2) : number);
						}
						// Numeric rows accept digits with an optional decimal point.
						value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					}
					value.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							// Every keystroke overwrites this property's single item in itemMap
							// with the full current text.
							setMaintenanceHistoryItemValue(property, s.toString());
						}
					});
				}else if(property.getComponentType().equals("7")||property.getComponentType().equals("8")||property.getComponentType().equals("9")){
					View resourceInfoView = layoutInflater.inflate(R.layout.linearlayout_collect_editview, null);
					collectLayout.addView(resourceInfoView);
					TextView name = (TextView) resourceInfoView.findViewById(R.id.tv_common_name);
					final EditTextBase value = (EditTextBase) resourceInfoView.findViewById(R.id.et_common_value);
					name.setText(property.getPropertyName().split(":")[0] + ":");
					if(property.getIsNull()){
						name.setTextColor(Color.RED);
					}
					// Not focusable, so a tap opens the picker instead of the soft keyboard.
					value.setFocusable(false);
					if(resourceDetailMap.get(StringUtils.upperCase(property.getProperty())) != null){
						String timeStr = resourceDetailMap.get(StringUtils.upperCase(property.getProperty())) + "";
						// A value ending in " 00:00:00" keeps only its first 10 characters; the
						// trimmed text is also written back to resourceDetailMap.
						if(timeStr.endsWith(" 00:00:00")){
							timeStr = timeStr.substring(0, 10);
						}
						value.setText(timeStr);
						resourceDetailMap.put(StringUtils.upperCase(property.getProperty()), timeStr);
					}

					value.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tool is taken off screen while the dialog is open; the
							// DateTimePickerEntity handler shows it again.
							ToolUtils.removeToolView(CollectActivity.this);
							selectedEdit = value;
							selectedProperty = property;
							String showType;
							// Maps type "7" to "time" and "8" to "date"; "9" reaches the else
							// branch and gets "data_time".
							if (property.getComponentType().equals("7")){
								showType = "time";
							} else if (property.getComponentType().equals("8")){
								showType = "date";
							}else {
								showType = "data_time";
							}
							new DateTimePickerDialog.Builder(
									getSupportFragmentManager()
							).setInitialDate(new Date())
									.setShowType(showType)
									.build()
									.show();
						}
					});
					if(isQuery){
						value.setEnabled(false);
					}
				}else if(property.getComponentType().equals("10")){
					View resourceInfoView = layoutInflater.inflate(R.layout.linearlayout_collect_editview, null);
					collectLayout.addView(resourceInfoView);
					TextView name = (TextView) resourceInfoView.findViewById(R.id.tv_common_name);
					final EditTextBase value = (EditTextBase) resourceInfoView.findViewById(R.id.et_common_value);
					name.setText(property.getPropertyName().split(":")[0] + ":");
					if(property.getIsNull()){
						name.setTextColor(Color.RED);
					}
					value.setFocusable(false);
					if(resourceDetailMap.get(StringUtils.upperCase(property.getProperty())) != null){
						value.setText(resourceDetailMap.get(StringUtils.upperCase(property.getProperty())) + "");
					}

					value.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Saves the target row before the scanner starts, so its result can
							// find the field it belongs to.
							selectedEdit = value;
							selectedProperty = property;
							//扫描二维码
							Intent intent = new Intent(CollectActivity.this, CaptureActivity.class);
							startActivityForResult(intent, RequestConstant.REQUEST_SCAN_CODE_VALUE);
						}
					});
					if(isQuery){
						value.setEnabled(false);
					}
				} else if(property.getComponentType().equals("3")||property.getComponentType().equals("4")){
					int selectNum = -1;
					// String concatenation turns a missing prefill into the text "null", so the
					// endsWith checks below still get a non-null string.
					String oldValue = resourceDetailMap.get(StringUtils.upperCase(property.getProperty()))+"";
					View resourceInfoView = layoutInflater.inflate(R.layout.linearlayout_collect_spinner, null);
					collectLayout.addView(resourceInfoView);
					TextView name = (TextView) resourceInfoView.findViewById(R.id.tv_common_name);
					final CustomerSpinner value = (CustomerSpinner) resourceInfoView.findViewById(R.id.sp_common_value);
					value.setTitle(property.getPropertyName());
					name.setText(property.getPropertyName().split(":")[0]+":");
					if(property.getIsNull()){
						name.setTextColor(Color.RED);
					}
					final List<CodeTextPair> pairs =  new ArrayList<CodeTextPair>();
					// An empty or blank value list leaves only the blank option added below.
					String[] spinners = {};
					if(StringUtils.isNotBlank(property.getPropertyValue())){
						spinners = property.getPropertyValue().split(",");
					}
					// A blank first entry shifts every option down by one index, which is why a
					// match sets i + 1.
					pairs.add(new CodeTextPair("",""));
					for(int i = 0 ; i < spinners.length; i++){
						CodeTextPair codeTextPair = new CodeTextPair(spinners[i], spinners[i]);
						pairs.add(codeTextPair);
						// Matching uses endsWith, and later options win. With options "A,B,C" and
						// old value "xB", B at i = 1 matches, so selectNum is 2, the adapter
						// position of B.
						if(oldValue.endsWith(spinners[i])){
							selectNum = i + 1;
						}
					}
					CodeTextAdapter adapter = new CodeTextAdapter(this,android.R.layout.simple_spinner_item, pairs);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					value.setAdapter(adapter);
					ArrayList<String> strings = new ArrayList<>();
					for (int i = 0; i < adapter.getCount(); i ++){
						String string = adapter.getItem(i).getText();
						strings.add(string);
					}

					// The spinner also gets the plain text of every adapter entry, the blank one
					// included, in adapter order.
					value.setList(strings);
					if(selectNum != -1){
						value.setSelection(selectNum);
					}
					value.setText("test");
					value.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							CodeTextPair codeTextPair = pairs.get(position);
							// Records the code of the chosen pair; choosing the blank first entry
							// records an empty string.
							setMaintenanceHistoryItemValue(property, codeTextPair.getCode());
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
					if(isQuery){
						value.setEnabled(false);
					}
				}else if(property.getComponentType().equals("5")||property.getComponentType().equals("6")){
					// The prefill for relation rows uses the "_name" key, so "sszd" reads
					// "SSZD_NAME"; a missing value becomes "null" and is not shown.
					String oldValue = resourceDetailMap.get(StringUtils.upperCase(property.getProperty() + "_name"))+"";

					View resourceInfoView = layoutInflater.inflate(R.layout.linearlayout_collect_relation_editview, null);
					collectLayout.addView(resourceInfoView);
					TextView name = (TextView) resourceInfoView.findViewById(R.id.tv_common_name);
					final EditTextBase value = (EditTextBase) resourceInfoView.findViewById(R.id.et_common_value);
					name.setText(property.getPropertyName().split(":")[0]+":");
					if(property.getIsNull()){
						name.setTextColor(Color.RED);
					}
					if(StringUtils.isNotBlank(oldValue)&&!oldValue.equals("null")){
						value.setText(oldValue);
					}
					// This local hides the field of the same name; it is the property's value,
					// sent as the resource type to search.
					final String resType = property.getPropertyValue();
					value.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectedEdit = value;
							selectedProperty = property;
							Intent intent = new Intent(CollectActivity.this,CustomerSearchResource.class);
							intent.putExtra(RequestConstant.RESOURCE_TYPE_INTENT_KEY, resType);
							intent.putExtra(RequestConstant.PROPERTY_NAME_INTENT_KEY, property.getPropertyName());
							if(StringUtils.isNotBlank(property.getPropertyValue())){
								// When resourceDetailMap has a key equal to the property value,
								// that entry's text is passed as the parent id for the search.
								if(resourceDetailMap.containsKey(property.getPropertyValue())){
									intent.putExtra(RequestConstant.PARENT_ID_INTENT_KEY, resourceDetailMap.get(property.getPropertyValue()).toString());
								}
							}
							// The chosen resource comes back in onActivityResult: its name is
							// shown in the row and its _id is recorded.
							startActivityForResult(intent,RequestConstant.REQEST_CUSTOMER_SEARCH_RESOURCE);
						}
					});
					if(isQuery){
						value.setEnabled(false);
					}
				}
			}
		}
	}

	/**
	 * 设置生成HistoryItem
     */
	private MaintenanceHistoryItem setMaintenanceHistoryItemValue(SubActionConfig property,String value){
		// Creates the item once per property code. Later calls reuse it and overwrite its name,
		// value and record time, so only the last value for each code is kept.
		if (!itemMap.containsKey(property.getProperty())){
			MaintenanceHistoryItem maintenanceHistoryItem = new MaintenanceHistoryItem();
			itemMap.put(property.getProperty(),maintenanceHistoryItem);
		}
		MaintenanceHistoryItem soleItem = itemMap.get(property.getProperty());
		soleItem.setCode(property.getProperty());
		soleItem.setName(property.getPropertyName());
		soleItem.setRecordTime(new Date());
		soleItem.setValue(value);
		return soleItem;
	}

	//采集设置坐标值
	@Override
	public void setGDCoordinateValue(double longitude, double latitude) {
		// Coordinates have no config row, so a throwaway config with code "coords" gives them
		// their item; longitude 116.4 and latitude 39.9 are stored as "116.4,39.9".
		SubActionConfig property = new SubActionConfig();
		property.setProperty("coords");
		property.setPropertyName("坐标");
		setMaintenanceHistoryItemValue(property, longitude+","+latitude);

	}

	/**
	 * 回调函数，处理收到的信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch needs both its request code and an expected result code; a cancelled capture
		// or search changes nothing.
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == RequestConstant.REQEST_CUSTOMER_SEARCH_RESOURCE
				&& resultCode == RequestConstant.RESPONSE_CUSTOMER_SEARCH_RESOURCE){
			// The search result gives the shown name for the row saved in selectedEdit, while the
			// history stores the item's _id.
			GeoItem item = (GeoItem) data.getSerializableExtra(RequestConstant.GEOITEM_INTENT_KEY);
			selectedEdit.setText(item.getName());
			setMaintenanceHistoryItemValue(selectedProperty, item.get_id());
		}else if(requestCode == RequestConstant.REQUEST_CAMERA_CODE_VALUE
				&& resultCode == RESULT_OK){
			String path = Environment.getExternalStorageDirectory() + "/temp.jpg";

			SubAction subAction = new SubAction();
			// The last step whose input type is take-photo supplies the configs passed with the
			// photo; with no such step, an empty SubAction is used.
			for (SubAction subAction2 : subActionList) {
				if (subAction2.getInputType().equals(ActionEnum.ACT_TAKE_PHOTO.getCode())) {
					subAction = subAction2;
				}
			}
			List<SubActionConfig> subActionConfigs = subAction.getConfigParams();

			// The captured file is handled under the returned newPath, which is then recorded,
			// referenced in the history and shown in the gallery.
			String newPath = BitmapUtils.dealWithSubActionConfig(getApplicationContext(), path , subActionConfigs);
			getMD5DB(newPath);
			//向已有记录中添加Item
			setToolHistroyItem(LocalFileDao.getUuidFromPath(newPath), ActionEnum.ACT_TAKE_PHOTO, "photo");
			// The adapter reads mFiles directly, so this refresh is enough to show the new entry.
			imageAdapter.notifyDataSetChanged();

		}else if (requestCode == RequestConstant.REQUEST_VADIO_CODE_VALUE && resultCode == RESULT_OK){
			getMD5DB(filePath);
			//向已有记录中添加Item
			setToolHistroyItem(LocalFileDao.getUuidFromPath(filePath), ActionEnum.ACT_VIDEO, "video");
			imageAdapter.notifyDataSetChanged();
		}else if (requestCode == RequestConstant.REQUEST_SOUND_RECORD_CODE_VALUE
				&& resultCode == RESULT_OK ){
			// The recorder screen returns the saved file path in its "result" extra.
			String path = data.getStringExtra("result");
			getMD5DB(path);
			//向已有记录中添加Item
			setToolHistroyItem(LocalFileDao.getUuidFromPath(path), ActionEnum.ACT_RECORD, "audio");
			imageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置由于工具引起的维护记录
	 */
	private MaintenanceHistoryItem setToolHistroyItem(String propertyValue,ActionEnum actionEnum,String propety){
		// Appends the file's uuid to the value of the first item of the take-photo step, making
		// the step and an item coded "photo" when they are missing. For example, uuids "a" and
		// then "b" leave the value "a,b".
		MaintenanceHistoryStep mapStep = getHistoryStep(ActionEnum.ACT_TAKE_PHOTO);
		if(!mMaintenanceHistory.getSteps().contains(mapStep)){
			mMaintenanceHistory.getSteps().add(mapStep);
		}
		if(mapStep.getItems().isEmpty()){
			MaintenanceHistoryItem mhi = new MaintenanceHistoryItem();
			mapStep.getItems().add(mhi);
			mhi.setCode("photo");
			mhi.setRecordTime(new Date());
		}
		MaintenanceHistoryItem mhi = mapStep.getItems().get(0);
		if(StringUtils.isBlank(mhi.getValue())){
			mhi.setValue(propertyValue);
		}else{
			mhi.setValue(mhi.getValue() + "," + propertyValue);
		}

		return mhi;
	}
	/**
	 * Queues a file for upload and for the gallery: the entry gets a fresh random uuid and an
	 * upload flag of "0", and is appended to mFiles, the list both the upload chain and the
	 * gallery use.
	 */
	private LocalFile getMD5DB(String newPath) {

		LocalFile fi = new LocalFile();
		fi.setPath(newPath);
		fi.setUuid(UUID.randomUUID().toString().replace("-", ""));
		fi.setIsUpLoad("0");
		mFiles.add(fi);
		return fi;
	}
	/**
	 * Scans every step and keeps the last one whose actionId matches. If none matches, it returns
	 * a new step with both times set to now, which is not yet in the history; callers add it
	 * themselves.
	 */
	private MaintenanceHistoryStep getHistoryStep(ActionEnum actionEnum){
		MaintenanceHistoryStep step = null;
		for(MaintenanceHistoryStep maintenanceHistoryStep:mMaintenanceHistory.getSteps()){
			if(maintenanceHistoryStep.getActionId().equals(actionEnum.getCode())){
				step = maintenanceHistoryStep;
			}
		}
		if(step == null){
			step = new MaintenanceHistoryStep();
			step.setActionId(actionEnum.getCode());
			step.setActionName(actionEnum.getDesc());
			step.setStartTime(new Date());
			step.setEndTime(new Date());
		}
		return step;
	}

	/**
	 * 初始化底部的文件列表
	 */
	 protected void addGallery() {
			if (imageAdapter == null) {
				// The adapter is built once over the same mFiles list object, so later adds and
				// removes show up after a data refresh.
				imageAdapter = new ImageAdapter(this, mFiles);
			}
			mImageGallery.setAdapter(imageAdapter);
			// Starts the gallery at the middle entry, so with 4 files it selects index 2, and with
			// none it selects 0.
			mImageGallery.setSelection(mFiles.size()/2);
			mImageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Gallery positions match mFiles indexes because the adapter wraps that list.
					LocalFile fileInfo = mFiles.get(position);
					clickImage(fileInfo);
				}
			});
			mImageGallery.setSpacing(10);
	}
	/**
	 * Opens the viewer that fits the file type and passes its path. Deletion is offered only
	 * outside query mode, and any other file type does nothing.
	 */
	private void clickImage(LocalFile fileInfo) {
		Intent intent = null;
		switch (fileInfo.getFileType()) {
		case PHOTO:
			// 图像种类
			intent = new Intent(this, PreviewActivity.class);
			intent.putExtra("path", fileInfo.getPath());
			if (!isQuery)
				intent.putExtra("allow_delete", true);
			startActivityForResult(intent,
					RequestConstant.REQUEST_PHOTO_VIEW_CODE_VALUE);
			break;
		case RECORDER:
			// 音频种类
			intent = new Intent(this, PlayRecorderActivity.class);
			intent.putExtra("path", fileInfo.getPath());
			if (!isQuery)
				intent.putExtra("allow_delete", true);
			startActivityForResult(intent, RequestConstant.REQUEST_SOUND_RECORD_CODE_VALUE);
			break;
		case VIDEO:

			// 视频种类
			intent = new Intent(this, PreViewVideoActivity.class);
			intent.putExtra("path", fileInfo.getPath());
			if (!isQuery)
				intent.putExtra("allow_delete", true);
			startActivityForResult(intent, RequestConstant.REQUEST_VIDEO_VIEW_CODE_VALUE);
			break;
		default:

			break;
		}
	}
}

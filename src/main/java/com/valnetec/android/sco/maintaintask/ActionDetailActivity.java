/*
 * Shows one maintenance record chosen in the query screen: header fields, a list of recorded
 * property values and a gallery of photos, recordings and videos. initData reads the record from
 * the intent and may load the next behavior config, which can show a dispatch tool. netRequest
 * then asks the server for the record's steps and for the sub-action configs, and both replies
 * come back through onEventMainThread(NetResult) over EventBus. The list adapter pairs each
 * recorded item with a config by code or name to decide how to draw it, and the gallery reads
 * three media lists in a fixed order. Media opens from a local file at once, or else after a
 * download and a FileNetResult event; the dispatch tool opens OnlineManDispatch or
 * ExecuteActivity.
 */
package com.valnetec.android.sco.maintaintask;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ActionEnum;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.common.RoleEnum;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.dao.BehaviorConfigDao;
import com.valnetec.android.sco.dao.LocalFileDao;
import com.valnetec.android.sco.entity.ActionStep;
import com.valnetec.android.sco.entity.BehaviorConfig;
import com.valnetec.android.sco.entity.FileNetResult;
import com.valnetec.android.sco.entity.FileType;
import com.valnetec.android.sco.entity.GeoItem;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.MaintenanceHistoryItem;
import com.valnetec.android.sco.entity.MaintenanceHistoryStep;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.Resource;
import com.valnetec.android.sco.entity.ResourceType;
import com.valnetec.android.sco.entity.SubAction;
import com.valnetec.android.sco.entity.SubActionConfig;
import com.valnetec.android.sco.entity.SubBehaviorConfig;
import com.valnetec.android.sco.manage.OrganizationAndMaintenanceMan;
import com.valnetec.android.sco.manage.onlineman.OnlineManDispatch;
import com.valnetec.android.sco.utils.FrescoUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.OkHttpDownLoad;
import com.valnetec.android.sco.utils.OnSwipeTouchListener;
import com.valnetec.android.sco.utils.OsUtil;
import com.valnetec.android.sco.utils.widgets.BottomBarUtils;
import com.valnetec.android.sco.utils.widgets.PreViewVideoActivity;
import com.valnetec.android.sco.utils.widgets.cameraproxy.PreviewActivity;
import com.valnetec.android.sco.utils.widgets.soundrecorder.RecorderNewActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolEntity;
import com.oguzdev.circularfloatingactionmenu.library.tool.ToolUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 操作详情界面
 * <p>
 * 用户点击查询获取到行为列表界面, 根据点击的 action 显示响应的详情
 */
public class ActionDetailActivity extends BaseActivity {
    /**
     * Request codes tag the two server calls made in netRequest, so onEventMainThread(NetResult)
     * can tell which reply it got.
     */
    private static final int REQUEST_GET_SUB_ACTION = 17041664;
    private static final int REQUEST_MAINTAIN_DETAIL = 68240;
    /**
     * Intent extra keys read in initData: the resource type text and the serialized query record.
     */
    public static String RES_TYPE = "resType";
    public static String QUERY_RESPONSE = "QueryResponse";
    private String tag = "ActionDetailActivity";
    private String componentType;
    /**
     * Set true only in initData, when the next config has type "10" and the record's
     * maintenanceType is "0"; it decides whether the dispatch tool is shown.
     */
    private boolean isdispatch;
    /**
     * Behavior id of the next config, passed to OnlineManDispatch as "actionId"; set only when
     * isdispatch is true.
     */
    private String actionIds;

    private QueryActivity.QueryJsonResponse queryJsonResponse; // 界面跳转pass来的值
    /**
     * The record's behaviorId; used both to look up the next config and as "stepId" in the
     * sub-action request.
     */
    private String actionId;
    /**
     * Record id sent to getMaintenanceHistoryDetail and passed on as "parentId"; initData falls
     * back to dataId and throws when both are null.
     */
    private String _id;
    private String maintenanceTime;
    private String resName;

    private String resType;

    /**
     * Filled by the reply that getDipatch builds locally, not by a server call.
     */
    private List<SubAction> subActionList;
    private List<SubActionConfig> mSubActionConfigList = new ArrayList<>(); // 存放与该 Action相关的 configs
    /**
     * Items of the last field-type step in the detail reply; these are the rows of the list view.
     */
    private List<MaintenanceHistoryItem> mMaintenanceHistoryItemList = new ArrayList<>();

    /**
     * Media file ids split from the detail reply; GalleryAdapter shows photos, then recordings,
     * then videos. These lists are only appended to, never cleared.
     */
    private List<MaintenanceHistoryItem> photoList = new ArrayList<>();
    private List<MaintenanceHistoryItem> videoList = new ArrayList<>();
    private List<MaintenanceHistoryItem> recorderList = new ArrayList<>();
    Gallery gallery;
    GalleryAdapter mGalleryAdapter;

    MyAdapter mAdapter;
    Dialog loadingDialog;
    BehaviorConfig behaviorConfigs;          //按钮配置
    /**
     * Code of the reply that getDipatch builds and passes straight to onEventMainThread; no server
     * call is made with it.
     */
    private final int REQUESTCODE_GETSUBACTIONANDCONFIGITEM = 545;
    /**
     * Config params of the ACT_PROPERTY_ADD sub-action, scanned for a component type of "20".
     */
    private List<SubActionConfig> propertys = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData runs before the adapters exist; the reply getDipatch feeds in from there goes
        // through a branch that touches no adapter. The adapters must be set before netRequest,
        // whose replies notify them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_detail);

        findViewById(android.R.id.content).setOnTouchListener(new OnSwipeTouchListener(this));
        FrescoUtils.initFresoc(this);
        // Registered before netRequest and before any download so that NetResult and FileNetResult
        // events reach this activity; onDestroy undoes it.
        EventBus.getDefault().register(this);
        isdispatch = false;
        intTitle();
        BottomBarUtils.setBottomBarUtils(this, null, null, null);

        initData();
        Log.v("gotoViewResource", "===11====gotoViewResource===");

        // Reads the fields initData filled, so it has to come after it.
        initOriginView();

        ListView listView = (ListView) findViewById(R.id.list_view);
        mAdapter = new MyAdapter();
        FrameLayout headView = new FrameLayout(this);
        listView.addHeaderView(headView);
        listView.setAdapter(mAdapter);

        gallery = (Gallery) findViewById(R.id.gallery);
        mGalleryAdapter = new GalleryAdapter();
        gallery.setAdapter(mGalleryAdapter);
        gallery.setSpacing(10);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The gallery item's value is a file uuid. With no stored local path a download
                // starts and the dialog stays until a FileNetResult event arrives; otherwise the
                // local file goes at once through the same handler.
                final String value = mGalleryAdapter.getItem(position).getValue(); // uuid
                String filePath = LocalFileDao.getPathByUuid(ActionDetailActivity.this, value);

                if (filePath == null) {
                    OkHttpDownLoad.downFileById(value);
                    loadingDialog = Loading.CreateLoadingDialog(ActionDetailActivity.this, getString(R.string.loading));
                    loadingDialog.show();
                } else {
                    FileNetResult fileNetResult = new FileNetResult(value, 0, filePath, mGalleryAdapter.getFileType(position));
                    onEventMainThread(fileNetResult);
                }
            }
        });

        netRequest();

    }

    /**
     * Every branch adds the dispatch tool, the one onEventMainThread(ToolEntity) handles, so the
     * list is never empty and the role check doesn't change the result.
     */
    private void initTools() {
        ToolEntity toolEntity = new ToolEntity();
        List<String> roles = ScoGlobal.userData.getRoles();
        List<Integer> arg = new ArrayList<Integer>();
        if (isdispatch) {
            arg.add(Integer.valueOf(ToolEntity.DISPATCH));
        } else {
            if (roles.contains(RoleEnum.APP_MAINTENANCE_RESOURCE_EDIT.getKey()) || roles.contains(RoleEnum.APP_MANAGE_RESOURCE_EDIT.getKey())) {
                arg.add(Integer.valueOf(ToolEntity.DISPATCH));
            } else {
                arg.add(Integer.valueOf(ToolEntity.DISPATCH));
            }
        }

        if (!arg.isEmpty()) {
            toolEntity.setRoles(arg);
            // The tool view sits ScoGlobal.bottomToolHeight above the bottom; onDestroy removes it
            // with ToolUtils.removeToolView.
            toolEntity.setToBottomHeight(ScoGlobal.bottomToolHeight);
            toolEntity.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.tool_background_round));
            toolEntity.setTextColor(getResources().getColor(
                    R.color.common_button_color));
            ToolUtils.showToolView(this, toolEntity);
        }
    }

    /**
     * Handles a tap on the dispatch tool. When componentType is "20", which getDipatch sets from
     * the property-add configs, the record goes to OnlineManDispatch with the next config, its
     * behavior id and this record's id; otherwise initExecute opens ExecuteActivity.
     */
    public void onEventMainThread(ToolEntity tool) {
        switch (tool.getResultCode()) {
            case ToolEntity.DISPATCH:
                Log.i(tag, "==========Config:" + behaviorConfigs.getConfig());

                //下派
               if ("20".equals(componentType)) {
                    Intent intent = new Intent(this, OnlineManDispatch.class);
                    GeoItem geoItem = null;
                    // Coords are "lon,lat": for "120.5,30.2" split[0] gives longitude 120.5 and
                    // split[1] latitude 30.2. Blank text or text without a comma sends no GeoItem.
                    String coords = queryJsonResponse.coords;

                    if (StringUtils.isNotBlank(coords) && coords.contains(",")) {
                        String[] split = coords.split(",");
                        geoItem = new GeoItem();
                        geoItem.setLat(Double.valueOf(split[1]));
                        geoItem.setLon(Double.valueOf(split[0]));
                        geoItem.setCoords(coords);
                        geoItem.setAddress(queryJsonResponse.address);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("configlist", behaviorConfigs);
                    intent.putExtra("alarm", ActionEnum.ACT_PROPERTY_ADD.getCode());
                    intent.putExtra("actionId", actionIds);
                    intent.putExtra("parentId", _id);


                    if (geoItem != null) {
                        bundle.putSerializable(RequestConstant.GEOITEM_INTENT_KEY, geoItem);
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // This break leaves the switch; the else branch falls into default, which also
                    // only breaks.
                    break;
                } else {
                    initExecute();
                }
            default:
                break;
        }
    }


    /**
     * Builds a Resource for ExecuteActivity from the next behavior config. Its first sub-behavior
     * config names the sub-behavior, and that config's ACT_PROPERTY_ADD step supplies the
     * sub-actions sent as JSON. "dispatch" is passed as "0".
     */
    public void initExecute() {
        Intent intent = new Intent(this, ExecuteActivity.class);
        Resource opt = null;
        GeoItem geoItem = null;
        opt = new Resource();
        String coords = queryJsonResponse.coords;
        BehaviorConfig currentBehaviorConfig = this.behaviorConfigs;
        Log.i(tag, "==============ActionEnum:" + ActionEnum.ACT_PROPERTY_ADD.getCode());
        //通过behaviorId  和 位置获取config ,确定下一步动作。比如是拍照
        SubBehaviorConfig currentSubBehaviorConfig = currentBehaviorConfig.getSubBehaviorConfigs().get(0);
        ActionStep currentStep = currentSubBehaviorConfig.getActionStepCodeActionStep(ActionEnum.ACT_PROPERTY_ADD.getCode());
        opt.setResourceType(currentBehaviorConfig.getResType());
        opt.setResourceTypeName(currentBehaviorConfig.getResTypeName());

        // The geo type comes from the locally stored ResourceType whose primary key is the
        // config's resType; with no stored row it stays unset.
        BaseDao dao = new BaseDao(this);
        if (StringUtils.isNotBlank(currentBehaviorConfig.getResType())) {
            ResourceType resourceType = new ResourceType();
            resourceType.set_id(opt.getResourceType());
            resourceType = dao.loadByPrimaryKey(resourceType);
            if (resourceType != null) {
                opt.setGeoType(resourceType.getGeotype());
            }

        }

        // Same "lon,lat" parsing as the dispatch path; here the raw coords also go on the
        // Resource.
        if (StringUtils.isNotBlank(coords) && coords.contains(",")) {
            opt.setCoords(queryJsonResponse.coords);
            String[] split = coords.split(",");
            geoItem = new GeoItem();
            geoItem.setLat(Double.valueOf(split[1]));
            geoItem.setLon(Double.valueOf(split[0]));
            geoItem.setAddress(queryJsonResponse.address);
        }

        opt.setHandleBehaviorId(currentBehaviorConfig.getBehaviorId());
        opt.setHandleSubBehaviorName(currentSubBehaviorConfig.getSubBehaviorName());
        intent.putExtra(RequestConstant.RESOURCE_INTENT_KEY, opt);

        if (geoItem != null) {
            intent.putExtra(RequestConstant.GEOITEM_INTENT_KEY, geoItem);

        }
        intent.putExtra(RequestConstant.SUBBEHAVIORCOFIG, GsonUtil.toJson(currentSubBehaviorConfig));

        intent.putExtra(RequestConstant.SUBACTION_LIST_JSON_INTENT_KEY, GsonUtil.toJson(currentStep.getSubActions()));
        intent.putExtra("parentId", _id);
        intent.putExtra("dispatch", "0");

        startActivity(intent);

    }

    /**
     * Fills the header only when a query record was passed. Each field goes through setText, so an
     * empty value hides its view instead of showing blank text; a resType of "X" shows as "(X)".
     */
    private void initOriginView(){
        if (queryJsonResponse != null){
            setText(R.id.res_name, resName);
            setText(R.id.maintenance_time, maintenanceTime);
            setText(R.id.sub_title, queryJsonResponse.behaviorName);
            setText(R.id.address, queryJsonResponse.address);
            setText(R.id.organizationName, queryJsonResponse.organizationName);
            if (TextUtils.isEmpty(resType))
                setText(R.id.res_type, null);
            else
                setText(R.id.res_type, "(" + resType + ")");
            setText(R.id.maintenance_man, queryJsonResponse.userName);
        }
    }

    /**
     * Null and "" both count as empty, so the view becomes GONE; any other text makes it VISIBLE
     * again, which matters if an earlier call hid it.
     */
    private void setText(int id, String text){
        TextView textView = (TextView) findViewById(id);

        if (TextUtils.isEmpty(text)){
            textView.setVisibility(View.GONE);
        }else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Sends two requests: the record's step detail by _id, and the sub-action configs for this
     * resource type with the behavior id as stepId. One loading dialog covers both, and whichever
     * reply comes first dismisses it.
     */
    private void netRequest(){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei", ScoGlobal.imei);
        jsonObject.addProperty("_id", _id);

        Log.v("ActionDetail", "json is = " + jsonObject.toString());
        NetCommand netCommand = new NetCommand(REQUEST_MAINTAIN_DETAIL, "getMaintenanceHistoryDetail", jsonObject.toString());
        ApiService apiService = new ApiService();
        apiService.execute(netCommand);

        JsonObject getSubActionJson = new JsonObject();
        getSubActionJson.addProperty("imei", ScoGlobal.imei);
        getSubActionJson.addProperty("userId", ScoGlobal.userData.getUserId());
        getSubActionJson.addProperty("resType", resType);
        getSubActionJson.addProperty("stepId", actionId);
        NetCommand getSubActionCommand = new NetCommand(REQUEST_GET_SUB_ACTION,
                "getSubActionAndConfigItem",
                getSubActionJson.toString());
        apiService.execute(getSubActionCommand);

        loadingDialog = Loading.CreateLoadingDialog(this, getString(R.string.loading));
        loadingDialog.show();
    }

    /**
     * Acts only on the three request codes and ignores every other NetResult. resultCode -1 shows
     * just a network error toast. An errno other than "0" shows the server message, except for the
     * config request, which resets the configs to one blank entry through mockSubActionConfig.
     */
    public void onEventMainThread(NetResult result) {
        Log.d("TAG", result.requestCode + "=====ActionDetailActivity onEventMainThread result");
        if (result.requestCode == REQUESTCODE_GETSUBACTIONANDCONFIGITEM || result.requestCode == REQUEST_GET_SUB_ACTION || result.requestCode == REQUEST_MAINTAIN_DETAIL) {
            Log.d("TAG", result.requestCode + "=====result:545====268240");
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (result.resultCode == -1) {
                showToast(getString(R.string.net_fail));
            }else {
                JsonResponse response = GsonUtil.fromJson((String) result.data, JsonResponse.class);
                if (!"0".equals(response.getErrno())) {
                    Log.v("ActionDetailActivity", "error is " + response.getErrmsg());

                    if (result.requestCode == REQUEST_GET_SUB_ACTION){
                        mockSubActionConfig();
                    } else {
                        showToast(response.getErrmsg());
                    }
                } else {
                    switch (result.requestCode) {
                        // Reached only from getDipatch. It sets componentType to "20" when any
                        // config of the ACT_PROPERTY_ADD sub-action has that component type;
                        // otherwise componentType keeps its previous value.
                        case REQUESTCODE_GETSUBACTIONANDCONFIGITEM:
                            Type type3 = new TypeToken<List<SubAction>>() {
                            }.getType();
                            subActionList = GsonUtil.fromJson(response.getData(), type3);
                            for (SubAction subAction : subActionList) {
                                String inputType = subAction.getInputType();
                                if(ActionEnum.ACT_PROPERTY_ADD.getCode().equals(inputType)){
                                    propertys = subAction.getConfigParams();
                                    for (SubActionConfig property : propertys
                                            ) {
                                        if (property.getComponentType().equals("20")) {
                                            componentType = property.getComponentType();
                                        }
                                    }
                                }
                            }

                            break;
                        // Takes the configs of the first sub-action whose input type is service
                        // property, property collect or property add; the inner break leaves only
                        // the for loop. If none matches, the previous list stays.
                        case REQUEST_GET_SUB_ACTION: {
                            Type type = new TypeToken<List<SubAction>>() {
                            }.getType();
                            List<SubAction> list = GsonUtil.fromJson(response.getData(), type);
                            for (SubAction subAction : list) {
                                String inputType = subAction.getInputType();
                                if (inputType.equals(ActionEnum.ACT_SERVICE_PROPERTI.getCode())
                                        || inputType.equals(ActionEnum.ACT_PROPERTY_COLLECT.getCode())
                                        || ActionEnum.ACT_PROPERTY_ADD.getCode().equals(inputType)) {
                                    mSubActionConfigList = subAction.getConfigParams();
                                    break;
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            if (mSubActionConfigList == null){
                                throw new IllegalStateException("mSubActionConfigList is null");
                            }
                            break;
                        }
                        // Steps of the four field types replace the list items, so the last such
                        // step wins. Photo, video and recording steps hold comma-separated file
                        // ids in their first item's value: "a1,b2" adds two entries to the
                        // matching media list.
                        case REQUEST_MAINTAIN_DETAIL: {
                            Type type2 = new TypeToken<List<MaintenanceHistoryStep>>() {
                            }.getType();
                            List<MaintenanceHistoryStep> maintenanceHistoryStepList = GsonUtil.fromJson(response.getData(), type2);
                            for (MaintenanceHistoryStep maintenanceHistoryStep : maintenanceHistoryStepList) {
                                final String tmpInputType = maintenanceHistoryStep.getInputType();
                                if (maintenanceHistoryStep.getInputType().equals(ActionEnum.ACT_SERVICE_PROPERTI.getCode()) || maintenanceHistoryStep.getInputType().equals(ActionEnum.ACT_PROPERTY_COLLECT.getCode()) || maintenanceHistoryStep.getInputType().equals(ActionEnum.ACT_PROPERTY_ADD.getCode())
                                        || maintenanceHistoryStep.getInputType().equals(ActionEnum.ACT_ONE_KEY_HANDLE.getCode())) {
                                    mMaintenanceHistoryItemList = maintenanceHistoryStep.getItems();
                                    OsUtil.removeNull(mMaintenanceHistoryItemList);
                                }else if (ActionEnum.ACT_TAKE_PHOTO.getCode().equals(tmpInputType)) {
                                    String[] ids = maintenanceHistoryStep.getItems().get(0).getValue().split(",");
                                    for (String id : ids) {
                                        MaintenanceHistoryItem item = new MaintenanceHistoryItem();
                                        item.setValue(id);
                                        photoList.add(item);
                                    }
                                } else if (ActionEnum.ACT_VIDEO.getCode().equals(tmpInputType)) {
                                    String[] ids = maintenanceHistoryStep.getItems().get(0).getValue().split(",");
                                    for (String id : ids) {
                                        MaintenanceHistoryItem item = new MaintenanceHistoryItem();
                                        item.setValue(id);
                                        videoList.add(item);
                                    }
                                } else if (ActionEnum.ACT_RECORD.getCode().equals(tmpInputType)) {
                                    String[] ids = maintenanceHistoryStep.getItems().get(0).getValue().split(",");
                                    for (String id : ids) {
                                        MaintenanceHistoryItem item = new MaintenanceHistoryItem();
                                        item.setValue(id);
                                        recorderList.add(item);
                                    }
                                }
                            }
                            // The gallery refresh also re-centres its selection; the list refresh
                            // is skipped while there are no items.
                            mGalleryAdapter.notifyDataSetChanged();
                            mAdapter.notifyDataSetChanged();
                            if (mMaintenanceHistoryItemList == null) {
                                throw new IllegalStateException("mMaintenanceHistoryItemList is null");
                            }
                            break;
                        }
                        default:
                            throw new IllegalStateException("Wrong state, you shouldn't come here.");
                    }
                }

            }

        }

    }

    /**
     * Runs when the config request returns an error. The config list becomes one entry with blank
     * property, name and value, and the list is asked to refresh.
     */
    private void mockSubActionConfig(){
        mSubActionConfigList.clear();
        SubActionConfig fakeConfig = new SubActionConfig();
        fakeConfig.setProperty("");
        fakeConfig.setPropertyName("");
        fakeConfig.setPropertyValue("");
        mSubActionConfigList.add(fakeConfig);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Opens a file once its path is known, whether called directly with a local path or received
     * as an event after a download was started. Result code 0 records the file through
     * LocalFileDao and picks the preview screen by file type. Any other code shows a network
     * error. Nothing happens once the activity is finishing.
     */
    public void onEventMainThread(FileNetResult response){

        if (!isFinishing()) {
            if (response.getResultCode() == 0) {
                String path = response.getPath();
                LocalFileDao.writeFileMD5TODB(this, path, false);

                Intent intent = new Intent();
                intent.putExtra("allow_delete", false);
                intent.putExtra("path", path);
                switch (response.getFileType()) {
                    case PHOTO:
                        intent.setClass(this, PreviewActivity.class);
                        break;
                    case VIDEO:
                        intent.setClass(this, PreViewVideoActivity.class);
                        break;
                    case RECORDER:
                        intent.setClass(this, RecorderNewActivity.class);
                        // Only recordings also carry isQuery=true.
                        intent.putExtra("isQuery", true);
                        break;
                }

                // The dialog was shown only when a download was started; a file that was already
                // local arrives here without one.
                if (loadingDialog!=null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                startActivity(intent);
            } else {
                Toast.makeText(this, getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
            }
        }

    }

    // 获取界面之间传递的值
    private void initData() {
        Intent intent = getIntent();
        queryJsonResponse = (QueryActivity.QueryJsonResponse) intent.getSerializableExtra(QUERY_RESPONSE);
        resType = intent.getStringExtra(RES_TYPE);
        actionId = queryJsonResponse.behaviorId;
        _id = queryJsonResponse._id;
        // _id falls back to dataId, and the time to endTime and then time; only a missing _id
        // stops the screen with an exception.
        if(_id == null){
            _id = queryJsonResponse.dataId;
        }
        maintenanceTime = queryJsonResponse.endTime;
        if (maintenanceTime == null){
            maintenanceTime = queryJsonResponse.time;
        }
        resName = queryJsonResponse.resourceName;

        if (_id == null) {
            throw new IllegalArgumentException("actionId , maintenanceTime or _id == null");
        }

        // The next config is looked up only for a non-blank behaviorId when the "maintaintask"
        // extra is not "0"; a missing extra counts as not "0".
        if (StringUtils.isNotBlank(actionId) && !"0".equals(intent.getStringExtra("maintaintask"))) {
            // Looks one group ahead: the config after actionId.
            BehaviorConfig actionIdconfig = new BehaviorConfigDao(ActionDetailActivity.this).getNextGroupConfig(actionId);
            if (actionIdconfig!=null) {
                behaviorConfigs = actionIdconfig;
                if (behaviorConfigs != null) {
                    // getDipatch runs whenever a config is found, so componentType is known before
                    // any tap on the tool.
                    getDipatch();

                    // Config type "10" with maintenanceType "0" turns dispatch on, and only then
                    // is the tool view shown.
                    if ("10".equals(behaviorConfigs.getType()) && !isdispatch && "0".equals(queryJsonResponse.maintenanceType)) {
                        isdispatch = true;
                    }
                    if (isdispatch) {
                        actionIds = behaviorConfigs.getBehaviorId();
                        initTools();
                    }

                }
            }

        }


    }


    /**
     * Wraps the sub-actions of the ACT_PROPERTY_ADD step in {"errno":0,"data":[...]}; the step
     * comes from the next config's first sub-behavior config. It feeds this to onEventMainThread
     * under code 545, reusing the reply parser without a server call.
     */
    public void getDipatch() {
        BehaviorConfig currentBehaviorConfig = this.behaviorConfigs;
        Log.i(tag, "==============ActionEnum:" + ActionEnum.ACT_PROPERTY_ADD.getCode());
        //通过behaviorId  和 位置获取config ,确定下一步动作。比如是拍照
        SubBehaviorConfig currentSubBehaviorConfig = currentBehaviorConfig.getSubBehaviorConfigs().get(0);
        ActionStep currentStep = currentSubBehaviorConfig.getActionStepCodeActionStep(ActionEnum.ACT_PROPERTY_ADD.getCode());
        String json = GsonUtil.toJson(currentStep.getSubActions());
        Log.d("TAG", "json = " + json);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("errno", 0);
        jsonObject.add("data", new JsonParser().parse(json));
        String tmp = jsonObject.toString();
        Log.d("TAG", tmp);
        NetResult netResult = new NetResult(REQUESTCODE_GETSUBACTIONANDCONFIGITEM,0,"",tmp);
        onEventMainThread(netResult);

    }


    /**
     * The title defaults to the action_detail string and is replaced by the TITLE extra when that
     * is not blank.
     */
    private void intTitle() {
        String titles = getIntent().getStringExtra(RequestConstant.TITLE);
        findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionDetailActivity.this.onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.action_detail));
        if (StringUtils.isNotBlank(titles)) {
            ((TextView) findViewById(R.id.title)).setText(titles);

        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the EventBus registration and removes the tool view added by initTools.
        EventBus.getDefault().unregister(this);
        ToolUtils.removeToolView(this);
        super.onDestroy();
    }


    /**
     * Rows of the recorded items; how each row is drawn depends on the config matched to its item.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public void notifyDataSetChanged() {
            // Refreshes only when there are items, so a config reply that comes before the detail
            // reply does not redraw; the detail reply's own refresh then draws with both lists
            // filled.
            if (mMaintenanceHistoryItemList.size() == 0 ) {
                Log.d("TAG", "now, in notifyDataSetChanged, and at least one list is zero");
            }else {
                super.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            Log.v("TAG", "getCount is " + mMaintenanceHistoryItemList.size());
            return mMaintenanceHistoryItemList.size();
        }

        @Override
        public MaintenanceHistoryItem getItem(int i) {
            return mMaintenanceHistoryItemList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are reused, so image and text are hidden first and shown again only by the
            // branch that needs them.
            if (view == null) {
                LayoutInflater layoutInflater = getLayoutInflater();
                view = layoutInflater.inflate(R.layout.list_view_action_detail, viewGroup, false);
            }
            TextView name = (TextView) view.findViewById(R.id.name);
            SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.image);
            TextView text = (TextView) view.findViewById(R.id.text);//有些只有name和文本框，else中的都会使用text
            image.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
            name.setText(getItem(i).getName());
            MaintenanceHistoryItem maintenanceHistoryItem = getItem(i);
            final String value = maintenanceHistoryItem.getValue();
            String code = maintenanceHistoryItem.getCode();
            String name2 = maintenanceHistoryItem.getName();
            SubActionConfig mSubActionConfig = null;
            // Uses the first config whose property equals the item code or whose property name
            // equals the item name.
            for (SubActionConfig item : mSubActionConfigList) {
                if (item.getProperty().equals(code) || item.getPropertyName().equals(name2)) {
                    mSubActionConfig = item;
                    break;
                }
            }

            // With no matching config the raw value is shown, or passed through alarmToStr when it
            // contains both ':' and ','.
            if (mSubActionConfig == null) {
                Log.d("TAG", "Throw IllegalStateException code = " + code);
                text.setVisibility(View.VISIBLE);
                text.setText(value);
                if (value!=null&& value.contains(":")&&value.contains(",")){
                    text.setText(alarmToStr(value));
                }
            } else {
                String type = mSubActionConfig.getComponentType();
                // A blank component type leaves only the name visible.
                if(StringUtils.isBlank(type))
                    return view;
                FileType fileType = FileType.UNKNOW;
                if (type.equals(ActionEnum.ACT_TAKE_PHOTO.getCode())) {
                    Log.d("TAG", "拍照项");
                    fileType = FileType.PHOTO;
                    image.setVisibility(View.VISIBLE);

                    // A photo value may hold several ids and the thumbnail uses the first: "a1,b2"
                    // shows a1.
                    String id = value.split(",")[0];
                    Log.d("TAG", "id = " + id);
                    image.setImageURI(LocalFileDao.getUriById(ActionDetailActivity.this, id));
                } else if (type.equals(ActionEnum.ACT_RECORD.getCode())) {
                    fileType = FileType.RECORDER;
                    image.setVisibility(View.VISIBLE);
                    image.setBackgroundColor(Color.RED);
                    Log.d("TAG", "录音");
                } else if (type.equals(ActionEnum.ACT_VIDEO.getCode())) {
                    fileType = FileType.VIDEO;
                    image.setVisibility(View.VISIBLE);
                    image.setBackgroundColor(Color.GREEN);
                    Log.d("TAG", "录像");
                } else {
                    text.setVisibility(View.VISIBLE);
                    text.setText(value);

                    // Type "11", or any value with both ':' and ',', goes through alarmToStr; type
                    // "14" holds a person id, shown as that person's name.
                    if ("11".equals(type)||(value.contains(":")&&value.contains(","))) {
                        text.setText(alarmToStr(value));
                    } else if  ( "14".equals(type)){
                        text.setText(OrganizationAndMaintenanceMan.getInstance()
                                .getMaintenancePersonById(value));//转换成名字
                    }
                }

                final FileType tmpType = fileType;
                // The click opens the first file id of the value: substringBefore gives "a1" for
                // "a1,b2", and the whole value when there is no comma. With no local path a
                // download starts and the dialog waits for a FileNetResult event.
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String fileId = StringUtils.substringBefore(value, ",");
                        String filePath = LocalFileDao.getPathByUuid(ActionDetailActivity.this, fileId);

                        if (filePath == null) {
                            OkHttpDownLoad.downFileById(fileId);
                            loadingDialog = Loading.CreateLoadingDialog(ActionDetailActivity.this, getString(R.string.loading));
                            loadingDialog.show();
                        } else {
                            FileNetResult fileNetResult = new FileNetResult(fileId, 0, filePath, tmpType);
                            onEventMainThread(fileNetResult);
                        }
                    }
                });
            }

            return view;
        }

        /**
         * Joins the values of keys type1 to typeN, where N is the entry count, with '/'.
         * {"type1":"A","type2":"B"} gives "A/B" and {} gives "". Text that is not such a JSON
         * object, e.g. "10:30, ok", is returned as it is.
         */
        private String alarmToStr(String value) {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject;
            try {
                jsonObject = parser.parse(value).getAsJsonObject();
            } catch (RuntimeException e) {
                return value;
            }
            int size = jsonObject.entrySet().size();
            if ( size<0 ) {
                size=0;
            }
            StringBuilder builder = new StringBuilder();
            for( int i=0; i<size; i++) {
                // {"type1":"A","x":"B"} has size 2 but no type2, so the raw value comes back.
                if (!jsonObject.has("type"+(i+1))) {
                    return value;
                }
                builder.append(jsonObject.get("type"+(i+1)).getAsString());
                builder.append('/');
            }
            String str = builder.toString();
            // The loop leaves a trailing slash, "A/B/", which is cut here to "A/B"; an empty
            // object gives "" and skips this step.
            if (str.endsWith("/")) {
                str = str.substring(0, str.length() - 1);
            }
            return str;
        }
    }

    /**
     * Positions run photos, then recordings, then videos. With 2 photos, 1 recording and 3 videos:
     * 0-1 are photos, 2 is the recording (2-2=0), and 3-5 are videos (3-2-1=0 up to 2).
     */
    class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photoList.size() + recorderList.size() + videoList.size();
        }

        @Override
        public MaintenanceHistoryItem getItem(int i) {
            MaintenanceHistoryItem result;
            switch (getFileType(i)) {
                case PHOTO:
                    result = photoList.get(i);
                    break;
                case VIDEO:
                    result =videoList.get(i - photoList.size() - recorderList.size());
                    break;
                case RECORDER:
                    result = recorderList.get(i - photoList.size());
                    break;
                default:
                    throw new IllegalStateException("wrong");
            }
            return result;
        }

        /**
         * The same ranges as getItem; any index past the photos and recordings maps to VIDEO.
         */
        private FileType getFileType(int i) {
            FileType result;
            if (i >=0 && i < photoList.size()) {
                result = FileType.PHOTO;
            } else if (i>= photoList.size() && i< photoList.size()+ recorderList.size()) {
                result = FileType.RECORDER;
            } else {
                result = FileType.VIDEO;
            }
            return result;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // After each change the selection moves to the middle position, e.g. index 3 of 6.
            gallery.setSelection(getCount()/2);

        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each call inflates a new view rather than reusing the given one. Photos load by file
            // id; videos and recordings show a 32dp black icon.
            View inflate = getLayoutInflater().inflate(R.layout.view_simple_drawee, viewGroup, false);
            SimpleDraweeView viewById = (SimpleDraweeView) inflate.findViewById(R.id.simple_drawee_view);
            String id = getItem(i).getValue();

            switch (getFileType(i)) {
                case PHOTO:
                    viewById.setImageURI(LocalFileDao.getUriById(ActionDetailActivity.this, id));
                    break;
                case VIDEO:
                    viewById.setImageBitmap(
                            new IconicsDrawable(ActionDetailActivity.this,
                                    GoogleMaterial.Icon.gmd_videocam)
                                    .color(Color.BLACK)
                                    .sizeDp(32)
                                    .toBitmap()
                    );
                    break;
                case RECORDER:
                    viewById.setImageBitmap(
                            new IconicsDrawable(ActionDetailActivity.this,
                                    GoogleMaterial.Icon.gmd_mic)
                                    .color(Color.BLACK)
                                    .sizeDp(32)
                                    .toBitmap()
                    );
                    break;
            }

            return inflate;
        }
    }
}

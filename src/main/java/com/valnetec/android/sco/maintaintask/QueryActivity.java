/*
 * Shows one person's maintenance and track records for a single day. A report request goes to the
 * server through ApiService. The reply comes back on the main thread as a NetResult posted through
 * EventBus, and it fills a paged list plus the trajectory length and time labels. In manage mode
 * the activity also loads the organization list and the maintenance staff list, groups each report
 * by userName, and lets the user pick a person from a filterable name list. Rows with coordinates
 * are reverse geocoded one by one, and the list is redrawn once every reply is in. State such as
 * Name, selectPosition, read and currentDetailList is shared between the network handler, the name
 * list and the adapter, so the order in which these are updated matters.
 */
package com.valnetec.android.sco.maintaintask;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.entity.BehaviorConfig;
import com.valnetec.android.sco.entity.DialogEntity;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.PersonMonitorStatic;
import com.valnetec.android.sco.entity.ResourceType;
import com.valnetec.android.sco.manage.GridLayoutActivity;
import com.valnetec.android.sco.manage.OrganizationAndMaintenanceMan;
import com.valnetec.android.sco.manage.personmonite.MapActivity;
import com.valnetec.android.sco.service.GetResourceTypeService;
import com.valnetec.android.sco.specialmaintenancequery.MaintenanceDetailMapActivity;
import com.valnetec.android.sco.utils.DateUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.OnSwipeTouchListener;
import com.valnetec.android.sco.utils.icons.CableMaterial;
import com.valnetec.android.sco.utils.widgets.BottomBarUtils;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.treeview.TreeNode;
import com.valnetec.android.sco.utils.widgets.xlistview.XListView;
import com.github.jjobes.slidedatetimepicker.DateTimePickerDialog;
import com.github.jjobes.slidedatetimepicker.DateTimePickerEntity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.iconics.IconicsDrawable;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维护日志查询界面
 */
public class QueryActivity extends FragmentActivity implements View.OnClickListener,GeocodeSearch.OnGeocodeSearchListener {

    private static final String TAG = QueryActivity.class.getSimpleName();
    /**
     * Holds the search form's views. initView assigns all of its view fields, so any code that
     * reads them, including getSearchContent in onClickQuery, must run after initView.
     */
    private SearchLayoutViewHolder layoutViewHolder = new SearchLayoutViewHolder(this);
    /**
     * Loaded from the local database when the activity object is built, before onCreate. If it
     * comes back null or empty, onCreate starts GetResourceTypeService, and the list then arrives
     * through onEventMainThread(List<ResourceType>), which replaces this reference.
     */
    List<ResourceType> mResourceTypeList = getResourceType();//所有资源类型的集合
    /**
     * Loaded once, when the object is built. It only feeds the action dialog, where entries are
     * narrowed to the resource type currently chosen in the form.
     */
    List<BehaviorConfig> mBehaviorConfigList = getBehaviorConfig();
    /**
     * Set only when the user picks an entry in the resource type dialog (request code 1). It
     * indexes mResourceTypeList by the picked position.
     */
    ResourceType mResourceType;
    private XListView mListView;
    View noResultView;
    MyListAdapter mAdapter;
    private ListView mNameList;
    private EditText mFilterText;
    /**
     * The list that MyListAdapter pages through. Its reference is replaced rather than copied by
     * notifyDataSetChanged(list) and notifyDetailListDataSetChanged, and the adapter's own
     * notifyDataSetChanged re-reads it.
     */
    List<QueryJsonResponse> currentDetailList;
    Button searchImage;
    /**
     * Records of the last report grouped by userName, in manage mode only. It is created lazily by
     * makeSureAdminMapExist and cleared and rebuilt on every non-empty result.
     */
    Map<String, List<QueryJsonResponse>> adminMapList;
    private CheckBox states;
    TextView TrajectoryLength;
    TextView TimeConsuming;
    TextView queryTra;
    private View mNameListLayout;
    /**
     * Request codes that onEventMainThread(NetResult) switches on. GetLocalReport always sends
     * REQUEST_QUERY_LOCALREPORT.
     */
    private final int REQUEST_QUERY = 0x808001;
    private final int REQUEST_QUERY_LOCALREPORT = 1103;
    /**
     * A process-wide instance shared with other screens. It keeps the last organization and
     * maintenance person lists and maps names to ids.
     */
    private OrganizationAndMaintenanceMan organizationAndMaintenanceMan = OrganizationAndMaintenanceMan.getInstance();
    /**
     * Maps a record's coords string to its geocoded address. onRegeocodeSearched fills it and
     * getView reads it for stay rows. It is recreated for every non-empty batch, so addresses from
     * an earlier batch are dropped.
     */
    private Map<String, String> map;
    /**
     * True from onCreate until the first onClickQuery. That first query then skips resending the
     * maintenance list request, which onCreate has already sent. initNameListAdapter also treats
     * it as a cue to select the first name.
     */
    boolean isInit = false;
    /**
     * The maintenance person currently selected in manage mode. GetLocalReport turns it into the
     * userId sent to the server, and setManName uses it to pick that person's records from
     * adminMapList.
     */
    private String Name;
    /**
     * Request codes whose results have already been applied. A second maintenance list or
     * organization list result is ignored while its code is in here. onClickQuery removes the
     * maintenance code so that a new organization's staff list can be applied.
     */
    List<Integer> commonFinishRequest = new ArrayList<Integer>();//记录已完成的请求
    Dialog progressDialog;
    /**
     * Set by the state checkbox: checked gives "0" and unchecked gives "1", while it starts out
     * null. Only "1" keeps stay, move and abnormal rows when a report arrives and shows their
     * details in getView. Null and "0" both drop those rows.
     */
    private String read = null;
    private List<String> listNameAd;
    /**
     * Coords strings sent for reverse geocoding in the current batch, duplicates included.
     * onRegeocodeSearched compares its size with listNameAd to know when every reply has been
     * counted.
     */
    private List<String> listCoords;
    /**
     * Maps the "latitude,longitude" text built from the parsed doubles back to the record's
     * original coords string, so that a geocode reply can be matched to its record.
     */
    private Map<String, String> pointCoords;
    private GeocodeSearch geocoderSearch;
    /**
     * The name list row drawn highlighted by getArrayAdapter, and the row that setManName and
     * SetPerson scroll to.
     */
    private int selectPosition = 0; //点击的巡检记录
    /**
     * The backing list handed to the name ListView's ArrayAdapter. Because ArrayAdapter keeps that
     * list reference, adapter.clear and addAll in notifyNameListDataSetChanged change this list,
     * so it always holds the names currently shown.
     */
    List<String> tmpNameList = new ArrayList<>();
    /**
     * The full, unfiltered staff names from the latest maintenance list result. Clearing the
     * filter text restores the name list from this one.
     */
    List<String> manNameList = new ArrayList<>();
    /**
     * 查询窗体的数据中心
     */
    SearchLayoutResult searchLayoutResult;
    /**
     * Comes from the "isQuery" intent extra. While true, GetLocalReport takes userId and the start
     * date from intent extras. It is set false as soon as a name is chosen in the name list, or
     * selected automatically.
     */
    boolean isQuery;
    /**
     * Registers with EventBus before any request is sent, so that no result is lost. initView must
     * run before anything touches layoutViewHolder or mListView. currentDetailList must exist
     * before dealWithListView, because the adapter's constructor reads it. In manage mode both
     * lists are requested for the user's own organization, and the name list is filled when the
     * maintenance list result arrives. The final onClickQuery runs with isInit true, so it does
     * not request that list a second time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query);
        isQuery = getIntent().getBooleanExtra("isQuery",false);
        findViewById(android.R.id.content).setOnTouchListener(new OnSwipeTouchListener(this));
        initTitleBar();
        EventBus.getDefault().register(this);
        initView();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A loading dialog shown while the first request runs. Any result carrying one of this
        // activity's four request codes dismisses it.
        progressDialog = Loading.CreateLoadingDialog(this, getString(R.string.searching));
        progressDialog.show();
        // Reverse geocoding is asynchronous, and every reply arrives in onRegeocodeSearched.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(QueryActivity.this);
        currentDetailList = new ArrayList<QueryJsonResponse>();
        isInit = true;
        selectPosition = 0;
        if (isAdmin()) {
            //获取组织和运维人员
            organizationAndMaintenanceMan.sendGetMaintenanceListNetResult(ScoGlobal.imei, ScoGlobal.userData.getOrganizationId());
            organizationAndMaintenanceMan.sendGetOrganizationListNetResult(ScoGlobal.imei);
            layoutViewHolder.setVisibleAdmin();
            mListView.setVisibility(View.VISIBLE);
            dealWithListView();
            noResultView.setVisibility(View.GONE);
            // In manage mode the bottom bar gets a single button that opens the home grid screen.
            BottomBarUtils.setBottomBarUtils(this, new BottomBarUtils.ButtonTextAndListener(getString(R.string.home_page), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(QueryActivity.this, GridLayoutActivity.class));
                }
            }), null, null);
        } else {
            // Outside manage mode the name list stays hidden, and the report always covers the
            // logged-in user.
            BottomBarUtils.setBottomBarUtils(this, null, null, null);
            mListView.setVisibility(View.VISIBLE);
            mNameListLayout.setVisibility(View.GONE);
            layoutViewHolder.setVisibleNormal();
            dealWithListView();
        }
        // The "isHidden" extra hides the resource type and resource name fields of the search
        // panel.
        if (getIntent().getBooleanExtra("isHidden",false)) {
            layoutViewHolder.res_type_layout.setVisibility(View.GONE);
            layoutViewHolder.resNameLayout.setVisibility(View.GONE);
        }
        if ((mResourceTypeList == null) || mResourceTypeList.isEmpty()) {
            startService(new Intent(this, GetResourceTypeService.class));
        }
        onClickQuery(null);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Manage mode is a global flag, so every branch below follows whatever ScoGlobal.isManageModel
     * holds at the time of the call.
     */
    private boolean isAdmin() {
        return ScoGlobal.isManageModel;
    }
    /**
     * Builds a new adapter over the current currentDetailList each time it is called, and a fresh
     * adapter starts again at page one. Pull-to-refresh is off and load-more is on, with the
     * adapter itself as the listener, so pulling up calls onLoadMore and shows the next page.
     */
    private void dealWithListView() {
        mAdapter = new MyListAdapter(this,currentDetailList);
        mListView.setEmptyView(findViewById(R.id.list_view_no_result));
        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(mAdapter);

    }
    private void showDatePicker(String timeStr) {
        // The chosen date does not come back from this call. It is posted through EventBus and
        // written by onEventMainThread(DateTimePickerEntity) into layoutViewHolder.currentClick.
        // timeStr is parsed with ScoGlobal.DATE_FMT.
        new DateTimePickerDialog.Builder(getSupportFragmentManager()).
                setInitialDate(DateUtils.parseDate(timeStr, ScoGlobal.DATE_FMT)).
                setShowType("date").build().show();
    }
    /**
     * Called from initView once every view reference has been bound, because these calls use those
     * fields directly.
     */
    private void setListener() {
        layoutViewHolder.date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentClick has to be set before the picker opens, because the picker's result
                // handler writes into whichever view it names.
                layoutViewHolder.currentClick = layoutViewHolder.date;
                showDatePicker(layoutViewHolder.getText(layoutViewHolder.date));
            }
        });
        /**
         * 查询行动轨迹
         * */
        queryTra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the track map for a whole day: the form date D becomes "D 00:00:00" to "D
                // 23:59:59". In manage mode the person comes from the maintenance person field,
                // and the id is looked up by that name. Outside manage mode it is the logged-in
                // user. searchLayoutResult is already set, because onCreate runs onClickQuery.
                Intent intent = new Intent(QueryActivity.this, MapActivity.class);
                String userName;
                String userId;
                if (isAdmin()) {
                    userName = layoutViewHolder.maintenanceMan.getText().toString();
                    userId = organizationAndMaintenanceMan.getIdByMaintenancePerson(layoutViewHolder.maintenanceMan.getText().toString());
                    Log.i(TAG,userName+":userName=========true========userId:"+userId);
                } else {
                    userName = ScoGlobal.userData.getName();
                    userId = ScoGlobal.userData.getUserId();
                    Log.i(TAG,userName+":userName=========false========userId:"+userId);
                }
                Log.i(TAG,userName+":userName=================userId:"+userId);
                PersonMonitorStatic personMonitorStatic = new PersonMonitorStatic();
                personMonitorStatic.setId(userId);
                personMonitorStatic.setName(userName);

                intent.putExtra("is_track", true);
                intent.putExtra(RequestConstant.START_TIME_INTENT_KEY, searchLayoutResult.dateStr+" 00:00:00");
                intent.putExtra(RequestConstant.END_TIME_INTENT_KEY,searchLayoutResult.dateStr+" 23:59:59");
                intent.putExtra("data_single",personMonitorStatic);
                intent.putExtra("is_one_position", true);
                startActivity(intent);
                Log.i(TAG,layoutViewHolder.maintenanceMan.getText().toString()+"=========userId:"+userId+"=====time:"+searchLayoutResult.dateStr);
            }
        });
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "onClick");
                // Toggles the search panel. When it opens, the checkbox is synced with read: "1"
                // leaves it unchecked, while null and "0" leave it checked.
                if (layoutViewHolder.layout.getVisibility() == View.GONE) {
                    layoutViewHolder.layout.setVisibility(View.VISIBLE);
                    if(states!=null){
                        if("1".equals(read)){
                            states.setChecked(false);
                        }else{
                            states.setChecked(true);
                        }
                    }

                } else {
                    layoutViewHolder.layout.setVisibility(View.GONE);
                }
            }
        });
        // The resource type and action fields go to this activity's onClick. The maintenance
        // person field uses the view holder as its click and focus listener.
        layoutViewHolder.restType.setOnClickListener(this);
        layoutViewHolder.actionText.setOnClickListener(this);
        layoutViewHolder.maintenanceMan.setOnClickListener(layoutViewHolder);
        layoutViewHolder.maintenanceMan.setOnFocusChangeListener(layoutViewHolder);
        /**
         *
         *  轨迹详情，状态checkBox.
         * */
        states.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the checkbox only sets read. The rows already shown are filtered again
                // only when the next report result arrives, although getView hides the detail part
                // of stay, move and abnormal rows as soon as read is no longer "1".
                if (isChecked) {
                    read = "0";
                } else {
                    read = "1";
                }
            }
        });
    }

    /**
     * Binds every view of the screen into fields and into layoutViewHolder, then attaches
     * listeners. The order matters: setListener dereferences states, queryTra and searchImage, so
     * they must be bound first.
     */
    private void initView() {
        layoutViewHolder.layout = findViewById(R.id.layout);
        layoutViewHolder.restType = (TextView) findViewById(R.id.spinner_res_type);
        layoutViewHolder.actionText = (TextView)findViewById(R.id.spinner_action);
        layoutViewHolder.date = (TextView) findViewById(R.id.data);
        layoutViewHolder.resNameText = (TextView) findViewById(R.id.edit_res_name);
        layoutViewHolder.taskNameText = (TextView)findViewById(R.id.edit_task_name);
        layoutViewHolder.maintenance_man_layout = findViewById(R.id.maintenance_man_layout);
        layoutViewHolder.organization_layout = findViewById(R.id.organization_layout);
        layoutViewHolder.task_name_layout = findViewById(R.id.task_name_layout);
        layoutViewHolder.maintenanceMan = (AutoCompleteTextView)findViewById(R.id.edit_maintenance_man);
        layoutViewHolder.organization = (AutoCompleteTextView) findViewById(R.id.edit_organization);
        layoutViewHolder.res_type_layout = findViewById(R.id.res_type_layout);
        layoutViewHolder.resNameLayout = findViewById(R.id.res_name_layout);
        layoutViewHolder.actionLayout = findViewById(R.id.action_type_layout);
        states = (CheckBox) findViewById(R.id.edit_state);
        layoutViewHolder.state_layout = findViewById(R.id.state_layout);
        // The date field starts at today's date in ScoGlobal.DATE_FMT, and that is the date the
        // first query sends.
        String dataTime = ScoGlobal.DATE_FMT.format(new Date());
        layoutViewHolder.date.setText("" + dataTime);
        searchImage = (Button) findViewById(R.id.search_image);
        mListView = (XListView) findViewById(R.id.list_view);
        mNameList = (ListView) findViewById(R.id.name_list);
        mNameListLayout = findViewById(R.id.nameListLayout);
        noResultView = findViewById(R.id.no_result);
        mFilterText = (EditText) findViewById(R.id.filter_name);
        TrajectoryLength = (TextView) findViewById(R.id.TrajectoryLength);
        TimeConsuming = (TextView) findViewById(R.id.TimeConsuming);
        queryTra = (TextView) findViewById(R.id.query_Trajectory);
        setListener();
        layoutViewHolder.setAutoCompleteNumber();
    }

    /**
     * 当点击返回时.
     *
     */
    @Override
    public void onBackPressed() {

        // Back first closes an open search panel, and only closes the screen when the panel is
        // already hidden.
        if (layoutViewHolder.layout.getVisibility() == View.VISIBLE) {
            layoutViewHolder.layout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * Only the resource type and action fields are registered with this listener, so any other
     * view id reaching here throws.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.spinner_res_type: {
                // Names are listed in the same order as mResourceTypeList, so the position picked
                // in the dialog indexes straight back into that list in the DialogEntity handler.
                List<String> restTypeList = new ArrayList<String>();
                for (ResourceType resourceType : mResourceTypeList) {
                    restTypeList.add(resourceType.getName());
                }
                DialogEntity dialogEntity = new DialogEntity(this, restTypeList);
                dialogEntity.setTitle(getString(R.string.select_res_type));
                dialogEntity.setRequestCode(1);
                dialogEntity.setIsMultiChoice(false);
                DialogUtils.createListDialog(dialogEntity);
            }
            break;
            case R.id.spinner_action: {
                List<String> actionList = new ArrayList<>();
                for (BehaviorConfig behaviorConfig : mBehaviorConfigList) {
                    // Adds each behavior name once. When a resource type is selected, only configs
                    // of that type count, and with none selected every config counts. For example,
                    // two configs with the same behavior name for the selected type give one
                    // entry.
                    boolean isAddIntoList = !actionList.contains(behaviorConfig.getBehaviorName()) && (layoutViewHolder.getResTypeString() == null || layoutViewHolder.getResTypeString().equals(behaviorConfig.getResTypeName()));
                    if (isAddIntoList) {
                        actionList.add(behaviorConfig.getBehaviorName());
                    }
                }
                DialogEntity dialogEntity = new DialogEntity(this, actionList);
                dialogEntity.setTitle(getString(R.string.select_action));
                dialogEntity.setIsMultiChoice(false);
                dialogEntity.setRequestCode(0);
                DialogUtils.createListDialog(dialogEntity);
            }
            break;
            default:
                throw new IllegalStateException("view.getId() not right");
        }
    }

    /**
     * Every DialogEntity posted on the bus reaches this handler while the activity is registered.
     * A result code of 0 is ignored. Request code 0 fills the action field, request code 1 fills
     * the resource type field and mResourceType, and any other code throws.
     */
    public void onEventMainThread(DialogEntity dialogEntity) {
        if (dialogEntity.getResultCode() != 0) {
            switch (dialogEntity.getRequestCode()) {
                case 0:
                    layoutViewHolder.actionText.setText(dialogEntity.getResultStrList().get(0));
                    break;
                case 1:
                    layoutViewHolder.restType.setText(dialogEntity.getResultStrList().get(0));
                    mResourceType = mResourceTypeList.get(dialogEntity.getFirstPosition());
                    break;
                default:
                    throw new RuntimeException("Error, dialogEntity.getRequestCode not right");
            }
        }
    }


    /**
     * Cancel behaves like back: it closes the panel if it is open, and the screen otherwise.
     */
    public void onClickCancel(View view) {
        onBackPressed();
    }

    /**
     * 点击查询.
     *
     * @param view 被点击的控件
     */

    public void onClickQuery(View view) {
        // Outside the first call, manage mode reloads the staff list for the organization typed in
        // the form. Removing the code from commonFinishRequest lets that result be applied again.
        // Integer.valueOf is needed so that remove(Object) is called rather than remove(int
        // index). The first call only clears isInit.
        if (isAdmin() && !isInit) {
            commonFinishRequest.remove(Integer.valueOf(OrganizationAndMaintenanceMan.REQUEST_CODE_GET_MAINTENANCE_LIST));
            Log.v(TAG,organizationAndMaintenanceMan.getIdByOrganizationName(layoutViewHolder.getText(layoutViewHolder.organization))+"===onClickQuery====organization=="+layoutViewHolder.getText(layoutViewHolder.organization));
            Log.i(TAG,organizationAndMaintenanceMan.getIdByOrganizationName(layoutViewHolder.getText(layoutViewHolder.organization))+"===onClickQuery====organization=="+layoutViewHolder.getText(layoutViewHolder.organization));
            organizationAndMaintenanceMan.sendGetMaintenanceListNetResult(ScoGlobal.imei, organizationAndMaintenanceMan.getIdByOrganizationName(layoutViewHolder.getText(layoutViewHolder.organization)));
        } else {
            isInit = false;
        }
        // Takes a snapshot of the form into searchLayoutResult before the request is sent, because
        // GetLocalReport and the track button read the date from it.
        searchLayoutResult = layoutViewHolder.getSearchContent();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = Loading.CreateLoadingDialog(this, getString(R.string.searching));
        progressDialog.show();
        GetLocalReport();
        layoutViewHolder.layout.setVisibility(View.GONE);
        Log.i(TAG,"=====onStart======"+ScoGlobal.isManageModel+":isManageModel");
    }
    /**
        * description
        * 上报本地查询网络请求
        */
    public void GetLocalReport(){
        // Builds the report request and sends it with code REQUEST_QUERY_LOCALREPORT, and the
        // reply is handled in onEventMainThread(NetResult). searchLayoutResult must already be
        // set. The userId is chosen in this order: in manage mode with isQuery, the intent's
        // "userId"; in manage mode otherwise, the id of Name, else the first staff member's id,
        // else none at all; outside manage mode, the logged-in user.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei", ScoGlobal.imei);
        jsonObject.addProperty("isNeedHeartBeat", "0");

        Log.i(TAG,layoutViewHolder.maintenanceMan.getText()+"============userName:"+Name);
        if (isAdmin()) {
            layoutViewHolder.setVisibleAdmin();
            if (isQuery){
                String userid = getIntent().getStringExtra("userId");
                jsonObject.addProperty("userId", userid);
            }else{
                String userId = organizationAndMaintenanceMan.getIdByMaintenancePerson(Name);
                if (userId != null) {
                    jsonObject.addProperty("userId", userId);
                } else if (!organizationAndMaintenanceMan.getMaintenanceManList().isEmpty()) {
                    jsonObject.addProperty("userId", organizationAndMaintenanceMan.getMaintenanceManList().get(0).getUserId());
                }
            }

        } else {
            layoutViewHolder.setVisibleNormal();
            jsonObject.addProperty("userId", ScoGlobal.userData.getUserId());
        }
        // With isQuery, a non-blank "startTime" extra replaces the form date and is written back
        // into the date field. In every case the request carries searchLayoutResult.dateStr as
        // "date".
        if (isQuery){
            if (StringUtils.isNotBlank(getIntent().getStringExtra("startTime"))){
                searchLayoutResult.dateStr = getIntent().getStringExtra("startTime");
                layoutViewHolder.date.setText(searchLayoutResult.dateStr);
                Log.i(TAG,"=================startTime:"+searchLayoutResult.dateStr);
            }
            jsonObject.addProperty("date",searchLayoutResult.dateStr);
        }else{
            jsonObject.addProperty("date", searchLayoutResult.dateStr);
        }
        Log.i(TAG,"============jsonObject:"+jsonObject.toString());
        NetCommand netCommand = new NetCommand(REQUEST_QUERY_LOCALREPORT,"getMaintenanceDataWithLocalReport",jsonObject.toString());
        // A new ApiService is created for every request.
        ApiService apiService = new ApiService();
        apiService.execute(netCommand);
    }

    /**
     * 按当前选中的人员刷新列表
     * */
    public void setManName(){
        // Does nothing while Name is blank. Otherwise it redraws the name list so the highlight
        // follows selectPosition, switches the detail list to Name's group in adminMapList, and
        // scrolls to that row. The scroll distance is the list height times the position: a height
        // of 600 and position 3 give a 1800 pixel scroll over 200 ms, and then the list settles on
        // the row itself.
        if (StringUtils.isNotBlank(Name)){
            notifyNameListDataSetChanged(null);
            notifyDetailListDataSetChanged(Name);
            mNameList.smoothScrollBy(mNameList.getHeight() * selectPosition, 200);
            mNameList.smoothScrollToPosition(selectPosition);
            mNameList.setSelection(selectPosition);
            layoutViewHolder.maintenanceMan.setText(Name);
        }
    }

    /**
     * In manage mode, selects the person named by the intent's "userName" extra if that name is in
     * tmpNameList. The loop does not stop at a match, so if a name appears twice the last match is
     * selected. Nothing changes when the extra is blank or the name is absent.
     */
    public void SetPerson(){
        if (isAdmin()) {
            Log.i(TAG, isAdmin() + ":isManageModel"+"=====tmpNameList!=null=======");
            if (StringUtils.isNotBlank(getIntent().getStringExtra("userName"))) {
                Log.i(TAG,"=====tmpNameList!=null=======size:"+ tmpNameList.size());
                for (int i = 0; i < tmpNameList.size(); i++) {
                    Log.i(TAG, getIntent().getStringExtra("userName") + ":userName(Intent)===========(ListView)userName:" + tmpNameList.get(i));
                    if (tmpNameList.get(i).equals(getIntent().getStringExtra("userName"))) {
                        selectPosition = i;
                        Name = tmpNameList.get(i);
                        notifyNameListDataSetChanged(null);
                        notifyDetailListDataSetChanged(tmpNameList.get(i));
                        mNameList.smoothScrollBy(mNameList.getHeight() * i, 200);
                        mNameList.smoothScrollToPosition(i);
                        mNameList.setSelection(selectPosition);
                        layoutViewHolder.maintenanceMan.setText(tmpNameList.get(i));
                    }
                }
            }
        }
    }
    /**
     * 处理网络请求.
     *
     * @param result NetResult
     */
    public void onEventMainThread(NetResult result) {
        // Handles results only for the four request codes this screen sends, and the same codes
        // are checked twice. Any of them dismisses the loading dialog, including the list results,
        // so the dialog can close before the report itself arrives. A resultCode of -1 shows a
        // network failure toast. Otherwise errno "0" means success and the data element is parsed
        // by request code, while any other errno shows the server's errmsg.
        Log.v(TAG,"===onEventMainThread======result:"+result.resultCode);
        if (result.requestCode == OrganizationAndMaintenanceMan.REQUEST_CODE_GET_MAINTENANCE_LIST ||
                result.requestCode == OrganizationAndMaintenanceMan.REQUEST_CODE_GET_ORGANIZATION_LIST ||
                result.requestCode == REQUEST_QUERY ||
                result.requestCode == REQUEST_QUERY_LOCALREPORT) {
            Log.i(TAG,"===onEventMainThread======result:"+result.resultCode);
            if (isMyRequest(result.requestCode)) {
                if (progressDialog != null) {
                    Log.i(TAG,"===onEventMainThread===-1=dismiss==");
                    progressDialog.dismiss();
                }
                if (result.resultCode == -1) {
                    Toast.makeText(this,getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
                } else {
                    String json = (String) result.data;
                    JsonResponse jsonResponse = GsonUtil.fromJson(json, JsonResponse.class);
                    Log.i(TAG,json+"===onEventMainThread======"+result.resultCode);
                    if ("0".equals(jsonResponse.getErrno())) {
                        JsonElement jsonElement = jsonResponse.getData();
                        Log.i(TAG,"=========jsonElement:"+jsonElement.toString());
                        switch (result.requestCode) {
                            case REQUEST_QUERY:
                                Type types = new TypeToken<List<QueryJsonResponse>>(){}.getType();
                                List<QueryJsonResponse> tmpLists = GsonUtil.fromJson(jsonElement, types);
                                notifyDataSetChanged(tmpLists);
                                break;
                            // Applied only once until onClickQuery removes the code. It stores the
                            // staff list in the shared instance, feeds the autocomplete field,
                            // keeps the full names in manNameList, and rebuilds the name list
                            // adapter, which may select a person.
                            case OrganizationAndMaintenanceMan.REQUEST_CODE_GET_MAINTENANCE_LIST: {
                                if (!commonFinishRequest.contains(result.requestCode)) {
                                    commonFinishRequest.add(result.requestCode);
                                    organizationAndMaintenanceMan.setMaintenanceManList(jsonElement);
                                    layoutViewHolder.setMaintenanceManList(organizationAndMaintenanceMan.getMaintenanceManListString());
                                    manNameList = organizationAndMaintenanceMan.getMaintenanceManListString();
                                    notifyNameListDataSetChanged(manNameList);
                                    initNameListAdapter();
                                }
                            }
                            break;
                            // Applied once. Later organization list results are ignored, because
                            // nothing in this screen removes this code from commonFinishRequest.
                            case OrganizationAndMaintenanceMan.REQUEST_CODE_GET_ORGANIZATION_LIST: {
                                if (!commonFinishRequest.contains(result.requestCode)) {
                                    commonFinishRequest.add(result.requestCode);
                                    organizationAndMaintenanceMan.setOrganizationList(jsonElement);
                                    layoutViewHolder.setOrganizationList(organizationAndMaintenanceMan.getOrganizationListString());
                                }
                            }
                            break;
                            // Trajectory length and time used are read from the top level of the
                            // raw response, not from its data element. If either key is missing,
                            // that label shows zero, and the list below is still updated.
                            case REQUEST_QUERY_LOCALREPORT:
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    if (StringUtils.isNotBlank(jsonObject.optString("trajectoryLength"))){
                                        // The value is divided by 1000 and shown with three
                                        // decimals: "12345" becomes "12.345" followed by the
                                        // kilometre suffix.
                                        TrajectoryLength.setText(totalMoney(DateUtils.getDoubles(jsonObject.getString("trajectoryLength")) / 1000.0) + "公里");
                                    }else {
                                        TrajectoryLength.setText("0公里");
                                    }
                                    if (StringUtils.isNotBlank(jsonObject.optString("timeConsuming"))){
                                        // Rounded to a whole number with DecimalFormat("0"), which
                                        // rounds half to even: 89.6 gives 90 and 2.5 gives 2.
                                        // DateUtils.GetDataTime then formats that number for
                                        // display.
                                        double timec = DateUtils.getDoubles(jsonObject.getString("timeConsuming"));
                                        int tiemd = Integer.parseInt(new DecimalFormat("0").format(timec));
                                        TimeConsuming.setText(""+DateUtils.GetDataTime(tiemd));
                                    }else{
                                        TimeConsuming.setText("0分");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.i(TAG,"===list======jsonElement:"+jsonElement.toString());
                                Type type = new TypeToken<List<QueryJsonResponse>>(){}.getType();
                                List<QueryJsonResponse> tmpList = GsonUtil.fromJson(jsonElement, type);
                                Log.i(TAG,"===list======jsonElement:"+tmpList.size());
                                // When read is "1" every row is kept. Otherwise stay, move and
                                // abnormal rows are dropped: the types maintain, stay, sinIn and
                                // move give maintain and sinIn. setManName runs first and may
                                // point currentDetailList at Name's group from the previous
                                // result. The clear then empties whichever list object is shown,
                                // so an empty new batch in manage mode leaves the rebuilt adapter
                                // with nothing to show.
                                if ("1".equals(read)){
                                    setManName();
                                    currentDetailList.clear();
                                    notifyDataSetChanged(tmpList);
                                }else{
                                    List<QueryJsonResponse> tmpName = new ArrayList<>();
                                    for (int i = 0;i<tmpList.size();i++){
                                        QueryJsonResponse queryJsonResponse = tmpList.get(i);
                                        if (!"stay".equals(queryJsonResponse.type) && !"move".equals(queryJsonResponse.type) && !"abnormal".equals(queryJsonResponse.type)){
                                            tmpName.add(queryJsonResponse);
                                        }
                                    }
                                    setManName();
                                    currentDetailList.clear();
                                    notifyDataSetChanged(tmpName);
                                }
                                break;
                            default:
                                throw new IllegalStateException("you shouldn't come here");
                        }
                    } else {
                        Toast.makeText(this, jsonResponse.getErrmsg(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
    /**
     * Rounds to three decimals half-up, using the exact binary value of the double, and then
     * always prints three digits: 1.23456 gives "1.235" and 2 gives "2.000".
     */
    public String totalMoney(double money){
        double total = new BigDecimal(money).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
        DecimalFormat df = new DecimalFormat("0.000");
        String resultTotal = df.format(total);
        return resultTotal;
    }
    /**
     * True for exactly the four request codes that onEventMainThread(NetResult) handles.
     */
    private boolean isMyRequest(int requestCode) {
        switch (requestCode) {
            case OrganizationAndMaintenanceMan.REQUEST_CODE_GET_MAINTENANCE_LIST:
            case OrganizationAndMaintenanceMan.REQUEST_CODE_GET_ORGANIZATION_LIST:
            case REQUEST_QUERY:
            case REQUEST_QUERY_LOCALREPORT:
                return true;
            default:
                return false;
        }
    }

    /**
     * One record of the report, with fields filled by Gson from the JSON keys of the same names.
     * It is Serializable so it can be put into the intents for the action detail and map screens.
     * type selects the row layout in getView. coords is "longitude,latitude". getTreeNode reads
     * resourceName and resourceType by field name through reflection, so renaming those fields
     * breaks it.
     */
    public static class QueryJsonResponse implements Serializable {
        public String abnormalCause;
        public String startTime;
        public String endTime;
        public String behaviorId;
        public String behaviorName;
        public String dataId;
        public String address;
        public String time;
        public String duration;
        public String resourceId;
        public String resourceName;
        public String resourceType;
        public String type;
        public String userName;
        public String resourceTypeName;
        public String organizationName;
        public String behaviorType;
        public String maintenanceType;
        public String taskName;
        public String coords;
        public String name;
        public String _id;
    }

    private void notifyDataSetChanged(List<QueryJsonResponse> list) {
        // An empty batch shows the no-result view outside manage mode, and in manage mode rebuilds
        // the adapter over the current list. A non-empty batch starts fresh geocoding state and
        // sends one asynchronous reverse geocode query for each row with coords, with a 200
        // radius. It then makes the batch the shown list.
        if(list == null || list.size() == 0){
            Log.i(TAG,"==========size:"+list.size());
            if (!isAdmin()) {
                noResultView.setVisibility(View.VISIBLE);
            }else{
                dealWithListView();
            }
        }else{
            noResultView.setVisibility(View.GONE);
            listCoords = new ArrayList<>();
            map = new HashMap<>();
            listNameAd = new ArrayList<>();
            pointCoords = new HashMap<>();
            for (int i = 0; i < list.size(); i++) {
                QueryJsonResponse queryJsonResponse = list.get(i);
                if (StringUtils.isNotBlank(queryJsonResponse.coords)) {
                    // The first part is the longitude and the second the latitude, while
                    // LatLonPoint takes the latitude first: "120.5,30.25" gives LatLonPoint(30.25,
                    // 120.5) and the key "30.25,120.5". onRegeocodeSearched rebuilds the same key
                    // from the reply's point to find the original coords string.
                    String[] coordParts = queryJsonResponse.coords.split(",");
                    double longitudes = Double.parseDouble(coordParts[0]);
                    double latitudes = Double.parseDouble(coordParts[1]);
                    LatLonPoint latLonPoint = new LatLonPoint(latitudes,longitudes);
                    RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 200,
                            GeocodeSearch.AMAP);
                    geocoderSearch.getFromLocationAsyn(regeocodeQuery);
                    listCoords.add(queryJsonResponse.coords);
                    pointCoords.put(latitudes + "," + longitudes, queryJsonResponse.coords);
                }
            }
            if (isAdmin()) {
                // The whole batch is assigned first. adminDealWithResult may then narrow
                // currentDetailList to the selected person's group through setManName before the
                // adapter reloads.
                currentDetailList = list;
                adminDealWithResult(list);
                mAdapter.notifyDataSetChanged();
            } else {
                currentDetailList = list;
                Log.i(TAG,"==========currentDetailList:"+currentDetailList.size());
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Groups the batch by userName, keeping each person's records in the order they arrived; a
     * null userName becomes a key of its own. Once names are loaded and one is selected,
     * setManName switches the shown list to that person's group.
     */
    private void adminDealWithResult(List<QueryJsonResponse> list) {
        makeSureAdminMapExist();
        adminMapList.clear();
        for (QueryJsonResponse response : list) {
            if (!adminMapList.containsKey(response.userName)) {
                adminMapList.put(response.userName, new ArrayList<QueryJsonResponse>());
            }
            adminMapList.get(response.userName).add(response);
        }
        Log.i(TAG,Name+":Name===========selectPosition:"+selectPosition);
        if (tmpNameList != null && tmpNameList.size() > 0 && StringUtils.isNotBlank(Name)) {
            setManName();
        }
        Log.i(TAG, "adminMapList.size is " + adminMapList.size());
    }
    private void makeSureAdminMapExist() {
        if (adminMapList == null) {
            adminMapList = new HashMap<>();
        }
    }

    /**
     * tmpNameList becomes a copy of manNameList and the backing list of a new name adapter. A tap
     * on a name shows the loading dialog, selects and highlights it, clears isQuery so that
     * GetLocalReport uses Name, and sends a new report. While that request runs, the person's
     * group from the previous report is shown.
     */
    private void initNameListAdapter() {
        tmpNameList.clear();
        tmpNameList.addAll(manNameList);
        Log.i(TAG,"=initNameListAdapter==========tmpNameList:"+tmpNameList);
        Log.i(TAG, "tmpNameList.size is " + tmpNameList.size());
        mNameList.setAdapter(getArrayAdapter(tmpNameList));
        mNameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = Loading.CreateLoadingDialog(QueryActivity.this, getString(R.string.searching));
                progressDialog.show();
                selectPosition = position;
                Log.i(TAG,"======1=====userName:"+tmpNameList.get(position));
                searchLayoutResult.maintenanceManStr = tmpNameList.get(position);
                layoutViewHolder.maintenanceMan.setText(searchLayoutResult.maintenanceManStr);
                Log.i(TAG,"======2=====userName:"+searchLayoutResult.maintenanceManStr);
                isQuery = false;
                Name = tmpNameList.get(position);
                GetLocalReport();
                notifyNameListDataSetChanged(null);
                notifyDetailListDataSetChanged(tmpNameList.get(position));
            }
        });
        // With isInit set or no Name yet, the first name is selected. If Name was kept from
        // before, that person stays selected. A Name that is blank but not null only refreshes the
        // highlight. SetPerson then overrides the choice when the intent names a person.
        if (tmpNameList.size() > 0) {
            if (isInit || Name == null) {
                isQuery = false;
                selectPosition = 0;
                Name = tmpNameList.get(0);
                layoutViewHolder.maintenanceMan.setText(tmpNameList.get(0));
                notifyDetailListDataSetChanged(tmpNameList.get(0));
            } else if (StringUtils.isNotBlank(Name)) {
                isQuery = false;
                layoutViewHolder.maintenanceMan.setText(Name);
                notifyDetailListDataSetChanged(Name);
            } else {
                notifyNameListDataSetChanged(null);
            }
        }
        SetPerson();
        // Adds a filter watcher to the filter field each time this method runs.
        mFilterText.addTextChangedListener(getFilterNameTextWatcher());
    }

    /**
     * Returns the staff names that the shared instance lists for the organization typed in the
     * form.
     */
    private List<String> generateNameList() {
        List<String> tmpNameList = organizationAndMaintenanceMan.getMaintenanceManListByOrganizationName(layoutViewHolder.getText(layoutViewHolder.organization));
        return tmpNameList;
    }
    /**
     * Shows the first pages × itemsPerPage records of list, and load-more adds one page. It also
     * acts as the XListView listener. The row builders share the isTime field, so each row's flags
     * are valid only between setTask and setTaskDatas.
     */
    class MyListAdapter extends BaseAdapter implements XListView.IXListViewListener{
        private int itemsPerPage = 10;
        private List<QueryJsonResponse> list; //数据集合
        private int pages; //页数
        private List<QueryJsonResponse> currentList; //当前要显示的内容。
        private boolean isTime;
        Context context;
        public MyListAdapter(Context context, List<QueryJsonResponse> list) {
            this.list = list;
            this.pages = 1;
            this.currentList = new ArrayList<>();
            getCurrentList(list);
            this.context = context;
        }
        private void getCurrentList(List<QueryJsonResponse> list) {
            // Appends records from the start until pages × itemsPerPage are taken or the list
            // ends. It never clears currentList, so callers clear or recreate it first. With pages
            // 2, 25 records give 20 rows and 15 records give 15.
            for (int i = 0, j = 0, length = list.size(); j < pages * itemsPerPage && i < length; j++, i++) {
                currentList.add(list.get(i));
            }
        }
        @Override
        public int getCount() {
            return currentList.size();
        }

        /**
         * Always re-reads the activity's currentDetailList, whatever list was passed to the
         * constructor, and resets to page one. So every refresh from the activity shows the first
         * page again.
         */
        @Override
        public void notifyDataSetChanged() {
            Log.i(TAG, "===11=======currentDetailList:" + currentDetailList.size());
            this.list = currentDetailList;
            this.pages = 1;
            currentList = new ArrayList<>();
            getCurrentList(list);
            super.notifyDataSetChanged();
        }

        /**
         * With 25 records, pages show 10, then 20, then 25 rows, and the next pull only shows the
         * last-page toast. super.notifyDataSetChanged is called so that the overridden method does
         * not reset pages back to one.
         */
        private void notifyPagedPlus() {
            if (currentList.size() == list.size()) {
                Toast.makeText(QueryActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                mListView.stopLoadMore();
            } else {
                pages++;
                currentList.clear();
                getCurrentList(list);
                mListView.stopLoadMore();
                super.notifyDataSetChanged();
            }
        }

        @Override
        public Object getItem(int position) {
            return currentList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * Recycled rows keep their holder in the view tag. setTask fills the common fields and
         * clears isTime. The visibility resets below then undo whatever the last row drawn in this
         * view had set, and the branch on type shows what that type needs. setTaskDatas runs last,
         * because it reads the isTime set in between.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listview_child_layout_maintain_log, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.actionImage = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.taskText = (TextView)convertView.findViewById(R.id.task);
                viewHolder.resName = (TextView) convertView.findViewById(R.id.res_name);
                viewHolder.resType = (TextView) convertView.findViewById(R.id.res_type);
                viewHolder.maintainTime = (TextView) convertView.findViewById(R.id.time);
                viewHolder.behaviorName = (TextView) convertView.findViewById(R.id.behavior_name);
                viewHolder.addressTextView = (TextView) convertView.findViewById(R.id.address);
                viewHolder.behaviorTime = (TextView) convertView.findViewById(R.id.behavior_time);
                viewHolder.startData = (LinearLayout)convertView.findViewById(R.id.startData_ll);
                viewHolder.endData = (LinearLayout)convertView.findViewById(R.id.endData_ll);
                viewHolder.startTime = (TextView)convertView.findViewById(R.id.start_time);
                viewHolder.endTime = (TextView)convertView.findViewById(R.id.end_time);
                viewHolder.causell = (LinearLayout)convertView.findViewById(R.id.abnormalCause_ll);
                viewHolder.cause = (TextView)convertView.findViewById(R.id.abnormalCause);
                viewHolder.positionICO = (ImageView)convertView.findViewById(R.id.positioning_ico);
                viewHolder.maintainLL = (LinearLayout)convertView.findViewById(R.id.maintenance_manLL);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            QueryJsonResponse queryJsonResponse = (QueryJsonResponse)getItem(position);
            setTask(viewHolder,queryJsonResponse);
            viewHolder.startData.setVisibility(View.GONE);
            viewHolder.endData.setVisibility(View.GONE);
            viewHolder.causell.setVisibility(View.GONE);
            viewHolder.positionICO.setVisibility(View.GONE);
            viewHolder.maintainLL.setVisibility(View.VISIBLE);
            // Maintain rows show the location icon and start and end times, and put behaviorName
            // over the name set by setTask. They hide the single time field.
            if (queryJsonResponse.type.equals("maintain")){
                isTime = true;
                viewHolder.positionICO.setVisibility(View.VISIBLE);
                viewHolder.positionICO.setImageDrawable(new IconicsDrawable(context)
                        .icon(CableMaterial.Icon.icon_dingwei)
                        .colorRes(R.color.common_button_color)
                        .sizeDp(26));
                viewHolder.endData.setVisibility(View.VISIBLE);
                viewHolder.startData.setVisibility(View.VISIBLE);
                viewHolder.behaviorName.setText(queryJsonResponse.behaviorName);
                viewHolder.maintainTime.setVisibility(View.GONE);
            }else if (queryJsonResponse.type.equals("sinIn")){
                viewHolder.positionICO.setVisibility(View.VISIBLE);
                viewHolder.positionICO.setImageDrawable(new IconicsDrawable(context)
                        .icon(CableMaterial.Icon.icon_dingwei)
                        .colorRes(R.color.common_button_color)
                        .sizeDp(26));
            }else if (queryJsonResponse.type.equals("sinOut")){
                viewHolder.positionICO.setVisibility(View.VISIBLE);
                viewHolder.positionICO.setImageDrawable(new IconicsDrawable(context)
                        .icon(CableMaterial.Icon.icon_dingwei)
                        .colorRes(R.color.common_button_color)
                        .sizeDp(26));
            }else if (queryJsonResponse.type.equals("begin") || queryJsonResponse.type.equals("end")){
                // Begin and end rows use the record's name in the resource name field instead of
                // resourceName.
                viewHolder.resName.setText(queryJsonResponse.name);
                viewHolder.resName.setVisibility(View.VISIBLE);
            }else if (queryJsonResponse.type.equals("stay") || queryJsonResponse.type.equals("move") || queryJsonResponse.type.equals("abnormal")){
                Log.i(TAG,"==========read:"+read);
                // Stay, move and abnormal rows show details only while read is "1", otherwise the
                // whole maintenance block is hidden. Rows loaded with read "1" are therefore
                // hidden once the checkbox is changed, even though no reload has happened.
                if (StringUtils.isNotBlank(read) && "1".equals(read)) {
                    if (queryJsonResponse.type.equals("stay")) {
                        isTime = true;
                        viewHolder.positionICO.setVisibility(View.VISIBLE);
                        viewHolder.positionICO.setImageDrawable(new IconicsDrawable(context)
                                .icon(CableMaterial.Icon.icon_dingwei)
                                .colorRes(R.color.common_button_color)
                                .sizeDp(26));
                        viewHolder.endData.setVisibility(View.VISIBLE);
                        viewHolder.startData.setVisibility(View.VISIBLE);
                        //解析地址信息
                        Log.i(TAG, "==========coords:" + queryJsonResponse.coords);
                        // The stay row's address comes from the geocoded map when an entry exists
                        // for its coords. Without one, the backend address set by setTask stays.
                        if (StringUtils.isNotBlank(queryJsonResponse.coords)) {
                            for (int i = 0; i < map.size(); i++) {
                                Log.i(TAG,"==========addressd:"+map.get(queryJsonResponse.coords));
                                if (StringUtils.isNotBlank(map.get(queryJsonResponse.coords))) {
                                    viewHolder.addressTextView.setText("地址："+map.get(queryJsonResponse.coords));
                                    viewHolder.addressTextView.setVisibility(View.VISIBLE);
                                    Log.i(TAG, "===onRegeocodeSearched====11===addressd:" + map.get(queryJsonResponse.coords));
                                }
                            }
                        } else {
                            viewHolder.addressTextView.setVisibility(View.GONE);
                        }
                    } else if (queryJsonResponse.type.equals("move")) {
                        isTime = true;
                        viewHolder.endData.setVisibility(View.VISIBLE);
                        viewHolder.startData.setVisibility(View.VISIBLE);
                    } else if (queryJsonResponse.type.equals("abnormal")) {
                        // The abnormal cause block appears only when a cause text is present.
                        if (StringUtils.isNotBlank(queryJsonResponse.abnormalCause)) {
                            viewHolder.causell.setVisibility(View.VISIBLE);
                            viewHolder.cause.setText(queryJsonResponse.abnormalCause);
                        }
                    }
                }else{
                    viewHolder.maintainLL.setVisibility(View.GONE);
                }
            }
            setTaskDatas(viewHolder,queryJsonResponse,convertView,position);
            return convertView;
        }
        /**
         * Fills the fields every row type shares and clears isTime. The duration goes through
         * DateUtils and is shown with a minute suffix, and it is hidden when the formatted text is
         * blank. The resource type field shows the name looked up from its id; it is visible
         * whenever an id is present, even when the lookup finds nothing.
         */
        public void setTask(ViewHolder viewHolder,final QueryJsonResponse queryJsonResponse){
            viewHolder.maintainTime.setText(queryJsonResponse.time);
            isTime = false;
            //计算动作时长
            String durations = DateUtils.timeParse(DateUtils.getLong(queryJsonResponse.duration));
            if (StringUtils.isNotBlank(durations)) {
                viewHolder.behaviorTime.setVisibility(View.VISIBLE);
                viewHolder.behaviorTime.setText(durations + "分钟");
            } else {
                viewHolder.behaviorTime.setVisibility(View.GONE);
            }
            //解析后台地址信息
            if (queryJsonResponse.address != null){
                viewHolder.addressTextView.setText("地址："+queryJsonResponse.address);
                viewHolder.addressTextView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.addressTextView.setVisibility(View.GONE);
            }
            viewHolder.resName.setText(queryJsonResponse.resourceName);
            viewHolder.resName.setVisibility(View.GONE);
            if (StringUtils.isNotBlank(queryJsonResponse.resourceName)) {
                viewHolder.resName.setVisibility(View.VISIBLE);
            }
            viewHolder.resType.setText(getResourceNameById(queryJsonResponse.resourceType));
            if (StringUtils.isNotBlank(queryJsonResponse.resourceType)) {
                viewHolder.resType.setVisibility(View.VISIBLE);
            } else {
                viewHolder.resType.setVisibility(View.GONE);
            }
            viewHolder.behaviorName.setText(queryJsonResponse.name);
        }
        /**
         * Shows the task name when present, and shows start and end times only when the row set
         * isTime and the values are non-blank. Backgrounds cycle by position, so rows 0, 1, 2 and
         * 3 get gray, r, yellow and then gray again. A tap on the row opens the action detail only
         * for maintain rows. The location icon's listener is set on every row, but the icon is
         * visible only for maintain, sinIn, sinOut and stay rows.
         */
        public void setTaskDatas(ViewHolder viewHolder,final QueryJsonResponse queryJsonResponse,View convertView,int position){
            Log.i(TAG,queryJsonResponse.behaviorName+":behaviorName"+"=============="+"name:"+queryJsonResponse.name);
            if (queryJsonResponse.taskName != null){
                viewHolder.taskText.setText(queryJsonResponse.taskName);
                viewHolder.taskText.setVisibility(View.VISIBLE);
            }else {
                viewHolder.taskText.setVisibility(View.GONE);
            }
            if (isTime){
                if (StringUtils.isNotBlank(queryJsonResponse.startTime)) {
                    viewHolder.startData.setVisibility(View.VISIBLE);
                    viewHolder.startTime.setText(queryJsonResponse.startTime);
                }
                if (StringUtils.isNotBlank(queryJsonResponse.endTime)) {
                    viewHolder.endData.setVisibility(View.VISIBLE);
                    viewHolder.endTime.setText(queryJsonResponse.endTime);
                }
            }
            View view = convertView.findViewById(R.id.content);
            switch(position %3){
                case 0:
                    view.setBackgroundResource(R.drawable.balloon_gray);
                    break;
                case 1:
                    view.setBackgroundResource(R.drawable.balloon_r);
                    break;
                case 2:
                    view.setBackgroundResource(R.drawable.balloon_yellow);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (queryJsonResponse.type.equals("maintain")) {
                        ActionDetail(queryJsonResponse);
                    }
                }
            });
            viewHolder.positionICO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "........跳转到定位界面..........");
                    Intent intent = new Intent(QueryActivity.this,MaintenanceDetailMapActivity.class);
                    intent.putExtra(RequestConstant.RESOURCE_INTENT_KEY, queryJsonResponse);
                    startActivity(intent);
                }
            });
        }
        /**
         * Passes the whole record, the "maintaintask" extra set to "0", and the resource type name
         * resolved from its id to the action detail screen.
         */
        public void ActionDetail(QueryJsonResponse queryJsonResponse){
            Log.d(TAG, "........跳转到动作详情界面..........");
            Intent intent = new Intent(QueryActivity.this,ActionDetailActivity.class);
            intent.putExtra(ActionDetailActivity.QUERY_RESPONSE, queryJsonResponse);
            intent.putExtra("maintaintask","0");
            intent.putExtra(ActionDetailActivity.RES_TYPE,getResourceNameById(queryJsonResponse.resourceType));
            startActivity(intent);
        }
        private class ViewHolder{
            ImageView actionImage;
            TextView addressTextView;
            TextView behaviorName;
            TextView resName;
            TextView resType;
            TextView taskText;
            TextView maintainTime;
            TextView behaviorTime;
            LinearLayout startData;
            LinearLayout endData;
            LinearLayout causell;
            TextView startTime;
            TextView endTime;
            TextView cause;
            ImageView positionICO;
            LinearLayout maintainLL;
        }

        /**
         * Pull-to-refresh is disabled in dealWithListView, so this only logs.
         */
        @Override
        public void onRefresh() {
            Log.i("QueryActivity", "onRefresh");
        }

        /**
         * Pulling up past the last row adds one page, or shows the last-page toast.
         */
        @Override
        public void onLoadMore() {
            Log.i("QueryActivity", "onLoadMore");
            notifyPagedPlus();
        }
    }
    /**
     * Shows the named person's group from the last report. A name with no group keeps the current
     * list, and nothing happens before the first manage mode result has created adminMapList.
     */
    private void notifyDetailListDataSetChanged(String name) {
        if (adminMapList != null) {
            Log.i(TAG, adminMapList.size() + "==========name:" + adminMapList.get(name));
            if (adminMapList.get(name) != null) {
                currentDetailList = adminMapList.get(name);
            }
            if (currentDetailList == null) {
                currentDetailList = new ArrayList<>();
            }
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * A null argument only redraws the rows, which moves the highlight to selectPosition.
     * Otherwise the contents are replaced and the panel is shown in manage mode when names is
     * non-empty. Nothing happens before the name adapter exists.
     */
    private void notifyNameListDataSetChanged(List<String> names) {
        ArrayAdapter adapter = (ArrayAdapter)mNameList.getAdapter();
        if (adapter != null) {
            if (names == null) {
                adapter.notifyDataSetChanged();
            } else {
                if (isAdmin()) {
                    mNameListLayout.setVisibility(View.VISIBLE);
                    if (names.size() == 0) {
                        mNameListLayout.setVisibility(View.GONE);
                    } else {
                        mNameListLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    mNameListLayout.setVisibility(View.GONE);
                }
                // The adapter's backing list is tmpNameList, so names must never be tmpNameList
                // itself, or clear would empty it before addAll. Callers pass manNameList or a
                // freshly built list.
                adapter.clear();
                adapter.addAll(names);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The returned adapter highlights the row at selectPosition with the button color and makes
     * every other row transparent. It reads the field at draw time, so a change to selectPosition
     * shows on the next redraw.
     */
    @NonNull
    private BaseAdapter getArrayAdapter(List<String> tmpNameList) {
        return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tmpNameList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (position == selectPosition) {
                    view.setBackgroundResource(R.color.common_button_color);
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
                return view;
            }
        };
    }

    private TextWatcher getFilterNameTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Matches case-sensitive substrings against the names currently in the adapter,
                // not against manNameList, so each keystroke narrows the last result. With ab, ac
                // and bd, typing "a" leaves ab and ac, and "ab" leaves ab. Deleting back to "a"
                // still shows only ab. Empty text restores the full list. After each change the
                // first match is highlighted and its group is shown.
                ArrayAdapter adapter = (ArrayAdapter) mNameList.getAdapter();
                if (adapter != null) {
                    makeSureAdminMapExist();
                    String text = s.toString().trim();
                    Log.i(TAG, "afterTextChanged, and text is " + text);
                    List<String> currentNames;
                    if (TextUtils.isEmpty(text)) {
                        currentNames = manNameList;
                    } else {
                        currentNames = new ArrayList<>();
                        for (int i = 0; i < adapter.getCount(); i++) {
                            final String tmpItem = (String) adapter.getItem(i);
                            if (tmpItem.contains(text)) {
                                currentNames.add(tmpItem);
                            }
                        }
                    }
                    selectPosition = 0;
                    notifyNameListDataSetChanged(currentNames);
                    if (currentNames.size() > 0) {
                        notifyDetailListDataSetChanged(currentNames.get(0));
                    }
                }
            }
        };
    }

    /**
     * Builds a tree from the shown records: the root, then one branch per resourceName, then one
     * per resourceType under it, then a leaf holding each record. Records (A,t1), (A,t2) and
     * (B,t1) give A with children t1 and t2, and B with child t1, each with one leaf. The inner
     * loop runs one step past the last level to add the leaf. A null value at any level throws
     * IllegalStateException.
     */
    @NonNull
    private TreeNode getTreeNode() {
        String[] orderStr = {"resourceName", "resourceType"};
        TreeNode root = new TreeNode();
        root.setName(orderStr[0]);
        for (QueryJsonResponse queryJsonResponse : currentDetailList) {
            TreeNode tmpTreeNode = root;
            for (int j = 0, jLength = orderStr.length; j <= jLength; j++) {
                if (j == jLength) {
                    final TreeNode lastLevelTreeNode = new TreeNode();
                    lastLevelTreeNode.setObj(queryJsonResponse);
                    lastLevelTreeNode.setName("last level");
                    tmpTreeNode.addChild(lastLevelTreeNode);
                    break;
                }
                final String itemStr = getItem(queryJsonResponse, orderStr[j]);
                if (itemStr == null) {
                    throw new IllegalStateException("orderStr is not right");
                }
                boolean isTreeNodeAlready = tmpTreeNode.getChildrenNameList().contains(itemStr);
                if (isTreeNodeAlready) {
                    tmpTreeNode = tmpTreeNode.getTreeNodeAt(tmpTreeNode.getChildrenNameList().indexOf(itemStr));
                } else {
                    final TreeNode newTreeNode = new TreeNode();
                    newTreeNode.setName(itemStr);
                    tmpTreeNode.addChild(newTreeNode);
                    tmpTreeNode = newTreeNode;
                }
            }
        }
        return root;
    }

    /**
     * Reads a String field of the record by name through reflection. It returns null when the
     * field does not exist, after logging the error, or when the field's value is null.
     */
    private String getItem(QueryJsonResponse queryJsonResponse, String item) {
        String result = null;
        Class<QueryJsonResponse> jsonResponseClass = QueryJsonResponse.class;
        try {
            Field itemField = jsonResponseClass.getDeclaredField(item);
            itemField.setAccessible(true);
            result = (String) itemField.get(queryJsonResponse);
        } catch (NoSuchFieldException e) {
            Log.e("QueryActivity", e.getMessage(), e);
        } catch (IllegalAccessException e) {
            Log.e("QueryActivity", e.getMessage(), e);
        }
        return result;
    }

    /**
     * Writes the picked date into the view stored in currentClick. A null or empty date string is
     * ignored.
     */
    public void onEventMainThread(DateTimePickerEntity dateTimePickerEntity) {
        String dateString = dateTimePickerEntity.getDateStr();
        if (dateString != null && !dateString.equals("")) {
            layoutViewHolder.currentClick.setText(dateString);
        }
    }

    /**
     * Delivered by the resource type service after it has loaded the types. It replaces the list
     * used by the dialogs and by id-to-name lookups.
     */
    public void onEventMainThread(List<ResourceType> resourceTypes) {
        mResourceTypeList = resourceTypes;
    }

    /**
     * Sets the title and the two hint texts of the empty view.
     */
    private void initTitleBar() {
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.maintain_log));
        ((TextView) findViewById(R.id.tv_hint_centerone)).setText(getString(R.string.no_maintain_log_data));
        ((TextView) findViewById(R.id.tv_hint_centertwo))
                .setText(getString(R.string.query_again));
    }
    /**
     * Unregisters from EventBus, which pairs with the registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * Outside manage mode the report is queried again on every start, so returning from the detail
     * or map screens reloads it. On first launch this query comes right after the one sent from
     * onCreate.
     */
    @Override
    protected void onStart() {
        Log.i(TAG,"=====onStart======"+ScoGlobal.isManageModel+":isManageModel");
        if (!isAdmin()) {
            onClickQuery(null);
        }
        super.onStart();
    }
    /**
     * 当点击返回时
     *
     * @param view 被点击的控件
     */
    public void onClickReturn(View view) {
        // Closes the screen directly, even when the search panel is open.
        finish();
    }
    /**
     * Called once for each asynchronous query sent from notifyDataSetChanged, possibly after a
     * newer batch has replaced listCoords, pointCoords and map.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only rCode 0 with a formatted address counts. Any other answer is not added, so the list
        // sizes then never match and the list is not redrawn for this batch.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // A string resource is appended to the formatted address before it is stored.
                final String addressd = result.getRegeocodeAddress().getFormatAddress() + getResources().getString(R.string.attendance_sign_address);
                Log.i(TAG, "===onRegeocodeSearched=======addressd:" + addressd);
                // Each address is stored under the coords of the point its own query asked for.
                // When every requested coordinate has an answer, the list is redrawn so stay rows
                // can show the address.
                LatLonPoint point = result.getRegeocodeQuery().getPoint();
                // The key must be built exactly as in notifyDataSetChanged, from the latitude and
                // then the longitude as double text. A reply whose point gives a different string
                // finds no coords, and its address is not counted.
                String coords = pointCoords.get(point.getLatitude() + "," + point.getLongitude());
                if (coords != null) {
                    map.put(coords, addressd);
                    listNameAd.add(addressd);
                }
                if (listCoords.size() == listNameAd.size() && listCoords != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * Forward geocoding is never requested here, so this has nothing to handle.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    /**
     * Searches the resource types by _id. It returns null for a null id or when no type matches.
     */
    private String getResourceNameById(String id) {
        if (id == null) {
            return null;
        }
        for (ResourceType resourceType : mResourceTypeList) {
            if (id.equals(resourceType.get_id())) {
                return resourceType.getName();
            }
        }
        return null;
    }

    /**
     * Returns the id of the first resource type whose name matches, or null when none does.
     */
    private String getResourceIdByName(String resName) {
        String result = null;
        for (ResourceType resourceType : mResourceTypeList) {
            if (resName.equals(resourceType.getName())) {
                result = resourceType.get_id();
                break;
            }
        }
        return result;
    }

    /**
     * Loads every stored resource type, with no selection applied.
     */
    private List<ResourceType> getResourceType() {
        ResourceType resourceType = new ResourceType();
        return new BaseDao(this).loadAll(resourceType, null);
    }

    /**
     * Loads every stored behavior configuration. The dialog narrows them later by resource type
     * name.
     */
    private List<BehaviorConfig> getBehaviorConfig() {
        BehaviorConfig behaviorConfig = new BehaviorConfig();
        BaseDao baseDao = new BaseDao(this);
        if (mResourceType != null) {
            // 按资源类型筛选的条件，目前未传给查询
            String selection = "resType = '" + mResourceType.get_id() + "'";
        }
        return baseDao.loadAll(behaviorConfig, null);
    }
}

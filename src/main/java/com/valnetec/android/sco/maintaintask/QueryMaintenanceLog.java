/*
 * Runs the maintenance history screen: a collapsible search form whose filters become a JSON
 * request named getMaintenanceHistory, sent through ApiService, and a paged list of the records
 * returned. Server replies, dialog picks and date picks all arrive as EventBus events handled by
 * the onEventMainThread overloads, so the activity registers in onCreate and unregisters in
 * onDestroy. In manage mode it also loads maintenance people and organizations, groups results by
 * user name in adminMapList, and shows a filterable name list whose selection decides which group
 * fills the detail list. MyListAdapter rereads currentDetailList whenever it is notified and
 * reveals it ten rows per page.
 */
package com.valnetec.android.sco.maintaintask;

import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.entity.BehaviorConfig;
import com.valnetec.android.sco.entity.DialogEntity;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.ResourceType;
import com.valnetec.android.sco.manage.GridLayoutActivity;
import com.valnetec.android.sco.manage.OrganizationAndMaintenanceMan;
import com.valnetec.android.sco.utils.DateUtils;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.valnetec.android.sco.utils.OnSwipeTouchListener;
import com.valnetec.android.sco.utils.widgets.BottomBarUtils;
import com.valnetec.android.sco.utils.widgets.DialogUtils;
import com.valnetec.android.sco.utils.widgets.treeview.TreeNode;
import com.valnetec.android.sco.utils.widgets.xlistview.XListView;
import com.github.jjobes.slidedatetimepicker.DateTimePickerDialog;
import com.github.jjobes.slidedatetimepicker.DateTimePickerEntity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//用作 巡检任务-巡检记录

public class QueryMaintenanceLog extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = QueryActivity.class.getSimpleName();
    /**
     * Holds the search form views; its view fields stay null until initView assigns them, so
     * setListener and getSearchContent must only run after that.
     */
    private SearchLayoutViewHolders layoutViewHolder = new SearchLayoutViewHolders(this);
    private XListView mListView;
    MyListAdapter mAdapter;
    private EditText mFilterText;
    private ListView mNameList;
    private View mNameListLayout;

    /**
     * Set only when the resource type dialog returns; onClickQuery reads its id whenever the form
     * has resource type text.
     */
    ResourceType mResourceType;
    /**
     * The list the detail adapter pages through. It is replaced rather than edited, and
     * MyListAdapter.notifyDataSetChanged rereads this field, so assign it before notifying the
     * adapter.
     */
    List<QueryActivity.QueryJsonResponse> currentDetailList = new ArrayList<>();
    /**
     * Both lists are read from the database once, in onCreate. Every dialog and lookup later works
     * on these copies.
     */
    List<ResourceType> mResourceTypeList;
    List<BehaviorConfig> mBehaviorConfigList;
    /**
     * Query results grouped by userName, used only in manage mode; created lazily, so it stays
     * null until the first non-empty result or the first name filter edit.
     */
    Map<String, List<QueryActivity.QueryJsonResponse>> adminMapList;
    Dialog progressDialog;
    /**
     * Request code for the history query; isMyRequest accepts it together with the two codes from
     * OrganizationAndMaintenanceMan, so replies with any other code are ignored.
     */
    private final int REQUEST_QUERY = 0x808001;

    /**
     * Index in the name list that is highlighted and whose group fills the detail list; reset to 0
     * whenever the name list is rebuilt or filtered.
     */
    private int selectPosition;

    View noResultView;
    Button searchImage;
    /**
     * Shared instance that sends the people and organization requests and maps names to ids; its
     * lists are filled from replies in onEventMainThread(NetResult).
     */
    private OrganizationAndMaintenanceMan organizationAndMaintenanceMan = OrganizationAndMaintenanceMan.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mResourceTypeList = getResourceType();
        mBehaviorConfigList = getBehaviorConfig();
        setContentView(R.layout.query_maintenance_log);
        OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(this);
        findViewById(android.R.id.content).setOnTouchListener(onSwipeTouchListener);
        initTitleBar();
        // Registration must come before the first query at the end of onCreate, because its reply,
        // and the people and organization replies, arrive as NetResult events.
        EventBus.getDefault().register(this);
        // initView must run before the branch below, which uses mListView, mNameListLayout and the
        // holder's views.
        initView();


        // isAdmin throws for any user type other than the three company roles; for those roles the
        // global manage-mode flag picks the branch.
        if (isAdmin()) {
            // The people list reply later builds the name list adapter; the organization list
            // reply only fills the organization autocomplete.
            organizationAndMaintenanceMan.sendGetMaintenanceListNetResult(ScoGlobal.imei);
            organizationAndMaintenanceMan.sendGetOrganizationListNetResult(ScoGlobal.imei);
            layoutViewHolder.setVisibleAdmin();

            mListView.setVisibility(View.VISIBLE);
            // Binds the adapter to currentDetailList, which is still empty here; rows appear after
            // a reply arrives.
            dealWithListView();
            noResultView.setVisibility(View.GONE);

            BottomBarUtils.setBottomBarUtils(QueryMaintenanceLog.this, new BottomBarUtils.ButtonTextAndListener(getString(R.string.home_page), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(QueryMaintenanceLog.this, GridLayoutActivity.class);
                    startActivity(intent);
                }
            }), null, null);
        } else {
            BottomBarUtils.setBottomBarUtils(QueryMaintenanceLog.this, null, null, null);
            mListView.setVisibility(View.VISIBLE);
            // Outside manage mode only the user's own records are queried, so the per-person name
            // list has nothing to choose and is hidden.
            mNameListLayout.setVisibility(View.GONE);
            layoutViewHolder.setVisibleNormal();
            dealWithListView();
        }
        // The isHidden extra removes the resource type and resource name fields; the resId extra
        // is still sent by onClickQuery either way.
        if (getIntent().getBooleanExtra("isHidden", false)) {
            layoutViewHolder.res_type_layout.setVisibility(View.GONE);
            layoutViewHolder.resNameLayout.setVisibility(View.GONE);
        }
        // Sends the first query at once, with today's date as both start and end.
        onClickQuery(null);
    }

    /**
     * Accepts company_admin, company_manager and company_user and returns the global manage-mode
     * flag for each; any other role ends in an IllegalStateException. It is called on every query
     * and every result, so the flag is read fresh each time.
     */
    private boolean isAdmin() {
        Log.v(TAG, "company_admin==========UserType:" + ScoGlobal.userData.getUserType());
        if ("company_admin".equals(ScoGlobal.userData.getUserType())
                || "company_manager".equals(ScoGlobal.userData.getUserType())
                || "company_user".equals(ScoGlobal.userData.getUserType())) {
            return ScoGlobal.isManageModel;
        } else {
            throw new IllegalStateException("the role of this user is not right");
        }

    }

    /**
     * Load-more is on and pull-to-refresh is off; the adapter is its own XListView listener, so
     * each load-more gesture grows the shown rows by one page of ten.
     */
    private void dealWithListView() {
        mAdapter = new MyListAdapter(currentDetailList);
        mListView.setEmptyView(findViewById(R.id.list_view_no_result));
        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(mAdapter);
    }

    /**
     * The picker opens on the field's current text parsed with DATE_FMT; the chosen date comes
     * back as a DateTimePickerEntity event and is written into currentClick.
     */
    private void showDatePicker(String str) {
        new DateTimePickerDialog.Builder(getSupportFragmentManager())
                .setInitialDate(DateUtils.parseDate(str, ScoGlobal.DATE_FMT))
                .setShowType("date")
                .build()
                .show();
    }

    private void setListener() {
        layoutViewHolder.date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentClick must be set before the picker opens, because the date event handler
                // writes into whichever field it points at.
                layoutViewHolder.currentClick = layoutViewHolder.date;
                showDatePicker(layoutViewHolder.getText(layoutViewHolder.date));
            }
        });
        layoutViewHolder.endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutViewHolder.currentClick = layoutViewHolder.endDate;
                showDatePicker(layoutViewHolder.getText(layoutViewHolder.endDate));
            }
        });

        layoutViewHolder.restType.setOnClickListener(this);
        layoutViewHolder.actionText.setOnClickListener(this);

        // The holder itself handles clicks and focus changes on both autocomplete fields.
        layoutViewHolder.maintenanceMan.setOnClickListener(layoutViewHolder);
        layoutViewHolder.maintenanceMan.setOnFocusChangeListener(layoutViewHolder);
        layoutViewHolder.organization.setOnFocusChangeListener(layoutViewHolder);
        layoutViewHolder.organization.setOnClickListener(layoutViewHolder);
    }

    //点击设置按钮时,设置搜索栏具体内容是否显示或隐藏
    public void onClickSetting(View view) {
        Log.d("TAG", "onClick");
        // Shows the search form when hidden and hides it when shown.
        if (layoutViewHolder.layout.getVisibility() == View.GONE) {
            layoutViewHolder.layout.setVisibility(View.VISIBLE);
        } else {
            layoutViewHolder.layout.setVisibility(View.GONE);
        }
    }

    //查找控件
    private void initView() {
        layoutViewHolder.layout = findViewById(R.id.layout);
        layoutViewHolder.restType = (TextView) findViewById(R.id.spinner_res_type);
        layoutViewHolder.actionText = (TextView) findViewById(R.id.spinner_action);
        layoutViewHolder.date = (TextView) findViewById(R.id.data);
        layoutViewHolder.endDate = (TextView) findViewById(R.id.end_date);
        layoutViewHolder.resNameText = (TextView) findViewById(R.id.edit_res_name);
        layoutViewHolder.taskNameText = (TextView) findViewById(R.id.edit_task_name);


        layoutViewHolder.maintenance_man_layout = findViewById(R.id.maintenance_man_layout);
        layoutViewHolder.organization_layout = findViewById(R.id.organization_layout);
        layoutViewHolder.task_name_layout = findViewById(R.id.task_name_layout);
        layoutViewHolder.maintenanceMan = (AutoCompleteTextView) findViewById(R.id.edit_maintenance_man);
        layoutViewHolder.organization = (AutoCompleteTextView) findViewById(R.id.edit_organization);
        layoutViewHolder.res_type_layout = findViewById(R.id.res_type_layout);
        layoutViewHolder.resNameLayout = findViewById(R.id.res_name_layout);
        layoutViewHolder.actionLayout = findViewById(R.id.action_type_layout);


        // Both dates start as today, so the first query covers a single day.
        layoutViewHolder.date.setText(ScoGlobal.DATE_FMT.format(new Date()));
        layoutViewHolder.endDate.setText(ScoGlobal.DATE_FMT.format(new Date()));

        searchImage = (Button) findViewById(R.id.search_image);
        mListView = (XListView) findViewById(R.id.list_view);
        mNameList = (ListView) findViewById(R.id.name_list);
        mNameListLayout = findViewById(R.id.nameListLayout);

        noResultView = findViewById(R.id.no_result);
        mFilterText = (EditText) findViewById(R.id.filter_name);
        // Listeners are attached only after every holder field has been looked up, since
        // setListener dereferences them.
        setListener();
        layoutViewHolder.setAutoCompleteNumber();

    }


    @Override
    public void onBackPressed() {
        // Back first closes an open search form and only finishes the activity when the form is
        // already hidden.
        if (layoutViewHolder.layout.getVisibility() == View.VISIBLE) {
            layoutViewHolder.layout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Opens single-choice list dialogs: request code 1 for resource type, 0 for action; the
        // choice returns through onEventMainThread(DialogEntity).
        switch (view.getId()) {
            case R.id.spinner_res_type:
                List<String> list = new ArrayList<>();
                for (ResourceType type : mResourceTypeList) {
                    list.add(type.getName());
                }
                DialogEntity dialogEntity = new DialogEntity(this, list);
                dialogEntity.setTitle(getString(R.string.select_res_type));
                dialogEntity.setRequestCode(1);
                dialogEntity.setIsMultiChoice(false);
                DialogUtils.createListDialog(dialogEntity);
                break;

            case R.id.spinner_action:
                List<String> strActionTypeList = new ArrayList<>();
                for (BehaviorConfig config : mBehaviorConfigList) {
                    // Each action name is listed once, and when a resource type is chosen only
                    // behaviors of that type qualify. Example: configs (Check, Pump), (Check,
                    // Valve), (Clean, Valve) with type Valve give Check, Clean; with no type they
                    // give Check, Clean as well, Check added only once.
                    boolean shouldAdd = !strActionTypeList.contains(config.getBehaviorName())
                            && (layoutViewHolder.getResTypeString() == null || layoutViewHolder.getResTypeString().equals(config.getResTypeName()))
                            ;
                    if (shouldAdd) {
                        strActionTypeList.add(config.getBehaviorName());
                    }
                }
                DialogEntity dialog = new DialogEntity(this, strActionTypeList);
                dialog.setTitle(getString(R.string.select_action));
                dialog.setIsMultiChoice(false);
                dialog.setRequestCode(0);
                DialogUtils.createListDialog(dialog);
                break;
            default:
                // Only the two views given this activity as listener in setListener reach this
                // switch.
                throw new IllegalStateException("view.getId() not right");
        }
    }

    public void onEventMainThread(DialogEntity dialogEntity) {
        // Result code 0 means the dialog was cancelled, so the form keeps its old value.
        if (dialogEntity.getResultCode() == 0) {//cancel
            return;
        }
        switch (dialogEntity.getRequestCode()) {
            case 0://action
                layoutViewHolder.actionText.setText(dialogEntity.getResultStrList().get(0));
                break;
            case 1:
                layoutViewHolder.restType.setText(dialogEntity.getResultStrList().get(0));
                // The picked position indexes mResourceTypeList directly because the dialog list
                // was built from it in the same order.
                mResourceType = mResourceTypeList.get(dialogEntity.getFirstPosition());
                break;
            default:
                throw new RuntimeException("Error, dialogEntity.getRequestCode not right");
        }
    }

    public void onClickCancel(View view) {
        onBackPressed();
    }

    /**
     * Checks the date range, builds the request JSON from the form, sends it, shows a loading
     * dialog that the reply dismisses, then hides the form and refreshes the name list. view may
     * be null, as in the call from onCreate.
     */
    public void onClickQuery(View view) {
        SearchLayoutResults searchLayoutResults = layoutViewHolder.getSearchContent();
        // Asks DateUtils whether the end date comes before the start date and, if so, stops with a
        // toast before anything is sent.
        if (DateUtils.isFirstTimeBeforeSecond(searchLayoutResults.endTimeStr, searchLayoutResults.dateStr, ScoGlobal.DATE_FMT)) {
            Log.v(TAG, "时间顺序错乱");
            Toast.makeText(this, getString(R.string.start_time_before_end_time), Toast.LENGTH_SHORT).show();
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei", ScoGlobal.imei);
        jsonObject.addProperty("companyId", ScoGlobal.userData.getCompanyId());
        Log.v(TAG, "============isAdmin:" + isAdmin());
        if (isAdmin()) {
            // An organization name with no known id falls back to the user's own organization, so
            // the organization key is always present in manage mode.
            String organizationId = organizationAndMaintenanceMan.getIdByOrganizationName(searchLayoutResults.organizationStr);
            if (organizationId == null)
                organizationId = ScoGlobal.userData.getOrganizationId();
            jsonObject.addProperty("organization", organizationId);

            // userId is added only when the typed person name maps to an id.
            String manId = organizationAndMaintenanceMan.getIdByMaintenancePerson(searchLayoutResults.maintenanceManStr);
            if (manId != null)
                jsonObject.addProperty("userId", manId);
        } else {
            // Outside manage mode the query is always pinned to the signed-in user.
            jsonObject.addProperty("userId", ScoGlobal.userData.getUserId());
        }
        jsonObject.addProperty("startDate", searchLayoutResults.dateStr);
        jsonObject.addProperty("endDate", searchLayoutResults.endTimeStr);

        if (searchLayoutResults.resNameStr != null) {
            jsonObject.addProperty("resName", searchLayoutResults.resNameStr);
        }

        // With a resource type chosen, its id comes from mResourceType, and the action must match
        // a behavior of that same type; with no match a toast is shown and nothing is sent.
        if (searchLayoutResults.resTypeStr != null) {
            jsonObject.addProperty("resType", mResourceType.get_id());
            if (searchLayoutResults.actionStr != null) {
                boolean shouldAlert = true;
                for (BehaviorConfig config : mBehaviorConfigList) {
                    boolean isSameResType = searchLayoutResults.resTypeStr.equals(config.getResTypeName());
                    if (searchLayoutResults.actionStr.equals(config.getBehaviorName()) && isSameResType) {
                        jsonObject.addProperty("behaviorId", config.getBehaviorId());
                        shouldAlert = false;
                        break;
                    }
                }
                if (shouldAlert) {
                    Toast.makeText(this, getString(R.string.no_behavior), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } else {
            // Without a resource type, every behavior id sharing the action name is joined.
            // Example: ids 4 and 9 with that name build "4,9,", and the last comma is then cut to
            // give "4,9".
            if (searchLayoutResults.actionStr != null) {
                StringBuilder sb = new StringBuilder();
                for (BehaviorConfig config : mBehaviorConfigList) {
                    if (searchLayoutResults.actionStr.equals(config.getBehaviorName())) {
                        sb.append(config.getBehaviorId());
                        sb.append(',');
                    }
                }
                // Removes the trailing comma appended after the last id in the loop.
                sb.setLength(sb.length() - 1);
                jsonObject.addProperty("behaviorId", sb.toString());
            }
        }

        if (searchLayoutResults.taskNameStr != null) {
            // The task name text is sent as taskId.
            jsonObject.addProperty("taskId", searchLayoutResults.taskNameStr);
        }

        // Taken from the launching intent; getStringExtra gives null when the extra is missing.
        jsonObject.addProperty("resId", getIntent().getStringExtra("resId"));
        Log.d("TAG", "jsonObject = " + jsonObject.toString());
        NetCommand command = new NetCommand(REQUEST_QUERY, "getMaintenanceHistory",
                jsonObject.toString());
        // The reply comes back as a NetResult carrying REQUEST_QUERY.
        ApiService apiService = new ApiService();
        apiService.execute(command);
        progressDialog = Loading.CreateLoadingDialog(QueryMaintenanceLog.this, getString(R.string.searching));
        progressDialog.show();
        layoutViewHolder.layout.setVisibility(View.GONE);
        // Refills the name list from the organization field text so a changed organization shows
        // its people; nothing happens until the people reply has set an adapter.
        notifyNameListDataSetChanged(generateNameList());
    }

    public void onEventMainThread(NetResult result) {
        // Replies for other request codes belong to other screens and are ignored, leaving this
        // screen's loading dialog open.
        if (!isMyRequest(result.requestCode)) {
            return;
        }
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A resultCode of -1 is treated as a network failure; otherwise the body is parsed and
        // errno "0" means success, any other errno shows the server message.
        if (result.resultCode == -1) {
            Toast.makeText(this, getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
        } else {
            String jsonStr = (String) result.data;
            JsonResponse response = GsonUtil.fromJson(jsonStr, JsonResponse.class);
            if ("0".equals(response.getErrno())) {
                JsonElement jsonElement = response.getData();
                switch (result.requestCode) {
                    case OrganizationAndMaintenanceMan.REQUEST_CODE_GET_MAINTENANCE_LIST: // maintenance man list
                        // The name list needs the people list, so its adapter is only built once
                        // this reply arrives.
                        organizationAndMaintenanceMan.setMaintenanceManList(jsonElement);
                        layoutViewHolder.setMaintenanceManList(organizationAndMaintenanceMan.getMaintenanceManListString());
                        initNameListAdapter();
                        break;
                    case REQUEST_QUERY:
                        // A TypeToken keeps the generic element type so Gson builds
                        // QueryJsonResponse objects rather than plain maps.
                        Type listType = new TypeToken<List<QueryActivity.QueryJsonResponse>>() {
                        }.getType();
                        List<QueryActivity.QueryJsonResponse> tmpList = GsonUtil.fromJson(jsonElement, listType);
                        notifyDataSetChanged(tmpList);
                        break;
                    case OrganizationAndMaintenanceMan.REQUEST_CODE_GET_ORGANIZATION_LIST: // organization list
                        organizationAndMaintenanceMan.setOrganizationList(jsonElement);
                        layoutViewHolder.setOrganizationList(organizationAndMaintenanceMan.getOrganizationListString());
                        break;
                    default:
                        throw new IllegalStateException("you shouldn't come here");
                }
            } else {
                Toast.makeText(this, response.getErrmsg(),
                        Toast.LENGTH_LONG).show();
            }

        }
    }

    private boolean isMyRequest(int requestCode) {
        // True only for the three request codes this screen sends.
        boolean result;
        switch (requestCode) {
            case OrganizationAndMaintenanceMan.REQUEST_CODE_GET_MAINTENANCE_LIST:
            case REQUEST_QUERY:
            case OrganizationAndMaintenanceMan.REQUEST_CODE_GET_ORGANIZATION_LIST:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * A null or empty result shows the no-result view outside manage mode only and leaves the
     * current rows as they were. In manage mode results are regrouped by user name and the
     * selected name's group is shown; otherwise the whole result becomes the detail list.
     */
    private void notifyDataSetChanged(List<QueryActivity.QueryJsonResponse> list) {
        if (list == null || list.size() == 0) {
            if (!isAdmin())
                noResultView.setVisibility(View.VISIBLE);
            return;
        }
        noResultView.setVisibility(View.GONE);
        if (isAdmin()) {
            adminDealWithResult(list);
            ArrayAdapter<String> nameAdapter = (ArrayAdapter<String>) mNameList.getAdapter();
            // selectPosition can point past a shorter name list, so it is checked against the
            // adapter count before use.
            if (nameAdapter != null && selectPosition < nameAdapter.getCount())
                notifyDetailListDataSetChanged(nameAdapter.getItem(selectPosition));
        } else {
            currentDetailList = list;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears and rebuilds the map on every result so groups from an earlier query never mix in.
     * Example: rows for A, B, A give A with 2 rows and B with 1, each group in reply order.
     */
    private void adminDealWithResult(List<QueryActivity.QueryJsonResponse> result) {
        makeSureAdminMapExist();
        adminMapList.clear();
        for (QueryActivity.QueryJsonResponse response : result) {
            if (!adminMapList.containsKey(response.userName)) {
                adminMapList.put(response.userName, new ArrayList<QueryActivity.QueryJsonResponse>());
            }
            adminMapList.get(response.userName).add(response);
        }
        Log.v(TAG, "adminMapList.size is " + adminMapList.size());
    }

    private void makeSureAdminMapExist() {
        if (adminMapList == null)
            adminMapList = new HashMap<>();
    }

    /**
     * Runs when the people list reply arrives: builds the names for the organization typed in the
     * form, selects the first one, shows its group, and wires item clicks and the text filter.
     */
    private void initNameListAdapter() {
        final List<String> tmpNameList = generateNameList();
        selectPosition = 0;
        Log.v(TAG, "tmpNameList.size is " + tmpNameList.size());
        mNameList.setAdapter(getArrayAdapter(tmpNameList));
        mNameListLayout.setVisibility(View.VISIBLE);
        mNameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPosition = position;
                // Passing null only redraws the rows, so the white highlight moves to the clicked
                // position.
                notifyNameListDataSetChanged(null);
                notifyDetailListDataSetChanged(tmpNameList.get(position));
            }
        });

        if (tmpNameList.size() > 0)
            notifyDetailListDataSetChanged(tmpNameList.get(0));
        mFilterText.addTextChangedListener(getFilterNameTextWatcher());
    }

    /**
     * Names come from the organization field's current text, so the same call serves the first
     * build, a new query and a cleared filter.
     */
    private List<String> generateNameList() {
        return organizationAndMaintenanceMan.getMaintenanceManListByOrganizationName(layoutViewHolder.getText(layoutViewHolder.organization));
    }

    /**
     * A name with no rows gets an empty list rather than null, since the adapter pages through
     * currentDetailList. Does nothing before the first result has been grouped.
     */
    private void notifyDetailListDataSetChanged(String currentName) {
        if (adminMapList != null) {
            currentDetailList = adminMapList.get(currentName);
            if (currentDetailList == null) {
                currentDetailList = new ArrayList<>();
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * null only redraws the current names; a list replaces the adapter's content. Nothing happens
     * before initNameListAdapter sets an adapter.
     */
    private void notifyNameListDataSetChanged(List<String> list) {
        ArrayAdapter<String> adapter = (ArrayAdapter) mNameList.getAdapter();
        if (adapter != null) {
            if (list == null) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.clear();
                adapter.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @NonNull
    private BaseAdapter getArrayAdapter(final List<String> tmpNameList) {
        return new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, tmpNameList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (position == selectPosition) {
                    view.setBackgroundColor(Color.WHITE);
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
                return view;
            }
        };
    }

    /**
     * Empty text restores the organization's full name list; otherwise it keeps names now in the
     * adapter that contain the text, so further typing narrows the shown list. Example: names Li,
     * Lin, Wang with text "Li" keep Li and Lin.
     */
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
                ArrayAdapter<String> adapter = (ArrayAdapter<String>) mNameList.getAdapter();
                if (adapter != null) {
                    makeSureAdminMapExist();

                    String string = s.toString().trim();
                    Log.v(TAG, "afterTextChanged, and text is " + string);
                    List<String> list;
                    if (TextUtils.isEmpty(string)) {
                        list = generateNameList();
                    } else {
                        list = new ArrayList<>();
                        for (int i = 0; i < adapter.getCount(); i++) {
                            String currentItem = adapter.getItem(i);
                            if (currentItem.contains(string)) {
                                list.add(currentItem);
                            }
                        }
                    }
                    // The first match becomes the selection and its group fills the detail list.
                    selectPosition = 0;
                    notifyNameListDataSetChanged(list);
                    if (list.size() > 0)
                        notifyDetailListDataSetChanged(list.get(0));
                }
            }
        };
    }


    @NonNull
    private TreeNode getTreeNode() {
        String[] orderStr = new String[]{"resourceName", "resourceType"};
        TreeNode root = new TreeNode();
        root.setName(orderStr[0]);
        for (QueryActivity.QueryJsonResponse queryJsonResponse : currentDetailList) {
            TreeNode tmpTreeNode = root;
            int j, jLength = orderStr.length;
            // j runs one step past the last key; that extra step adds the leaf holding the record.
            for (j = 0; j <= jLength; j++) {
                if (j == jLength) {
                    TreeNode lastLevelTreeNode = new TreeNode();
                    lastLevelTreeNode.setObj(queryJsonResponse);
                    lastLevelTreeNode.setName("last level");
                    tmpTreeNode.addChild(lastLevelTreeNode);
                    break;
                }
                String itemStr = getItem(queryJsonResponse, orderStr[j]);
                if (itemStr == null)
                    throw new IllegalStateException("orderStr is not right");
                boolean isTreeNodeAlready = tmpTreeNode.getChildrenNameList().contains(itemStr);
                if (isTreeNodeAlready) {
                    tmpTreeNode = tmpTreeNode.getTreeNodeAt(tmpTreeNode.getChildrenNameList().indexOf(itemStr));
                } else {
                    TreeNode newTreeNode = new TreeNode();
                    newTreeNode.setName(itemStr);
                    tmpTreeNode.addChild(newTreeNode);
                    tmpTreeNode = newTreeNode;
                }
            }
        }
        return root;
    }

    /**
     * Reads a String field of the record by name through reflection; a missing or unreadable field
     * is logged and gives null.
     */
    private String getItem(QueryActivity.QueryJsonResponse queryJsonResponse, String item) {
        String result = null;
        Class queryResponseClass = QueryActivity.QueryJsonResponse.class;
        try {
            Field field = queryResponseClass.getDeclaredField(item);
            field.setAccessible(true);
            result = (String) field.get(queryJsonResponse);
        } catch (NoSuchFieldException e) {
            Log.e("QueryActivity", e.getMessage(), e);
        } catch (IllegalAccessException e) {
            Log.e("QueryActivity", e.getMessage(), e);
        }
        return result;
    }


    /**
     * Pages through a list: currentList holds the first pages times itemsPerPage records and
     * getCount reports only those. Example: 23 records show 10 rows, then 20, then 23 after two
     * load-more gestures.
     */
    class MyListAdapter extends BaseAdapter implements XListView.IXListViewListener {
        private List<QueryActivity.QueryJsonResponse> list;


        private List<QueryActivity.QueryJsonResponse> currentList;
        private int pages;
        private int itemsPerPage = 10;

        public MyListAdapter(List<QueryActivity.QueryJsonResponse> list) {
            this.list = list;
            pages = 1;
            currentList = new ArrayList<>();
            getCurrentList(list);
        }

        /**
         * Appends to currentList, so callers start it empty; the loop stops at whichever comes
         * first, the page limit or the list end.
         */
        private void getCurrentList(List<QueryActivity.QueryJsonResponse> list) {
            int i = 0;
            for (int j = 0, length = list.size(); j < pages * itemsPerPage && i < length; j++, i++) {
                currentList.add(list.get(i));
            }
        }

        @Override
        public int getCount() {
            return currentList.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // Rereads currentDetailList instead of any list passed earlier and goes back to the
            // first page.
            list = currentDetailList;
            pages = 1;
            currentList = new ArrayList<>();
            getCurrentList(list);
            super.notifyDataSetChanged();
        }

        /**
         * When every record is already shown it only shows a toast; otherwise it grows by one page
         * and rebuilds currentList from the start.
         */
        private void notifyPagedPlus() {
            if (currentList.size() == list.size()) {
                Toast.makeText(QueryMaintenanceLog.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                mListView.stopLoadMore();
                return;
            }
            pages++;
            currentList.clear();
            getCurrentList(list);
            // stopLoadMore runs on both paths so the list footer leaves its loading state.
            mListView.stopLoadMore();
            super.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return currentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listview_child_layout_query_maintenance_log, parent, false);
                holder = new ViewHolder();
                holder.actionImage = (ImageView) convertView.findViewById(R.id.image);
                holder.taskText = (TextView) convertView.findViewById(R.id.task);
                holder.resName = (TextView) convertView.findViewById(R.id.res_name);
                holder.resType = (TextView) convertView.findViewById(R.id.res_type);
                holder.maintainTime = (TextView) convertView.findViewById(R.id.time);
                holder.behaviorName = (TextView) convertView.findViewById(R.id.behavior_name);
                holder.addressTextView = (TextView) convertView.findViewById(R.id.address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final QueryActivity.QueryJsonResponse queryJsonResponse = (QueryActivity.QueryJsonResponse) getItem(position);
            holder.resName.setText(queryJsonResponse.resourceName);
            holder.maintainTime.setText(queryJsonResponse.endTime);
            if (queryJsonResponse.taskName != null) {
                holder.taskText.setText(queryJsonResponse.taskName);
                holder.taskText.setVisibility(View.VISIBLE);
            } else
                holder.taskText.setVisibility(View.GONE);
            holder.behaviorName.setText(queryJsonResponse.behaviorName);
            // The record holds a type id; getResourceNameById turns it into the name, or null when
            // unknown.
            holder.resType.setText(getResourceNameById(queryJsonResponse.resourceType));
            if (queryJsonResponse.address != null) {
                holder.addressTextView.setText(queryJsonResponse.address);
                holder.addressTextView.setVisibility(View.VISIBLE);
            } else {
                holder.addressTextView.setVisibility(View.GONE);
            }
            View layoutContent = convertView.findViewById(R.id.content);
            // Row backgrounds cycle by position: rows 0, 3, 6 use balloon_gray, rows 1, 4, 7
            // balloon_r, rows 2, 5, 8 balloon_yellow.
            switch (position % 3) {
                case 0:
                    layoutContent.setBackgroundResource(R.drawable.balloon_gray);
                    break;
                case 1:
                    layoutContent.setBackgroundResource(R.drawable.balloon_r);
                    break;
                case 2:
                    layoutContent.setBackgroundResource(R.drawable.balloon_yellow);
                    break;
            }
            // The listener is set on every bind so a recycled row always opens the record it now
            // shows.
            layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("TAG", "........跳转到动作详情界面..........");
                    Intent intent = new Intent(QueryMaintenanceLog.this, ActionDetailActivity.class);
                    intent.putExtra("maintaintask", "0");
                    intent.putExtra(ActionDetailActivity.QUERY_RESPONSE, queryJsonResponse);
                    intent.putExtra(ActionDetailActivity.RES_TYPE, getResourceNameById(queryJsonResponse.resourceType));
                    startActivity(intent);
                }
            });
            return convertView;
        }

        @Override
        public void onRefresh() {
            Log.v(TAG, "onRefresh");
        }

        @Override
        public void onLoadMore() {
            Log.v(TAG, "onLoadMore");
            notifyPagedPlus();
        }

        private class ViewHolder {
            ImageView actionImage;
            TextView taskText;
            TextView resName;
            TextView resType;
            TextView maintainTime;
            TextView behaviorName;
            TextView addressTextView;
        }
    }


    /**
     * A null or empty date is ignored; otherwise the text goes to the date field clicked last.
     */
    public void onEventMainThread(DateTimePickerEntity dateTimePickerEntity) {
        String dateStr = dateTimePickerEntity.getDateStr();
        if (dateStr != null && !dateStr.equals(""))
            layoutViewHolder.currentClick.setText(dateStr);
    }

    /**
     * Sets the title, shows the settings button and fills the two hint texts of the empty-result
     * view.
     */
    private void initTitleBar() {
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(getString(R.string.maintain_log));
        View setting = findViewById(R.id.setting);
        setting.setVisibility(View.VISIBLE);
        TextView textViewHint1 = (TextView) findViewById(R.id.tv_hint_centerone);
        TextView textViewHint2 = (TextView) findViewById(R.id.tv_hint_centertwo);
        textViewHint1.setText(getString(R.string.no_maintain_log_data));
        textViewHint2.setText(getString(R.string.query_again));

    }


    @Override
    protected void onDestroy() {
        // Must match the register in onCreate so a finished activity stops receiving events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onClickReturn(View view) {
        finish();
    }

    /**
     * Linear search of the cached types; a null or unknown id gives null.
     */
    private String getResourceNameById(String resTypeId) {
        if (resTypeId != null) {
            for (ResourceType ts : mResourceTypeList) {
                if (resTypeId.equals(ts.get_id())) {
                    return ts.getName();
                }
            }
        }
        return null;
    }

    /**
     * resName must not be null; returns the id of the first type with that name, or null when none
     * matches.
     */
    private String getResourceIdByName(String resName) {
        String result = null;
        for (ResourceType ts : mResourceTypeList) {
            if (resName.equals(ts.getName())) {
                result = ts.get_id();
                break;
            }
        }
        return result;
    }

    /**
     * Loads every resource type through BaseDao.
     */
    private List<ResourceType> getResourceType() {
        ResourceType type = new ResourceType();
        BaseDao baseDao = new BaseDao(this);
        List<ResourceType> list = baseDao.loadAll(type, null);
        return list;
    }

    /**
     * Loads every behavior config through BaseDao; loadAll receives null as its second argument.
     */
    private List<BehaviorConfig> getBehaviorConfig() {
        BehaviorConfig behaviorConfig = new BehaviorConfig();
        BaseDao baseDao = new BaseDao(this);
        String selection = null;
        if (mResourceType != null)
            selection = "resType = '" + mResourceType.get_id() + "'";
        List<BehaviorConfig> list = baseDao.loadAll(behaviorConfig, null);

        return list;
    }

}

/*
 * Lists the resources of ScoGlobal.currentTaskInfo and lets the user filter them and pick one. On
 * creation it sends a "getResInArea" command through ApiService, and the reply returns as a
 * NetResult on EventBus. If the request fails with resultCode -1, the list is loaded from the
 * local OffLineResource table instead. resources holds every loaded entry, and showResources holds
 * the filtered subset the adapter draws. Picking a resource that has coordinates returns it to the
 * caller as the activity result. Rows show the type name from the local resource types and the
 * behavior name from the local behavior configs.
 */
package com.valnetec.android.sco.managertask;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.cloud.CloudInitActivity;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.dao.BehaviorConfigDao;
import com.valnetec.android.sco.dao.OffLineResourceDao;
import com.valnetec.android.sco.dao.ResourceTypeDao;
import com.valnetec.android.sco.entity.BehaviorConfig;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.OffLineResource;
import com.valnetec.android.sco.entity.Resource;
import com.valnetec.android.sco.entity.ResourceItem;
import com.valnetec.android.sco.entity.ResourceType;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.widgets.BottomBarUtils;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TaskResourceListActivity extends BaseActivity {
    /**
     * Marks this screen's request so onEventMainThread ignores NetResults meant for other
     * requests.
     */
    private static final int REQUESTCODE_GETRESINAREA = 81402;
    ListView resourceListView;
    EditText searchKey;
    List<OffLineResource> resources = new ArrayList<>();
    /**
     * The adapter keeps a reference to this exact list, so it is always changed in place with
     * clear and addAll, never reassigned.
     */
    List<OffLineResource> showResources = new ArrayList<>();
    ListAdapter listAdapter = new ListAdapter(showResources);
    Map<String, String> behaviorNameMap = new HashMap<>();
    Map<String, ResourceType> resTypeMaps = new HashMap<>();
    OffLineResourceDao offLineResourceDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_resource_list);
        // Registered before initData sends the request, so the reply can be received.
        EventBus.getDefault().register(this);
        offLineResourceDao = new OffLineResourceDao(this);
        initView();
        initData();
    }

    private void initData() {
        ResourceTypeDao resourceTypeDao = new ResourceTypeDao(this);
        // Loaded before any row is drawn, so setListItem can fill in missing type names.
        resTypeMaps = resourceTypeDao.loadAllToMap();
        getNetData();
        BehaviorConfigDao behaviorConfigDao = new BehaviorConfigDao(this);
        List<BehaviorConfig> allBehaviorConfig = behaviorConfigDao.loadAll(new BehaviorConfig(), "");
        for (BehaviorConfig behaviorConfig : allBehaviorConfig) {
            behaviorNameMap.put(behaviorConfig.getBehaviorId(), behaviorConfig.getBehaviorName());
        }
    }

    private void getLocalData() {
        // Selects the current task's rows ordered by maintenanceType, then name. Single quotes in
        // the id are doubled, so an id of ab'c becomes 'ab''c' in the clause.
        List<OffLineResource> lineResources = offLineResourceDao.loadAllByWhere(new OffLineResource()
                , " taskId='" + StringUtils.replace(ScoGlobal.currentTaskInfo.get_id(), "'", "''") + "'" +
                        " order by maintenanceType,name");
        // Appends to both lists without clearing them first.
        resources.addAll(lineResources);
        showResources.addAll(resources);
        listAdapter.notifyDataSetChanged();
    }

    private void getNetData() {
        Map<String, Object> cmdMap = new HashMap<String, Object>();
        cmdMap.put("userId", ScoGlobal.userData.getUserId());
        cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
        cmdMap.put("taskId", ScoGlobal.currentTaskInfo.get_id());
        String json = GsonUtil.toJson(cmdMap);
        Log.d("TAG", "Here json = " + json);
        // The command carries the user id, company id and task id as JSON.
        NetCommand cmd = new NetCommand(REQUESTCODE_GETRESINAREA, "getResInArea", json);
        new ApiService().execute(cmd, 60 * 1000L);


    }

    public void onEventMainThread(NetResult result) {
        if (result.requestCode == REQUESTCODE_GETRESINAREA) {
            // Three outcomes: resultCode -1 loads local data; an errno other than "0" shows a
            // toast with login_fail and the server message and leaves the list unchanged;
            // otherwise the data is parsed and shown.
            if (result.resultCode == -1) {
                getLocalData();
            } else {
                JsonResponse jsonResponse = GsonUtil.fromJson((String) result.data, JsonResponse.class);
                if (!jsonResponse.getErrno().equals("0")) {
                    Toast.makeText(
                            this,
                            getResources().getString(
                                    R.string.login_fail)
                                    + "\n" + jsonResponse.getErrmsg(),
                            Toast.LENGTH_LONG).show();
                } else {
                    Type listType = new TypeToken<List<OffLineResource>>() {
                    }.getType();
                    List<OffLineResource> list = GsonUtil.fromJson(jsonResponse.getData(), listType);
                    resources.addAll(list);
                    // showResources is rebuilt from all resources, so search text typed before the
                    // reply arrived is not applied until the text changes again.
                    showResources.clear();
                    showResources.addAll(resources);
                    listAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {
        findView(R.id.btn_return).setOnClickListener(onClickListener);
        findView(R.id.search_task).setOnClickListener(onClickListener);
        findView(R.id.btn_right).setOnClickListener(onClickListener);
        findView(R.id.btn_left).setOnClickListener(onClickListener);
        ((TextView) findView(R.id.title)).setText("资源列表");
        resourceListView = (ListView) findView(R.id.resource_list);
        resourceListView.setAdapter(listAdapter);
        searchKey = (EditText) findView(R.id.search_keywords);
        searchKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit rebuilds the visible list by a case-sensitive substring match on the
                // name. Empty text matches every resource.
                String key = editable.toString();
                showResources.clear();
                for (OffLineResource resource : resources) {
                    if (resource.getName().contains(key)) {
                        showResources.add(resource);
                    }
                }
                listAdapter.notifyDataSetChanged();
            }
        });

        resourceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes showResources, the same list the adapter draws, so it maps to
                // the row that was tapped.
                dealWithOnItemClick(showResources.get(position));
            }
        });
        //底部条
        BottomBarUtils.setBottomBarUtils(this, null,null, null);
    }

    private void dealWithOnItemClick(Resource resource) {
        // A resource without coordinates closes the screen with no result set. One with
        // coordinates is put into the launching intent under RESOURCE_INTENT_KEY and returned with
        // RESPONSE_TASK_RESOURCE_LIST.
        if (StringUtils.isNotBlank(resource.getCoords())) {
            Intent intent = getIntent();
            intent.putExtra(RequestConstant.RESOURCE_INTENT_KEY, resource);
            setResult(RequestConstant.RESPONSE_TASK_RESOURCE_LIST, intent);
        }
        finish();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // btn_return and btn_left both close the screen, and btn_right opens
            // CloudInitActivity. search_task is registered but falls to the default case.
            switch (view.getId()) {
                case R.id.btn_return:
                    finish();
                    break;
                case R.id.btn_left:
                    finish();
                    break;
                case R.id.btn_right:
                    startActivity(new Intent(TaskResourceListActivity.this, CloudInitActivity.class));
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Draws showList, which is the same object as showResources, so notifyDataSetChanged picks up
     * in-place changes.
     */
    class ListAdapter extends BaseAdapter {
        protected LayoutInflater inflater;
        List<OffLineResource> showList;

        public ListAdapter(List<OffLineResource> showTaskList) {
            showList = showTaskList;
        }

        @Override
        public int getCount() {
            return showList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the resource; click handling reads showResources
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResourceItem listItem = new ResourceItem();
            // Views are inflated only when none is recycled. The holder is stored as the view's
            // tag and read back on reuse.
            if (convertView == null) {
                inflater = LayoutInflater.from(TaskResourceListActivity.this);
                convertView = inflater.inflate(
                        R.layout.list_item_resourcelist, null);
                convertView.findViewById(R.id.resource_title_type).setVisibility(View.GONE);
                listItem.resourceTitle = (TextView) convertView
                        .findViewById(R.id.resource_title_line);
                listItem.resourceType = (TextView) convertView
                        .findViewById(R.id.resource_type_line);
                //复用作为完成状态
                listItem.resourceState = (TextView) convertView.findViewById(R.id.tv_forth);
                listItem.resourceState.setVisibility(View.VISIBLE);
                listItem.resourceType.setTextSize(14.0f);
                listItem.resourceState.setTextSize(14.0f);
                convertView.setTag(listItem);
            } else {
                listItem = (ResourceItem) convertView.getTag();
            }
            OffLineResource item = showList.get(position);
            setListItem(listItem, item);
            return convertView;
        }

        public void setListItem(ResourceItem listItem, OffLineResource item) {
            listItem.resourceTitle.setText(item.getName());
            // A missing type name is filled from resTypeMaps when the type id is known, and cached
            // on the item so later redraws skip the lookup.
            if (StringUtils.isBlank(item.getResourceTypeName()) && StringUtils.isNotBlank(item.getResourceType())) {
                ResourceType resType = resTypeMaps.get(item.getResourceType());
                if (resType != null) {
                    item.setResourceTypeName(resType.getName());
                }
            }
            listItem.resourceType.setText(item.getResourceTypeName() + " (" + behaviorNameMap.get(item.getBehaviorId()) + ")");
            // "0" is shown in red as not finished. Any other value is shown in blue as finished.
            if (item.getMaintenanceType().equals("0")) {
                listItem.resourceState.setText("未完成");
                listItem.resourceState.setTextColor(Color.RED);
            } else {
                listItem.resourceState.setText("已完成");
                listItem.resourceState.setTextColor(Color.BLUE);
            }
        }

    }

}

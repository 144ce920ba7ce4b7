/*
 * Shows a paged list of leave requests filtered by the approval state from the launch extras, and
 * opens a tapped request in the approval screen inside the hosting tab group. Adapter, an
 * EndlessAdapter, fetches each page in the background by building a getLeaveList command from the
 * shared paging object, then moves the rows into leaveDetailsList, which ListAdapter renders.
 * paging, adapter and leaveDetailsList are shared between the background fetch and the UI thread.
 * A close event resets all three and installs a fresh Adapter, and an older adapter still loading
 * sees it is no longer current and drops its rows.
 */
package com.valnetec.android.sco.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.entity.CloseActivityEntity;
import com.valnetec.android.sco.entity.JsonPageResponse;
import com.valnetec.android.sco.entity.LeaveDetails;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.Paging;
import com.valnetec.android.sco.utils.EndlessAdapter;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.MyTabActivityGroup;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AttendanceApproveListActivity extends BaseActivity {

    private static final String TAG = AttendanceApproveListActivity.class.getName();
    /**
     * The adapter currently shown; background loads compare themselves to it so that a replaced
     * adapter's results are discarded.
     */
    Adapter adapter;
    Bundle bundle;
    private ListView listView;
    /**
     * Rows shown so far, read directly by ListAdapter; appendCachedData adds to it and the reset
     * event clears it.
     */
    List<LeaveDetails> leaveDetailsList = new ArrayList<>();
    /**
     * Sent as approveState; the main activity passes 0 for its pending-approval tab and 1 for its
     * approved tab.
     */
    private int state = 0;
    /**
     * Shared paging cursor, locked while its page number is advanced or reset.
     */
    Paging paging = new Paging(20,0);

    ApiService apiService=new ApiService();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_approve_list);
        EventBus.getDefault().register(this);

        bundle = getIntent().getExtras();
        // Defaults to 0 when the extra is missing; the bundle is kept because rows forward it to
        // the approval screen.
        state = bundle.getInt(RequestConstant.TYPE_INTENT_KEY,0);
        initView();


    }
    private void initView(){
        listView = (ListView)findView(R.id.list);
        adapter = new Adapter();
        listView.setAdapter(adapter);
        // Item clicks do nothing here; each row view sets its own click listener in getView.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves touch handling to the list, so scrolling and row clicks
                // proceed normally.
                return false;
            }
        });
    }

    /**
     * Callers hold the paging lock, so the page number read here is the one just advanced.
     */
    private NetCommand initCmd(){
        Map<String,Object> cmdMap = new HashMap<>();
        cmdMap.put("userId", ScoGlobal.userData.getUserId());
        cmdMap.put("companyId",ScoGlobal.userData.getCompanyId());
        cmdMap.put("orgId",ScoGlobal.userData.getOrganizationId());
        cmdMap.put("approveState",state);
        cmdMap.put("pageSize",paging.getPageSize());
        cmdMap.put("pageNumber",paging.getPageNumber());
        String json = GsonUtil.toJson(cmdMap);
        Log.v(TAG, "======getLeaveList=======json:" + json.toString());
        NetCommand netCommand = new NetCommand(0, "getLeaveList", json);
        return netCommand;
    }

    public void onEventMainThread(CloseActivityEntity result){
        // Only activity type 3 triggers a reload; other close events are ignored.
        if(result.getActivityType()==3){
            // Clearing rows, rewinding the page and replacing adapter happen under one lock, so a
            // concurrent cacheInBackground either builds its command before the reset or sees the
            // new adapter and stops.
            synchronized (paging) {
                leaveDetailsList.clear();
                paging.setPageNumber(0);
                adapter = new Adapter();
            }
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void finish() {
        EventBus.getDefault().unregister(this);//必须执行反注册 否则报错
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // finish may already have unregistered, so the check avoids unregistering twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    class Adapter extends EndlessAdapter {

        /**
         * Holds one fetched page between the background load and appendCachedData.
         */
        List<LeaveDetails>  worksheetList = new ArrayList<>();

        Type type = new TypeToken<List<LeaveDetails>>(){}.getType();
        Type types = new TypeToken<JsonPageResponse>(){}.getType();

        public Adapter() {
            super(AttendanceApproveListActivity.this,
                    new ListAdapter(leaveDetailsList),
                    R.layout.loading_dialog);
        }

        @Override
        protected boolean cacheInBackground() throws Exception {
            boolean res = false;
            NetCommand cmd;
            synchronized (paging) {
                // A reset replaced this adapter, so it stops without advancing the page.
                if (adapter != this) {
                    return false;
                }
                // The page is advanced before the command is built, so each request asks for the
                // page after the last one taken.
                paging.nextPage();
                cmd = initCmd();
            }
            Response response=apiService.exectueSynchronization(cmd);

            if(response.code()==200

                    ){
                // Reading the body as a string consumes it; the non-200 branch closes it instead.
                String respEntity =  response.body().string();
                Log.v(TAG, "======query=======respEntity:" + respEntity);

                if(respEntity!=null){
                    JsonPageResponse command = (JsonPageResponse) GsonUtil.fromJson(respEntity,types);
                    List<LeaveDetails> geoItems =null;
                    geoItems = (List<LeaveDetails>) GsonUtil.fromJson(command.getData().toString(),type);
                    String data=command.getData().toString();
                    // A blank data field leaves res false, which stops further loading.
                    if (!StringUtils.isBlank(data)) {
                        int total = paging.getTotal();
                        // The total is taken from the first response only, while paging still
                        // holds a negative total.
                        if(total<0){
                            paging.setTotal(command.getTotal());
                        }
                        worksheetList.clear();
                        worksheetList.addAll(geoItems);
                        // Counts rows already shown plus this page, since appendCachedData has not
                        // yet run for it.
                        int count = leaveDetailsList.size() + worksheetList.size();
                        if(count < command.getTotal()){
                            res = true;
                        }
                    }
                }
            } else {
                response.body().close();
            }
            return res;
        }

        @Override
        protected void appendCachedData() {
            // Stale adapter: the page is dropped rather than appended to the list now used by the
            // new adapter.
            if (adapter != this) {
                worksheetList.clear();
                return;
            }
            leaveDetailsList.addAll(worksheetList);
            worksheetList.clear();
        }
    }

    class ListAdapter extends BaseAdapter {

        LayoutInflater inflater;
        List<LeaveDetails> leaveDetailsList;

        public ListAdapter(List<LeaveDetails> leaveDetailses) {
            leaveDetailsList = leaveDetailses;
        }

        @Override
        public int getCount() {
            return leaveDetailsList.size();
        }

        @Override
        public Object getItem(int i) {
            return  leaveDetailsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        class LeaveItem{
            TextView name;//姓名
            TextView type;//类别
            TextView createTime;//创建时间
            TextView duration;//时长
        }


        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            // A recycled row reuses the holder kept in its tag; a new row fills it from the
            // inflated layout.
            LeaveItem listItem = new LeaveItem();
            if(view == null){
                inflater = LayoutInflater.from(AttendanceApproveListActivity.this);
                view = inflater.inflate(R.layout.list_item_leave_list, null);
                listItem.name = (TextView)view.findViewById(R.id.tv_one);
                listItem.type = (TextView)view.findViewById(R.id.tv_two);
                listItem.createTime = (TextView)view.findViewById(R.id.tv_three);
                listItem.duration = (TextView)view.findViewById(R.id.tv_four);
                // Colour and visibility are set only at inflation; recycled rows keep them.
                listItem.type.setTextColor(getResources().getColor(R.color.icon_red));
                listItem.type.setVisibility(View.VISIBLE);
                listItem.createTime.setVisibility(View.VISIBLE);
                listItem.duration.setVisibility(View.VISIBLE);
                view.setTag(listItem);
            }else{
                listItem = (LeaveItem) view.getTag();
            }
            LeaveDetails resource = leaveDetailsList.get(position);
            initItem(listItem, resource);
            // The listener captures position, so a recycled view gets a new listener for its
            // current row each time.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG,"onItemClick");

                    Intent intent = new Intent(AttendanceApproveListActivity.this,AttendanceApproveActivity.class);
                    // Forwards the list's own extras, including the tab group entity, then adds
                    // the state and the clicked row as JSON.
                    intent.putExtras(bundle);
                    intent.putExtra(RequestConstant.TYPE_INTENT_KEY,state);
                    intent.putExtra(RequestConstant.RESOURCE_INTENT_KEY, GsonUtil.toJson(leaveDetailsList.get(position)));
                    MyTabActivityGroup group = (MyTabActivityGroup)bundle.getSerializable(RequestConstant.GROUP_ENTITY_INTENT_KEY);
                    // Destroying any approval activity under this id first makes the group start a
                    // new instance with this intent instead of reusing the old one.
                    group.getLocalActivityManager().destroyActivity(AttendanceApproveActivity.class.getName(),true);
                    Window w = group.getLocalActivityManager().startActivity(AttendanceApproveActivity.class.getName(), intent);
                    View view = w.getDecorView();
                    group.replaceContentView(view);
                }
            });
            return view;
        }

        /**
         * 设置不同显示控件
         * @param listItem
         * @param resource
         */
        private void initItem(LeaveItem listItem, LeaveDetails resource) {
            listItem.name.setText("申请人：" + resource.getLeaveUserName());
            listItem.type.setText("请假类别："+resource.getType());
            listItem.createTime.setText("申请时间："+resource.getCreateTime());
            listItem.duration.setText("请假时长："+resource.getDuration()+"小时");
        }
    }
}

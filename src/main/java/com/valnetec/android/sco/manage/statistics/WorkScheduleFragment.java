/*
 * Shows a table of work orders with planned, completed and remaining counts and a completion
 * percentage, taking its rows from WorkSchedulePresenter. Tapping a row switches to a second table
 * listing that order's resources. The presenter reads the filter values that the setters store
 * through the View getters, and its workScheduleDataList backs the summary adapter. A row click
 * sends a "getResInArea" command through ApiService. The reply comes back as a NetResult on
 * EventBus, is parsed into mResources and is shown by WorkScheduleRAdapter on listView. EventBus
 * registration happens in onCreateView and is undone in onDestroy.
 */
package com.valnetec.android.sco.manage.statistics;

import android.app.Dialog;
import android.app.ListFragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.NetResult;
import com.valnetec.android.sco.entity.Paging;
import com.valnetec.android.sco.entity.Resource;
import com.valnetec.android.sco.manage.chart.StatisticalDataActivity;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.Loading;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkScheduleFragment extends ListFragment implements WorkSchedulePresenter.View {

    /**
     * Created in onCreate, before any view exists, because onViewCreated asks it for the list
     * adapter.
     */
    private WorkSchedulePresenter presenter;

    /**
     * Filter values, null until their setters run; the presenter reads them back unchanged through
     * the View getters.
     */
    String WorkOrderNames;
    String EndTimes;
    String StartTimes;
    String OrgIds;
    String MaintenanceManIds;
    /**
     * True while the resource detail table is shown. A row click sets it and onCreateView clears
     * it. Being static, it is shared by every instance and readable without one.
     */
    public static boolean isBack = false;
    /**
     * Work order id of the most recently clicked summary row.
     */
    private String id;
    /**
     * The resource detail adapter is put on this view directly, replacing whatever adapter it
     * held.
     */
    ListView listView;
    private LinearLayout title;
      private LinearLayout titleWork;
    private final String TAG = "WorkSchedule";

    /**
     * Marks the getResInArea command so onEventMainThread can pick its reply out of all NetResult
     * events.
     */
    int REQUESTCODE_GETREQUEST_CIO=404;

    /**
     * Holds the one loading dialog this fragment tracks; getNetCommands dismisses the old one
     * before creating a new one.
     */
    Dialog progressDialog;
    Paging paging = new Paging(15, 0);
    private ApiService apiService = new ApiService();

    public WorkScheduleFragment() {
    }
    /**
     * Starts empty so WorkScheduleRAdapter counts zero rows. Each successful reply replaces the
     * whole list.
     */
    List<Resource> mResources= new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new WorkSchedulePresenter();
        presenter.setView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView. Dismissing the dialog keeps it from
        // outliving the fragment.
        EventBus.getDefault().unregister(this);
        DismissDialog();
    }

    public void  queryAgain(){
        presenter.queryAgain();
    }

    /**
     * 通过工单ID查询所有任务点
     */
    private void getNetCommands(String taskID) {
        // Clears any earlier dialog so repeated clicks do not stack dialogs or drop the reference
        // to a showing one.
        DismissDialog();
        progressDialog = Loading.CreateLoadingDialog(getActivity(),
                getString(R.string.search_dialog));
        progressDialog.show();
        Map<String, Object> cmdMap = new HashMap<>();
        // The request body is JSON with two keys, companyId from the logged-in user and taskId,
        // the clicked work order id.
        cmdMap.put("companyId", ScoGlobal.userData.getCompanyId());
        cmdMap.put("taskId", taskID);
        String json = GsonUtil.toJson(cmdMap);
        Log.d(TAG, "Here query json = " + json);

        // Nothing is returned here; the answer arrives later as a NetResult carrying this request
        // code.
        NetCommand netCommand = new NetCommand(REQUESTCODE_GETREQUEST_CIO, "getResInArea", json);
        apiService.execute(netCommand, 60 * 1000);
    }

    /**
     * EventBus calls this on the main thread for every posted NetResult, so the request code
     * filters out replies meant for others. A resultCode of -1, or an errno other than "0", leaves
     * the current list as it is; only the dialog is closed.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(NetResult event) {
        Log.v(TAG,event.requestCode+":requestCode===============mResources:"+REQUESTCODE_GETREQUEST_CIO);

        if (event.requestCode == REQUESTCODE_GETREQUEST_CIO) {
            DismissDialog();
            if (event.resultCode != -1) {
                Gson gson = new Gson();
                JsonResponse jsonResponse = GsonUtil.fromJson((String) event.data, JsonResponse.class);
                Log.v(TAG, "====code====" + event.requestCode + "-----jsonResponse------" + String.valueOf(jsonResponse.getData()));
                if (jsonResponse.getErrno().equals("0") && (event.requestCode == REQUESTCODE_GETREQUEST_CIO)) {
                    // The anonymous TypeToken subclass keeps the generic type List<Resource>,
                    // which Gson needs to build Resource elements.
                    Type type = new TypeToken<List<Resource>>() {
                    }.getType();
                    // The data is turned back into text and parsed again, so its toString must
                    // produce JSON array text.
                    mResources = gson.fromJson(jsonResponse.getData().toString(), type);
                    Log.v(TAG,mResources.toString()+"===============mResources:"+jsonResponse.getData().toString());
                    // A fresh adapter is made for every reply; it reads mResources, which was just
                    // replaced.
                    WorkScheduleRAdapter adapter = new WorkScheduleRAdapter();
                    listView.setAdapter(adapter);

                }
            }
        }
    }

    /**
     * Does nothing when no dialog was created or the dialog is already hidden.
     */
    public void DismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here so replies can reach onEventMainThread; onDestroy undoes this.
        EventBus.getDefault().register(this);
        View result= inflater.inflate(R.layout.fragment_work_schedule, container, false);
        title = (LinearLayout)result.findViewById(R.id.title_table_ll);
        titleWork = (LinearLayout)result.findViewById(R.id.title_worktable_ll);
        listView = (ListView)result.findViewById(R.id.workList);
        // Each new view starts in summary mode: the summary header is shown and isBack is cleared.
        title.setVisibility(View.VISIBLE);
        isBack = false;
        // The detail table header is labelled now, although it stays hidden until a row is
        // clicked.
        initTableText(result.findViewById(R.id.title_worktable), R.id.work_cioName, R.string.res_name);
        initTableText(result.findViewById(R.id.title_worktable), R.id.work_cioType, R.string.res_type);
        initTableText(result.findViewById(R.id.title_worktable), R.id.work_createtime, R.string.create_time);
        initTableText(result.findViewById(R.id.title_worktable), R.id.work_state, R.string.state);
        initTableTitle(result.findViewById(R.id.title_table));

        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The same object serves as adapter and click listener, so a click position maps straight
        // to its data through getItem.
        WorkScheduleAdapter adapter = new WorkScheduleAdapter();
        setListAdapter(presenter.getAdapter(getActivity(), adapter));

        getListView().setOnItemClickListener(adapter);
    }

    private void initTableTitle(View tableTitleLayout) {
        initTableText(tableTitleLayout, R.id.task_name, R.string.work_order_name);
        initTableText(tableTitleLayout, R.id.organization, R.string.belong_to_organization);
        initTableText(tableTitleLayout, R.id.person, R.string.maintenance_man);
        initTableText(tableTitleLayout, R.id.planed, R.string.planed);
        initTableText(tableTitleLayout, R.id.completed, R.string.completed);
        initTableText(tableTitleLayout, R.id.left, R.string.left);
        initTableText(tableTitleLayout, R.id.complete_present, R.string.complete_present);
    }

    /**
     * Sets the header cell to the given string in black bold. The cast requires id to name a
     * TextView in that layout.
     */
    private void initTableText(View tableTitleLayout, int id, int name) {
        TextView workOrder = (TextView) tableTitleLayout.findViewById(id);
        workOrder.setText(getString(name));
        workOrder.setTextColor(Color.BLACK);
        workOrder.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Closes the host activity rather than only this fragment.
     */
    public void onClickReturn(View view){
        getActivity().finish();
    }

    @Override
    public void showToast(String toast) {
        Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
    }

    public void setWorkOrderNames(String workOrderNames) {
        WorkOrderNames = workOrderNames;
    }

    public void setStartTimes(String startTimes) {
        StartTimes = startTimes;
    }

    public void setEndTimes(String endTimes) {
        EndTimes = endTimes;
    }

    public void setOrgIds(String orgIds) {
        OrgIds = orgIds;
    }

    public void setMaintenanceManIds(String maintenanceManIds) {
        MaintenanceManIds = maintenanceManIds;
    }

    @Override
    public String getWorkOrderName() {
        return WorkOrderNames;
    }

    @Override
    public String getStartTime() {
        return StartTimes;
    }

    @Override
    public String getEndTime() {
        return EndTimes;
    }

    @Override
    public String getOrgId() {
        return OrgIds;
    }

    @Override
    public String getMaintenanceManId() {
        return MaintenanceManIds;
    }

    class WorkScheduleAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the table can be drawn before the presenter has
            // loaded data.
            return presenter.workScheduleDataList != null ? presenter.workScheduleDataList.size() : 0;
        }

        @Override
        public WorkSchedulePresenter.WorkScheduleData getItem(int position) {
            // Assumes a non-null list; the list view only asks for positions below getCount.
            return presenter.workScheduleDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and caches a holder only for new rows; recycled rows reuse their holder
            // from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_work_schedule, parent, false);
                ViewHolder viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            WorkSchedulePresenter.WorkScheduleData data = getItem(position);
            viewHolder.taskName.setText(data.workOrderName);
            viewHolder.personName.setText(data.userName);
            viewHolder.organization.setText("(" + data.organizationName + ")");
            viewHolder.planed.setText(String.valueOf(data.total));
            viewHolder.completed.setText(String.valueOf(data.complete));
            // Remaining equals planned minus completed, e.g. 10 planned and 7 completed shows 3.
            viewHolder.left.setText(String.valueOf(data.total - data.complete));
            // completeRate is a fraction. Exactly 1.0 or 0.0 prints a whole percentage; any other
            // value is scaled by 100 and rounded, e.g. 0.3456 becomes 34.56 and is shown as
            // "34.6%".
            if (data.completeRate == 1.0){
                viewHolder.completePresent.setText("100%");
            }else if (data.completeRate == 0.0){
                viewHolder.completePresent.setText("0%");
            }else{
                viewHolder.completePresent.setText(totalMoney(data.completeRate * 100) + "%");
            }
            return convertView;
        }
        /**
         * Rounds in two steps. BigDecimal first rounds half up to two decimals, then DecimalFormat
         * "0.0" keeps one decimal, e.g. 40 becomes "40.0".
         */
        public String totalMoney(double data) {
            BigDecimal bg = new BigDecimal(data);
            double total = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            DecimalFormat df = new DecimalFormat("0.0");
            return df.format(total);
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Switches to detail mode: the summary header is swapped for the detail header, isBack
            // is set, the activity's record view is greyed and disabled, and the resource query
            // for this work order is sent.
            WorkSchedulePresenter.WorkScheduleData bean = getItem(i);
            id = bean.workOrderId;
            Log.v(TAG,"===onItemClick======id:"+id);
                title.setVisibility(View.GONE);
                titleWork.setVisibility(View.VISIBLE);

            isBack = true;
            StatisticalDataActivity.record.setTextColor(getActivity().getResources().getColor(R.color.viewfinder_mask));
            StatisticalDataActivity.record.setEnabled(false);
            getNetCommands(id);

        }

        /**
         * Caches the row's TextViews so that recycled rows skip the findViewById lookups.
         */
        class ViewHolder{
            TextView taskName;
            TextView personName;
            TextView organization;
            TextView planed;
            TextView completed;
            TextView left;
            TextView completePresent;

            public ViewHolder(View convertView) {
                taskName = (TextView) convertView.findViewById(R.id.task_name);
                // The colour is set once, when the row is created, and stays on that row through
                // every reuse.
                taskName.setTextColor(getResources().getColor(R.color.common_button_color));
                personName = (TextView) convertView.findViewById(R.id.person);
                organization = (TextView) convertView.findViewById(R.id.organization);
                planed = (TextView) convertView.findViewById(R.id.planed);
                completePresent = (TextView) convertView.findViewById(R.id.complete_present);
                completed = (TextView) convertView.findViewById(R.id.completed);
                left = (TextView) convertView.findViewById(R.id.left);
            }
        }

    }

    class WorkScheduleRAdapter  extends BaseAdapter{

        @Override
        public int getCount() {
            return mResources.size();
        }

        @Override
        public Object getItem(int i) {
            return  mResources.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView==null) {
                convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.work_schedule_title, parent, false);
                ViewHolder viewHolder=new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            ViewHolder viewHolder= (ViewHolder) convertView.getTag();
            Resource temp=mResources.get(position);
            Log.v(TAG,position+"=========name:"+temp.getName());

            viewHolder.cioName.setText(temp.getName());
            viewHolder.type.setText(temp.getResourceTypeName());
            viewHolder.time.setText(temp.getCreateTime());
            // Only the exact string "1" counts as maintained; any other value, null included,
            // shows the not-maintained label.
            if ("1".equals(temp.getMaintenanceType())){
                viewHolder.state.setText("已维护");
            }else {
                viewHolder.state.setText("未维护");
            }

            return convertView;
        }

        /**
         * Caches the four detail cells of a resource row, matching the detail header columns
         * labelled in onCreateView.
         */
        class ViewHolder{
            TextView cioName;
            TextView type;
            TextView time;
            TextView state;

            public ViewHolder(View convertView) {
                cioName= (TextView) convertView.findViewById(R.id.work_cioName);
                type= (TextView) convertView.findViewById(R.id.work_cioType);
                time= (TextView) convertView.findViewById(R.id.work_createtime);
                state= (TextView) convertView.findViewById(R.id.work_state);
            }
        }
    }

}

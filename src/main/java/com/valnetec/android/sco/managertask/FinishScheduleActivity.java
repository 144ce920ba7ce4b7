/*
 * Read-only list of the plans inside one TaskInfo passed by Intent, shown as a table of resource
 * name, type, creation time and maintenance state. onCreate hides both title bars, labels the
 * header row and reads the TaskInfo extra. When the extra is present, it takes the plans into
 * informations and calls setFinishWorkDatas, which shows the list or the empty view. The inner
 * adapter renders informations, and tapping a row opens TaskDetailsActivity with the row's
 * resource id plus the task's id, name and dates.
 */
package com.valnetec.android.sco.managertask;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.BaseActivity;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.dao.ResourceTypeDao;
import com.valnetec.android.sco.entity.Information;
import com.valnetec.android.sco.entity.ResourceType;
import com.valnetec.android.sco.entity.TaskInfo;
import com.valnetec.android.sco.utils.Loading;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class FinishScheduleActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    private final String TAG = "FinishScheduleActivity";
    ListView listView;// 表类型界面
    FrameLayout empty;
    /**
     * Loading dialog shown only while onCreate runs.
     */
    Dialog progressDialog;

    private LinearLayout titleFinish;// 已完成标题
    String isfinish = "";// 模块类型

    TaskInfo taskInfo;

    /**
     * Rows of the list, shared by index between the adapter and onItemClick. It stays an empty
     * list when no TaskInfo extra arrives.
     */
    List<Information> informations = new ArrayList<Information>();



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_schedule);
        // Called before the dialog is created, so it only has an effect if progressDialog already
        // holds one.
        DismissDialog();
        progressDialog = Loading.CreateLoadingDialog(FinishScheduleActivity.this, getString(R.string.search_dialog));
        progressDialog.show();
        TextView textTitle = (TextView)findViewById(R.id.title);
        textTitle.setText("查询");
        LinearLayout titleWork = (LinearLayout)findViewById(R.id.title_worktable_ll);
        titleFinish = (LinearLayout)findViewById(R.id.title_worktable_finish);
        titleWork.setVisibility(View.GONE);
        titleFinish.setVisibility(View.GONE);

        listView = (ListView)findViewById(R.id.workList_finish);
        listView.setOnItemClickListener(this);

        empty = (FrameLayout)findViewById(R.id.empty);

        findViewById(R.id.title_worktables_finish);
        // The header row uses the same view ids as each list row and gets bold black labels.
        initTableText(findViewById(R.id.title_worktables_finish), R.id.work_cioName, R.string.res_name);
        initTableText(findViewById(R.id.title_worktables_finish), R.id.work_cioType, R.string.res_type);
        initTableText(findViewById(R.id.title_worktables_finish), R.id.work_createtime, R.string.create_time);
        initTableText(findViewById(R.id.title_worktables_finish), R.id.work_state, R.string.state);

        isfinish = getIntent().getStringExtra(RequestConstant.TYPE_INTENT_KEY);
        taskInfo = (TaskInfo)getIntent().getSerializableExtra("TaskInfos");
        // Without the TaskInfo extra, setFinishWorkDatas is never called, so the list and the
        // empty view keep their layout state.
        if(taskInfo !=null)
        {
            informations = taskInfo.getPlans();
            setFinishWorkDatas();
        }



        // Everything above is synchronous, so the loading dialog is dismissed before onCreate
        // returns.
        DismissDialog();
    }

    public void setFinishWorkDatas()
    {
        // A non-empty list hides the empty view and shows the finished-title bar, and zero plans
        // do the opposite.
        if(informations.size() >0)
        {
            empty.setVisibility(View.GONE);
            WorkScheduleRAdapter adapter = new WorkScheduleRAdapter();
            listView.setAdapter(adapter);
            titleFinish.setVisibility(View.VISIBLE);
        }
        else
        {
            empty.setVisibility(View.VISIBLE);
            titleFinish.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    public void DismissDialog()
    {
        if(progressDialog != null)
        {
            if(progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
    }

    private void initTableText(View tableTitleLayout, int id, int name)
    {
        TextView workOrder = (TextView)tableTitleLayout.findViewById(id);
        workOrder.setText(getString(name));
        workOrder.setTextColor(Color.BLACK);
        workOrder.setTypeface(null, Typeface.BOLD);
    }

    class WorkScheduleRAdapter extends BaseAdapter
    {
        /**
         * Resource types are loaded from ResourceTypeDao once, when the adapter is created, and
         * are used as a fallback for row type names.
         */
        ResourceTypeDao resourceTypeDao = new ResourceTypeDao(FinishScheduleActivity.this);
        Map<String, ResourceType> resourceTypeMap = resourceTypeDao.loadAllToMap();

        @Override
        public int getCount()
        {
            return informations.size();
        }

        @Override
        public Object getItem(int i)
        {
            return informations.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        class ViewHolder
        {
            TextView cioName;
            TextView time;
            TextView type;
            TextView state;

            public ViewHolder(View conentView)
            {
                cioName = (TextView)conentView.findViewById(R.id.work_cioName);
                type = (TextView)conentView.findViewById(R.id.work_cioType);
                time = (TextView)conentView.findViewById(R.id.work_createtime);
                state = (TextView)conentView.findViewById(R.id.work_state);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.finish_schedule_titles, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            Information data = informations.get(position);
            Log.v(TAG, "=======resourceId:" + data.getResourceId());
            Log.v(TAG, position + "=========name:" + data.getName());
            viewHolder.cioName.setText(data.getResourceName());

            // The type text is cleared first because a recycled row may still show an earlier
            // type. The plan's own resourceTypeName wins, otherwise its resourceType key is looked
            // up in the loaded map, and if neither applies the cell stays blank.
            viewHolder.type.setText("");
            if (StringUtils.isNotBlank(data.getResourceTypeName())) {
                viewHolder.type.setText(data.getResourceTypeName());
            } else if (resourceTypeMap.containsKey(data.getResourceType())) {
                viewHolder.type.setText(resourceTypeMap.get(data.getResourceType()).getName());
            }

            viewHolder.time.setText(data.getCreateTime());
            // Any executedCount above zero shows "已维护", and zero or less shows "未维护".
            if (data.getExecutedCount() > 0) {
                viewHolder.state.setText("已维护");
            } else {
                viewHolder.state.setText("未维护");
            }
            return convertView;
        }
    }

    public void onClickReturn(View view)
    {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        // Rows exist only when taskInfo was non-null, so taskInfo is set whenever an item can be
        // clicked.
        Information resource = informations.get(i);
        Log.v(TAG, "==item=====resourceId:" + resource.getResourceId());
        Intent intent = new Intent();
        intent.putExtra("resourceId", resource.getResourceId());
        intent.putExtra("id", taskInfo.get_id());
        intent.putExtra("theme", taskInfo.getName());
        intent.putExtra("limit",taskInfo.getStopDate());
        intent.putExtra("time",taskInfo.getFinishedDate());
        // The "other" extra is passed on unchanged from this activity's own Intent.
        intent.putExtra("other",getIntent().getStringExtra("other"));
        intent.setClass(FinishScheduleActivity.this, TaskDetailsActivity.class);
        startActivity(intent);
    }
}

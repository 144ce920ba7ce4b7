/*
 * Shows a work-load list that WorkLoadPresenter fills, with one row per person giving
 * organization, name, mileage and work time. onCreate builds the presenter and attaches this
 * fragment as its view. The presenter then reads the org id and date range through the View
 * getters, which the host sets beforehand through the setters. One MyAdapter both draws the rows
 * from presenter.workLoadEntityList and handles clicks. A click opens QueryActivity for that
 * person with the same filters.
 */
package com.valnetec.android.sco.manage.statistics;

import android.app.ListFragment;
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
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.maintaintask.QueryActivity;
import com.valnetec.android.sco.utils.DateUtils;

public class WorkLoadFragment extends ListFragment implements WorkLoadPresenter.View {

    private String TAG = "WorkLoadFragment";

    WorkLoadPresenter presenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is initialized before setView, and onDestroy releases it.
        presenter = new WorkLoadPresenter();
        presenter.onCreate();
        presenter.setView(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_work_load, container, false);
        initTableTitle(root.findViewById(R.id.title_table));
        return root;
    }

    /**
     * Fills the four bold black header cells from string resources.
     */
    private void initTableTitle(View tableTitleLayout) {

        initTableText(tableTitleLayout, R.id.organization, R.string.organization);
        initTableText(tableTitleLayout, R.id.person_name, R.string.person_name);
        initTableText(tableTitleLayout, R.id.mileage, R.string.mileage);
        initTableText(tableTitleLayout, R.id.work_time, R.string.work_time);
    }

    private void initTableText(View tableTitleLayout, int id, int name) {
        TextView workOrder = tableTitleLayout.findViewById(id);
        workOrder.setText(getString(name));
        workOrder.setTextColor(Color.BLACK);
        workOrder.setTypeface(null, Typeface.BOLD);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same adapter goes through presenter.getAdapter as the list adapter and is also set
        // as the click listener.
        MyAdapter adapter = new MyAdapter();
        setListAdapter(presenter.getAdapter(getActivity(), adapter));
        getListView().setOnItemClickListener(adapter);
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }


    /**
     * Query filters set by the host; getOrganization returns the id, while the name is only passed
     * on in click extras.
     */
    String OrganizationName;
    String StartTimes;
    String EndTimes;
    String OrganizationId;

    public String getOrganizationName() {
        return OrganizationName;
    }

    public void setOrganizationName(String organizationName) {
        OrganizationName = organizationName;
    }

    public void setOrganizationId(String organizationId) {
        OrganizationId = organizationId;
    }

    public void setStartTimes(String startTimes) {
        StartTimes = startTimes;
    }

    public void setEndTimes(String endTimes) {
        EndTimes = endTimes;
    }

    @Override
    public String getOrganization() {
        return OrganizationId;
    }

    @Override
    public String getStartTime() {
        return StartTimes;
    }

    @Override
    public String getEndTime() {
        return EndTimes;
    }

    /**
     * Re-runs the query through the presenter with the current filters.
     */
    public void queryAgain(){
        presenter.queryAgain();
    }

    class MyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

        @Override
        public int getCount() {
            // A null list gives zero rows, so the list never calls getItem while it is unset.
            return presenter.workLoadEntityList != null ? presenter.workLoadEntityList.size() : 0;
        }

        @Override
        public WorkLoadPresenter.WorkLoadEntity getItem(int position) {
            return presenter.workLoadEntityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // Views are looked up once per inflated row and cached in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_work_load, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.mileageText = convertView.findViewById(R.id.mileage);
                viewHolder.userNameText = convertView.findViewById(R.id.person_name);
                viewHolder.userNameText.setTextColor(WorkLoadFragment.this.getResources().getColor(R.color.common_button_color));
                viewHolder.orgNameText = convertView.findViewById(R.id.organization);
                viewHolder.workTimeText = convertView.findViewById(R.id.work_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            WorkLoadPresenter.WorkLoadEntity entity = getItem(position);


            // Divides by 1000 and rounds to two decimals: 12345 becomes 1234.5, rounds to 1235,
            // and shows as 12.35.
            viewHolder.mileageText.setText("" + (Math.round(Double.valueOf(entity.mileage) / 10.0) / 100.0));
            viewHolder.userNameText.setText(entity.userName);
            viewHolder.orgNameText.setText(entity.orgName);
            // Work time is truncated to long and formatted by DateUtils.calculateDHMS.
            viewHolder.workTimeText.setText(DateUtils.calculateDHMS((long) entity.workTime));
            return convertView;
        }


        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Opens QueryActivity for the clicked user with isQuery true and this fragment's
            // current org and date filters.
            WorkLoadPresenter.WorkLoadEntity bean = getItem(i);
            String id = bean.userId;
            Log.v(TAG,"==========userId:"+id);
            Intent intent = new Intent(getActivity(), QueryActivity.class);//点击跳转
            intent.putExtra("userId",id);
            intent.putExtra("userName",bean.userName);
            intent.putExtra("isQuery",true);
            intent.putExtra("startTime",WorkLoadFragment.this.getStartTime());
            intent.putExtra("endTime",WorkLoadFragment.this.getEndTime());
            intent.putExtra("organization",WorkLoadFragment.this.getOrganization());
            intent.putExtra("organizationName",WorkLoadFragment.this.getOrganizationName());
            startActivity(intent);
        }

        class ViewHolder{

            TextView mileageText;
            TextView userNameText;
            TextView orgNameText;
            TextView workTimeText;

        }
    }
}

/*
 * Shows a titled screen that holds an expandable two-level list built from fixed in-memory
 * strings. onCreate builds a list of group labels and a parallel list of child lists, where the
 * child list at index i belongs to group i, and hands both to the inner adapter. The adapter
 * answers the ExpandableListView's count and item queries directly from those two lists, and it
 * inflates or reuses row views to show them. The return button's handler leaves the screen.
 */
package com.valnetec.android.sco.maintaintask;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActionProcedureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_procedure);
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.action_procedure));

        // These are the group labels. Their order must match the order in which the child groups
        // are added below, because the adapter pairs labels and children by index.
        List<String> firstLevel = new ArrayList<>(Arrays.asList("中国", "美国", "德国", "俄罗斯"));
        List<List<String>> secondLevel = new ArrayList<>();

        List<String>  group1= Arrays.asList("北京", "洛阳", "上海");
        List<String>  group2= Arrays.asList("NewYork", "Washetun", "加州");
        List<String>  group3= Arrays.asList("制造", "哲学");
        List<String>  group4= Arrays.asList("北极熊" , "普京 ", "不安分" );

        // The order of adding fixes the pairing: the first list added appears under the first
        // label, and so on. If there were fewer child lists than labels, the count lookup for each
        // extra group would throw IndexOutOfBoundsException.
        secondLevel.add(group1);
        secondLevel.add(group2);
        secondLevel.add(group3);
        secondLevel.add(group4);

        MyExpandableAdapter adapter = new MyExpandableAdapter(firstLevel, secondLevel);
        ExpandableListView listView = (ExpandableListView) findView(R.id.expandable_list);
        listView.setAdapter(adapter);
    }

    /**
     * Runs the usual back handling and then also calls finish() on this activity.
     */
    public void onClickReturn(View view) {
        onBackPressed();
        finish();
    }


    /**
     * Keeps references to the caller's two lists rather than copies. Every count, item and row
     * text is read from them on demand.
     */
    class MyExpandableAdapter extends BaseExpandableListAdapter {
        private List<String> firstLevel;
        private List<List<String>> secondLevel;

        public MyExpandableAdapter(List<String> firstLevel, List<List<String>> secondLevel) {
            this.firstLevel = firstLevel;
            this.secondLevel = secondLevel;
        }

        @Override
        public int getGroupCount() {
            return firstLevel.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Throws if secondLevel has no entry at groupPosition.
            return secondLevel.get(groupPosition).size();

        }

        @Override
        public Object getGroup(int groupPosition) {

            return firstLevel.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return secondLevel.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions, and hasStableIds returns false. Child ids repeat across
            // groups (the first child of every group is 0), so the list view cannot treat an id as
            // naming one item.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no recycled row; otherwise the old row is
            // reused and only its text is rebound. Passing parent with attachToRoot false lets the
            // inflater use the parent's layout params while the list view attaches the row itself.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_group_layout, parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.listview_text);
            textView.setText((String) getGroup(groupPosition));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_child_layout, parent, false);
            }

            // Child rows look up list_view_text, which is a different id from the group row's
            // listview_text. Each id must exist in its own layout, or findViewById returns null
            // and setText throws.
            TextView textView = (TextView) convertView.findViewById(R.id.list_view_text);
            textView.setText((String) getChild(groupPosition, childPosition));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning false makes child rows unselectable, so taps on them are not reported as
            // child clicks.
            return false;
        }
    }
}

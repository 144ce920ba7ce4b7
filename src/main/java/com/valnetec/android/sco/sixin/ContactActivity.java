/*
 * Shows a fixed list of contacts in a list screen. onCreate sets the layout and title, fills the
 * shared list field from getData, then attaches the inner adapter. The adapter reads that same
 * field for its row count, its items and each row's text, so the field must be set before the
 * adapter is attached.
 */
package com.valnetec.android.sco.sixin;

import android.app.ListActivity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.android.sco.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactActivity extends ListActivity {

    /**
     * Each row is a map read by the adapter through the keys "username" and "phone_number", so
     * these keys must match the ones getData writes.
     */
    List<Map<String, String>> list;
    private Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        initTitle();
        // Assigned before setListAdapter because the adapter's getCount reads this field as soon
        // as the list view lays out.
        list = getData();
        setListAdapter(new MyListAdapter());
    }

    private void initTitle() {
        resources = getResources();
        ((TextView)findViewById(R.id.title)).setText(resources.getString(R.string.contact));
    }

    /**
     * Builds two rows with the same values. The second row is a separate HashMap copied from the
     * first, so a later change to one row's map leaves the other unchanged.
     */
    List<Map<String, String>> getData() {

        List<Map<String, String>> list = new ArrayList<>();

        Map<String, String> map = new HashMap<>();
        map.put("username","demo_user");
        map.put("phone_number","10000000000");

        list.add(map);
        list.add(new HashMap<>(map));

        return list;
    }

    class MyListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The inflater is looked up on every call. A new row is inflated without a parent only
            // when the list passes no recycled view; otherwise the old view is reused and its
            // texts are overwritten below.
            LayoutInflater inflater = (LayoutInflater)getSystemService(ContactActivity.this.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                convertView=inflater.inflate(R.layout.listview_contact, null);
            }

            TextView userName = (TextView)convertView.findViewById(R.id.username);
            TextView phoneNumber = (TextView)convertView.findViewById(R.id.phone_number);
            ImageView email = (ImageView)convertView.findViewById(R.id.mail);
            ImageView actionCall = (ImageView)convertView.findViewById(R.id.action_call);

            // Text comes from the map at this position. A missing key yields null, which leaves
            // the row without that text.
            userName.setText(list.get(position).get("username"));
            phoneNumber.setText(list.get(position).get("phone_number"));

            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            actionCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            return convertView;
        }
    }

    public void onClickReturn(View view) {
        onBackPressed();
        finish();
    }
}

/*
 * Feeds a list of offline map cities to a ListView, leaving row inflation and binding to
 * CityListFragment and adding a whole-province label afterwards. The list is held by reference, so
 * its owner can change it and then call notifyDataSetChanged.
 */
package com.valnetec.android.sco.utils.widgets.offlinemap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.amap.api.maps.offlinemap.OfflineMapCity;

import java.util.List;

/**
 * 城市列表Adapter
 */
public class CityListAdapter extends BaseAdapter {
    List<OfflineMapCity> mList;

    private CityListFragment mFragment;

    /**
     * 构造函数
     */
    public CityListAdapter(CityListFragment fragment, List<OfflineMapCity> list) {
        mList = list;
        mFragment = fragment;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public OfflineMapCity getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OfflineMapCity tmpCity = getItem(position);
        // The fragment must return a view tagged with a CityItemViewHolder, because the next line
        // reads that tag back.
        View view = mFragment.initAdapterGetView(convertView, parent, tmpCity);
        CityItemViewHolder cityItemViewHolder = (CityItemViewHolder)view.getTag();
        String tmpString = tmpCity.getCity();
        // Only province entries get the label; other rows keep whatever visibility the fragment
        // set.
        if (mFragment.isProvince(tmpString)) {
            cityItemViewHolder.currentCity.setVisibility(View.VISIBLE);
            cityItemViewHolder.currentCity.setText("(全省)");
        }
        return view;
    }
}

/*
 * Lists downloaded offline map cities, borrowing the host activity's CityListFragment to build the
 * rows. The result list is created once and handed to CityListAdapter by reference. updateResult
 * refills that same list and notifies the adapter, and an empty list shows the empty view with its
 * hint.
 */
package com.valnetec.android.sco.utils.widgets.offlinemap;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.valnetec.android.sco.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线地图下载管理Fragment
 */
public class OfflineMapDownloadManagerFragment extends Fragment {
    private final String TAG = OfflineMapDownloadManagerFragment.class
            .getSimpleName();
    CityListAdapter mAdapter;
    private Activity context;

    private CityListFragment mCityListFragment;

    private ListView mListView;

    private List<OfflineMapCity> result = new ArrayList<OfflineMapCity>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Requires the host to be OffLineMapActivity with the CityListFragment at index 1 of its
        // fragments array; otherwise the cast throws.
        mCityListFragment = (CityListFragment) ((OffLineMapActivity)context).fragments[1];
        View view = context.getLayoutInflater().inflate(
                R.layout.fragment_down_manager, container, false);
        mListView = (ListView)view.findViewById(R.id.list_view);
        TextView tmpTV = (TextView) view
                .findViewById(R.id.tv_hint_centerone);
        tmpTV.setText("还没有下载离线地图");
        view.findViewById(R.id.tv_hint_centertwo).setVisibility(View.GONE);
        mAdapter = new CityListAdapter(mCityListFragment, result);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(view.findViewById(android.R.id.empty));
        return view;
    }

    /**
     * Copies the given cities into the shared list instead of replacing it, so the adapter sees
     * the change. If this is called before onCreateView, mAdapter is still null, and the adapter
     * picks up the data when it is created.
     */
    public void updateResult(List<OfflineMapCity> result) {
        this.result.clear();
        this.result.addAll(result);
        Log.d(TAG, "updateResult, result.size = " + result.size());
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}

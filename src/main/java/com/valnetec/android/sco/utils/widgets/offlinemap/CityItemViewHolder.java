/*
 * Holds direct references to the sub-views of one offline-map city row, so an adapter can update a
 * recycled row without looking each view up again. The constructor resolves the views once from
 * the inflated row. The holder is read back from the row's tag in CityListAdapter.getView.
 */
package com.valnetec.android.sco.utils.widgets.offlinemap;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.android.sco.R;

/**
 * 离线地图列表项ViewHolder
 */
public class CityItemViewHolder {

    /**
     * Top shader view of the row, held as a plain View.
     */
    public View itemUpShader;

    public LinearLayout layoutContent;

    /**
     * 城市名称
     */
    public TextView cityName;

    /**
     * 当前城市
     */
    public TextView currentCity;

    /**
     * 地图标志
     */
    public ImageView ivMap;

    /**
     * 地图大小
     */
    public TextView mapSize;

    /**
     * "已下载"
     */
    public TextView downloaded;

    /**
     * "下载"
     */
    public TextView download;

    /**
     * 进度条
     */
    public ImageView progress;

    /**
     * 底色
     */
    public ImageView progressBackGround;

    /**
     * 底色Layout
     */
    public RelativeLayout progressRL;

    /**
     * 进度条上的文字
     */
    public TextView progressText;

    /**
     * 进度条Layout
     */
    public View progressLayout;

    /**
     * 进度条的文字父布局
     */
    public RelativeLayout progressTextRL;

    /**
     * Each lookup casts to the declared type, so the row layout must give these ids matching view
     * types or construction throws ClassCastException. An id missing from the layout leaves its
     * field null.
     */
    public CityItemViewHolder(View view) {
        itemUpShader = view.findViewById(R.id.down_city_up_shader);
        layoutContent = (LinearLayout)view.findViewById(R.id.layout_content);
        cityName = (TextView)view.findViewById(R.id.tv_cityname);
        currentCity = (TextView)view.findViewById(R.id.tv_currentcity);
        ivMap = (ImageView)view.findViewById(R.id.iv_map);
        mapSize = (TextView)view.findViewById(R.id.tv_map_size);
        downloaded = (TextView)view.findViewById(R.id.tv_finish);
        download = (TextView)view.findViewById(R.id.bt_operate);
        progress = (ImageView)view.findViewById(R.id.iv_progress);
        progressBackGround = (ImageView)view.findViewById(R.id.iv_background);
        progressRL = (RelativeLayout)view.findViewById(R.id.rl_progress);
        progressText = (TextView)view.findViewById(R.id.tv_progress_size);
        progressLayout = view.findViewById(R.id.layout_progress);
        progressTextRL = (RelativeLayout)view.findViewById(R.id.rl_progress_txt);
    }
}

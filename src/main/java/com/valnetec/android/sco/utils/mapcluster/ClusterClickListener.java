package com.valnetec.android.sco.utils.mapcluster;

import com.amap.api.maps.model.Marker;

import java.util.List;

/**
 * 聚合点击事件<br>
 * 类描述： marker点击监听<br>
 */

public interface ClusterClickListener {
    /**
     * 关键字:cluster /地图聚合的marker点击事件
     *
     * @param marker      当前Marker
     * @param clusterItem 聚合元素
     */
    void onClick(Marker marker, List<ClusterItem> clusterItem);
}

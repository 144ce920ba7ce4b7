/*
 * Contract for one clusterable map point: its position, its icon when drawn alone, and a
 * replaceable Resource whose id and name the overlay uses.
 */
package com.valnetec.android.sco.utils.mapcluster;

import android.graphics.drawable.Drawable;

import com.amap.api.maps.model.LatLng;
import com.valnetec.android.sco.entity.Resource;

/**
 * 聚合点的元素<br>
 * 类描述： 地图聚合点的元素</br>
 */

public interface ClusterItem {

    /**
     * 返回Latlng.
     *
     * @return 坐标.
     */
    LatLng getPosition();


    /**
     * 关键字： clusterItem/地图聚合点元素
     * 获取ClusterItem的Drawable
     */
    Drawable getDrawable();

    Resource getResource();

    void setResource(Resource resource);

}

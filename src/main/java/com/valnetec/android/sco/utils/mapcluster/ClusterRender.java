package com.valnetec.android.sco.utils.mapcluster;

import android.graphics.drawable.Drawable;

/**
 * 多个Maker聚合后背景自定义绘制<br>
 * 类描述： 地图聚合的渲染</br>
 */

public interface ClusterRender {
    /**
     * 多个Maker聚合后背景自定义绘制
     *
     * @param clusterNum 某个maker聚合后的数量
     */
    Drawable getDrawAble(int clusterNum);
}

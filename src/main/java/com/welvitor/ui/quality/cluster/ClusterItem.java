/*
 * Contract for a point placed on the map for clustering: its position, tag, count and city
 * details.
 */
package com.welvitor.ui.quality.cluster;

import com.amap.api.maps.model.LatLng;

/**
 * 聚合元素的 item 定义
 */

public interface ClusterItem {
    /**
     * 获取该点的经纬度
     */
    public LatLng getPosition();

    /**
     * 该点的聚合类型
     */
    public int getItemTag();

    public int getCount();

    public String getCityName();

    public boolean isCityData();

}

/*
 * Callback that receives the tapped map marker and the cluster items grouped under it.
 */
package com.welvitor.ui.quality.cluster;

import com.amap.api.maps.model.Marker;

import java.util.List;

/**
 * 点击某个聚合点的回调接口
 */

public interface ClusterClickListener {
    public void onClick(Marker marker, List<ClusterItem> clusterItems);
}

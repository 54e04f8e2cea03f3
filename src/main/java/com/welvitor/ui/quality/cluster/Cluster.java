/*
 * Groups ClusterItem entries under one anchor position together with the map marker drawn for
 * them; ClusterOverlay builds and fills it through package-private members.
 */
package com.welvitor.ui.quality.cluster;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Items shown together as one marker, at the position of the first of them.
 */
public class Cluster {
    private LatLng centerLatLng;
    private List<ClusterItem> clusterItems = new ArrayList<ClusterItem>();
    private Marker marker;

    /**
     * The centre is fixed here and never moved as items are added.
     */
    Cluster(LatLng centerLatLng) {
        this.centerLatLng = centerLatLng;
    }

    void addClusterItem(ClusterItem item) {
        clusterItems.add(item);
    }

    public int getClusterCount() {
        return clusterItems.size();
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<ClusterItem> getClusterItems() {
        return clusterItems;
    }

    LatLng getCenterLatLng() {
        return centerLatLng;
    }

    Marker getMarker() {
        return marker;
    }

    void setMarker(Marker marker) {
        this.marker = marker;
    }
}

/*
 * Holds what both kinds of map point share and hands it to the clustering through ClusterItem: the
 * position, whether the entry stands for a whole area, that area's name and its count of points.
 * Each subclass supplies its own item tag.
 */
package com.welvitor.ui.quality.entity;

import com.amap.api.maps.model.LatLng;
import com.welvitor.ui.quality.cluster.ClusterItem;

/**
 * What water points and pollution sources share: a place on the map, or with cityData an area
 * with its count of points.
 */
public abstract class PointEntity implements ClusterItem {
    private String id;
    private double lat;
    private double lng;
    /**
     * Kept apart from lat and lng. Setting those does not change it, so getPosition returns null
     * until setLatLng is called.
     */
    private LatLng latLng;
    private boolean cityData;
    private String cityName;
    private int count;

    @Override
    public LatLng getPosition() {
        return latLng;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    @Override
    public boolean isCityData() {
        return cityData;
    }

    public void setCityData(boolean cityData) {
        this.cityData = cityData;
    }

    @Override
    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @Override
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

package com.welvitor.ui.quality.entity;

import com.amap.api.maps.model.LatLng;
import com.welvitor.ui.quality.cluster.ClusterItem;

/**
 * A water-quality point, or with cityData an area's count of points. Its cluster tag is its
 * level.
 */
public class WaterPointEntity implements ClusterItem {
    private String id;
    private int type;
    private int level;
    private double lat;
    private double lng;
    private LatLng latLng;
    private boolean cityData;
    private String cityName;
    private int count;

    @Override
    public LatLng getPosition() {
        return latLng;
    }

    @Override
    public int getItemTag() {
        return level;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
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

package com.welvitor.ui.quality.entity;

import com.amap.api.maps.model.LatLng;
import com.welvitor.ui.quality.cluster.ClusterItem;

/**
 * A pollution source, or with cityData an area's count of sources. typeId "1" is waste water and
 * "2" waste gas; itemTag picks its icon.
 */
public class CompanyPointEntity implements ClusterItem {
    private String id;
    private boolean standards;
    private double lat;
    private double lng;
    private LatLng latLng;
    private String pollutionTypeId;
    private String typeId;
    private int itemTag;
    private boolean cityData;
    private String cityName;
    private int count;

    @Override
    public LatLng getPosition() {
        return latLng;
    }

    @Override
    public int getItemTag() {
        return itemTag;
    }

    public void setItemTag(int itemTag) {
        this.itemTag = itemTag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isStandards() {
        return standards;
    }

    public void setStandards(boolean standards) {
        this.standards = standards;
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

    public String getPollutionTypeId() {
        return pollutionTypeId;
    }

    public void setPollutionTypeId(String pollutionTypeId) {
        this.pollutionTypeId = pollutionTypeId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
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

// Stand-in for the AMap map SDK (a renderer not rebuilt here): the icon drawn at the device's
// position, and the type (1: locate once and centre the map there).
package com.amap.api.maps.model;

public final class MyLocationStyle {
    private int type;
    private BitmapDescriptor icon;

    public MyLocationStyle myLocationType(int type) {
        this.type = type;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public int getMyLocationType() {
        return type;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return icon;
    }
}

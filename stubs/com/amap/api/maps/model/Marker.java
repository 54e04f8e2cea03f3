// Stand-in for the AMap map SDK (a renderer not rebuilt here): a marker the map view draws;
// changes redraw the view, remove() takes it off its map.
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final View view;
    private LatLng position;
    private BitmapDescriptor icon;
    private final float anchorU, anchorV;
    private Object object;
    private boolean removed;

    /** Made by AMap.addMarker: owner is the map's marker list (or null), view the map view. */
    public Marker(MarkerOptions options, List<Marker> owner, View view) {
        this.owner = owner;
        this.view = view;
        position = options.getPosition();
        icon = options.getIcon();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        view.invalidate();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        view.invalidate();
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /** False once the marker is off its map. */
    public boolean isVisible() {
        return !removed;
    }

    public void remove() {
        removed = true;
        if (owner != null) {
            owner.remove(this);
        }
        view.invalidate();
    }
}

// Stand-in for the AMap map SDK (a renderer not rebuilt here): a camera change, worked out
// against the current camera and the view's size when AMap applies it.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    /** Any of position, target, bounds may be null; a NaN zoom keeps the zoom. */
    CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height) {
        if (position != null) {
            return position;
        }
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = Float.isNaN(zoom) ? current.zoom : zoom;
        if (bounds != null) {
            double left = Projection.worldX(bounds.southwest.longitude);
            double right = Projection.worldX(bounds.northeast.longitude);
            double top = Projection.worldY(bounds.northeast.latitude);
            double bottom = Projection.worldY(bounds.southwest.latitude);
            newTarget = new LatLng(Projection.latitude((top + bottom) / 2), Projection.longitude((left + right) / 2));
            if (width > 0 && height > 0) {
                double fitX = Math.max(1, width - 2 * padding) / (right - left);
                double fitY = Math.max(1, height - 2 * padding) / (bottom - top);
                newZoom = (float) (Math.log(Math.min(fitX, fitY)) / Math.log(2));
            }
        }
        return new CameraPosition(newTarget, newZoom, current.tilt, current.bearing);
    }
}

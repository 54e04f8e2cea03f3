// Stand-in for the AMap map SDK (a renderer not rebuilt here): plain Web Mercator with 256px
// tiles (world size 256 * 2^zoom pixels), the camera target at the view's centre.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng point) {
        double scale = Math.pow(2, camera.zoom);
        double x = (worldX(point.longitude) - worldX(camera.target.longitude)) * scale + width / 2.0;
        double y = (worldY(point.latitude) - worldY(camera.target.latitude)) * scale + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = Math.pow(2, camera.zoom);
        double x = worldX(camera.target.longitude) + (point.x - width / 2.0) / scale;
        double y = worldY(camera.target.latitude) + (point.y - height / 2.0) / scale;
        return new LatLng(latitude(y), longitude(x));
    }

    /** World x at zoom 0 (0..256). */
    static double worldX(double longitude) {
        return (longitude + 180) / 360 * 256;
    }

    /** World y at zoom 0 (0 at the north edge, 256 at the south edge). */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.min(Math.max(sin, -0.9999), 0.9999);
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256;
    }

    static double longitude(double worldX) {
        return worldX / 256 * 360 - 180;
    }

    static double latitude(double worldY) {
        double n = Math.PI * (1 - 2 * worldY / 256);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}

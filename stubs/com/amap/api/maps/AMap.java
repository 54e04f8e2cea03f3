// Stand-in for the AMap map SDK (a renderer not rebuilt here): keeps the camera and the markers
// of a MapView. Camera moves are immediate and fire the camera listener; the screenshot is the
// view drawn to a Bitmap; my-location reads Android's LocationManager last known fix.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the camera, markers and listeners for MapView, which passes its draws and taps here.
 * moveCamera clamps the zoom between minZoom and MAX_ZOOM, redraws, and calls both camera
 * callbacks before it returns, whereas the SDK's map renders the move itself.
 */
public class AMap {
    private static final float MAX_ZOOM = 19;
    private static final float TOUCH_RADIUS = 24;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private float minZoom = 3;
    private OnMapLoadedListener mapLoadedListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private Marker myLocationMarker;

    AMap(MapView view) {
        this.view = view;
    }

    public void setMinZoomLevel(float zoom) {
        minZoom = zoom;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera, view.getWidth(), view.getHeight());
        float zoom = Math.max(minZoom, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        view.invalidate();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    /** No animation: the same as moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** Removes every marker added with addMarker. */
    public void clear() {
        for (Marker marker : new ArrayList<Marker>(markers)) {
            marker.remove();
        }
    }

    /** Hands over the view drawn to a Bitmap of its size, on the main looper. */
    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                        Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                listener.onMapScreenShot(bitmap);
            }
        });
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    /**
     * When enabled, shows the last known fix (if any), centres the map on it when the style's type
     * is 1 (locate once), and reports it to the my-location listener.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (!enabled) {
            myLocationMarker = null;
            view.invalidate();
            return;
        }
        // Each call reads one last known fix, whereas the SDK's my-location layer keeps following
        // location updates. With no fix, or with location permission missing, nothing is shown and
        // the listener is not called.
        final Location location = lastKnownLocation(view.getContext());
        if (location == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!myLocationEnabled) {
                    return;
                }
                BitmapDescriptor icon = myLocationStyle != null ? myLocationStyle.getMyLocationIcon() : null;
                myLocationMarker = new Marker(new MarkerOptions().icon(icon)
                        .position(new LatLng(location.getLatitude(), location.getLongitude())), null, view);
                view.invalidate();
                if (myLocationStyle != null && myLocationStyle.getMyLocationType() == 1) {
                    moveCamera(CameraUpdateFactory.newLatLng(myLocationMarker.getPosition()));
                }
                if (myLocationChangeListener != null) {
                    myLocationChangeListener.onMyLocationChange(location);
                }
            }
        });
    }

    void postMapLoaded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mapLoadedListener != null) {
                    mapLoadedListener.onMapLoaded();
                }
            }
        });
    }

    void cancelPending() {
        handler.removeCallbacksAndMessages(null);
    }

    void drawMarkers(Canvas canvas) {
        Projection projection = getProjection();
        for (Marker marker : markers) {
            drawMarker(canvas, projection, marker);
        }
        if (myLocationMarker != null) {
            drawMarker(canvas, projection, myLocationMarker);
        }
    }

    /** A tap near a marker (topmost first) goes to the marker-click listener, else to the map-click one. */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (isHit(projection, marker, x, y)) {
                if (markerClickListener != null) {
                    // The listener's return value is ignored and there are no info windows.
                    // Returning false therefore does not bring the SDK's default of centring on
                    // the marker and showing its info window.
                    markerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    private static void drawMarker(Canvas canvas, Projection projection, Marker marker) {
        BitmapDescriptor icon = marker.getIcon();
        if (icon == null || marker.getPosition() == null) {
            return;
        }
        Point point = projection.toScreenLocation(marker.getPosition());
        canvas.drawBitmap(icon.getBitmap(), point.x - marker.getAnchorU() * icon.getWidth(),
                point.y - marker.getAnchorV() * icon.getHeight(), null);
    }

    private static boolean isHit(Projection projection, Marker marker, float x, float y) {
        if (marker.getPosition() == null) {
            return false;
        }
        Point point = projection.toScreenLocation(marker.getPosition());
        if (Math.hypot(x - point.x, y - point.y) <= TOUCH_RADIUS) {
            return true;
        }
        BitmapDescriptor icon = marker.getIcon();
        if (icon == null) {
            return false;
        }
        float left = point.x - marker.getAnchorU() * icon.getWidth();
        float top = point.y - marker.getAnchorV() * icon.getHeight();
        return x >= left && x <= left + icon.getWidth() && y >= top && y <= top + icon.getHeight();
    }

    /**
     * The newest last known fix over the enabled providers; also what the location stand-in reads.
     */
    public static Location lastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager == null) {
            return null;
        }
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}

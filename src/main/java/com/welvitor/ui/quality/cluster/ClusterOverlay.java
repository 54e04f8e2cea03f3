/*
 * Draws ClusterItem entries on an AMap as grouped markers. The constructor registers this object
 * as the map's camera and marker-click listener and groups at once. onCameraChangeFinish regroups
 * after each move, because the pixel distances depend on zoom. Each grouping removes every marker
 * of the previous one, rebuilds the clusters, and adds one marker per cluster with the Cluster
 * stored as the marker's object, which onMarkerClick reads back.
 */
package com.welvitor.ui.quality.cluster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the items by their distance on screen and shows one marker per group. An item joins the
 * first cluster whose centre lies within clusterSize pixels of it. The grouping is made again
 * each time the camera stops.
 */
public class ClusterOverlay implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {
    private AMap aMap;
    private List<ClusterItem> clusterItems;
    private int clusterSize;
    private Context context;
    private List<Cluster> clusters = new ArrayList<Cluster>();
    private ClusterRender clusterRender;
    private ClusterClickListener clusterClickListener;
    private ClusterZoomListener clusterZoomListener;

    public ClusterOverlay(AMap aMap, List<ClusterItem> clusterItems, int clusterSize, Context context) {
        this.aMap = aMap;
        this.clusterItems = clusterItems;
        this.clusterSize = clusterSize;
        this.context = context;
        // These setters replace any listener already on the map, so other code sharing the map
        // loses its own camera and marker callbacks.
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMarkerClickListener(this);
        assignClusters();
    }

    public void setClusterRenderer(ClusterRender render) {
        clusterRender = render;
        // The markers are drawn again, now with the renderer's backgrounds.
        assignClusters();
    }

    public void setOnClusterClickListener(ClusterClickListener listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterZoomListener(ClusterZoomListener listener) {
        clusterZoomListener = listener;
    }

    /** Removes the markers and lets go of the items and the map's listeners: nothing is drawn again. */
    public void onDestroy() {
        clusterItems = new ArrayList<ClusterItem>();
        removeMarkers();
        aMap.setOnCameraChangeListener(null);
        aMap.setOnMarkerClickListener(null);
    }

    private void removeMarkers() {
        for (Cluster cluster : clusters) {
            if (cluster.getMarker() != null) {
                cluster.getMarker().remove();
            }
        }
        // Markers leave the map before the list is cleared; otherwise the old ones would stay
        // drawn beside the new ones.
        clusters.clear();
    }

    private void assignClusters() {
        removeMarkers();
        double maxDistance = clusterSize;
        // First fit in item order, measured in screen pixels. Example with clusterSize 100: items
        // at (0,0), (60,80) and (0,101) on screen make two clusters, since the second item is 100
        // pixels from the first one's centre and the third is 101.
        for (ClusterItem item : clusterItems) {
            Point point = aMap.getProjection().toScreenLocation(item.getPosition());
            Cluster target = null;
            for (Cluster cluster : clusters) {
                Point center = aMap.getProjection().toScreenLocation(cluster.getCenterLatLng());
                if (Math.hypot(point.x - center.x, point.y - center.y) <= maxDistance) {
                    target = cluster;
                    break;
                }
            }
            if (target == null) {
                // A new cluster takes this item's position as its centre for good, so later items
                // are measured from it, not from an average.
                target = new Cluster(item.getPosition());
                clusters.add(target);
            }
            target.addClusterItem(item);
        }
        for (Cluster cluster : clusters) {
            Marker marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                    .position(cluster.getCenterLatLng()).icon(BitmapDescriptorFactory.fromView(getMarkerView(cluster))));
            marker.setObject(cluster);
            cluster.setMarker(marker);
        }
    }

    private TextView getMarkerView(Cluster cluster) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(12);
        // Every cluster holds at least one item, because it is created only to take one, so index
        // 0 exists.
        ClusterItem first = cluster.getClusterItems().get(0);
        if (cluster.getClusterCount() > 1) {
            textView.setText(String.valueOf(cluster.getClusterCount()));
        } else if (first.isCityData()) {
            textView.setText(first.getCityName() + "\n" + first.getCount());
        }
        Drawable background = clusterRender == null ? null : clusterRender.getDrawable(cluster);
        if (background == null) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.parseColor("#1E88E5"));
            // The fallback is a 60 × 60 pixel circle; the minimum sizes below make the view at
            // least as large as whichever background is used.
            circle.setSize(60, 60);
            background = circle;
        }
        textView.setBackground(background);
        textView.setMinWidth(background.getIntrinsicWidth());
        textView.setMinHeight(background.getIntrinsicHeight());
        textView.setPadding(8, 8, 8, 8);
        return textView;
    }

    /**
     * Left empty so clusters are rebuilt only when the camera stops, not on every frame of a move.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        assignClusters();
        if (clusterZoomListener != null) {
            clusterZoomListener.onCameraChangeFinish(cameraPosition);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Area-count markers are summaries, not points: only point markers reach the listener.
        if (!(marker.getObject() instanceof Cluster) || clusterClickListener == null
                || ((Cluster) marker.getObject()).getClusterItems().get(0).isCityData()) {
            // false leaves the click to the map's default marker handling.
            return false;
        }
        // Returning true after the listener marks the click as consumed.
        clusterClickListener.onClick(marker, ((Cluster) marker.getObject()).getClusterItems());
        return true;
    }
}

/*
 * Callback that is given the final camera position after a map camera change.
 */
package com.welvitor.ui.quality.cluster;

import com.amap.api.maps.model.CameraPosition;

public interface ClusterZoomListener {
    void onCameraChangeFinish(CameraPosition cameraPosition);
}

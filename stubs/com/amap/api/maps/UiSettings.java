// Stand-in for the AMap map SDK (a renderer not rebuilt here): the settings are only stored;
// the stand-in view has no controls or gestures to switch.
package com.amap.api.maps;

public final class UiSettings {
    private boolean zoomControls = true, rotateGestures = true, tiltGestures = true, myLocationButton;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}

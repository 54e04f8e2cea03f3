// Stand-in for the AMap location SDK (a device service not rebuilt here): receives each result.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}

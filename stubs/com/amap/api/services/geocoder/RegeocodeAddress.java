// Stand-in for the AMap search SDK (a remote service not rebuilt here): the places and area
// code found for a point (from Android's Geocoder, see GeocodeSearch).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {
    private final List<PoiItem> pois;
    private final String adCode;

    RegeocodeAddress(List<PoiItem> pois, String adCode) {
        this.pois = pois;
        this.adCode = adCode;
    }

    public List<PoiItem> getPois() {
        return pois;
    }

    public String getAdCode() {
        return adCode;
    }
}

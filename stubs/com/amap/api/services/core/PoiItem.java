// Stand-in for the AMap search SDK (a remote service not rebuilt here): a named place, here only
// its title (made by GeocodeSearch from an Android Address).
package com.amap.api.services.core;

public class PoiItem {
    private final String title;

    public PoiItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}

// Stand-in for the AMap search SDK (a remote service not rebuilt here): reverse geocoding is
// handed on to Android's Geocoder on a background thread. The answer comes on the main looper:
// code 1000 with one POI (the address' feature name, else its first line) and the postal code
// as adcode, no POI when nothing is found, or code 1800 with an empty address on an I/O error.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LatLonPoint point = query.getPoint();
                List<PoiItem> pois = new ArrayList<PoiItem>();
                String adCode = null;
                int code = 1000;
                try {
                    List<Address> found = new Geocoder(context).getFromLocation(point.getLatitude(), point.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        Address address = found.get(0);
                        String title = address.getFeatureName();
                        if (title == null && address.getMaxAddressLineIndex() >= 0) {
                            title = address.getAddressLine(0);
                        }
                        pois.add(new PoiItem(title));
                        adCode = address.getPostalCode();
                    }
                } catch (IOException e) {
                    code = 1800;
                }
                final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(pois, adCode));
                final int rCode = code;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(result, rCode);
                        }
                    }
                });
            }
        }, "GeocodeSearch").start();
    }
}

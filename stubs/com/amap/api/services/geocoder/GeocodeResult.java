// Stand-in for the AMap search SDK (a remote service not rebuilt here): forward geocoding is not
// used, so this result carries nothing.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}

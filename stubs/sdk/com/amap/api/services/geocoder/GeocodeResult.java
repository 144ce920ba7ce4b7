// Stand-in for the AMap search SDK's GeocodeResult (address to point). The app asks no such search, so none is made.
package com.amap.api.services.geocoder;

public class GeocodeResult {
    GeocodeResult() {
    }
}

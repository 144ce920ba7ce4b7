// Stand-in for the AMap search SDK's GeocodeSearch: reverse geocoding answered by android.location.Geocoder
// on a worker thread, delivered on the main looper. Code 0 is success; the point is used as given (no datum shift).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    /** Result code when the Geocoder fails (I/O error or a bad point). */
    public static final int CODE_GEOCODER_FAILURE = 27;

    private static volatile Geocoder geocoder;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Test-facing: the Geocoder every search asks from now on (null: a new one per search). */
    public static void setGeocoder(Geocoder geocoder) {
        GeocodeSearch.geocoder = geocoder;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread("GeocodeSearch") {
            @Override
            public void run() {
                int code = 0;
                RegeocodeAddress address = new RegeocodeAddress("", "", "", "");
                try {
                    Geocoder given = geocoder;
                    if (given != null || Geocoder.isPresent()) {
                        List<Address> found = (given != null ? given : new Geocoder(context, Locale.CHINA)).getFromLocation(
                                query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
                        if (found != null && !found.isEmpty()) {
                            Address a = found.get(0);
                            address = new RegeocodeAddress(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "",
                                    a.getAdminArea(), a.getLocality(), a.getSubLocality());
                        }
                    }
                } catch (IOException | IllegalArgumentException e) {
                    code = CODE_GEOCODER_FAILURE;
                }
                final int resultCode = code;
                final RegeocodeResult result = new RegeocodeResult(query, address);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(result, resultCode);
                        }
                    }
                });
            }
        }.start();
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}

// Stand-in for the AMap location SDK's AMapLocationClient: hands on fixes from Android's LocationManager
// (GPS and/or network provider as the mode asks, on the main looper) as AMapLocation, with the address
// from android.location.Geocoder when the option asks for one.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private static volatile Geocoder geocoder;

    private final Context context;
    private final LocationManager locationManager;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Test-facing: the Geocoder every client asks for addresses from now on (null: a new one per fix). */
    public static void setGeocoder(Geocoder geocoder) {
        AMapLocationClient.geocoder = geocoder;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Takes effect at the next startLocation. */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option == null ? new AMapLocationClientOption() : option;
    }

    public void startLocation() {
        if (started) {
            stopLocation();
        }
        started = true;
        for (String provider : providers()) {
            if (!locationManager.getAllProviders().contains(provider)) {
                continue;
            }
            try {
                locationManager.requestLocationUpdates(provider, option.getInterval(), 0, systemListener,
                        Looper.getMainLooper());
            } catch (SecurityException e) {
                stopLocation();
                AMapLocation error = new AMapLocation(provider);
                error.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
                error.setErrorInfo("缺少定位权限");
                if (listener != null) {
                    listener.onLocationChanged(error);
                }
                return;
            }
        }
    }

    public void stopLocation() {
        started = false;
        locationManager.removeUpdates(systemListener);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** The newest last-known fix of the mode's providers, or null. */
    public AMapLocation getLastKnownLocation() {
        Location best = null;
        for (String provider : providers()) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // provider missing or not permitted
            }
        }
        return best == null ? null : toAMapLocation(best);
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
        if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    private void deliver(Location location) {
        if (!started) {
            return;
        }
        AMapLocation result = toAMapLocation(location);
        if (!option.isMockEnable() && isMock(location)) {
            result.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_SIMULATION_LOCATION);
            result.setErrorInfo("模拟位置");
        }
        if (option.isOnceLocation()) {
            stopLocation();
        }
        if (listener != null) {
            listener.onLocationChanged(result);
        }
    }

    private static boolean isMock(Location location) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? location.isMock() : location.isFromMockProvider();
    }

    private AMapLocation toAMapLocation(Location location) {
        AMapLocation result = new AMapLocation(location);
        if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            result.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
        } else {
            // Every non-GPS fix is reported here with provider "lbs" and the Wi-Fi location type,
            // whatever network source produced it, whereas the AMap SDK distinguishes cell, Wi-Fi
            // and other network location types.
            result.setProvider("lbs");
            result.setLocationType(AMapLocation.LOCATION_TYPE_WIFI);
        }
        Geocoder given = geocoder;
        if (option.isNeedAddress() && (given != null || Geocoder.isPresent())) {
            try {
                List<Address> addresses = (given != null ? given : new Geocoder(context, Locale.CHINA))
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    result.setAddress(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "");
                    result.setProvince(address.getAdminArea());
                    result.setCity(address.getLocality());
                    result.setDistrict(address.getSubLocality());
                }
            } catch (IOException | IllegalArgumentException e) {
                // no address: the fields stay empty
            }
        }
        return result;
    }
}

// Stand-in for the AMap navi SDK's AMapNavi. Routes are straight lines from the start through the way points
// to the end (see AMapNaviPath); callbacks come on the main looper. Guidance: GPS mode reports each fix of
// Android's GPS provider, emulator mode moves along the path once a second at the emulator speed; both report
// arrival within ARRIVE_METRES of the end. No navigation text is produced.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi {
    public static final int GPSNaviMode = 1;
    public static final int EmulatorNaviMode = 2;
    public static final int DrivingDefault = 0;

    /** onCalculateRouteFailure codes. */
    public static final int ERROR_START_POINT = 3;
    public static final int ERROR_END_POINT = 6;

    public static final float ARRIVE_METRES = 20;

    private static AMapNavi instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<>();
    private AMapNaviPath naviPath;
    private int naviType;
    private int emulatorSpeed = 60;
    private double travelled;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(new NaviLatLng(location.getLatitude(), location.getLongitude()),
                    location.getSpeed() * 3.6F, location.getBearing());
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

    private final Runnable emulatorTick = new Runnable() {
        @Override
        public void run() {
            if (naviType != EmulatorNaviMode) {
                return;
            }
            travelled += emulatorSpeed / 3.6;
            NaviLatLng position = pointAt(travelled);
            report(position, emulatorSpeed, 0);
            if (naviType == EmulatorNaviMode) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private AMapNavi(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi(context);
        }
        return instance;
    }

    /** A listener added hears onInitNaviSuccess on the main looper. */
    public void addAMapNaviListener(final AMapNaviListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onInitNaviSuccess();
                }
            }
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        List<NaviLatLng> start = new ArrayList<>();
        List<NaviLatLng> end = new ArrayList<>();
        if (from != null) {
            start.add(from);
        }
        if (to != null) {
            end.add(to);
        }
        return calculate(start, end, null);
    }

    /** Only the first start and end points are used; the strategy makes no difference. */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
                                       int strategy) {
        return calculate(from, to, wayPoints);
    }

    private boolean calculate(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints) {
        final int error;
        if (from == null || from.isEmpty() || from.get(0) == null) {
            error = ERROR_START_POINT;
        } else if (to == null || to.isEmpty() || to.get(0) == null) {
            error = ERROR_END_POINT;
        } else {
            error = 0;
        }
        if (error != 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (AMapNaviListener listener : listeners) {
                        listener.onCalculateRouteFailure(error);
                    }
                }
            });
            return false;
        }
        List<NaviLatLng> points = new ArrayList<>();
        points.add(from.get(0));
        if (wayPoints != null) {
            for (NaviLatLng point : wayPoints) {
                if (point != null) {
                    points.add(point);
                }
            }
        }
        points.add(to.get(0));
        // The path is only these points joined by straight legs, whereas the real AMap navi SDK
        // plans the route along roads; no road data or network is used here.
        naviPath = new AMapNaviPath(points);
        // Success is posted to the main looper straight away, so listeners hear it on the next
        // loop turn after this call returns, not after a server round trip as with the real SDK.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : listeners) {
                    listener.onCalculateRouteSuccess();
                }
            }
        });
        return true;
    }

    /** The path of the last successful calculation, or null. */
    public AMapNaviPath getNaviPath() {
        return naviPath;
    }

    /** Starts guidance along the calculated path; false when there is none. */
    public boolean startNavi(int type) {
        if (naviPath == null || (type != GPSNaviMode && type != EmulatorNaviMode)) {
            return false;
        }
        stopNavi();
        naviType = type;
        for (AMapNaviListener listener : listeners) {
            listener.onStartNavi(type);
        }
        if (type == GPSNaviMode) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // no GPS: guidance gets no positions
            }
        } else {
            travelled = 0;
            handler.postDelayed(emulatorTick, 1000);
        }
        return true;
    }

    public void stopNavi() {
        if (naviType == GPSNaviMode) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(gpsListener);
        }
        handler.removeCallbacks(emulatorTick);
        naviType = 0;
    }

    /** Test-facing: GPSNaviMode or EmulatorNaviMode while guiding, else 0. */
    public int getNaviType() {
        return naviType;
    }

    /** Speed of emulator guidance in km/h. */
    public void setEmulatorNaviSpeed(int speed) {
        if (speed > 0) {
            emulatorSpeed = speed;
        }
    }

    /** Stops guidance, forgets the path and listeners; the next getInstance makes a new navigator. */
    public void destroy() {
        stopNavi();
        listeners.clear();
        naviPath = null;
        handler.removeCallbacksAndMessages(null);
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private void report(NaviLatLng position, float speed, float bearing) {
        AMapNaviLocation location = new AMapNaviLocation(position, speed, bearing, System.currentTimeMillis());
        for (AMapNaviListener listener : listeners) {
            listener.onLocationChange(location);
        }
        NaviLatLng end = naviPath.getEndPoint();
        if (AMapUtils.calculateLineDistance(new LatLng(position.getLatitude(), position.getLongitude()),
                new LatLng(end.getLatitude(), end.getLongitude())) <= ARRIVE_METRES) {
            boolean emulator = naviType == EmulatorNaviMode;
            stopNavi();
            for (AMapNaviListener listener : listeners) {
                listener.onArriveDestination();
                if (emulator) {
                    listener.onEndEmulatorNavi();
                }
            }
        }
    }

    /** The point the given number of metres along the path, interpolated linearly on each leg. */
    private NaviLatLng pointAt(double metres) {
        List<NaviLatLng> points = naviPath.getCoordList();
        double left = metres;
        for (int i = 1; i < points.size(); i++) {
            NaviLatLng a = points.get(i - 1);
            NaviLatLng b = points.get(i);
            double leg = AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                    new LatLng(b.getLatitude(), b.getLongitude()));
            if (left <= leg && leg > 0) {
                double f = left / leg;
                return new NaviLatLng(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * f,
                        a.getLongitude() + (b.getLongitude() - a.getLongitude()) * f);
            }
            left -= leg;
        }
        return points.get(points.size() - 1);
    }
}

/*
 * Feeds fixes to the location service and checks the static state it keeps: the list of received
 * locations, the current reference location, a status flag and an error message. The first test
 * checks that a GPS fix reaches the home map. The second checks the jump filter for network fixes,
 * which compares each one against the last accepted reference.
 */
package com.valnetec.android.sco.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.MapView;
import com.valnetec.android.sco.R;

import org.junit.Test;

/** J49: the GPS location service started by the home screen. */
public class GDLocationServiceTest extends ServiceJobTestCase {

    @Test
    public void fixReachesTheHomeMapAndIsKeptForTheHeartbeat() {
        MapView map = login("m1").findViewById(R.id.map);
        runService(GDLocationService.class);

        // The fix is injected as latitude, then longitude.
        fix(LocationManager.GPS_PROVIDER, 30.27, 120.15);

        Location shown = map.getMap().getMyLocation();
        assertEquals(30.27, shown.getLatitude(), 1e-9);
        assertEquals(120.15, shown.getLongitude(), 1e-9);
        // One fix gives one entry in the received list.
        assertEquals(1, GDLocationService.aMapLocationList.size());
        assertEquals("gps", GDLocationService.aMapLocationList.get(0).getProvider());
        assertTrue(GDLocationService.status);
    }

    @Test
    public void networkFixThatJumpsIsMarkedAndNotTakenAsTheReference() {
        login("m1");
        runService(GDLocationService.class);
        fix(LocationManager.GPS_PROVIDER, 30.27, 120.15);
        // The GPS fix is kept so the test can prove a rejected fix does not replace it.
        AMapLocation reference = GDLocationService.mAMapLocation;

        // about 1.1 km north: more than the 30 m a network fix may move while GPS is on
        fix(LocationManager.NETWORK_PROVIDER, 30.28, 120.15);
        // Every fix is appended, rejected ones too. Index 1 is the second fix, tagged error in its
        // road field.
        AMapLocation jump = GDLocationService.aMapLocationList.get(1);
        assertEquals("error", jump.getRoad());
        assertFalse(GDLocationService.status);
        assertTrue(GDLocationService.errorMessage, GDLocationService.errorMessage.startsWith("间距大于"));
        // assertSame proves the reference is the very same object, not merely an equal one.
        assertSame(reference, GDLocationService.mAMapLocation);

        // about 20 m: accepted
        fix(LocationManager.NETWORK_PROVIDER, 30.2702, 120.15);
        // A shift of 0.0002 degrees of latitude is about 22 m, under the limit. So this fix is
        // tagged normal and becomes the new reference.
        AMapLocation near = GDLocationService.aMapLocationList.get(2);
        assertEquals("normal", near.getRoad());
        assertTrue(GDLocationService.status);
        assertSame(near, GDLocationService.mAMapLocation);
    }
}

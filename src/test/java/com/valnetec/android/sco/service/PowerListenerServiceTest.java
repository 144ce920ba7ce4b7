package com.valnetec.android.sco.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;

/** J52: the battery watch started with the heartbeat at the morning sign-in. */
public class PowerListenerServiceTest extends ServiceJobTestCase {

    private PowerListenerService power;

    @Before
    public void signedInForTheMorning() {
        ServiceUtils.invokeHeartBeatDataService(login("m1"));
        power = runService(PowerListenerService.class);
    }

    private void battery(String action, int level) {
        app.sendBroadcast(new Intent(action).putExtra("level", level).putExtra("scale", 100));
        passTime(10);
    }

    @Test
    public void lowBatteryIsReported() {
        battery(Intent.ACTION_BATTERY_LOW, 12);

        waitFor("the abnormal report", () -> !added("abnormal", "u-m1").isEmpty());
        JsonObject report = added("abnormal", "u-m1").get(0);
        assertEquals("电量低", report.get("abnormalCause").getAsString());
        assertEquals("电池电量为12%", report.get("message").getAsString());
        assertFalse(Shadows.shadowOf(power).isStoppedBySelf());
    }

    @Test
    public void chargedBatteryStopsTheWatchUntilTheNextAlarm() throws Exception {
        battery(Intent.ACTION_BATTERY_CHANGED, 80);

        assertTrue(Shadows.shadowOf(power).isStoppedBySelf());
        Thread.sleep(300);
        passTime(10);
        assertTrue(added("abnormal", "u-m1").isEmpty());
    }

    @Test
    public void reportThatCannotBeSentIsQueued() throws Exception {
        server.stop();

        battery(Intent.ACTION_BATTERY_LOW, 10);

        waitFor("the queued report", () -> !queued().isEmpty());
        assertTrue(queued().get(0), queued().get(0).contains("abnormalReport") && queued().get(0).contains("电量低"));
        assertTrue(Shadows.shadowOf(power).isStoppedBySelf());
    }
}

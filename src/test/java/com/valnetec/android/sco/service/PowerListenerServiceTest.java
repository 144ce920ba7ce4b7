package com.valnetec.android.sco.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;

/**
 * J52: the battery watch started with the heartbeat at the morning sign-in and by its alarm. The
 * host holds a sticky battery state, as a device does, which the watch receives as it starts.
 */
public class PowerListenerServiceTest extends ServiceJobTestCase {

    @Before
    public void signedInForTheMorning() {
        ServiceUtils.invokeHeartBeatDataService(login("m1"));
    }

    /** The device's battery state at the given level, then a run of the watch as its alarm starts it. */
    private PowerListenerService batteryAt(int level, boolean low) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
                .putExtra("scale", 100).putExtra(BatteryManager.EXTRA_BATTERY_LOW, low));
        return runService(PowerListenerService.class, alarm(PowerListenerService.class));
    }

    @Test
    public void lowBatteryIsReportedWhenTheWatchRuns() {
        PowerListenerService power = batteryAt(16, true);

        waitFor("the abnormal report", () -> !added("abnormal", "u-m1").isEmpty());
        JsonObject report = added("abnormal", "u-m1").get(0);
        assertEquals("电量低", report.get("abnormalCause").getAsString());
        assertEquals("电池电量为16%", report.get("message").getAsString());
        waitFor("the watch to stop", () -> Shadows.shadowOf(power).isStoppedBySelf());
    }

    @Test
    public void chargedBatteryStopsTheWatchUntilTheNextAlarm() throws Exception {
        PowerListenerService power = batteryAt(80, false);

        assertTrue(Shadows.shadowOf(power).isStoppedBySelf());
        Thread.sleep(300);
        passTime(10);
        assertTrue(added("abnormal", "u-m1").isEmpty());
    }

    @Test
    public void reportThatCannotBeSentIsQueued() throws Exception {
        server.stop();

        PowerListenerService power = batteryAt(10, true);

        waitFor("the queued report", () -> !queued().isEmpty());
        assertTrue(queued().get(0), queued().get(0).contains("abnormalReport") && queued().get(0).contains("电量低"));
        assertTrue(Shadows.shadowOf(power).isStoppedBySelf());
    }
}

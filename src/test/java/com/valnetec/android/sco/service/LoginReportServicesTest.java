/*
 * Checks the one-shot login position report. After login the location and report services run, and
 * the first fix is posted as a track point whose road is login. Field worker m1 keeps locating.
 * The intent started for admin carries the stop-location flag, so the location service is stopped
 * after its single report. With the server down, the report goes to the submit queue instead.
 */
package com.valnetec.android.sco.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.valnetec.android.sco.common.RequestConstant;

import org.junit.Test;
import org.robolectric.Shadows;

/** J51: one fix reported as the login position after logging in. */
public class LoginReportServicesTest extends ServiceJobTestCase {

    @Test
    public void fieldWorkerLoginPositionIsReported() {
        login("m1");
        runService(GDLocationService.class);
        // The report service must be running before the fix arrives, because that fix is what it
        // reports.
        LoginReportServices report = runService(LoginReportServices.class);

        fix(LocationManager.GPS_PROVIDER, 30.27, 120.15);

        waitFor("the login point", () -> !added("track", "u-m1").isEmpty());
        JsonObject point = added("track", "u-m1").get(0);
        assertEquals("120.15,30.27", point.get("coords").getAsString());
        assertEquals("login", point.get("road").getAsString());
        // The service stops itself once the point has been sent.
        waitFor("the report service to stop", () -> Shadows.shadowOf(report).isStoppedBySelf());
    }

    @Test
    public void managerWithoutFieldAttendanceStopsLocatingAfterTheReport() {
        login("admin");
        runService(GDLocationService.class);
        // The intent the login started the report with carries the stop flag set for this user.
        Intent intent = startedIntent(LoginReportServices.class);
        assertTrue(intent.getBooleanExtra(RequestConstant.IS_STOP_GDLOCATION_INTENT_KEY, false));
        runService(LoginReportServices.class, intent);

        fix(LocationManager.GPS_PROVIDER, 30.27, 120.15);

        // Polls the stopped services until the location service shows up among them.
        waitFor("the location service stopped", () -> {
            Intent stopped = Shadows.shadowOf(app).getNextStoppedService();
            return stopped != null && stopped.getComponent().getClassName().equals(GDLocationService.class.getName());
        });
        // Admin gets exactly one track point: the login report.
        assertEquals(1, added("track", "u-admin").size());
    }

    @Test
    public void reportThatCannotBeSentIsQueued() throws Exception {
        login("m1");
        runService(GDLocationService.class);
        runService(LoginReportServices.class);
        // The server stops before the fix, so the send fails. The queued entry is recognised by
        // its command name and the login road.
        server.stop();

        fix(LocationManager.GPS_PROVIDER, 30.27, 120.15);

        waitFor("the queued report", () -> !queued().isEmpty());
        assertTrue(queued().get(0), queued().get(0).contains("locationReport") && queued().get(0).contains("login"));
    }
}

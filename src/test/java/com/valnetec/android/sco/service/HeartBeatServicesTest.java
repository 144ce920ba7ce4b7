/*
 * Tests the two timer tasks of HeartBeatServices by calling them directly instead of waiting for
 * their periods. getLocationTask picks a fix from GDLocationService.aMapLocationList and stores it
 * as a HeartBeatDataDao row, and task uploads waiting rows as a track point. Setup order matters:
 * log in, start GDLocationService, ask ServiceUtils to start the heartbeat, then take the running
 * HeartBeatServices instance. The tests check the stored row and the track or abnormal records the
 * server receives. With the server down, they check the queued request that SubmitLocalDataService
 * replays against a second server.
 */
package com.valnetec.android.sco.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.dao.HeartBeatDataDao;
import com.valnetec.android.sco.entity.HeartBeatData;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import backend.BackendServer;

/**
 * J50: the on-duty heartbeat, started by the morning sign-in (ServiceUtils.invokeHeartBeatDataService).
 * Its two timers (best fix every 10 s, upload every 60 s) are run here as they fire.
 */
public class HeartBeatServicesTest extends ServiceJobTestCase {

    private Activity home;
    private HeartBeatServices heartBeat;
    private HeartBeatDataDao rows;

    @Before
    public void signedInForTheMorning() {
        home = login("m1");
        runService(GDLocationService.class);
        ServiceUtils.invokeHeartBeatDataService(home);
        heartBeat = runService(HeartBeatServices.class);
        rows = new HeartBeatDataDao(app);
    }

    @Test
    public void bestFixIsStoredThenUploadedAsTheTrack() {
        // The heartbeat's alarm must carry the action that ServiceUtils uses to start it.
        assertEquals(ServiceUtils.HEART_BEAT_DATA_SERVICE_ACTION, alarm(HeartBeatServices.class).getAction());

        // Two fixes from different providers; only the GPS one must end up in the row, written as
        // longitude then latitude (120.15,30.27).
        fix(LocationManager.NETWORK_PROVIDER, 30.2701, 120.1501);
        fix(LocationManager.GPS_PROVIDER, 30.27, 120.15);
        heartBeat.getLocationTask.run();
        List<HeartBeatData> pending = rows.getAllWaitSubmitData();
        assertEquals(1, pending.size());
        assertTrue(pending.get(0).getData(), pending.get(0).getData().contains(",120.15,30.27,"));
        // The location task drains the fix list, so its next run starts empty.
        assertTrue(GDLocationService.aMapLocationList.isEmpty());

        heartBeat.task.run();
        // A fix stored while the upload is on its way waits for the next upload.
        fix(LocationManager.GPS_PROVIDER, 30.28, 120.16);
        heartBeat.getLocationTask.run();
        waitFor("the track point", () -> !added("track", "u-m1").isEmpty());
        JsonObject point = added("track", "u-m1").get(0);
        assertEquals("120.15,30.27", point.get("coords").getAsString());
        assertEquals("gps", point.get("provider").getAsString());
        // Once the sent row is marked uploaded, the only row still waiting is the one for the
        // later fix 120.16,30.28.
        waitFor("the sent row marked uploaded", () -> rows.getAllWaitSubmitData().size() == 1);
        assertTrue(rows.getAllWaitSubmitData().get(0).getData().contains(",120.16,30.28,"));
    }

    @Test
    public void noFixIsReportedAsLocationFailure() {
        // With no fix in the list, the task reports a location failure to the server's abnormal
        // collection and stores no row.
        heartBeat.getLocationTask.run();

        waitFor("the abnormal report", () -> !added("abnormal", "u-m1").isEmpty());
        assertEquals("定位失败", added("abnormal", "u-m1").get(0).get("abnormalCause").getAsString());
        assertTrue(rows.getAllWaitSubmitData().isEmpty());
    }

    @Test
    public void uploadThatFailsIsQueuedAndSentWhenTheServerIsBack() throws Exception {
        fix(LocationManager.GPS_PROVIDER, 30.27, 120.15);
        heartBeat.getLocationTask.run();
        // Stopping the server makes the upload fail, so the request has to be queued rather than
        // lost.
        server.stop();

        heartBeat.task.run();

        waitFor("the queued upload", () -> !queued().isEmpty());
        assertTrue(queued().get(0), queued().get(0).contains("locationReport")
                && queued().get(0).contains("120.15,30.27"));
        // The row counts as handled once its request is queued, so it no longer waits in the
        // heartbeat table.
        assertTrue(rows.getAllWaitSubmitData().isEmpty());

        // Port 0 lets the new server take any free port, and ApiService is pointed at its base URL
        // so the replay reaches it.
        BackendServer back = BackendServer.start(0);
        try {
            ApiService.setBase(back.baseUrl());
            runService(SubmitLocalDataService.class);
            waitFor("the replayed upload", () -> !back.store().find("track",
                    t -> t.get("coords").getAsString().equals("120.15,30.27")).isEmpty());
            // The queue empties only after the replay has succeeded.
            waitFor("the queue emptied", () -> queued().isEmpty());
        } finally {
            // Stopped in finally so that a failed wait does not leave the second server running.
            back.stop();
        }
    }
}

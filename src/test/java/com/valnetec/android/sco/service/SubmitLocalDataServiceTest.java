/*
 * Queues three abnormal reports in WaitSubmitDataDao, starts SubmitLocalDataService once, waits
 * for the queue to empty and checks that the server stored the reports in insertion order. The
 * second report carries the earliest time, so a pass shows the replay follows the queue and not
 * the time field.
 */
package com.valnetec.android.sco.service;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.dao.WaitSubmitDataDao;
import com.valnetec.android.sco.entity.NetCommand;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The offline queue: calls kept while the server could not be reached go out in their order. */
public class SubmitLocalDataServiceTest extends AppTestCase {

    /**
     * Builds the queued call as a NetCommand for abnormalReport; the message joins cause and time,
     * so two reports with the same cause can still be told apart on the server.
     */
    private static NetCommand report(String time, String cause) {
        JsonObject msg = new JsonObject();
        msg.addProperty("userId", ScoGlobal.userData.getUserId());
        msg.addProperty("time", time);
        msg.addProperty("abnormalCause", cause);
        msg.addProperty("message", cause + " " + time);
        return new NetCommand(1, "abnormalReport", msg.toString());
    }

    @Test
    public void queuedCallsAreReplayedInTheOrderTheyWereMade() {
        login("m1");
        WaitSubmitDataDao queue = new WaitSubmitDataDao(app);
        queue.insertWaitSubmitData(report("2026-01-05 09:00:00", "定位失败"));
        queue.insertWaitSubmitData(report("2026-01-05 08:00:00", "电量低"));
        queue.insertWaitSubmitData(report("2026-01-05 10:00:00", "定位失败"));

        Robolectric.buildService(SubmitLocalDataService.class).create().startCommand(0, 1);

        waitFor("the queue sent", () -> queue.getAllWaitSubmitData().isEmpty());
        List<String> received = new ArrayList<>();
        // Keeps only reports with the test's date prefix, which leaves out the records the server
        // was seeded with.
        for (JsonObject report : server.store().list("abnormal")) {
            if (report.get("time").getAsString().startsWith("2026-01-05")) {
                received.add(report.get("message").getAsString());
            }
        }
        assertEquals(List.of("定位失败 2026-01-05 09:00:00", "电量低 2026-01-05 08:00:00",
                "定位失败 2026-01-05 10:00:00"), received);
    }
}

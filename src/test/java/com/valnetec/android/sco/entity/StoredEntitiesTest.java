/*
 * Round-trips entities through Gson and the app's SQLite DAOs on a Robolectric application
 * context. The first test stores a task with nested plans and a line with a list of coordinates.
 * It reads them back by primary key and by a where clause, and checks that the lists keep their
 * size, order and values. The second fills the offline queue through WaitSubmitDataDao, marks one
 * entry submitted and expects only the other to remain. The third checks that dates parse from and
 * print back to yyyy-MM-dd HH:mm:ss text.
 */
package com.valnetec.android.sco.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.dao.WaitSubmitDataDao;
import com.valnetec.android.sco.utils.GsonUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the stored entities rest on: what the server sends survives the SQLite tables. */
@RunWith(RobolectricTestRunner.class)
public class StoredEntitiesTest {

    private final BaseDao dao = new BaseDao(RuntimeEnvironment.getApplication());

    @Test
    public void workOrderPlansAndLineCoordinatesSurviveAReload() {
        TaskInfo task = GsonUtil.fromJson("{\"_id\":\"t9\",\"name\":\"巡检\",\"total\":2,"
                + "\"plans\":[{\"behaviorId\":\"b1\"},{\"behaviorId\":\"b2\"}]}", TaskInfo.class);
        dao.insert(task);
        // The lookup key carries only _id, which loadByPrimaryKey matches on.
        TaskInfo key = new TaskInfo();
        key.set_id("t9");
        TaskInfo stored = dao.loadByPrimaryKey(key);
        assertEquals(2, stored.getPlans().size());
        // Plan order survives storage: the second plan read back is still b2.
        assertEquals("b2", stored.getPlans().get(1).getBehaviorId());

        LineEntity line = GsonUtil.fromJson("{\"_id\":\"l9\",\"name\":\"线路\",\"userId\":\"u1\","
                + "\"coords\":[\"120.1,30.2\",\"120.2,30.3\"]}", LineEntity.class);
        dao.insert(line);
        List<LineEntity> lines = dao.loadAllByWhere(new LineEntity(), "_id = 'l9'");
        assertEquals(Arrays.asList("120.1,30.2", "120.2,30.3"), lines.get(0).getCoords());
    }

    @Test
    public void submittedCallsLeaveTheOfflineQueue() {
        ScoGlobal.userData = GsonUtil.fromJson("{\"userId\":\"u1\"}", UserData.class);
        WaitSubmitDataDao queue = new WaitSubmitDataDao(RuntimeEnvironment.getApplication());
        queue.insertWaitSubmitData(new NetCommand(1, "signIn", "{\"a\":1}"));
        queue.insertWaitSubmitData(new NetCommand(2, "locationReport", "{\"b\":2}"));
        for (WaitSubmitData data : queue.getAllWaitSubmitData()) {
            if (data.getDataNetCommandStr().contains("signIn")) {
                // Marking the signIn entry submitted is what removes it from getAllWaitSubmitData,
                // which lists only entries still waiting.
                queue.updateDataSubmit(data);
            }
        }

        List<WaitSubmitData> waiting = queue.getAllWaitSubmitData();
        assertEquals(1, waiting.size());
        // Each queued entry stores its NetCommand as JSON text, so parsing it back exposes the
        // command id.
        NetCommand command = GsonUtil.fromJson(waiting.get(0).getDataNetCommandStr(), NetCommand.class);
        assertEquals("locationReport", command.id);
        ScoGlobal.userData = null;
    }

    @Test
    public void datesTravelInTheServersFormat() throws Exception {
        MaintenanceHistory history = GsonUtil.fromJson(
                "{\"endTime\":\"2024-05-01 08:30:00\"}", MaintenanceHistory.class);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Both sides are parsed with the same pattern and default time zone, so equal Date values
        // mean the text was read field for field.
        assertEquals(format.parse("2024-05-01 08:30:00"), history.getEndTime());
        assertTrue(GsonUtil.toJson(history).contains("\"endTime\":\"2024-05-01 08:30:00\""));
    }
}

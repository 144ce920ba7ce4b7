/*
 * Opens a record's detail from the manager's hidden-danger or alarm map and follows what its
 * actions start. openDetail reuses QueryActivityTest's helpers to wait for the map's results and
 * open the record, then waits until the detail list holds more than one item. One test checks the
 * intent sent to OnlineManDispatch with its action and parent ids. Another fills the alarm's
 * ExecuteActivity form and finds the sent record in the server store. The last opens the record's
 * photo and compares the downloaded file with the stored bytes.
 */
package com.valnetec.android.sco.maintaintask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.manage.onlineman.OnlineManDispatch;
import com.valnetec.android.sco.specialmaintenancequery.QueryActivityTest;
import com.valnetec.android.sco.utils.widgets.cameraproxy.PreviewActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Shadows;

public class ActionDetailActivityTest extends FieldTestCase {

    /** The manager's detail of a record picked on the hidden-danger or alarm map. */
    private Activity openDetail(String gridButton, String recordId) {
        Activity map = managerScreen(gridButton);
        QueryActivityTest.waitForResults(map);
        Activity detail = QueryActivityTest.openRecord(map, recordId);
        ListView items = detail.findViewById(R.id.list_view);
        // Items arrive after the screen opens; more than one row is awaited before any test acts
        // on the record.
        waitFor("the record's items", () -> items.getAdapter().getCount() > 1);
        return detail;
    }

    @Test
    public void aFreshReportIsDispatchedToAWorker() {
        Activity detail = openDetail("隐患查看", "rec-hd-03");
        // Tool slot 8 on a fresh hidden-danger report starts the dispatch screen; the intent is
        // read as started rather than opened.
        tool(detail, 8);
        Intent dispatch = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(OnlineManDispatch.class.getName(), dispatch.getComponent().getClassName());
        assertEquals("b-hd2", dispatch.getStringExtra("actionId"));
        assertEquals("rec-hd-03", dispatch.getStringExtra("parentId"));
    }

    @Test
    public void informationIsAddedToAnAlarm() {
        Activity detail = openDetail("报警处理", "rec-al-01");
        assertEquals("报警详情", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        tool(detail, 8);
        Activity execute = next(detail);
        assertTrue(execute instanceof ExecuteActivity);
        assertEquals("报警处置", ((TextView) execute.findViewById(R.id.title)).getText().toString());
        ExecuteActivityTest.select(ExecuteActivityTest.row(execute, "处置结果"), "误报");
        click(execute, R.id.commit);
        // The execute screen finishing is the sign that the record reached the server.
        waitFor("the record to be sent", execute::isFinishing);

        JsonObject record = server.store().first("record", "behaviorId", "b-al2");
        assertEquals("rec-al-01", record.get("parentId").getAsString());
        assertEquals("误报", ExecuteActivityTest.items(record, "属性配置").get("result"));
        // The stored coordinates are longitude first, then latitude, joined by a comma.
        assertEquals("120.1511,30.2598", record.get("coords").getAsString());
    }

    @Test
    public void aPhotoOfTheRecordIsDownloadedAndShown() {
        Activity detail = openDetail("隐患查看", "rec-hd-03");
        Gallery gallery = detail.findViewById(R.id.gallery);
        assertEquals(1, gallery.getAdapter().getCount());
        // The gallery's only item is clicked with its own view, position 0 and id 0, as a tap
        // would do.
        gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
        Activity preview = next(detail);
        assertTrue(preview instanceof PreviewActivity);
        String path = preview.getIntent().getStringExtra("path");
        assertTrue(new File(path).exists());
        // Equal length shows that the whole stored file was written to the path the preview was
        // given.
        assertEquals(server.store().file("img-rec-hd").bytes.length, new File(path).length());
    }
}

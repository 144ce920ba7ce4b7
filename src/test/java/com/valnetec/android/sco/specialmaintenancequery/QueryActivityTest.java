/*
 * Exercises the manager's query screens for hidden dangers and alarms, reached from grid buttons.
 * Each screen lists records in lv_resource_list and shows them as map markers. A filter panel
 * opened by the setting button narrows the results through wheel dialogs, and btn_query reruns the
 * query. The static helpers rows, waitForResults, openRecord and pick are visible outside the
 * class so other tests can reuse them. Each test here waits for the first full query before
 * touching filters, because the list checks compare whole result sets.
 */
package com.valnetec.android.sco.specialmaintenancequery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.maintaintask.FieldTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class QueryActivityTest extends FieldTestCase {

    /** The addresses the result list shows. */
    public static List<String> rows(ListView list) {
        // Each row is built through the adapter with no recycled view, so it reads the title the
        // adapter binds now rather than what happens to be on screen.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.resource_title_line)).getText().toString());
        }
        return rows;
    }

    /** The manager's query screen behind this grid button, with its first full query done. */
    private Activity openQuery(String gridButton) {
        Activity query = managerScreen(gridButton);
        // Returned only after at least one result, so filters applied next replace a finished
        // query instead of racing the first one.
        waitForResults(query);
        return query;
    }

    public static void waitForResults(Activity query) {
        ListView list = query.findViewById(R.id.lv_resource_list);
        waitFor("the first results", () -> list.getAdapter().getCount() > 0);
    }

    /**
     * Taps the map where the record's marker stands and returns the detail it opens (the marker
     * itself is redrawn by the clustering threads after every camera move).
     */
    public static Activity openRecord(Activity query, String recordId) {
        Marker marker = markerOf(query, recordId);
        // The tap goes to the map's click listener at the marker's position rather than to the
        // marker, and passTime(100) lets the detail screen start.
        map(query).getOnMapClickListener().onMapClick(marker.getPosition());
        passTime(100);
        return next(query);
    }

    /** Picks an option in the wheel dialog a filter field opens on touch. */
    static void pick(Activity query, int field, String option) {
        touch(query, field, MotionEvent.ACTION_UP);
        chooseInWheel(option);
        // Picking "无" clears the field, so the expected text is empty; any other option is shown
        // as picked.
        assertEquals("无".equals(option) ? "" : option, text(query, field));
    }

    @Test
    public void hiddenDangersShowOnTheMapAndOpenTheirDetail() {
        Activity query = openQuery("隐患查看");
        assertEquals("隐患查看", ((TextView) query.findViewById(R.id.title)).getText().toString());
        assertNotNull(markerOf(query, "rec-hd-03"));

        Activity detail = openRecord(query, "rec-hd-03");
        ListView items = detail.findViewById(R.id.list_view);
        waitFor("the report's items", () -> items.getAdapter().getCount() > 2);
        assertEquals("隐患详情", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("余杭区五常街道", ((TextView) detail.findViewById(R.id.address)).getText().toString());
        // Rows 1 and 2 each hold a label and value pair of the report; row 0 is not checked.
        assertEquals(List.of("隐患类型", "病虫害/松材线虫"), texts(items.getAdapter().getView(1, null, items)));
        assertEquals(List.of("描述", "发现疑似松材线虫病枯死松树"), texts(items.getAdapter().getView(2, null, items)));
    }

    @Test
    public void alarmsAreFilteredByTypeAndWorker() {
        Activity query = openQuery("报警处理");
        ListView list = query.findViewById(R.id.lv_resource_list);
        click(query, R.id.setting);
        pick(query, R.id.sp_other_sp_edit, "虫灾报警");
        click(query, R.id.btn_query);
        // Filtering alarms by the insect-alarm type leaves exactly one record.
        waitFor("the insect alarms", () -> rows(list).equals(List.of("余杭区闲林街道")));

        click(query, R.id.setting);
        // The type is cleared first so that the worker filter alone decides the second result.
        pick(query, R.id.sp_other_sp_edit, "无");
        pick(query, R.id.sp_user, "张三");
        click(query, R.id.btn_query);
        waitFor("张三's alarms", () -> rows(list).equals(List.of("西湖区宝石山北坡")));
    }

    @Test
    public void clearingTheDangerTypeShowsEveryDangerAgain() {
        Activity query = openQuery("隐患查看");
        ListView list = query.findViewById(R.id.lv_resource_list);
        click(query, R.id.setting);
        touch(query, R.id.sp_other_sp_edit, MotionEvent.ACTION_UP);
        // The danger type is a two-level wheel: a category, then a subtype.
        chooseInWheel("病虫害", "松材线虫");
        click(query, R.id.btn_query);
        waitFor("the pine wilt dangers", () -> rows(list).equals(List.of("余杭区五常街道")));
        // The map's own search of the area it moved to comes back before the next query.
        settle(500);

        click(query, R.id.setting);
        pick(query, R.id.sp_other_sp_edit, "无");
        click(query, R.id.btn_query);
        // contains rather than equals, since the unfiltered list holds several dangers; finding
        // one outside the earlier filter proves that filter was cleared.
        waitFor("every danger again", () -> rows(list).contains("西湖区杨公堤"));
    }
}

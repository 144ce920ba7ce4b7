/*
 * Tests the manager's work-order hub. openHub logs in and opens it; the first tab lists the open
 * orders, and a row leads to that order's progress screen. The filter panel belongs to the hub and
 * narrows the list by worker and creation date on each 查询. The tab's search box then narrows the
 * rows already loaded, without a new query.
 */
package com.valnetec.android.sco.managertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valnetec.android.sco.R;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** J43: the manager's open work orders, their filters and the progress of one order. */
public class TaskListActivityTest extends TaskHubTestCase {

    /**
     * Keeps the first cell of each row, the order name, in list order. Duplicate names stay, so
     * two orders with the same name are counted twice.
     */
    private static List<String> names(List<List<String>> rows) {
        List<String> out = new ArrayList<>();
        for (List<String> row : rows) {
            out.add(row.get(0));
        }
        return out;
    }

    @Test
    public void managerSeesOpenOrdersAndTheProgressOfOne() {
        openHub();
        Activity orders = shown();
        ListView list = orders.findViewById(R.id.task_list);
        // loadedRows waits until the last row is no longer a loading row, so the whole server
        // answer is present.
        List<List<String>> rows = loadedRows(list);
        List<String> names = names(rows);
        // open orders of the whole organisation tree, finished ones (北山, 余杭古树) left out
        assertTrue(names.toString(), names.containsAll(Arrays.asList("西湖古树日常巡检", "余杭监测点巡检", "派单：林下违规用火")));
        assertFalse(names.contains("北山古树专项巡检"));
        assertFalse(names.contains("余杭古树巡检"));
        // The row located by its name also carries the maintainer cell.
        assertTrue(rows.get(names.indexOf("余杭监测点巡检")).contains("维护人：李四"));

        clickRow(list, "西湖古树日常巡检");
        // Clicking an order starts WorkScheduleActivity from the tab screen; it lists one plan row
        // per resource of the order.
        Activity progress = next(orders);
        assertTrue(progress instanceof WorkScheduleActivity);
        List<List<String>> plans = rows(progress.findViewById(R.id.workList));
        assertEquals(5, plans.size());
        // The first two cells of a plan row are the resource name and the resource type.
        assertEquals(Arrays.asList("灵隐寺古樟", "古树名木"), plans.get(0).subList(0, 2));
        assertEquals("孤山古梅", plans.get(4).get(0));
    }

    @Test
    public void filterPanelNarrowsByWorkerCreationDateAndKeyword() {
        openHub();
        Activity orders = shown();
        ListView list = orders.findViewById(R.id.task_list);
        loadedRows(list);
        // The panel is found in the hub, not in the tab screen, since the hub owns the 筛选 and 查询
        // texts.
        View panel = hub.findViewById(R.id.screening_inf_relativeLayout);

        clickText(hub, "筛选");
        assertEquals(View.VISIBLE, panel.getVisibility());
        // back closes the panel only; 筛选 opens it again
        hub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(hub.isFinishing());
        clickText(hub, "筛选");
        assertTrue(panel.isShown());

        // The worker field reacts to touch rather than click, so it is tapped. That opens a wheel,
        // from which chooseInWheel picks the worker.
        tap(panel.findViewById(R.id.message_content));
        chooseInWheel("李四");
        clickText(hub, "查询");
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(Arrays.asList("古树每日巡检", "余杭监测点巡检"), names(loadedRows(list)));
        // After a query the worker field is emptied again.
        assertEquals("", ((EditText) panel.findViewById(R.id.message_content)).getText().toString());

        clickText(hub, "筛选");
        tap(panel.findViewById(R.id.message_vindicate));
        // The date is taken relative to today, so the expected result holds on any day the test
        // runs.
        LocalDate yesterday = LocalDate.now().minusDays(1);
        pickDate(yesterday.toString());
        clickText(hub, "查询");
        assertEquals(Arrays.asList("余杭监测点巡检"), names(loadedRows(list)));

        // Opening the panel and querying with nothing chosen reloads the unfiltered list before
        // the keyword test.
        clickText(hub, "筛选");
        clickText(hub, "查询");
        loadedRows(list);
        ((EditText) orders.findViewById(R.id.search_keywords)).setText("古树");
        assertEquals(Arrays.asList("古树每日巡检", "古树每日巡检", "古树每日巡检", "西湖古树日常巡检"),
                names(rows(list)));
    }
}

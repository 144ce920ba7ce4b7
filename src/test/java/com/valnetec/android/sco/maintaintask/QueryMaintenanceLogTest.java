/*
 * Opens the history of one tree from its map marker, then checks the record list, the detail of a
 * record, and the date check of the query form. rows and openRow are also used by
 * QueryActivityTest. Both build each row through the adapter's getView and keep only rows that
 * have the content view, so row texts are read without the list being laid out. Each test starts
 * from openHistoryOfTheTree, which logs in worker m1 and goes through the marker dialog, the
 * resource and the 查看历史 action, in that order.
 */
package com.valnetec.android.sco.maintaintask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.android.sco.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class QueryMaintenanceLogTest extends FieldTestCase {

    /** The rows the list shows, each as its texts. */
    static List<List<String>> rows(ListView list) {
        // Each position gets a fresh view from getView with no view to reuse, so rows beyond the
        // visible part are read too.
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.content) != null) {
                rows.add(texts(row));
            }
        }
        return rows;
    }

    /** Taps the row that shows this text. */
    static void openRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Only the first matching row is tapped, and the tap is on its content view rather
            // than on the row itself.
            if (row.findViewById(R.id.content) != null && texts(row).contains(text)) {
                row.findViewById(R.id.content).performClick();
                return;
            }
        }
        // The failure message lists every row's texts, to show what was there.
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** Opens the history list from the tree's marker on the map. */
    private Activity openHistoryOfTheTree() {
        Activity home = fieldLogin("m1");
        // The marker of resource r06 is tapped. Its dialogs must then offer 宝石山古樟 and the 查看历史
        // action.
        tapMarker(home, "r06");
        choose("宝石山古樟");
        choose("查看历史");
        return next(home);
    }

    @Test
    public void listsTheTreesRecordsAndOpensOne() {
        Activity log = openHistoryOfTheTree();
        ListView list = log.findViewById(R.id.list_view);
        waitFor("the records", () -> rows(list).size() > 0);
        List<List<String>> rows = rows(list);
        // Exactly one record is expected for this tree.
        assertEquals(1, rows.size());
        assertTrue(rows.toString(), rows.get(0).containsAll(List.of("宝石山古樟", "古树名木", "巡检", "北山古树专项巡检")));

        openRow(list, "宝石山古樟");
        Activity detail = next(log);
        ListView items = detail.findViewById(R.id.list_view);
        waitFor("the record's items", () -> items.getAdapter().getCount() > 2);
        assertEquals("宝石山古樟", ((TextView) detail.findViewById(R.id.res_name)).getText().toString());
        assertEquals("(古树名木)", ((TextView) detail.findViewById(R.id.res_type)).getText().toString());
        assertEquals("张三", ((TextView) detail.findViewById(R.id.maintenance_man)).getText().toString());
        List<String> shown = new ArrayList<>();
        // Item 0 is skipped. The rest flatten, in order, into label and value pairs: 长势 and 良好,
        // then 备注 and its text.
        for (int i = 1; i < items.getAdapter().getCount(); i++) {
            shown.addAll(texts(items.getAdapter().getView(i, null, items)));
        }
        assertEquals(List.of("长势", "良好", "备注", "树冠完整，无病虫害"), shown);
    }

    @Test
    public void refusesAnEndDateBeforeTheStartDate() {
        Activity log = openHistoryOfTheTree();
        click(log, R.id.setting);
        // Only the end date is set, with pickDate given 2016, 3, 12, which the test expects to
        // fall before the start date. 查询 must then be refused with the start-before-end toast.
        ExecuteActivityTest.pickDate(log.findViewById(R.id.end_date), 2016, 3, 12);
        clickText(log, "查询");
        assertEquals(app.getString(R.string.start_time_before_end_time), latestToast());
    }
}

/*
 * Checks the maintenance log screen for managers and field workers against the test server. On the
 * manager's screen a worker is picked, that worker's day is shown as rows, and a record opens
 * either a detail screen or a map. openManagersLog is the shared entry point: it waits until both
 * the name list and the first worker's automatically loaded day have arrived, so tests pick
 * another worker only after that load. Rows are read through the helpers of
 * QueryMaintenanceLogTest, and hasRow matches a row holding every given text. Other tests narrow
 * the workers by organisation, open the screen directly by intent, or read a worker's own log from
 * the home drawer.
 */
package com.valnetec.android.sco.maintaintask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.specialmaintenancequery.MaintenanceDetailMapActivity;

import java.util.List;

import org.junit.Test;

import backend.Store;

public class QueryActivityTest extends FieldTestCase {

    /**
     * A row matches only when all the given texts occur in it, in any order. With no texts every
     * row matches, and with no rows the result is false.
     */
    static boolean hasRow(List<List<String>> rows, String... texts) {
        for (List<String> row : rows) {
            if (row.containsAll(List.of(texts))) {
                return true;
            }
        }
        return false;
    }

    /** The manager's 运维日志 screen, with the workers' names listed. */
    private Activity openManagersLog() {
        Activity log = managerScreen("运维日志");
        ListView nameList = log.findViewById(R.id.name_list);
        // The name list arrives asynchronously, and its adapter may be null until then.
        waitFor("the workers", () -> nameList.getAdapter() != null && nameList.getAdapter().getCount() > 0);
        // the first worker's day, asked for with the list, comes before another is picked (its
        // track length is shown with it; the loading dialog closes on the list's own replies too)
        waitFor("the first worker's day", () -> shownDialogOrNull() == null
                && ((TextView) log.findViewById(R.id.TrajectoryLength)).getText().toString().endsWith("公里"));
        return log;
    }

    @Test
    public void managerReadsAWorkersDayAndOpensARecord() {
        Activity log = openManagersLog();
        ListView nameList = log.findViewById(R.id.name_list);
        assertTrue(items(nameList).toString(), items(nameList).containsAll(List.of("张三", "李四", "王五", "李明")));
        // Picking a worker reloads the day list below for that worker.
        clickRow(nameList, "张三");
        ListView list = log.findViewById(R.id.list_view);
        // At least five rows are required before the order and contents of the rows are asserted.
        waitFor("张三's day", () -> QueryMaintenanceLogTest.rows(list).size() >= 5);
        List<List<String>> rows = QueryMaintenanceLogTest.rows(list);
        // The sign-in row comes first in the day's list.
        assertTrue(rows.toString(), rows.get(0).contains("上班签到"));
        assertTrue(rows.toString(), hasRow(rows, "北山街古枫", "古树名木", "巡检"));
        assertTrue(rows.toString(), hasRow(rows, "报警", "地址：西湖区宝石山北坡"));
        assertTrue(((TextView) log.findViewById(R.id.TrajectoryLength)).getText().toString().endsWith("公里"));

        // Opening a record starts the detail activity that next picks up.
        QueryMaintenanceLogTest.openRow(list, "北山街古枫");
        Activity detail = next(log);
        ListView items = detail.findViewById(R.id.list_view);
        // More than two items are required before row 1 is read; that row holds a label and its
        // value.
        waitFor("the record's items", () -> items.getAdapter().getCount() > 2);
        assertEquals("北山街古枫", ((TextView) detail.findViewById(R.id.res_name)).getText().toString());
        assertEquals("巡检", ((TextView) detail.findViewById(R.id.sub_title)).getText().toString());
        // getView with a null convertView builds a fresh row, so its texts come from the adapter
        // data and not from a recycled view.
        assertEquals(List.of("长势", "良好"), texts(items.getAdapter().getView(1, null, items)));
    }

    @Test
    public void theFirstWorkerIsChosenWhenTheNamesArrive() {
        Activity log = openManagersLog();
        ListView nameList = log.findViewById(R.id.name_list);
        // When the names arrive, the first one is filled into the worker field, so the field
        // equals item 0 of the adapter.
        assertEquals(String.valueOf(nameList.getAdapter().getItem(0)),
                ((TextView) log.findViewById(R.id.edit_maintenance_man)).getText().toString());
    }

    @Test
    public void aRecordsPlaceOpensOnTheMapAndLeadsToItsDetail() {
        Activity log = openManagersLog();
        clickRow(log.findViewById(R.id.name_list), "张三");
        ListView list = log.findViewById(R.id.list_view);
        waitFor("张三's day", () -> QueryMaintenanceLogTest.rows(list).size() >= 5);
        // Each row is built through the adapter instead of taken from the laid-out children, so
        // rows that are off screen are found too. The locate icon of every matching row is
        // clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains("宝石山古樟")) {
                row.findViewById(R.id.positioning_ico).performClick();
            }
        }
        // The locate icon opens the map screen, with one marker at the record's coordinates.
        Activity map = next(log);
        assertTrue(map instanceof MaintenanceDetailMapActivity);
        AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
        Marker marker = aMap.getMarkers().get(0);
        // The tolerance is 1e-4 degrees, roughly 11 m in latitude.
        assertEquals(30.2631, marker.getPosition().latitude, 1e-4);
        assertEquals(120.1478, marker.getPosition().longitude, 1e-4);
        // The registered marker-click listener is called directly with the marker, and it opens
        // the record's detail screen.
        aMap.getOnMarkerClickListener().onMarkerClick(marker);
        Activity detail = next(map);
        waitFor("the record", () -> ((ListView) detail.findViewById(R.id.list_view)).getAdapter().getCount() > 2);
        assertEquals("宝石山古樟", ((TextView) detail.findViewById(R.id.res_name)).getText().toString());
    }

    @Test
    public void anOrganisationNarrowsTheWorkers() {
        Activity log = openManagersLog();
        ListView nameList = log.findViewById(R.id.name_list);
        // The search icon shows the organisation field; the text is then set and the query button
        // pressed.
        click(log, R.id.search_image);
        ((AutoCompleteTextView) log.findViewById(R.id.edit_organization)).setText("余杭管理站");
        clickText(log, "查询");
        // The wait ends when a worker outside the organisation has gone, and the list must still
        // hold one worker from it.
        waitFor("the organisation's workers", () -> !items(nameList).contains("张三"));
        assertTrue(items(nameList).toString(), items(nameList).contains("李四"));
    }

    /** A manager in no organisation, with no name to pick, sees the day of the worker the workload report opens. */
    @Test
    public void aWorkersDayIsShownWhenNoNameIsListedToPick() {
        // An empty organisationId on the manager's stored user leaves no names to pick.
        server.store().get("user", "u-mgr").addProperty("organizationId", "");
        JsonObject sign = new JsonObject(); // signed in without a position, so no address is looked up
        sign.addProperty("userId", "u-m3");
        sign.addProperty("dutyType", "1");
        // The sign-in is stamped with the store's current time in Store.TIME format, so it falls
        // within today's log.
        sign.addProperty("time", server.store().now().format(Store.TIME));
        server.store().put("signIn", sign);
        login("mgr");
        Intent intent = new Intent(app, QueryActivity.class);
        intent.putExtra("userId", "u-m3");
        intent.putExtra("userName", "王五");
        // The screen is opened with userId, userName and isQuery as extras, instead of a worker
        // picked from a list.
        intent.putExtra("isQuery", true);
        Activity log = open(QueryActivity.class, intent);
        ListView list = log.findViewById(R.id.list_view);
        // Exactly one row is expected: the sign-in stored above.
        waitFor("王五's day", () -> QueryMaintenanceLogTest.rows(list).size() == 1);
        assertTrue(QueryMaintenanceLogTest.rows(list).toString(), QueryMaintenanceLogTest.rows(list).get(0).contains("上班签到"));
    }

    @Test
    public void aWorkerReadsHisOwnLogFromTheDrawer() {
        Activity home = fieldLogin("m1");
        // The drawer is found by searching the window's views for a ListView with more than five
        // entries.
        ListView drawer = (ListView) find(home.getWindow().getDecorView(), v -> v instanceof ListView
                && ((ListView) v).getAdapter() != null && ((ListView) v).getAdapter().getCount() > 5);
        clickRow(drawer, "维护日志");
        Activity log = next(home);
        // In a worker's own log the name list is hidden.
        assertEquals(View.GONE, log.findViewById(R.id.nameListLayout).getVisibility());
        ListView list = log.findViewById(R.id.list_view);
        waitFor("his day", () -> QueryMaintenanceLogTest.rows(list).size() >= 5);
        List<List<String>> rows = QueryMaintenanceLogTest.rows(list);
        assertTrue(rows.toString(), hasRow(rows, "北山街古枫", "巡检"));
        // No row may name a record from another worker's day.
        for (List<String> row : rows) {
            assertTrue(row.toString(), !row.contains("径山古松"));
        }
    }
}

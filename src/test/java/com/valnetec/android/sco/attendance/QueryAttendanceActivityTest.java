/*
 * Tests a manager's attendance hub, a tab container whose filter panel and setting button belong
 * to the hub while the monthly records list belongs to the QueryAttendanceActivity tab. The
 * records arrive in pages and are read as rows; hasRowOf looks for a worker's name among them.
 * Clicking a worker swaps that worker's calendar in as the current activity of
 * MyTabActivityGroup.group, and the hub's return button brings the records back. Other tests cover
 * filtering by organisation and worker, month navigation, paging under a filter, the back key, a
 * refused page, a month left before its rows arrived, and tabs limited by the manager's roles.
 */
package com.valnetec.android.sco.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.utils.MyTabActivityGroup;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** J31: the attendance hub of a manager and its 考勤查看 tab (records by organisation and worker). */
public class QueryAttendanceActivityTest extends AttendanceTestCase {

    /**
     * An exact match on the name column of every row the helper returns.
     */
    private static boolean hasRowOf(ListView list, String name) {
        for (String row : rows(list, R.id.query_attendance_name)) {
            if (row.equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aManagerOpensAWorkersMonthFromTheRecords() {
        Activity hub = hub("mgr");
        Activity query = tab(hub, "考勤查看", QueryAttendanceActivity.class);
        // On this tab the hub shows its setting button, which opens the filter panel.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.setting).getVisibility());
        ListView list = query.findViewById(R.id.query_details_attendance_list);
        waitFor("the records of the month", () -> hasRowOf(list, "王五") && hasRowOf(list, "李四"));
        String wangwu = null;
        // Asking for two ids yields each row's name and reality texts joined with "|"; the last
        // row whose name matches is kept.
        for (String row : rows(list, R.id.query_attendance_name, R.id.query_attendance_reality)) {
            if (row.startsWith("王五|")) {
                wangwu = row;
            }
        }
        // the seed has a bad-weather leave of 王五 this afternoon
        assertEquals("王五|请假次数：1", wangwu);

        // The calendar opens inside the tab group as its current activity, not as a separately
        // started activity.
        rowView(list, "王五", R.id.query_attendance_name).performClick();
        waitFor("the calendar in the tab", () -> MyTabActivityGroup.group.getCurrentActivity() instanceof CalendarsActivitys);
        Activity calendar = MyTabActivityGroup.group.getCurrentActivity();
        String today = LocalDate.now().toString();
        // The seeded afternoon leave gives today's cell the 请假 mark.
        waitFor("today's mark", () -> {
            View cell = calendar.findViewById(R.id.popupwindow_calendar).findViewWithTag(today);
            return "请假".equals(((TextView) ((android.view.ViewGroup) cell).getChildAt(1)).getText().toString());
        });
        click(hub, R.id.btn_return);
        // The first child of the group's content being the query's own decor view shows that the
        // same records activity is restored, not recreated.
        android.view.ViewGroup content = MyTabActivityGroup.group.findViewById(android.R.id.content);
        assertTrue("the tab shows the records again", content.getChildAt(0) == query.getWindow().getDecorView());
    }

    @Test
    public void theFilterPanelNarrowsTheRecordsToAnOrganisationAndWorker() {
        Activity hub = hub("mgr");
        Activity query = tab(hub, "考勤查看", QueryAttendanceActivity.class);
        ListView list = query.findViewById(R.id.query_details_attendance_list);
        waitFor("the records of the month", () -> hasRowOf(list, "李四") && hasRowOf(list, "张三"));
        // Clicking setting opens the panel, which lives in the hub, not in the query activity.
        click(hub, R.id.setting);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.screening_inf_relativeLayout).getVisibility());
        chooseWhenOffered(hub.findViewById(R.id.message_name), "余杭管理站");
        // the workers offered are those loaded when the panel opened
        chooseWhenOffered(hub.findViewById(R.id.message_vindicate), "李四", () -> click(hub, R.id.setting));
        // Querying closes the panel, and the list reloads down to exactly one row.
        click(hub, R.id.message_query);
        assertEquals(View.GONE, hub.findViewById(R.id.screening_inf_relativeLayout).getVisibility());
        waitFor("the filtered records", () -> rows(list, R.id.query_attendance_name).size() == 1
                && hasRowOf(list, "李四"));

        YearMonth last = YearMonth.now().minusMonths(1);
        click(query, R.id.query_Last_month);
        // The month label shows only the unpadded month and "月", with no year.
        assertEquals(last.getMonthValue() + "月", text(query, R.id.query_month));
        assertTrue(query.findViewById(R.id.query_next_month).isEnabled());
        click(query, R.id.query_next_month);
        assertEquals(YearMonth.now().getMonthValue() + "月", text(query, R.id.query_month));
        // Next month is enabled only while the shown month is before the current one.
        assertTrue("no month after this one", !query.findViewById(R.id.query_next_month).isEnabled());
    }

    @Test
    public void aFilteredListKeepsItsFilterOnItsNextPageBackClosesOnlyThePanelAndARefusedPageShowsAnError() {
        JsonObject lisi = server.store().find("user", u -> "李四".equals(str(u, "name"))).get(0);
        // Ten copies of a station worker, without ids so the store assigns new ones, give the
        // filtered list more rows than arrive at once.
        for (int i = 1; i <= 10; i++) {
            JsonObject worker = lisi.deepCopy();
            worker.remove("_id");
            worker.addProperty("name", "巡护员" + i);
            server.store().put("user", worker);
        }
        // The expected names are every user in that worker's organisation, including the copies.
        Set<String> station = new HashSet<>();
        for (JsonObject u : server.store().find("user", u -> str(lisi, "organizationId").equals(str(u, "organizationId")))) {
            station.add(str(u, "name"));
        }
        Activity hub = hub("mgr");
        Activity query = tab(hub, "考勤查看", QueryAttendanceActivity.class);
        ListView list = query.findViewById(R.id.query_details_attendance_list);
        waitFor("the records of the month", () -> hasRowOf(list, "张三"));
        click(hub, R.id.setting);
        chooseWhenOffered(hub.findViewById(R.id.message_name), "余杭管理站");
        click(hub, R.id.message_query);
        // The wait only needs at least as many rows as names; the pause and the set comparison
        // then check that no name is missing or foreign.
        waitFor("the next page", () -> rows(list, R.id.query_attendance_name).size() >= station.size());
        settle(500);
        assertEquals(station, new HashSet<>(rows(list, R.id.query_attendance_name)));

        // Back with the panel open closes the panel only.
        click(hub, R.id.setting);
        // Back is sent as a down and an up event to the query activity; the panel in the hub must
        // close while the activity keeps running.
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, hub.findViewById(R.id.screening_inf_relativeLayout).getVisibility());
        assertFalse(query.isFinishing());

        // A page the server refuses ends the list, with an error.
        server.store().config().getAsJsonObject("auth").addProperty("password", "changed");
        click(hub, R.id.setting);
        click(hub, R.id.message_query);
        waitFor("the error", () -> query.getString(R.string.get_resource_error).equals(latestToast()));
    }

    /** Back a month and forward again before that month's rows came: this month's rows show once each, without last month's. */
    @Test
    public void aMonthLeftBeforeItsRowsCameAddsNoneOfThemToTheNextMonth() throws InterruptedException {
        Activity hub = hub("mgr");
        Activity query = tab(hub, "考勤查看", QueryAttendanceActivity.class);
        ListView list = query.findViewById(R.id.query_details_attendance_list);
        // The list is complete when every adapter item is a named row, so a trailing loading row
        // no longer counts.
        waitFor("the whole month", () -> hasRowOf(list, "王五")
                && rows(list, R.id.query_attendance_name).size() == list.getAdapter().getCount());
        // The snapshot pairs each name with its should-attend column, so both duplicated rows and
        // rows from another month would change it.
        List<String> thisMonth = rows(list, R.id.query_attendance_name, R.id.query_attendance_should);

        click(query, R.id.query_Last_month);
        rows(list, R.id.query_attendance_name); // the list draws its loading row, which asks for last month's rows
        Thread.sleep(1500); // they come back and wait for the main thread, which does not run meanwhile
        // The click runs before the main thread has handled last month's late results.
        click(query, R.id.query_next_month);
        waitFor("this month again", () -> hasRowOf(list, "王五")
                && rows(list, R.id.query_attendance_name).size() == list.getAdapter().getCount());
        // The pause lets any late results from last month land before the comparison, which must
        // equal the snapshot exactly.
        settle(500);
        assertEquals(thisMonth, rows(list, R.id.query_attendance_name, R.id.query_attendance_should));
    }

    @Test
    public void theHubShowsOnlyTheTabsOfTheManagersRoles() {
        JsonObject mgr = server.store().get("user", "u-mgr");
        JsonArray roles = new JsonArray();
        // Every role except the attendance and leave-approval roles is kept, and the stored user
        // is changed before the hub logs in.
        for (JsonElement role : mgr.getAsJsonArray("roles")) {
            if (!role.getAsString().equals("APP_MANAGE_ATTENDANCE") && !role.getAsString().equals("APP_MANAGE_LEAVE_APPROVE")) {
                roles.add(role);
            }
        }
        mgr.add("roles", roles);
        Activity hub = hub("mgr");
        TabHost tabs = hub.findViewById(R.id.tab_host);
        // Only one tab remains, tagged "tab2", and it starts on the records activity without any
        // pending-approval list.
        assertEquals(1, tabs.getTabWidget().getTabCount());
        assertEquals("tab2", tabs.getCurrentTabTag());
        assertNull(findText(hub.getWindow().getDecorView(), "待审批列表", false));
        assertTrue(MyTabActivityGroup.group.getCurrentActivity() instanceof QueryAttendanceActivity);
    }
}

/*
 * Exercises the manager's attendance dashboard against a test server. Before each test, the
 * sign-in store is reduced to a single late sign-in for today. dashboard logs in and opens the
 * screen, count reads the number beside a type label in the grid, and day formats a date and time
 * the way the list rows show them. The tests check today's counts and switch the listed people by
 * tapping a type or the attendance number. They also open a person's calendar, pick another date
 * and organisation, and check the failure message when the server cannot be reached.
 */
package com.valnetec.android.sco.manage.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.attendance.AttendanceTestCase;
import com.valnetec.android.sco.attendance.CalendarsActivitys;
import com.valnetec.android.sco.common.ApiService;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;

/** J33: today's attendance dashboard of a manager, from the grid's 主页 button. */
public class TodaySAttendanceActivityTest extends AttendanceTestCase {

    /**
     * Today's date in yyyy-MM-dd form. It is fixed when the class loads, so a test run that
     * crosses midnight still compares against the earlier date.
     */
    private static final String TODAY = LocalDate.now().toString();

    /** Today: 张三 signed in late at 08:45 and nobody else signed; 王五 has a leave (seed lv-5). */
    @Before
    public void today() {
        // Every sign-in whose time starts with today's date is removed first, so only the record
        // added below counts for today.
        for (JsonObject sign : server.store().find("signIn", r -> r.get("time").getAsString().startsWith(TODAY))) {
            server.store().remove("signIn", sign.get("_id").getAsString());
        }
        JsonObject late = new JsonObject();
        late.addProperty("_id", "t-late");
        late.addProperty("userId", "u-m1");
        late.addProperty("dutyType", "1");
        late.addProperty("phaseFlag", "p1");
        late.addProperty("workType", "0");
        late.addProperty("coords", "120.14,30.25");
        late.addProperty("time", TODAY + " 08:45:00");
        late.addProperty("dutyState", "0");
        server.store().put("signIn", late);
    }

    private Activity dashboard() {
        Activity grid = login("mgr");
        // The grid's main-page button opens the dashboard, which next returns.
        click(grid, R.id.btn_main_page);
        return next(grid);
    }

    /** The number shown in the cell of the attendance type. */
    private static String count(Activity dashboard, String type) {
        // The label and its number must share a parent cell. Otherwise findViewById returns null
        // and reading the text throws.
        View name = findText(dashboard.findViewById(R.id.grid_layout), type);
        return ((TextView) ((View) name.getParent()).findViewById(R.id.number)).getText().toString();
    }

    private static String day(String date, String time) {
        // Keeps only the month and day, each as two digits, followed by a space and the time,
        // matching the list's short form.
        return LocalDate.parse(date).format(DateTimeFormatter.ofPattern("MM-dd")) + " " + time;
    }

    @Test
    public void theDashboardCountsTodayAndListsThePeopleOfAType() {
        Activity dashboard = dashboard();
        assertEquals(TODAY, text(dashboard, R.id.date));
        // The numbers load asynchronously, so the wait needs both the attendance count and the
        // late cell before any cell is read.
        waitFor("today's numbers", () -> "1".equals(text(dashboard, R.id.number_attendance))
                && findText(dashboard.findViewById(R.id.grid_layout), "迟到") != null);
        assertEquals("1", count(dashboard, "请假"));
        assertEquals("1", count(dashboard, "迟到"));
        assertEquals("0", count(dashboard, "早退"));
        // The first type's people are listed first, with their count in the heading.
        waitFor("the first type's people", () -> "请假(1人)".equals(text(dashboard, R.id.attendance_type)));
        ListView people = dashboard.findViewById(R.id.list_view);
        // rows joins the chosen text views of each row with a bar, so a leave shows the name, the
        // reason, and its start and end times.
        assertEquals(List.of("王五|暴雨|" + day(TODAY, "13:30") + " -- " + day(TODAY, "17:30")),
                rows(people, R.id.name, R.id.type, R.id.left_bottom));

        clickText(dashboard, "迟到");
        waitFor("the late people", () -> "迟到(1人)".equals(text(dashboard, R.id.attendance_type)));
        assertEquals(List.of("张三|迟到|" + day(TODAY, "08:45")), rows(people, R.id.name, R.id.type, R.id.left_bottom));
        // Tapping the attendance number lists the people who came.
        click(dashboard, R.id.ll_number_attendance);
        waitFor("the people who came", () -> "实到(1人)".equals(text(dashboard, R.id.attendance_type)));
        assertEquals(List.of("张三"), rows(people, R.id.name));
        // Clicking the row starts the calendar with the person's id and the year and month of the
        // shown date.
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
        Intent calendar = Shadows.shadowOf(dashboard).getNextStartedActivity();
        assertEquals(CalendarsActivitys.class.getName(), calendar.getComponent().getClassName());
        assertEquals("u-m1", calendar.getStringExtra("userID"));
        // substring(0, 7) keeps the yyyy-MM part of the ISO date.
        assertEquals(TODAY.substring(0, 7), calendar.getStringExtra("date"));
    }

    @Test
    public void anotherDayAndAnOrganisationAreChosenOnTheDashboard() {
        String yesterday = LocalDate.now().minusDays(1).toString();
        Activity dashboard = dashboard();
        waitFor("today's numbers", () -> findText(dashboard.findViewById(R.id.grid_layout), "迟到") != null);
        // Tapping the date opens a picker, and pickDate chooses the day in it.
        click(dashboard, R.id.date);
        pickDate(yesterday);
        assertEquals(yesterday, text(dashboard, R.id.date));
        // Once another day is shown, the today marker is hidden.
        assertEquals(View.GONE, dashboard.findViewById(R.id.today).getVisibility());
        // yesterday 王五 signed in at 08:31, after the 08:30 start (seed s-13)
        waitFor("yesterday's numbers", () -> findText(dashboard.findViewById(R.id.grid_layout), "迟到") != null
                && "1".equals(count(dashboard, "迟到")) && "0".equals(count(dashboard, "请假")));
        clickText(dashboard, "迟到");
        ListView people = dashboard.findViewById(R.id.list_view);
        waitFor("the late people", () -> "迟到(1人)".equals(text(dashboard, R.id.attendance_type)));
        assertEquals(List.of("王五|迟到|" + day(yesterday, "08:31")), rows(people, R.id.name, R.id.type, R.id.left_bottom));

        click(dashboard, R.id.setting);
        // The organisation is chosen in the name field, and the query button reloads the numbers
        // for it.
        chooseWhenOffered(dashboard.findViewById(R.id.message_name), "余杭管理站");
        click(dashboard, R.id.message_query);
        // For that organisation on the chosen day, the wait expects zero late people and one
        // person present.
        waitFor("余杭管理站's numbers", () -> findText(dashboard.findViewById(R.id.grid_layout), "迟到") != null
                && "0".equals(count(dashboard, "迟到")) && "1".equals(text(dashboard, R.id.number_attendance)));
    }

    @Test
    public void aDashboardWithoutNetworkSaysSo() {
        Activity grid = login("mgr");
        // The base address is switched to port 1 on loopback after login, so only the dashboard's
        // own requests fail to connect.
        ApiService.setBase("http://127.0.0.1:1/comm");
        click(grid, R.id.btn_main_page);
        Activity dashboard = next(grid);
        waitFor("the network message", () -> "网络连接失败".equals(latestToast()));
        // After the failure, the progress bar is still visible.
        assertTrue(dashboard.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE);
    }
}

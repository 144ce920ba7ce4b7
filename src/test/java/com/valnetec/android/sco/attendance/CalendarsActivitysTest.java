/*
 * Exercises the personal attendance calendar, which opens from the attendance screen's setting
 * button only once SubmitLocalDataService reports a network. Each test seeds sign-in records, and
 * sometimes a leave, into the fake server's store with sign. It then opens the calendar with
 * calendarOf and waits for a day's mark, which mark reads. Clicking that day's cell opens a
 * details dialog, whose list rows row reads straight from the adapters. Dates are chosen relative
 * to today, and workdayUpTo moves a weekend back to Friday because a weekend cell opens no
 * details.
 */
package com.valnetec.android.sco.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.service.SubmitLocalDataService;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J30: the personal attendance calendar, opened from the 考勤 screen's 考勤记录 button. */
public class CalendarsActivitysTest extends AttendanceTestCase {

    /**
     * Stores one signIn record with a fixed company, coordinates and address. The tests pass
     * dutyType "1" for the earlier sign and "2" for the later one, and the dialog shows such a
     * pair as the am and pm times of one phase row.
     */
    private void sign(String id, String user, String phase, String dutyType, String time, String state) {
        JsonObject sign = new JsonObject();
        sign.addProperty("_id", id);
        sign.addProperty("userId", user);
        sign.addProperty("companyId", "c1");
        sign.addProperty("coords", "120.1012,30.2412");
        sign.addProperty("dutyType", dutyType);
        sign.addProperty("address", "浙江省杭州市西湖区灵隐街道");
        sign.addProperty("phaseFlag", phase);
        sign.addProperty("workType", "0");
        sign.addProperty("time", time);
        sign.addProperty("dutyState", state);
        server.store().put("signIn", sign);
    }

    private Activity calendarOf(String user) {
        Activity home = login(user);
        clickText(home, "考勤");
        Activity screen = next(home);
        // The first click comes before the service has run, so the screen must answer with the
        // no-network toast and stay put. Only after netState turns true does the second click open
        // the calendar that next returns.
        click(screen, R.id.setting);
        assertEquals("请在有网络的情况下进行查看！", latestToast());
        runService(SubmitLocalDataService.class);
        waitFor("the network state", () -> SubmitLocalDataService.netState);
        click(screen, R.id.setting);
        return next(screen);
    }

    private static String mark(Activity calendar, String date) {
        // Cells are tagged with the date as LocalDate.toString writes it (yyyy-MM-dd). Child 1
        // holds the day's mark, such as "请假" or "正常", and is empty when the day has none.
        View cell = calendar.findViewById(R.id.popupwindow_calendar).findViewWithTag(date);
        return ((TextView) ((ViewGroup) cell).getChildAt(1)).getText().toString();
    }

    private static String row(ListView list, int position, int id) {
        Adapter adapter = list.getAdapter();
        // Passing a null convertView builds a fresh row each call, so rows can be read even if the
        // ListView has not laid them out yet.
        View row = adapter.getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The day itself or the last one before it that is a workday: a weekend's day opens no details. */
    private static LocalDate workdayUpTo(LocalDate day) {
        // A Sunday steps back two days to Friday, a Saturday one day, and a weekday returns
        // unchanged; the result may fall in the previous month.
        while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            day = day.minusDays(1);
        }
        return day;
    }

    @Test
    public void aDayWithSignsAndALeaveShowsBoth() {
        // besides the signs below, m3 has a bad-weather leave that afternoon (seed lv-5, given today)
        String day = workdayUpTo(LocalDate.now()).toString();
        // The seeded leave is moved onto the chosen day from 13:30 to 17:30, so the day holds both
        // a leave and the morning signs.
        JsonObject leave = server.store().get("leave", "lv-5");
        leave.addProperty("startTime", day + " 13:30:00");
        leave.addProperty("endTime", day + " 17:30:00");
        // the day holds only the signs below (the seed signs m3 in yesterday)
        for (JsonObject seeded : server.store().find("signIn", r -> r.get("time").getAsString().startsWith(day))) {
            server.store().remove("signIn", seeded.get("_id").getAsString());
        }
        // dutyState "0" on the first sign is expected to show as 迟到, and "1" on the second as an
        // empty off-state.
        sign("t-1", "u-m3", "p1", "1", day + " 08:40:00", "0");
        sign("t-2", "u-m3", "p1", "2", day + " 12:05:00", "1");
        Activity calendar = calendarOf("m3");
        YearMonth month = YearMonth.now();
        // The title joins the year and the unpadded month, so March reads "…年3".
        assertEquals(month.getYear() + "年" + month.getMonthValue(), text(calendar, R.id.popupwindow_calendar_month));
        // The month differs only when workdayUpTo crossed a month boundary, for example when today
        // is a Sunday that falls on the 1st.
        if (!YearMonth.parse(day.substring(0, 7)).equals(month)) {
            // this month's first days are a weekend: the workday is last month's
            waitFor("this month", () -> !"".equals(mark(calendar, LocalDate.now().toString())));
            click(calendar, R.id.popupwindow_calendar_month);
            pickDate(day.substring(0, 7));
        }
        // On a day with both signs and a leave, the mark expected is the leave's 请假.
        waitFor("the day's mark", () -> "请假".equals(mark(calendar, day)));

        calendar.findViewById(R.id.popupwindow_calendar).findViewWithTag(day).performClick();
        // The dialog appears asynchronously after the cell click, so the test polls for it rather
        // than reading it at once.
        waitFor("the day's details", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(day, ((TextView) details.findViewById(R.id.details_Leave_Dates)).getText().toString());
        ListView leaves = details.findViewById(R.id.Leave_list);
        assertEquals(1, leaves.getAdapter().getCount());
        assertEquals("恶劣天气", row(leaves, 0, R.id.Leave_types));
        assertEquals("暴雨", row(leaves, 0, R.id.weather_Leaves));
        assertEquals(day + " 13:30:00", row(leaves, 0, R.id.Start_Leaves));
        assertEquals(day + " 17:30:00", row(leaves, 0, R.id.End_Leaves));
        ListView phases = details.findViewById(R.id.signIn_list);
        // Both signs of phase p1 land in a single row labelled 上午.
        assertEquals("上午", row(phases, 0, R.id.signIn_list_phase));
        assertEquals("08:40:00", row(phases, 0, R.id.signIn_listAm));
        assertEquals("12:05:00", row(phases, 0, R.id.signIn_listPm));
        assertEquals("迟到", row(phases, 0, R.id.signIn_onState));
        assertEquals("", row(phases, 0, R.id.signIn_offState));
    }

    @Test
    public void anotherMonthIsChosenWithTheMonthPicker() {
        YearMonth last = YearMonth.now().minusMonths(1);
        // The 10th of last month, or the workday before it, never leaves last month: at most two
        // days back gives the 8th.
        String day = workdayUpTo(last.atDay(10)).toString();
        sign("t-1", "u-m3", "p1", "1", day + " 08:20:00", "1");
        sign("t-2", "u-m3", "p1", "2", day + " 12:01:00", "1");
        Activity calendar = calendarOf("m3");
        waitFor("this month", () -> !"".equals(mark(calendar, LocalDate.now().toString())));
        click(calendar, R.id.popupwindow_calendar_month);
        pickDate(last.toString());
        // The test needs both the new title and the day's 正常 mark from two on-time signs, because
        // the title alone does not show that the records arrived.
        waitFor("last month", () -> (last.getYear() + "年" + last.getMonthValue()).equals(
                text(calendar, R.id.popupwindow_calendar_month)) && "正常".equals(mark(calendar, day)));

        calendar.findViewById(R.id.popupwindow_calendar).findViewWithTag(day).performClick();
        waitFor("the day's details", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ListView phases = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.signIn_list);
        assertEquals("08:20:00", row(phases, 0, R.id.signIn_listAm));
        // A day without a leave hides the whole leave section instead of showing an empty list.
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Leave_details).getVisibility());

        YearMonth next = YearMonth.now().plusMonths(1);
        click(calendar, R.id.popupwindow_calendar_month);
        pickDate(next.toString());
        // The title is asserted without waiting, so it changes as soon as the picker returns.
        assertEquals(next.getYear() + "年" + next.getMonthValue(), text(calendar, R.id.popupwindow_calendar_month));
        // The 10th of next month is expected to carry no mark.
        assertTrue("a month to come has no marks", "".equals(mark(calendar, next.atDay(10).toString())));
    }
}

/*
 * Exercises attendance sign-in and sign-out from start to end against the test server. Each test
 * sets phases with onePhase, starts the app's services, feeds a GPS fix through locate, then taps
 * sign buttons and confirms the dialogs. signsToday reads back what reached the server. Buttons
 * may not answer until location and configuration replies arrive, so taps are repeated until a
 * dialog or toast appears. Side effects are checked too: the heartbeat alarm, the duty-end alarm
 * and its notification, the offline queue, and the calendar in the manager's hub.
 */
package com.valnetec.android.sco.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.dao.WaitSubmitDataDao;
import com.valnetec.android.sco.service.AttendanceService;
import com.valnetec.android.sco.service.GDLocationService;
import com.valnetec.android.sco.service.SubmitLocalDataService;
import com.valnetec.android.sco.utils.MyTabActivityGroup;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

/** J28: signing in and out for attendance, from the home prompt and the 考勤 screen. */
public class AttendanceRegisterActivityTest extends AttendanceTestCase {

    private List<JsonObject> signsToday(String userId) {
        // LocalDate.toString gives yyyy-MM-dd, so any record whose time starts with that string
        // was made today, whatever its time of day.
        String today = LocalDate.now().toString();
        return server.store().find("signIn", r -> userId.equals(r.get("userId").getAsString())
                && r.get("time").getAsString().startsWith(today));
    }

    @Test
    public void signInFromTheHomePromptStartsTheHeartbeatAndSignOutStopsIt() {
        // One phase covering the whole day: the current time is always past 00:00:00, so a sign-in
        // is late, and before 23:59:59, so a sign-out is early.
        onePhase("ac-o1", "p1", "全天", "00:00:00", "23:59:59");
        Activity home = login("m3");
        // AttendanceService is what brings up the sign prompt over the home screen.
        runService(AttendanceService.class);
        Activity prompt = prompt(home);
        assertTrue(prompt instanceof AttendanceRegisterDialog);
        runService(GDLocationService.class);
        locate(30.27, 120.15, "浙江省", "杭州市", "浙江省杭州市西湖区灵隐街道");
        waitFor("the address", () -> text(prompt, R.id.address_text).startsWith("浙江省杭州市西湖区灵隐街道"));

        View sign = prompt.findViewById(R.id.am_sign);
        // The button only asks for confirmation once the location and configuration are in, so it
        // is tapped until a dialog shows.
        tapUntil(sign, "the sign confirmation", () -> shownDialogOrNull() != null);
        assertEquals("已过上班时间，确定签到吗？", confirm());
        waitFor("the prompt to close", prompt::isFinishing);
        assertEquals("迟到签到成功", latestToast());
        JsonObject in = signsToday("u-m3").get(0);
        assertEquals("1", in.get("dutyType").getAsString());
        // A late sign stores dutyState "0"; the on-time signs in the later tests store "1".
        assertEquals("0", in.get("dutyState").getAsString());
        assertEquals("p1", in.get("phaseFlag").getAsString());
        // Coordinates are stored longitude first: the fix at lat 30.27, lng 120.15 becomes
        // "120.15,30.27".
        assertEquals("120.15,30.27", in.get("coords").getAsString());
        // The stored address is the geocoded line with 附近 ("nearby") appended.
        assertEquals("浙江省杭州市西湖区灵隐街道附近", in.get("address").getAsString());
        assertTrue("the heartbeat runs after a morning sign-in", heartbeatAlarmSet());

        clickText(home, "考勤");
        Activity screen = next(home);
        // After the sign-in, the same button switches to sign-out, but it has to be enabled again
        // before a tap counts.
        waitFor("the sign-out button", () -> "下班签到".equals(text(screen, R.id.am_sign))
                && screen.findViewById(R.id.am_sign).isEnabled());
        tapUntil(screen.findViewById(R.id.am_sign), "the sign-out confirmation", () -> shownDialogOrNull() != null);
        assertEquals("未到下班时间，确定签退吗？", confirm());
        // The sign-out is a second record for today; its dutyType is "2" where the sign-in's was
        // "1".
        waitFor("the sign-out", () -> signsToday("u-m3").size() == 2);
        JsonObject out = signsToday("u-m3").get(1);
        assertEquals("2", out.get("dutyType").getAsString());
        assertEquals("0", out.get("dutyState").getAsString());
        waitFor("the early sign-out message", () -> "早退签到成功".equals(latestToast()));
        assertFalse("the heartbeat stops with the sign-out", heartbeatAlarmSet());
    }

    /** The 考勤 screen of a field worker, opened from the home tab with a GPS fix at the point. */
    private Activity signScreen(String user, double lat, double lng, String province, String city, String address) {
        Activity home = login(user);
        clickText(home, "考勤");
        Activity screen = next(home);
        // The fix is given only once the screen is open and the location service runs. The wait on
        // the shown address makes sure later taps use this fix.
        runService(GDLocationService.class);
        locate(lat, lng, province, city, address);
        waitFor("the address", () -> text(screen, R.id.address_text).startsWith(address));
        return screen;
    }

    @Test
    public void aSignOutsideTheAllowedAreaIsRefused() {
        // A point in a different province and city from the configured area, so the sign is
        // refused with a toast and nothing is stored.
        Activity screen = signScreen("m3", 39.91, 116.40, "北京市", "北京市", "北京市东城区东华门街道");
        tapUntil(screen.findViewById(R.id.am_sign), "the area check", () -> "不在考勤签到范围内！".equals(latestToast()));
        assertTrue(signsToday("u-m3").isEmpty());
    }

    @Test
    public void anAddressInTheAllowedCityIsInsideTheAreaFarFromItsCircle() {
        // 淳安 is some 130 km from the 50 km circle around the city centre, but in 浙江省杭州市
        Activity screen = signScreen("m3", 29.60, 119.04, "浙江省", "杭州市", "浙江省杭州市淳安县千岛湖镇");
        // Passing only needs the confirmation dialog to appear; a point outside the area would get
        // the refusal toast instead.
        tapUntil(screen.findViewById(R.id.am_sign), "the sign confirmation", () -> shownDialogOrNull() != null);
    }

    @Test
    public void theAllowedAreaCanBeAPolygon() {
        JsonObject polygon = new JsonObject();
        polygon.addProperty("type", "custom");
        polygon.addProperty("center", "");
        polygon.addProperty("radius", "");
        polygon.add("regions", new JsonArray());
        JsonArray corners = new JsonArray();
        // Corners are lng,lat pairs spanning 120.10–120.20 and 30.20–30.30. The fix at
        // 120.15,30.27 lies inside, while its province and city are elsewhere, so only the polygon
        // can admit it.
        for (String corner : new String[]{"120.10,30.20", "120.20,30.20", "120.20,30.30", "120.10,30.30"}) {
            corners.add(corner);
        }
        polygon.add("coords", corners);
        JsonArray scopes = new JsonArray();
        scopes.add(polygon);
        // The scope goes into the stored configuration before login, so the screen reads it when
        // it loads.
        server.store().get("attendanceConfig", "ac-o1").add("scopes", scopes);
        Activity screen = signScreen("m3", 30.27, 120.15, "上海市", "上海市", "某地");
        tapUntil(screen.findViewById(R.id.am_sign), "the sign confirmation", () -> shownDialogOrNull() != null);
    }

    @Test
    public void aDutyWatchSignIsSentAsWorkTypeOne() {
        // The phase starts at 23:59:58, so for nearly the whole day the current time is before the
        // on-work time and a sign-in is on time.
        onePhase("ac-o1", "p1", "全天", "23:59:58", "23:59:59");
        Activity screen = signScreen("m3", 30.27, 120.15, "浙江省", "杭州市", "浙江省杭州市西湖区灵隐街道");
        assertEquals("上班值班签到", text(screen, R.id.pm_sign));
        tapUntil(screen.findViewById(R.id.pm_sign), "the sign confirmation", () -> shownDialogOrNull() != null);
        assertEquals("值班上班签到！", confirm());
        waitFor("the sign", () -> !signsToday("u-m3").isEmpty());
        JsonObject in = signsToday("u-m3").get(0);
        assertEquals("1", in.get("workType").getAsString());
        assertEquals("1", in.get("dutyType").getAsString());
        assertEquals("1", in.get("dutyState").getAsString());
        waitFor("the on-time message", () -> "上班签到成功".equals(latestToast()));
        // Once the duty sign-in is in, only the duty button stays usable, now as the duty
        // sign-out, and the normal sign button is disabled.
        waitFor("the duty sign-out button", () -> "下班值班签到".equals(text(screen, R.id.pm_sign))
                && screen.findViewById(R.id.pm_sign).isEnabled() && !screen.findViewById(R.id.am_sign).isEnabled());
    }

    @Test
    public void aSignWithoutNetworkIsQueuedAndSentLater() {
        onePhase("ac-o1", "p1", "全天", "23:59:58", "23:59:59");
        Activity screen = signScreen("m3", 30.27, 120.15, "浙江省", "杭州市", "浙江省杭州市西湖区灵隐街道");
        tapUntil(screen.findViewById(R.id.am_sign), "the sign confirmation", () -> shownDialogOrNull() != null);
        // The base is switched to a port with nothing listening only after the dialog appeared, so
        // the dialog's own send fails and the sign is queued.
        ApiService.setBase("http://127.0.0.1:1/comm");
        assertEquals("确定进行上班签到吗？", confirm());
        waitFor("the offline message", () -> "上班签到成功（离线）".equals(latestToast()));
        WaitSubmitDataDao queue = new WaitSubmitDataDao(app);
        assertEquals(1, queue.getAllWaitSubmitData().size());
        // The queued sign has not reached the server yet, but the heartbeat starts as it would
        // after an online sign-in.
        assertTrue(signsToday("u-m3").isEmpty());
        assertTrue("the heartbeat runs after an offline sign-in too", heartbeatAlarmSet());

        ApiService.setBase(server.baseUrl());
        // With the base restored, SubmitLocalDataService sends the queue; the record arrives and
        // the queue empties.
        runService(SubmitLocalDataService.class);
        waitFor("the queued sign to reach the server", () -> !signsToday("u-m3").isEmpty());
        JsonObject in = signsToday("u-m3").get(0);
        assertEquals("1", in.get("dutyType").getAsString());
        assertEquals("1", in.get("dutyState").getAsString());
        waitFor("the queue to empty", () -> queue.getAllWaitSubmitData().isEmpty());
    }

    @Test
    public void aDutyHoursSignSetsTheDutyEndAlarmAndAnEarlySignOutIsWarned() {
        // Today's records for this user are removed first, so the prompt starts from no sign.
        for (JsonObject sign : signsToday("u-m2")) {
            server.store().remove("signIn", sign.get("_id").getAsString());
        }
        Activity home = login("m2");
        runService(AttendanceService.class);
        Activity prompt = prompt(home);
        assertTrue(prompt instanceof AttendanceRegisterDialog);
        // a duty-hours sign-in is sent at once, without a confirmation
        click(prompt, R.id.am_sign);
        waitFor("the sign", () -> !signsToday("u-m2").isEmpty());
        waitFor("the prompt to close", prompt::isFinishing);
        assertEquals("上班签到成功", latestToast());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm dutyEnd = null;
        // Finds the alarm whose intent targets AlarmReceivers; if several match, the last one is
        // kept.
        for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(alarms).getScheduledAlarms()) {
            if (AlarmReceivers.class.getName().equals(
                    Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                dutyEnd = alarm;
            }
        }
        assertNotNull("an alarm for the end of the 8 duty hours", dutyEnd);
        // The gap is rounded to whole hours: 28,800,000 ms / 3,600,000 = 8.
        long hours = Math.round((dutyEnd.triggerAtTime - System.currentTimeMillis()) / 3600000.0);
        assertEquals(8, hours);
        // Firing the alarm by hand stands for the eight hours passing; its receiver posts the
        // reminder checked next.
        Shadows.shadowOf(alarms).fireAlarm(dutyEnd);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the duty-end notification", () -> !Shadows.shadowOf(notifications).getAllNotifications().isEmpty());
        Notification reminder = Shadows.shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("守班时长已到，请及时下班签到", Shadows.shadowOf(reminder).getContentText().toString());

        clickText(home, "考勤");
        Activity screen = next(home);
        assertEquals("守班时长：8小时", text(screen, R.id.provisions_times));
        // The elapsed duty time is shown as HH:mm:ss while the button has switched to sign-out.
        waitFor("the duty duration so far", () -> text(screen, R.id.provisions_duration).matches("已守班时长：\\d\\d:\\d\\d:\\d\\d")
                && "下班签到".equals(text(screen, R.id.am_sign)) && screen.findViewById(R.id.am_sign).isEnabled());
        tapUntil(screen.findViewById(R.id.am_sign), "the sign-out warning", () -> shownDialogOrNull() != null);
        // The warning's OK still sends the sign-out, as the two records that follow show.
        assertEquals("守班时长不足，不能签退", confirm());
        waitFor("the sign-out", () -> signsToday("u-m2").size() == 2);
        assertEquals("1", signsToday("u-m2").get(0).get("dutyType").getAsString());
        assertEquals("2", signsToday("u-m2").get(1).get("dutyType").getAsString());
    }

    @Test
    public void aManagerSignsInFromTheHubAndSeesTheMonthInTheTab() {
        onePhase("ac-o1", "p1", "全天", "00:00:00", "23:59:59");
        Activity hub = hub("mgr");
        Activity screen = tab(hub, "考勤登记", AttendanceRegisterActivity.class);
        // Inside the hub's tab the screen hides its own title bar.
        assertEquals(View.GONE, screen.findViewById(R.id.titlebars).getVisibility());
        runService(GDLocationService.class);
        locate(30.27, 120.15, "浙江省", "杭州市", "浙江省杭州市上城区湖滨街道");
        waitFor("the address", () -> text(screen, R.id.address_text).startsWith("浙江省杭州市上城区湖滨街道"));
        tapUntil(screen.findViewById(R.id.am_sign), "the sign confirmation", () -> shownDialogOrNull() != null);
        assertEquals("已过上班时间，确定签到吗？", confirm());
        waitFor("the sign", () -> !signsToday("u-mgr").isEmpty());
        waitFor("the late message", () -> "迟到签到成功".equals(latestToast()));

        runService(SubmitLocalDataService.class);
        // The calendar step waits until SubmitLocalDataService reports netState as true.
        waitFor("the network state", () -> SubmitLocalDataService.netState);
        clickText(screen, "考勤记录");
        // The calendar opens inside the tab group, so it is found as the group's current activity.
        waitFor("the calendar in the tab", () -> MyTabActivityGroup.group.getCurrentActivity() instanceof CalendarsActivitys);
        Activity calendar = MyTabActivityGroup.group.getCurrentActivity();
        String today = LocalDate.now().toString();
        waitFor("today's mark", () -> {
            // Calendar cells are tagged with the yyyy-MM-dd date, and the cell's second child
            // holds the day's mark. It should read 异常 after a late sign-in with no sign-out.
            View cell = calendar.findViewById(R.id.popupwindow_calendar).findViewWithTag(today);
            return "异常".equals(((TextView) ((ViewGroup) cell).getChildAt(1)).getText().toString());
        });
    }
}

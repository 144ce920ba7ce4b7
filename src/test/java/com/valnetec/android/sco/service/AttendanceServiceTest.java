/*
 * Drives AttendanceService under Robolectric against the seeded backend and checks three effects:
 * what it posts to the notification manager, whether it sets the heartbeat alarm, and whether the
 * home screen prompts for sign-in. Each test first shapes the day's data by removing or adding a
 * sign-in record and defining one attendance phase with onePhase. It then logs in and only
 * afterwards runs the service. The notifications and reminder helpers read the shadow
 * NotificationManager. The static AttendanceService.isRegister flag is shared state, so one test
 * clears it before running the service.
 */
package com.valnetec.android.sco.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonObject;
import com.valnetec.android.sco.attendance.AttendanceRegisterDialog;
import com.valnetec.android.sco.attendance.AttendanceTestCase;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;

/**
 * J34: the attendance reminder service a field worker's home starts. 张三 (m1) has no leave today
 * (nor, once s-9 is gone, a sign-in);
 * 王五 (m3) has a bad-weather leave this afternoon in the seed (lv-5).
 */
public class AttendanceServiceTest extends AttendanceTestCase {

    /**
     * Reads every notification posted so far through the Robolectric shadow of the system
     * NotificationManager; the list stays empty until the service posts one.
     */
    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(manager).getAllNotifications();
    }

    /**
     * Waits until at least one notification exists and checks that the first carries the
     * attendance sign-in title, then returns its body text so each test compares only the message.
     */
    private String reminder() {
        waitFor("a reminder", () -> !notifications().isEmpty());
        Notification notification = notifications().get(0);
        assertEquals("考勤签到通知", Shadows.shadowOf(notification).getContentTitle().toString());
        return Shadows.shadowOf(notification).getContentText().toString();
    }

    /** 王五's sign-in record of phase p1 (dutyType 1 in, 2 out) at the given time. */
    private static JsonObject sign(String id, String dutyType, String time) {
        // Builds the record in the shape the server's signIn collection stores; callers pass the
        // time as today's date from LocalDate.now() plus a clock time.
        JsonObject sign = new JsonObject();
        sign.addProperty("_id", id);
        sign.addProperty("userId", "u-m3");
        sign.addProperty("dutyType", dutyType);
        sign.addProperty("phaseFlag", "p1");
        sign.addProperty("workType", "0");
        sign.addProperty("time", time);
        sign.addProperty("dutyState", "1");
        return sign;
    }

    @Test
    public void afterOffDutyTimeAWorkerWhoHasNotSignedIsRemindedAndPrompted() {
        // Removing s-9 leaves m1 with no sign-in today, so the phase below counts as unsigned.
        server.store().remove("signIn", "s-9");
        // A phase running from 00:00:00 to 00:00:01 has already ended at any test time after the
        // first second of the day, so the off-duty reminder applies.
        onePhase("ac-o1", "p1", "凌晨", "00:00:00", "00:00:01");
        Activity home = login("m1");
        runService(AttendanceService.class);
        assertEquals("您已经下班，请及时签退！", reminder());
        assertTrue("the home prompts for the sign-in", prompt(home) instanceof AttendanceRegisterDialog);
    }

    @Test
    public void aWorkerSignedInAfterHisLeaveEndedIsNotReminded() throws Exception {
        // A sign-in at 23:59:58 today falls after the afternoon leave lv-5 ends, so m3 counts as
        // signed and must get no reminder.
        server.store().put("signIn", sign("t-in", "1", LocalDate.now() + " 23:59:58"));
        onePhase("ac-o1", "p1", "凌晨", "00:00:00", "00:00:01");
        login("m3");
        // Cleared first so the wait below passes only once this run of the service sets the flag
        // again.
        AttendanceService.isRegister = false;
        runService(AttendanceService.class);
        waitFor("the leaves checked", () -> AttendanceService.isRegister);
        // The real sleep plus the passed time give a late notification a chance to appear before
        // asserting that none did.
        Thread.sleep(300);
        passTime(10);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void beforeOnDutyTimeAWorkerIsReminded() {
        login("m3");
        // the shift starts 5 minutes and 6 seconds from now: the reminder comes 5 minutes before it
        long started = System.currentTimeMillis();
        // Example: at 10:00:00 this yields "10:05:06", so the five-minute reminder falls due about
        // six seconds after the service starts.
        String start = LocalTime.now().plusMinutes(5).plusSeconds(6).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        onePhase("ac-o1", "p1", "晚班", start, "23:59:59");
        runService(AttendanceService.class);
        assertEquals("离上班时间还剩下5分钟，请尽快签到！", reminder());
        // At least 4000 ms must pass between computing the start and getting the reminder, which
        // shows the service waited for the due time.
        assertTrue("not at once", System.currentTimeMillis() - started >= 4000);
    }

    @Test
    public void aWorkerSignedInThisMorningGetsTheHeartbeatAndNoPrompt() {
        // A sign-in at midnight lies inside the all-day phase 00:00:00 to 23:59:59, so m3 counts
        // as on duty.
        server.store().put("signIn", sign("t-in", "1", LocalDate.now() + " 00:00:00"));
        onePhase("ac-o1", "p1", "全天", "00:00:00", "23:59:59");
        Activity home = login("m3");
        // Checked before runService so that an alarm seen later comes from the service and not
        // from login.
        assertFalse(heartbeatAlarmSet());
        runService(AttendanceService.class);
        waitFor("the heartbeat", this::heartbeatAlarmSet);
        assertNull("no sign-in prompt", Shadows.shadowOf(home).getNextStartedActivity());
    }
}

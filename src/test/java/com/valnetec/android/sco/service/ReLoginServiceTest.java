/*
 * Exercises ReLoginService by setting SubmitLocalDataService.offDate, the moment the connection
 * was lost, to different times in the past. The setup logs m1 in with the password remembered,
 * turns on offline mode and starts the heartbeat. It then removes loginTime from the server's user
 * record, so a fresh login shows up as that field reappearing. Sixteen minutes offline makes the
 * service log in again and stop itself. Five minutes keeps it waiting, and once offline mode is
 * off a later start stops it without logging in. networkBack resets the static offDate after each
 * test.
 */
package com.valnetec.android.sco.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.valnetec.android.sco.MainActivity;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.usersafe.LoginActivity;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** J53: logging in again with the saved password after a long time in offline mode. */
public class ReLoginServiceTest extends ServiceJobTestCase {

    private JsonObject m1;

    /** m1 logs in with "记住密码", turns on offline mode in Settings and signs in for the morning. */
    @Before
    public void offlineOnDuty() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        type(login.get(), R.id.edt_username, "m1");
        type(login.get(), R.id.edt_password, "123456");
        ((CheckBox) login.get().findViewById(R.id.rem_pass)).setChecked(true);
        click(login.get(), R.id.btn_login);
        MainActivity home = (MainActivity) next(login.get());
        login.pause();

        Activity settings = drawerItem(home, 90);
        click(settings, R.id.checkbox_offline);
        assertTrue(ScoGlobal.isOFFLINEMode);

        ServiceUtils.invokeHeartBeatDataService(home);
        m1 = server.store().get("user", "u-m1");
        m1.remove("loginTime");
    }

    @After
    public void networkBack() {
        SubmitLocalDataService.offDate = new Date();
    }

    @Test
    public void offlineForMoreThanFifteenMinutesLogsInAgain() {
        // 16 × 60 × 1000 = 960000 ms back, just past the fifteen minutes the test name gives as
        // the limit.
        SubmitLocalDataService.offDate = new Date(System.currentTimeMillis() - 16 * 60 * 1000);

        ReLoginService reLogin = runService(ReLoginService.class);

        waitFor("the new login", () -> m1.has("loginTime"));
        assertTrue(Shadows.shadowOf(reLogin).isStoppedBySelf());
    }

    @Test
    public void shortOfflineSpellWaitsAndOnlineModeStops() throws Exception {
        // 5 × 60 × 1000 = 300000 ms back, well short of the limit, so the service must keep
        // running.
        SubmitLocalDataService.offDate = new Date(System.currentTimeMillis() - 5 * 60 * 1000);
        ReLoginService waiting = runService(ReLoginService.class);
        assertFalse(Shadows.shadowOf(waiting).isStoppedBySelf());

        ScoGlobal.isOFFLINEMode = false;
        SubmitLocalDataService.offDate = new Date(System.currentTimeMillis() - 16 * 60 * 1000);
        // Delivers the intent the repeating alarm uses to the same service instance, now with
        // online mode on and a long enough offline spell, so the stop comes from online mode
        // alone.
        waiting.onStartCommand(alarm(ReLoginService.class), 0, 2);
        assertTrue(Shadows.shadowOf(waiting).isStoppedBySelf());

        // The real sleep and the clock advance give any login the service might still start time
        // to reach the server before the check.
        Thread.sleep(300);
        passTime(10);
        assertFalse(m1.has("loginTime"));
    }
}

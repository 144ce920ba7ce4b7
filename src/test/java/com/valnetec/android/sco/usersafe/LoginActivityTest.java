/*
 * Drives the login screen end to end under Robolectric. Each test types into the username and
 * password fields, taps login, and then checks one or more of: which screen opens next, what the
 * app's private "loginSetting" preferences and ScoGlobal.userData hold, or which toast or dialog
 * appears. The user names passed in ("m1", "mgr", "both", "nobody" and others) pick accounts, and
 * the assertions expect a particular role or refusal for each.
 */
package com.valnetec.android.sco.usersafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.MainActivity;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.common.RoleEnum;
import com.valnetec.android.sco.manage.GridLayoutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends AppTestCase {

    /**
     * Reads the same private "loginSetting" preferences the login screen writes, so the mode and
     * remember tests can inspect what it stored.
     */
    private SharedPreferences loginSetting() {
        return app.getSharedPreferences("loginSetting", Context.MODE_PRIVATE);
    }

    @Test
    public void fieldWorkerLogsInToTheMap() {
        Activity home = login("m1");
        assertTrue(home instanceof MainActivity);
        assertEquals("张三", ScoGlobal.userData.getName());
    }

    @Test
    public void managerLogsInToTheGrid() {
        Activity home = login("mgr");
        assertTrue(home instanceof GridLayoutActivity);
    }

    @Test
    public void aUserWithBothRolesChoosesTheMode() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edt_username, "both");
        type(login, R.id.edt_password, "123456");
        click(login, R.id.btn_login);
        // The chooser appears only once the login reply has been handled, so the test polls until
        // a dialog with a message view exists instead of reading it at once.
        waitFor("the mode chooser", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals("请选择登录模式", ((TextView) chooser.findViewById(R.id.message)).getText().toString());
        assertEquals("维护模式", ((TextView) chooser.findViewById(R.id.cancel)).getText().toString());
        // Tapping the button labelled 维护模式 picks maintenance mode; the choice must open
        // MainActivity and be saved under the key APP_MODEL_u-both.
        chooser.findViewById(R.id.cancel).performClick();

        assertTrue(next(login) instanceof MainActivity);
        assertEquals(RoleEnum.APP_MAINTENANCE.getKey(), loginSetting().getString("APP_MODEL_u-both", null));
    }

    @Test
    public void refusedLoginsShowTheMessageOfTheirErrno() {
        LoginActivity login = open(LoginActivity.class);
        // The empty-field toast is asserted at once, without waitFor, unlike the refusals below,
        // which wait for their messages.
        click(login, R.id.btn_login);
        assertEquals("用户名或密码不能为空", latestToast());

        String[][] cases = {
                {"nobody", "123456", "用户不存在"},       // errno 10
                {"m1", "654321", "密码错误"},             // errno 11
                {"disabled", "123456", "用户未注册"},     // errno 13
                {"expired", "123456", "账号已过期"}};     // errno 84
        // All cases reuse one screen with the fields overwritten; each expected message differs,
        // so a toast left over from the case before cannot satisfy the wait.
        for (String[] c : cases) {
            type(login, R.id.edt_username, c[0]);
            type(login, R.id.edt_password, c[1]);
            click(login, R.id.btn_login);
            waitFor(c[2], () -> c[2].equals(latestToast()));
        }
        // After every refusal no activity may have been started and no user data set.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertNull(ScoGlobal.userData);
    }

    @Test
    public void theLoginIsRememberedAndWorksOfflineNextTime() {
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        type(first.get(), R.id.edt_username, "m1");
        type(first.get(), R.id.edt_password, "123456");
        click(first.get(), R.id.btn_login);
        assertTrue(next(first.get()) instanceof MainActivity);
        // The first screen is destroyed before the second opens, so the second can only know the
        // user from what was saved to preferences.
        first.pause().stop().destroy();
        assertTrue(loginSetting().getBoolean("isAutoLogin", false));
        assertTrue(loginSetting().getBoolean("isRemPassword", false));

        ScoGlobal.userData = null;
        // Port 1 on localhost refuses connections, so the second login can succeed only from the
        // remembered login, without the API.
        ApiService.setBase("http://127.0.0.1:1/comm");
        LoginActivity again = open(LoginActivity.class);
        assertEquals("m1", ((EditText) again.findViewById(R.id.edt_username)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.isAutoLogin)).isChecked());
        click(again, R.id.btn_login);
        assertTrue(next(again) instanceof MainActivity);
        assertEquals("张三", ScoGlobal.userData.getName());
    }

    @Test
    public void theTypedPasswordIsStillThereAfterVisitingAnotherScreen() {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        type(login, R.id.edt_username, "m1");
        type(login, R.id.edt_password, "123456");
        click(login, R.id.forget_password);
        assertTrue(next(login) instanceof ResetPassWordActivity);
        // Visiting the reset screen and coming back runs pause, stop, restart and resume on the
        // same instance; the typed password must survive this.
        screen.pause().stop().restart().resume();
        assertEquals("123456", ((EditText) login.findViewById(R.id.edt_password)).getText().toString());
        click(login, R.id.btn_login);
        assertTrue(next(login) instanceof MainActivity);
        screen.pause().stop().destroy();
    }

    @Test
    public void forgottenPasswordAndSignUpLeadToTheirScreens() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.forget_password);
        assertTrue(next(login) instanceof ResetPassWordActivity);
        // Both links are tapped on the same screen without coming back, and each next(login) check
        // expects the screen opened by the tap just before it.
        click(login, R.id.sign_up);
        assertTrue(next(login) instanceof PhoneSignUpActivity);
    }
}

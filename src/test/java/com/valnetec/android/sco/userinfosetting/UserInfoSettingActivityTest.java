/*
 * Tests the settings screen as seen by a field worker, a user with both roles and a visitor who is
 * not logged in. The sound, push and offline switches write the setting preferences and the
 * ScoGlobal flags, and logout clears auto-login and reaches the server. The mode switch flips
 * between the grid and the map, saving the choice per user, and the other entries open their
 * screens or manage offline data. The static dialogTitled helper is shared with AboutActivityTest
 * and polls Robolectric's shown dialogs for a title. Field workers and visitors reach settings
 * through drawer item 90 of MainActivity; managers reach it through the grid's setting button.
 */
package com.valnetec.android.sco.userinfosetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.MainActivity;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.RoleEnum;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.entity.OffLineAllResource;
import com.valnetec.android.sco.entity.OffLineResource;
import com.valnetec.android.sco.manage.GridLayoutActivity;
import com.valnetec.android.sco.usersafe.LoginActivity;
import com.valnetec.android.sco.utils.widgets.offlinemap.OffLineMapActivity;


import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

public class UserInfoSettingActivityTest extends AppTestCase {

    /** The dialog showing this title, once it is shown. */
    static Dialog dialogTitled(String title) {
        // A one-element array lets the polling lambda hand back the dialog it found.
        Dialog[] found = new Dialog[1];
        waitFor("a dialog " + title, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Dismissed dialogs stay in the shown list, so only dialogs still showing are
                // searched. The loop keeps the last match, so if two dialogs share a title, the
                // one later in the list wins.
                View view = dialog.isShowing() ? dialog.findViewById(R.id.title) : null;
                if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void fieldWorkerSetsTheSwitchesAndLogsOut() throws Exception {
        Activity settings = drawerItem((MainActivity) login("m1"), 90);
        assertTrue(settings instanceof UserInfoSettingActivity);
        // A field worker sees the offline switch but not the mode switch.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_offLineModel).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_changeModel).getVisibility());

        ((CheckBox) settings.findViewById(R.id.checkbox_voice)).performClick();
        ((CheckBox) settings.findViewById(R.id.checkbox_accept)).performClick();
        ((CheckBox) settings.findViewById(R.id.checkbox_offline)).performClick();
        // Turning offline on without downloaded data shows this warning, yet the switch is still
        // saved as on, as the checks below show.
        assertEquals("离线数据不存在，请下载离线数据", latestToast());
        // Each default is the opposite of the expected value, so an assert fails if its key was
        // never written.
        assertFalse(prefs("setting").getBoolean("voice", true));
        assertFalse(prefs("setting").getBoolean("accept", true));
        assertTrue(prefs("setting").getBoolean("offLine", false));
        assertFalse(ScoGlobal.isVoice);
        assertFalse(ScoGlobal.isAcceptPush);
        assertTrue(ScoGlobal.isOFFLINEMode);

        clickText(settings, "退出登录");
        Intent home = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TASK leaves the map as the only screen after logout.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(ScoGlobal.isNoLogin);
        // Logout removes the auto-login key entirely rather than setting it to false.
        assertFalse(prefs("loginSetting").contains("isAutoLogin"));
        // Logout reaches the server asynchronously, so the test waits for logoutTime on the user
        // record.
        waitFor("the logout to reach the server", () -> server.store().get("user", "u-m1").has("logoutTime"));
    }

    @Test
    public void aUserWithBothRolesSwitchesModeBackAndForth() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edt_username, "both");
        type(login, R.id.edt_password, "123456");
        click(login, R.id.btn_login);
        waitFor("the mode chooser", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        GridLayoutActivity grid = (GridLayoutActivity) next(login);

        click(grid, R.id.btn_setting);
        Activity settings = next(grid);
        // In manager mode the offline section is hidden and the mode switch is shown.
        assertEquals(View.GONE, settings.findViewById(R.id.ll_offline).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_changeModel).getVisibility());
        clickText(settings, "切换模式");
        // Switching finishes the current home screen before the other one is started.
        assertTrue(grid.isFinishing());
        // The mode is saved under APP_MODEL_ plus the user's id, so each user keeps their own
        // choice.
        assertEquals(RoleEnum.APP_MAINTENANCE.getKey(), prefs("loginSetting").getString("APP_MODEL_u-both", null));
        MainActivity main = (MainActivity) next(settings);

        settings = drawerItem(main, 90);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_offLineModel).getVisibility());
        clickText(settings, "切换模式");
        assertTrue(main.isFinishing());
        assertEquals(RoleEnum.APP_MANAGE.getKey(), prefs("loginSetting").getString("APP_MODEL_u-both", null));
        assertTrue(next(settings) instanceof GridLayoutActivity);
    }

    @Test
    public void theOtherEntriesLeadWhereTheySay() throws Exception {
        // A visitor who is not logged in is sent to login when asking for offline data.
        Activity settings = drawerItem(open(MainActivity.class), 90);
        clickText(settings, "下载离线数据");
        assertTrue(next(settings) instanceof LoginActivity);

        settings = drawerItem((MainActivity) login("m1"), 90);
        clickText(settings, "更新内容");
        Dialog notes = dialogTitled("版本更新内容");
        // The notes dialog must show the server config's remark exactly.
        assertEquals(server.store().config().getAsJsonObject("app").get("remark").getAsString(),
                ((TextView) notes.findViewById(R.id.message)).getText().toString());
        notes.findViewById(R.id.ok).performClick();

        clickText(settings, "下载离线数据");
        waitFor("the offline data", () -> "离线数据下载完成".equals(latestToast()));
        // The toast can come before the rows are written, so the test waits again before reading
        // the tables.
        waitForOfflineDataStored();
        BaseDao dao = new BaseDao(app);
        assertFalse(dao.loadAllByWhere(new OffLineAllResource(), "").isEmpty());
        clickText(settings, "本地数据");
        // This entry clears both offline tables, which the two checks below confirm.
        assertEquals("已清空", latestToast());
        assertTrue(dao.loadAllByWhere(new OffLineAllResource(), "").isEmpty());
        assertTrue(dao.loadAllByWhere(new OffLineResource(), "").isEmpty());

        clickText(settings, "离线地图");
        // The offline map is checked by the name in its intent only, without opening it.
        assertEquals(OffLineMapActivity.class.getName(), nextIntent(settings).getComponent().getClassName());
        clickText(settings, "关于");
        assertTrue(next(settings) instanceof AboutActivity);
    }
}

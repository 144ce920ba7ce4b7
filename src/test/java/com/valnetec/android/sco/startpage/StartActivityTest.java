/*
 * Checks where StartActivity routes after the splash. A first run goes to the guide pages, a saved
 * auto-login goes to the screen matching the user's role, and a refused login goes to the
 * logged-out map. When the server's app config reports a higher version number, an update offer is
 * shown. launch builds the same launcher intent the home screen sends, and afterSplash advances
 * fake time in steps until a next activity is started. savedLogin writes the two preference files
 * an earlier auto-login leaves behind. The assertions read the login state from ScoGlobal's static
 * fields.
 */
package com.valnetec.android.sco.startpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.MainActivity;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.manage.GridLayoutActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

public class StartActivityTest extends AppTestCase {

    /** Opens the launcher as the home screen does. */
    private StartActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(StartActivity.class, intent);
    }

    /** Lets the splash run (version check, 3 s wait, routing) until it starts the next screen. */
    private Activity afterSplash(Activity start) {
        waitFor("the splash to route on", () -> {
            // Each poll advances scheduled time before checking, so the splash's wait elapses in
            // fake time across several polls rather than in real time.
            passTime(500);
            return Shadows.shadowOf(start).peekNextStartedActivity() != null;
        });
        return next(start);
    }

    /** What a user who ticked auto-login on an earlier start has saved. */
    private void savedLogin(String name, String password) {
        // Both files are written: islogin is the flag the guide run sets, and loginSetting holds
        // the auto-login switch and credentials.
        app.getSharedPreferences("islogin", Context.MODE_PRIVATE).edit().putBoolean("islogin", true).commit();
        app.getSharedPreferences("loginSetting", Context.MODE_PRIVATE).edit()
                .putBoolean("isAutoLogin", true).putString("usrName", name).putString("password", password).commit();
    }

    @Test
    public void firstRunShowsTheGuideThenTheMapLoggedOut() {
        Activity guide = afterSplash(launch());
        assertTrue(guide instanceof StartPageActivity);
        ViewPager pager = guide.findViewById(R.id.viewPagers);
        // Three page advances move past the last guide page, which makes the guide start the home
        // screen.
        for (int page = 1; page <= 3; page++) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
        Activity home = next(guide);
        assertTrue(home instanceof MainActivity);
        assertTrue(ScoGlobal.isNoLogin);
        // The guide stores islogin, which is the same flag savedLogin sets for the auto-login
        // tests.
        assertTrue(app.getSharedPreferences("islogin", Context.MODE_PRIVATE).getBoolean("islogin", false));
    }

    @Test
    public void autoLoginOpensTheManagersGrid() {
        savedLogin("mgr", "123456");
        Activity home = afterSplash(launch());
        assertTrue(home instanceof GridLayoutActivity);
        assertFalse(ScoGlobal.isNoLogin);
        assertEquals("王建国", ScoGlobal.userData.getName());
        // loginTime on the server's user record shows the auto-login actually called the server.
        assertTrue(server.store().get("user", "u-mgr").has("loginTime"));
    }

    @Test
    public void autoLoginByPhoneNumberAlsoWorksWithoutNetworkFromTheCachedUser() {
        // A phone number is accepted as the user name; the offline run below expects this
        // account's cached user.
        savedLogin("13800000011", "123456");
        assertTrue(afterSplash(launch()) instanceof MainActivity);
        assertFalse(ScoGlobal.isNoLogin);

        // Clearing the user data means the second start must restore it by itself.
        ScoGlobal.userData = null;
        // Nothing is expected to listen on port 1 of localhost, so the second start can succeed
        // only from the user cached by the first.
        ApiService.setBase("http://127.0.0.1:1/comm");
        assertTrue(afterSplash(launch()) instanceof MainActivity);
        assertEquals("张三", ScoGlobal.userData.getName());
        assertFalse(ScoGlobal.isNoLogin);
    }

    @Test
    public void aRefusedAutoLoginShowsWhyAndOpensTheMapLoggedOut() {
        // Wrong password for m1, so the server refuses and the start screen shows the reason as a
        // toast.
        savedLogin("m1", "654321");
        Activity home = afterSplash(launch());
        assertEquals("密码错误", latestToast());
        assertTrue(home instanceof MainActivity);
        assertTrue(ScoGlobal.isNoLogin);
    }

    @Test
    public void aNewerVersionIsOfferedAndItsDownloadComesFromTheServer() {
        // A version number of 80 is higher than the installed build's, so the check offers an
        // update and the remark becomes the dialog message.
        server.store().config().getAsJsonObject("app").addProperty("appVersionNo", 80);
        server.store().config().getAsJsonObject("app").addProperty("remark", "1.03.86：修复考勤定位");
        savedLogin("m1", "123456");
        StartActivity start = launch();
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("检测到有新版本", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("1.03.86：修复考勤定位", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();

        // The download id is read back from preferences; -1 means nothing was enqueued, and
        // getRequest would then return null.
        long id = app.getSharedPreferences("setting", Context.MODE_PRIVATE).getLong("download_id", -1);
        DownloadManager.Request request = Shadows.shadowOf(
                (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        assertNotNull(request);
        assertEquals(server.rootUrl() + "/proxy/app/last/android",
                Shadows.shadowOf(request).getUri().toString());
        // Accepting the download does not stop the splash from routing on to the map.
        assertTrue(afterSplash(start) instanceof MainActivity);
    }
}

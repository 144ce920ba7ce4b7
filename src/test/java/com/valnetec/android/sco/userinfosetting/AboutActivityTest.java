/*
 * Covers the About screen reached from the settings of the manager grid. A long press on its title
 * bar with the passphrase toggles ScoGlobal.isLogMode, which shows a data export entry that writes
 * the waiting-upload and heartbeat tables to text files. The version check offers, downloads and
 * installs a newer app, and the support line is called after confirmation. openAbout keeps the
 * grid in a field so a test can reopen settings from it later. The update test plays the system
 * download manager itself: it copies the server file to the request's destination, then sends the
 * completion broadcast first with another id and then with the real one.
 */
package com.valnetec.android.sco.userinfosetting;

import static com.valnetec.android.sco.userinfosetting.UserInfoSettingActivityTest.dialogTitled;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.dao.HeartBeatDataDao;
import com.valnetec.android.sco.dao.WaitSubmitDataDao;
import com.valnetec.android.sco.entity.HeartBeatData;
import com.valnetec.android.sco.entity.WaitSubmitData;
import com.valnetec.android.sco.manage.GridLayoutActivity;
import com.valnetec.android.sco.utils.DirsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

public class AboutActivityTest extends AppTestCase {

    private GridLayoutActivity grid;

    /** Settings → 关于, from the manager's grid. */
    private Activity openAbout() {
        grid = (GridLayoutActivity) login("mgr");
        click(grid, R.id.btn_setting);
        Activity settings = next(grid);
        clickText(settings, "关于");
        return next(settings);
    }

    private static void enterPassphrase(Activity about, String passphrase) {
        // The long press opens the passphrase dialog; entering the same passphrase again switches
        // export off.
        about.findViewById(R.id.title_bar).performLongClick();
        Dialog dialog = dialogTitled("文件导出开启,请输入口令");
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(passphrase);
        dialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void thePassphraseOnAboutUnlocksTheDataExportInSettings() throws Exception {
        Activity about = openAbout();
        // A wrong passphrase must leave log mode off.
        enterPassphrase(about, "wrong");
        assertFalse(ScoGlobal.isLogMode);
        enterPassphrase(about, "LOG_MODE_PASSPHRASE");
        assertEquals("文件导出开启", latestToast());

        // One queued request and one heartbeat row give the export something to write.
        WaitSubmitData queued = new WaitSubmitData();
        queued.setUuid("w1");
        queued.setDataNetCommandStr("{\"id\":\"submitDataForAction\"}");
        queued.setUserId("u-mgr");
        new WaitSubmitDataDao(app).insert(queued);
        HeartBeatData beat = new HeartBeatData();
        beat.set_id("h1");
        beat.setData("120.15,30.27");
        beat.setState("0");
        new HeartBeatDataDao(app).insert(beat);

        click(grid, R.id.btn_setting);
        Activity settings = next(grid);
        // A fresh settings screen is opened so it reads the new flag, and the export entry must
        // now be visible.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.data_export).getVisibility());
        clickText(settings, "数据导出");
        assertEquals("数据导出完成", latestToast());
        String waiting = new String(Files.readAllBytes(new File(DirsUtils.getApplicationLogPath(),
                "wait_submit_data.txt").toPath()), StandardCharsets.UTF_8);
        // The export writes each queued command as text; the match includes the leading 0 and two
        // spaces before the JSON.
        assertTrue(waiting, waiting.contains("0  {\"id\":\"submitDataForAction\"}"));
        String beats = new String(Files.readAllBytes(new File(DirsUtils.getApplicationLogPath(),
                "heart_beat_data.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(beats, beats.contains("120.15,30.27"));

        enterPassphrase(about, "LOG_MODE_PASSPHRASE");
        assertEquals("文件导出关闭", latestToast());
        assertFalse(ScoGlobal.isLogMode);
    }

    @Test
    public void aNewerVersionIsDownloadedFromTheServerAndHandedToTheInstaller() throws Exception {
        Activity about = openAbout();
        // The installed version name; the first check against the seeded config reports it as the
        // latest.
        assertEquals("version 1.03.79", ((TextView) about.findViewById(R.id.textView3)).getText().toString());
        click(about, R.id.check_update);
        waitFor("the version check", () -> "已是最新版本".equals(
                ((TextView) about.findViewById(R.id.check_update)).getText().toString()));

        // Raising the server's version number to 80 makes the second check offer the update.
        server.store().config().getAsJsonObject("app").addProperty("appVersionNo", 80);
        server.store().config().getAsJsonObject("app").addProperty("remark", "1.03.86：修复考勤定位");
        click(about, R.id.check_update);
        Dialog offer = dialogTitled("检测到有新版本");
        assertEquals("1.03.86：修复考勤定位", ((TextView) offer.findViewById(R.id.message)).getText().toString());
        offer.findViewById(R.id.ok).performClick();
        // The About screen stores the enqueued download's id under download_id; -1 would mean no
        // download was enqueued.
        long id = app.getSharedPreferences("setting", Context.MODE_PRIVATE).getLong("download_id", -1);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = Shadows.shadowOf(manager).getRequest(id);
        assertEquals("正在下载新版本", Shadows.shadowOf(request).getTitle().toString());

        // The download manager fetches the file from the server, then announces it.
        File apk = new File(Shadows.shadowOf(request).getDestination().getPath());
        // The destination folder may not exist on the test file system, so it is created before
        // writing.
        apk.getParentFile().mkdirs();
        try (InputStream in = new URL(Shadows.shadowOf(request).getUri().toString()).openStream();
             FileOutputStream out = new FileOutputStream(apk)) {
            in.transferTo(out);
        }
        // The copied file must equal the server's stored app file byte for byte.
        assertArrayEquals(server.store().file("app-android-last").bytes, Files.readAllBytes(apk.toPath()));
        Shadows.shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A completion for id + 1 belongs to another download, so the receiver must start nothing
        // for it.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        // Called with an always-true condition only to give the broadcast one pass of the waiting
        // loop before the next check.
        waitFor("the broadcast", () -> true);
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The matching id must start a view intent for the APK type, which hands the file to the
        // installer.
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    private Intent nextStarted() {
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so the array keeps the one seen on the first
        // non-null poll; a lambda cannot assign a local variable.
        waitFor("the installer", () -> (started[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void theSupportLineIsCalledAfterConfirming() {
        Activity about = openAbout();
        clickText(about, "客服电话");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否拨打客服电话？", Shadows.shadowOf(dialog).getMessage().toString());
        // The call intent is expected only after confirming with the positive button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = nextIntent(about);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
    }
}

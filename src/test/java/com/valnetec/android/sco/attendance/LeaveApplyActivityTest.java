/*
 * Drives the leave form and the bad-weather form that open from the attendance screen's buttons,
 * and checks what reaches the fake server's store. fromSignScreen navigates to a form. chooseTimes
 * fills the start and then the end time, and chooseApprover picks an approver from the dropdown,
 * re-entering the leave's length until that approver is offered. leavesOf finds the leaves a
 * test's submission stored. The tests cover a submission with two camera photos, a gallery pick
 * that must not alter the picked file, the order of validation messages, a multi-day bad-weather
 * report, and a worker whose form asks for a length instead of an end date.
 */
package com.valnetec.android.sco.attendance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.GridView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.manage.notice.ReleaseNoticeActivityTest.Gallery;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** J29: a leave application and a bad-weather report, from the 考勤 screen. */
public class LeaveApplyActivityTest extends AttendanceTestCase {

    private Activity fromSignScreen(String user, String button) {
        Activity home = login(user);
        clickText(home, "考勤");
        Activity screen = next(home);
        // The button is found by its label, "请假" or "恶劣天气", which decides which form opens.
        clickText(screen, button);
        return next(screen);
    }

    private List<JsonObject> leavesOf(String userId) {
        // Seeded leaves have ids beginning "lv-" and are excluded, so the list stays empty until
        // the form's own submission is stored.
        return server.store().find("leave", l -> userId.equals(l.get("leaveUserId").getAsString())
                && !l.get("_id").getAsString().startsWith("lv-"));
    }

    private void chooseTimes(Activity apply, String start, String end) {
        // The time buttons react to an ACTION_DOWN touch rather than a click. Start comes before
        // end because the form checks the end against the start, as the validation test shows.
        touch(apply, R.id.leaveTime_Button, MotionEvent.ACTION_DOWN);
        pickDate(start);
        touch(apply, R.id.to_Button, MotionEvent.ACTION_DOWN);
        pickDate(end);
    }

    /**
     * Enters the leave's length (the approval rules of the organisation, asked for when the form
     * opens, pick the approvers from it) and picks the approver, entering the length again while
     * the approver is not offered yet, as a user would.
     */
    private void chooseApprover(Activity apply, String name, Runnable enterLength) {
        // The approver dropdown is the select_director view, and enterLength is what gets re-run
        // while the wanted name is still missing.
        chooseWhenOffered(apply.findViewById(R.id.select_director), name, enterLength);
    }

    @Test
    public void aLeaveWithTwoPhotosGoesToTheApproverOfTheRule() throws Exception {
        String day = LocalDate.now().plusDays(2).toString();
        Activity apply = fromSignScreen("m1", "请假");
        assertEquals("请假申请", text(apply, R.id.title));
        // The type spinner opens on ACTION_UP, unlike the time buttons.
        touch(apply, R.id.leaveType_spinner, MotionEvent.ACTION_UP);
        chooseInWheel("事假");
        chooseApprover(apply, "李明", () -> chooseTimes(apply, day + " 08:00", day + " 17:00"));
        // The end button reformats the picked time: "YYYY-MM-DD" with hour 17 becomes
        // "YYYY年MM月DD日17时", built here from substrings 0–4, 5–7 and 8 onward, keeping the
        // zero-padded month and day.
        assertEquals(day.substring(0, 4) + "年" + day.substring(5, 7) + "月" + day.substring(8) + "日17时",
                text(apply, R.id.to_Button));
        type(apply, R.id.leave_director, "家中有事");

        // The camera result carries null data, so the image the form attaches is whatever the test
        // has written to temp.jpg in external storage just before.
        File photo = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        photo.getParentFile().mkdirs();
        mediaProvider();
        // The loop runs twice, with widths 40 and 50, so two distinct images are attached; the
        // stored leave must list 2 attachments.
        for (int width = 40; width <= 50; width += 10) {
            ImageIO.write(new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
            clickText(apply, "添加附件");
            clickText(shownDialog().getWindow().getDecorView(), "拍照");
            // Each 拍照 choice must start an image-capture activity for a result, which the test
            // answers with RESULT_OK.
            Intent camera = Shadows.shadowOf(apply).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            Shadows.shadowOf(apply).receiveResult(camera, Activity.RESULT_OK, null);
        }

        click(apply, R.id.leave_commit);
        // The leave is stored before the success toast is checked, and the form finishes itself
        // after success.
        waitFor("the leave to be stored", () -> !leavesOf("u-m1").isEmpty());
        waitFor("the success message", () -> "申请请假提交成功！".equals(latestToast()));
        assertTrue(apply.isFinishing());
        JsonObject leave = leavesOf("u-m1").get(0);
        assertEquals("事假", leave.get("type").getAsString());
        assertEquals(day + " 08:00:00", leave.get("startTime").getAsString());
        assertEquals(day + " 17:00:00", leave.get("endTime").getAsString());
        // The approver picked by display name is stored by user id, the one tied to this rule's
        // approver.
        assertEquals("u-both", leave.get("approveUserId").getAsString());
        assertEquals("家中有事", leave.get("remark").getAsString());
        assertEquals("2", leave.get("approveState").getAsString());
        assertEquals(2, leave.getAsJsonArray("attachments").size());
        for (JsonElement photoId : leave.getAsJsonArray("attachments")) {
            // Every attachment id must resolve to a file uploaded to the store, not just be
            // listed.
            assertNotNull(server.store().file(photoId.getAsString()));
        }
        // Submission also creates a notice whose content is the leave id, with type 6, plus an
        // inbox entry addressed to the approver.
        JsonObject notice = server.store().first("notice", "content", leave.get("_id").getAsString());
        assertEquals(6, notice.get("type").getAsInt());
        assertEquals("u-both", server.store().first("inbox", "noticeId", notice.get("_id").getAsString())
                .get("userId").getAsString());
    }

    @Test
    public void aPhotoFromTheGalleryIsAttachedAndTheUsersOwnFileIsLeftAsItWas() throws Exception {
        // The fake Gallery provider is registered under the media authority so that the content
        // URI returned as the pick result resolves to the path listed in Gallery.files.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/leave.jpg");
        picked.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        // Capturing the bytes first lets the final comparison show that attaching the photo did
        // not rewrite or shrink the user's file in place.
        byte[] before = Files.readAllBytes(picked.toPath());
        Gallery.files.clear();
        Gallery.files.add(picked.getPath());
        Activity apply = fromSignScreen("m1", "请假");
        clickText(apply, "添加附件");
        clickText(shownDialog().getWindow().getDecorView(), "从相册选择");
        Intent gallery = Shadows.shadowOf(apply).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Shadows.shadowOf(apply).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/0")));
        GridView grid = apply.findViewById(R.id.leave_grid);
        // The grid may have no adapter until the first attachment arrives, hence the null check
        // before the count.
        waitFor("the attached photo", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertArrayEquals(before, Files.readAllBytes(picked.toPath()));
    }

    @Test
    public void theFormAsksForTheTypeTheTimesInOrderAndAnApprover() {
        String day = LocalDate.now().plusDays(2).toString();
        Activity apply = fromSignScreen("m1", "请假");
        // Validation runs in a fixed order: with nothing filled in, committing reports the missing
        // type first.
        click(apply, R.id.leave_commit);
        assertEquals("请选择请假类别", latestToast());
        // Touching the approver field before any times are set is refused with the times message.
        touch(apply, R.id.select_director, MotionEvent.ACTION_UP);
        assertEquals("开始时间或结束时间不能为空", latestToast());
        touch(apply, R.id.leaveType_spinner, MotionEvent.ACTION_UP);
        chooseInWheel("病假");
        // The end, 08:00, is five hours before the start, 13:00, on the same day. The form rejects
        // it and clears the end button, which is why its text is empty afterwards.
        chooseTimes(apply, day + " 13:00", day + " 08:00");
        assertEquals("截止时间不能小于开始时间！请重新选择", latestToast());
        assertEquals("", text(apply, R.id.to_Button));
        click(apply, R.id.leave_commit);
        // With type and start set but no approver, committing asks for the approver, and nothing
        // is stored.
        assertEquals("请填写主管", latestToast());
        assertTrue(leavesOf("u-m1").isEmpty());
    }

    @Test
    public void aBadWeatherReportOfSeveralDaysGoesToTheParentOrganisation() {
        // The report spans three days, from three to five days ahead, across several dates.
        String first = LocalDate.now().plusDays(3).toString();
        String last = LocalDate.now().plusDays(5).toString();
        Activity report = fromSignScreen("m1", "恶劣天气");
        assertEquals("恶劣天气申请", text(report, R.id.title));
        // No type is chosen on this form; the stored type is still 恶劣天气.
        chooseApprover(report, "王建国", () -> chooseTimes(report, first + " 08:00", last + " 17:00"));
        click(report, R.id.leave_commit);
        // Weather is checked only at commit, after the approver has already been picked.
        assertEquals("请选择天气情况", latestToast());
        touch(report, R.id.weather_spinner, MotionEvent.ACTION_UP);
        chooseInWheel("大雨");
        click(report, R.id.leave_commit);
        waitFor("the report to be stored", () -> !leavesOf("u-m1").isEmpty());
        JsonObject leave = leavesOf("u-m1").get(0);
        assertEquals("恶劣天气", leave.get("type").getAsString());
        assertEquals("大雨", leave.get("weather").getAsString());
        // This report's approver is stored as u-mgr, not the u-both of the ordinary leave test.
        assertEquals("u-mgr", leave.get("approveUserId").getAsString());
    }

    @Test
    public void aDutyHoursWorkerAppliesForAFixedLength() {
        String day = LocalDate.now().plusDays(2).toString();
        Activity apply = fromSignScreen("m2", "请假");
        // For this worker the end-date row is hidden, so only a start time is picked.
        assertEquals(android.view.View.GONE, apply.findViewById(R.id.EndDate_ll).getVisibility());
        touch(apply, R.id.leaveType_spinner, MotionEvent.ACTION_UP);
        chooseInWheel("休假");
        touch(apply, R.id.leaveTime_Button, MotionEvent.ACTION_DOWN);
        pickDate(day + " 08:00");
        // Without a length, the approver field refuses with the length message.
        touch(apply, R.id.select_director, MotionEvent.ACTION_UP);
        assertEquals("请填写请假时长", latestToast());
        chooseApprover(apply, "王建国", () -> {
            type(apply, R.id.Text_Duration, "2");
            type(apply, R.id.hh_duration, "4");
        });
        click(apply, R.id.leave_commit);
        waitFor("the leave to be stored", () -> !leavesOf("u-m2").isEmpty());
        JsonObject leave = leavesOf("u-m2").get(0);
        // The two entries 2 and 4 are stored joined as "2,4", and the form stores "20" as the
        // duration derived from them.
        assertEquals("2,4", leave.get("leaveLong").getAsString());
        assertEquals(day + " 08:00:00", leave.get("startTime").getAsString());
        assertEquals("20", leave.get("duration").getAsString());
        waitFor("the success message", () -> "申请请假提交成功！".equals(latestToast()));
    }
}

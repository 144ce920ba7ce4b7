/*
 * Publishes announcements through the form on the hub's 发布公告 tab and checks the stored notice, its
 * uploaded attachments and the inbox entries of its receivers on the test server. form waits until
 * the organisations have loaded, fill drives the form's wheel pickers, and attach opens the
 * attachment dialog and returns the result request the hub was asked to start. Results are
 * delivered back through the hub, because the form runs inside it. Gallery is registered as the
 * content provider for MediaStore.AUTHORITY and resolves picked image URIs to file paths, and
 * photo writes real small JPEGs so the upload has a file to send.
 */
package com.valnetec.android.sco.manage.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.notice.NoticeTestCase;
import com.valnetec.android.sco.utils.widgets.cameraproxy.PreviewActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** J38: publishing an announcement from the 发布公告 tab of the 公告管理 hub. */
public class ReleaseNoticeActivityTest extends NoticeTestCase {

    /** The device's media provider (see MediaProviderStandIn) answering a gallery pick with the picked image's file (_data). */
    public static class Gallery extends MediaProviderStandIn {
        /**
         * Paths of the picked files, indexed by the last segment of the picked URI; the list is
         * static, so it outlives a test and is cleared at the end of the gallery test.
         */
        public static final List<String> files = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with the path in the DATA column; a last segment that is not a number, or
            // one beyond the list's size, makes the query throw.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{files.get(Integer.parseInt(uri.getLastPathSegment()))});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG.
            return "image/jpeg";
        }
    }

    /**
     * Creates the parent directories, then writes a black 64×48 RGB image in JPEG format.
     */
    private static void photo(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    /** The publish form, opened from the hub's 发布公告 tab once the organisations have arrived. */
    private ReleaseNoticeActivity form(NoticeListActivity hub) throws Exception {
        ReleaseNoticeActivity form = tab(hub, "发布公告", ReleaseNoticeActivity.class);
        // orgItem is private, so it is read by reflection; it becomes non-null once the
        // organisations have arrived, after which the organisation wheel has entries.
        Field orgs = ReleaseNoticeActivity.class.getDeclaredField("orgItem");
        orgs.setAccessible(true);
        waitFor("the organisations", () -> {
            try {
                return orgs.get(form) != null;
            } catch (IllegalAccessException e) {
                // The wait's lambda cannot throw a checked exception, so the access failure is
                // rethrown as an assertion failure.
                throw new AssertionError(e);
            }
        });
        return form;
    }

    /**
     * Fills the form in order: title, range, type, optional organisation, content; a null org
     * skips the organisation wheel.
     */
    private static void fill(ReleaseNoticeActivity form, String title, String range, String type, String org, String content) {
        type(form, R.id.message_title, title);
        // The range, type and organisation fields open their wheels on ACTION_UP, not on a click.
        touch(form.findViewById(R.id.message_range), MotionEvent.ACTION_UP);
        chooseInWheel(range);
        touch(form.findViewById(R.id.message_type), MotionEvent.ACTION_UP);
        chooseInWheel(type);
        if (org != null) {
            touch(form.findViewById(R.id.message_org), MotionEvent.ACTION_UP);
            chooseInWheel(org);
        }
        type(form, R.id.message_content, content);
    }

    /** 添加附件 → the item: returns what the hub was asked to start for a result. */
    private static ShadowActivity.IntentForResult attach(ReleaseNoticeActivity form, NoticeListActivity hub, String item) {
        touch(form.findViewById(R.id.screening_select_adjunct), MotionEvent.ACTION_UP);
        clickText(shownDialog().getWindow().getDecorView(), item);
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(hub).getNextStartedActivityForResult();
        // Fails when choosing the item started nothing for a result.
        assertNotNull(asked);
        return asked;
    }

    private JsonObject notice(String title) {
        List<JsonObject> found = server.store().find("notice", n -> title.equals(n.get("title").getAsString()));
        // Exactly one stored notice may carry the title.
        assertEquals(1, found.size());
        return found.get(0);
    }

    /**
     * Collects the user ids of every inbox entry pointing at the notice and sorts them, so the
     * comparison ignores delivery order.
     */
    private List<String> receivers(JsonObject notice) {
        List<String> users = new ArrayList<>();
        for (JsonObject e : server.store().find("inbox", e -> e.get("noticeId").getAsString().equals(notice.get("_id").getAsString()))) {
            users.add(e.get("userId").getAsString());
        }
        Collections.sort(users);
        return users;
    }

    @Test
    public void managerPublishesANoticeWithAPhotoThatFieldWorkersThenReceive() throws Exception {
        // Registers Gallery as the media provider for this test.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        NoticeListActivity hub = hub("mgr");
        ReleaseNoticeActivity form = form(hub);
        fill(form, "清明节森林防火通知", "企业维护人员", "通知", "西湖管理站", "清明期间加强林区巡护，严禁祭祀用火。");

        ShadowActivity.IntentForResult camera = attach(form, hub, "拍照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture request must use request code 4, which the result below is delivered under.
        assertEquals(4, camera.requestCode);
        // The image is written before RESULT_OK is returned with no data, so the form has to read
        // the captured photo from this file instead of from the result intent.
        photo(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
        Shadows.shadowOf(hub).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor("the photo", () -> ((GridView) form.findViewById(R.id.grid)).getAdapter().getCount() == 1);

        click(form, R.id.message_query);
        waitFor("the notice to be published", () -> "发布公告成功！".equals(latestToast()));
        JsonObject notice = notice("清明节森林防火通知");
        assertEquals(3, notice.get("type").getAsInt());
        assertEquals("清明期间加强林区巡护，严禁祭祀用火。", notice.get("content").getAsString());
        // The chosen organisation is stored as a one-element id array.
        assertEquals("[\"o2\"]", notice.get("orgIds").toString());
        assertEquals("企业维护人员", notice.get("receiverType").getAsString());
        String photo = notice.getAsJsonArray("attachments").get(0).getAsString();
        // The upload may finish after the success toast, so it is awaited separately.
        waitFor("the photo to be uploaded", () -> server.store().file(photo) != null);
        // The field workers of 西湖管理站 and of 灵隐护林队 below it.
        assertEquals(Arrays.asList("u-expired", "u-m1", "u-m3"), receivers(notice));
        // The form is cleared for the next notice.
        assertEquals("", text(form.getWindow().getDecorView(), R.id.message_title));
        // After publishing, the title is empty and the photo grid holds no items.
        assertEquals(0, ((GridView) form.findViewById(R.id.grid)).getAdapter().getCount());

        // Opens the inbox of a receiving worker; the new notice is listed first.
        android.widget.ListView inbox = messageCentre("m1").findViewById(R.id.list_inform);
        assertEquals("清明节森林防火通知", titles(inbox).get(0));
    }

    @Test
    public void everyAttachmentLeftOnTheFormReachesTheNotice() throws Exception {
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        NoticeListActivity hub = hub("mgr");
        ReleaseNoticeActivity form = form(hub);
        fill(form, "巡护照片", "企业管理人员", "提醒", null, "三张照片留两张。");
        GridView grid = form.findViewById(R.id.grid);
        for (int i = 0; i < 3; i++) {
            // Each picked URI ends in i, which Gallery maps to the i-th path added here.
            File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/p" + i + ".jpg");
            photo(picked);
            Gallery.files.add(picked.getPath());
            ShadowActivity.IntentForResult gallery = attach(form, hub, "从相册选择");
            assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
            Shadows.shadowOf(hub).receiveResult(gallery.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/" + i)));
            // A copy that does not change, which the lambda needs.
            int count = i + 1;
            waitFor("the picked photo", () -> grid.getAdapter().getCount() == count);
        }
        // The second photo is opened and deleted in the preview.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        ShadowActivity.IntentForResult preview = Shadows.shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(PreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertTrue(preview.intent.getBooleanExtra("allow_delete", false));
        // RESULT_OK from the preview, with no data, removes that photo from the grid.
        Shadows.shadowOf(hub).receiveResult(preview.intent, Activity.RESULT_OK, null);
        waitFor("the photo to be removed", () -> grid.getAdapter().getCount() == 2);

        click(form, R.id.message_query);
        waitFor("the notice to be published", () -> "发布公告成功！".equals(latestToast()));
        JsonObject notice = notice("巡护照片");
        // Only the two photos still on the form are attached.
        assertEquals(2, notice.getAsJsonArray("attachments").size());
        for (int i = 0; i < 2; i++) {
            String id = notice.getAsJsonArray("attachments").get(i).getAsString();
            waitFor("attachment " + i + " to be uploaded", () -> server.store().file(id) != null);
        }
        // No organisation chosen: every manager of the publisher's organisation and below.
        assertEquals(Arrays.asList("u-admin", "u-both", "u-mgr"), receivers(notice));
        Gallery.files.clear();
    }

    @Test
    public void requiredFieldsAreChecked() throws Exception {
        NoticeListActivity hub = hub("mgr");
        ReleaseNoticeActivity form = form(hub);
        type(form, R.id.message_title, "只有标题");
        click(form, R.id.message_query);
        assertEquals("红色标记为必填项，不能为空！", latestToast());
        // Gives any request that might have gone out time to reach the server before the store is
        // checked.
        passTime(500);
        assertTrue(server.store().find("notice", n -> "只有标题".equals(n.get("title").getAsString())).isEmpty());
    }

    @Test
    public void theNextNoticeWithoutAnOrganisationGoesToEveryManager() throws Exception {
        NoticeListActivity hub = hub("mgr");
        ReleaseNoticeActivity form = form(hub);
        // The first notice targets an organisation.
        fill(form, "护林例会", "企业管理人员", "通知", "西湖管理站", "周五召开护林例会。");
        click(form, R.id.message_query);
        waitFor("the first notice", () -> "发布公告成功！".equals(latestToast()));
        notice("护林例会");

        // The second notice chooses no organisation; it must not inherit the previous one.
        fill(form, "防火检查", "企业管理人员", "通知", null, "下周开展防火检查。");
        click(form, R.id.message_query);
        // Waits on the store rather than on the toast, because the toast text is the same as the
        // first notice's and would already match.
        waitFor("the second notice", () -> !server.store().find("notice", n -> "防火检查".equals(n.get("title").getAsString())).isEmpty());
        assertEquals(Arrays.asList("u-admin", "u-both", "u-mgr"), receivers(notice("防火检查")));
    }
}

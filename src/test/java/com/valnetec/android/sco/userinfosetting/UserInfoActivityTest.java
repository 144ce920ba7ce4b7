/*
 * Checks the avatar change on the manager's profile screen. answer plays the other app's part for
 * the screen's latest startActivityForResult: first the gallery pick, then the crop. pickAvatar
 * writes a real 150 × 150 JPEG, so the pick returns a file the screen can read. After a successful
 * upload headAnnex holds a new id, the server has both the file and the updated user record, and
 * the image view loads the new id. When the API base points at an unreachable address, the old id
 * stays locally and on the server, and a failure toast appears.
 */
package com.valnetec.android.sco.userinfosetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.manage.GridLayoutActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

public class UserInfoActivityTest extends AppTestCase {

    /** Answers the screen's last startActivityForResult as the other app would. */
    private static Intent answer(Activity activity, String action, Intent data) {
        // Takes the latest request and fails if there is none or if its action differs, so a
        // skipped step fails at the step that skipped it.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("nothing was asked of another app", request);
        assertEquals(action, request.intent.getAction());
        // Replies with RESULT_OK and the given data, as the other app's answer to that request.
        Shadows.shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        return request.intent;
    }

    /** 头像 → 从相册选择 → a photo from the gallery → the cropper's square. */
    private static void pickAvatar(Activity profile) throws Exception {
        clickText(profile, "头像");
        clickText(shownDialog().getWindow().getDecorView(), "从相册选择");
        File picked = new File(Environment.getExternalStorageDirectory(), "me.jpg");
        Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        answer(profile, Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(picked)));
        // The crop reply carries the bitmap in the data extra, and the crop request's data must be
        // the picked file's URI, which is checked next.
        Intent crop = answer(profile, "com.android.camera.action.CROP", new Intent().putExtra("data", photo));
        assertEquals(Uri.fromFile(picked), crop.getData());
    }

    @Test
    public void theManagerChangesTheAvatarFromTheGallery() throws Exception {
        GridLayoutActivity grid = (GridLayoutActivity) login("mgr");
        click(grid, R.id.header);
        Activity profile = next(grid);
        assertTrue(profile instanceof UserInfoActivity);
        assertEquals("u-mgr", text(profile, R.id.user_id));
        assertEquals("mgr", text(profile, R.id.username));
        assertEquals("王建国", text(profile, R.id.alias));
        SimpleDraweeView head = profile.findViewById(R.id.head_image);
        // Before the change the head image loads the seeded id under the user's download root.
        assertEquals(ScoGlobal.userData.getDownloadRoot() + "/img-head-mgr", head.getImageUri().toString());

        pickAvatar(profile);
        // Waits until headAnnex differs from the seeded id, which happens only once the upload
        // comes back.
        waitFor("the avatar to be saved", () -> ScoGlobal.userData.getHeadAnnex() != null
                && !"img-head-mgr".equals(ScoGlobal.userData.getHeadAnnex()));
        String uuid = ScoGlobal.userData.getHeadAnnex();
        assertEquals("更新用户信息成功", latestToast());
        JsonObject stored = server.store().get("user", "u-mgr");
        assertEquals(uuid, stored.get("headAnnex").getAsString());
        assertNotNull(server.store().file(uuid));
        // The image view now loads the new id with a .jpg ending.
        assertTrue(head.getImageUri().toString().endsWith(uuid + ".jpg"));
    }

    @Test
    public void withoutNetworkTheAvatarIsKeptAndTheUserTold() throws Exception {
        GridLayoutActivity grid = (GridLayoutActivity) login("mgr");
        click(grid, R.id.header);
        Activity profile = next(grid);
        ApiService.setBase("http://127.0.0.1:1/comm");
        pickAvatar(profile);
        waitFor("the failure", () -> "网络连接失败".equals(latestToast()));
        // A failed upload must leave the seeded id both in userData and on the server.
        assertEquals("img-head-mgr", ScoGlobal.userData.getHeadAnnex());
        assertEquals("img-head-mgr", server.store().get("user", "u-mgr").get("headAnnex").getAsString());
    }
}

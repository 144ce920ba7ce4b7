/*
 * Tests a resource's detail screen. It checks the fields and their order, the tools the user's
 * role and mode offer, the deletion and what it leaves on the server, and the read-only viewers
 * for each attachment kind. It also covers a resource deleted before it is opened and a delete
 * made while the server is down, which is queued locally and still reported as submitted.
 */
package com.valnetec.android.sco.resourcequery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Gallery;

import com.google.gson.JsonObject;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.dao.WaitSubmitDataDao;
import com.valnetec.android.sco.entity.WaitSubmitData;
import com.valnetec.android.sco.usersafe.LoginActivity;
import com.valnetec.android.sco.utils.widgets.PreViewVideoActivity;
import com.valnetec.android.sco.utils.widgets.cameraproxy.PreviewActivity;
import com.valnetec.android.sco.utils.widgets.soundrecorder.RecorderNewActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** J19: a resource's detail, its attachments, and its deletion where the role permits it. */
public class ResourceDetailActivityTest extends ResourceTestCase {

    @Test
    public void managerSeesTheDetailAndDeletesTheResource() throws Exception {
        // The detail is opened from the manager's resource query by the resource's name and id.
        ResourceDetailActivity detail = openDetail(openQuery("mgr"), "飞来峰银杏", R02);
        Map<String, String> shown = shown(detail);
        // The keys must come back in the order the detail shows its fields, not merely as the same
        // set.
        assertEquals(Arrays.asList("名称", "资源类型", "地址", "树龄", "等级", "树种", "种植日期", "条形码", "维护人", "组织机构"),
                Arrays.asList(shown.keySet().toArray()));
        assertEquals("650", shown.get("树龄"));
        assertEquals("张三", shown.get("维护人"));
        assertEquals("西湖管理站", shown.get("组织机构"));
        // The tool ids on offer; the steps below use 7 to delete.
        assertEquals(Arrays.asList(6, 7), tools(detail));

        tool(detail, 7);
        clickDialog(shownDialog(), R.id.ok);
        waitFor("the detail to close", detail::isFinishing);
        JsonObject stored = server.store().get("resource", R02);
        // The server keeps the resource, flagged deleted, and records who made the edit.
        assertTrue(stored.get("deleted").getAsBoolean());
        assertEquals("u-mgr", stored.get("editUserId").getAsString());
        assertEquals("提交成功", latestToast());
    }

    @Test
    public void attachmentsOpenReadOnlyInTheirViewers() throws Exception {
        ResourceDetailActivity detail = openDetail(openQuery("mgr"), "飞来峰银杏", R02);
        Gallery gallery = detail.findViewById(R.id.gallery);
        // Three attachments: one photo, one recording and one video.
        assertEquals(3, gallery.getAdapter().getCount());
        // photos first, then recordings, then videos
        List<Class<?>> viewers = Arrays.asList(PreviewActivity.class, RecorderNewActivity.class, PreViewVideoActivity.class);
        List<String> files = Arrays.asList("img-res-r02", "amr-res-r02", "mp4-res-r02");
        for (int i = 0; i < 3; i++) {
            gallery.performItemClick(gallery.getAdapter().getView(i, null, gallery), i, i);
            Intent viewer = nextIntent(detail);
            assertEquals(viewers.get(i).getName(), viewer.getComponent().getClassName());
            // The default passed here is true, so the assertion fails unless the viewer was
            // explicitly given allow_delete false.
            assertFalse(viewer.getBooleanExtra("allow_delete", true));
            assertArrayEquals(server.store().file(files.get(i)).bytes,
                    Files.readAllBytes(new File(viewer.getStringExtra("path")).toPath()));
        }
    }

    @Test
    public void inManagerModeOnlyTheManagerRolesGiveTools() {
        // "both" holds APP_MAINTENANCE_RESOURCE_EDIT but no APP_MANAGE_RESOURCE_* role
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edt_username, "both");
        type(login, R.id.edt_password, "123456");
        click(login, R.id.btn_login);
        waitFor("the mode choice", () -> findText(shownDialog().getWindow().getDecorView(), "管理模式") != null);
        clickDialog(shownDialog(), R.id.ok);
        Activity grid = next(login);
        ResourceDetailActivity detail = openDetail(openQueryFrom(grid), "飞来峰银杏", R02);
        // In manager mode, the maintenance edit role alone gives no tools.
        assertEquals(Collections.emptyList(), tools(detail));
    }

    @Test
    public void inMaintenanceModeTheMaintenanceRolesGiveTools() {
        login("m1");
        // As m1, the detail is opened from the field map with the resource's id, type and
        // coordinate pair.
        ResourceDetailActivity detail = openDetailAsFieldMap(R02, "oldtree", "120.1035,30.2398");
        assertEquals(Arrays.asList(6, 7), tools(detail));
    }

    @Test
    public void aResourceGoneFromTheServerClosesItsDetail() {
        ResourceQueryActivity query = openQuery("mgr");
        // The resource is flagged deleted after the query has loaded, so the detail's own fetch
        // fails, shows a toast and closes.
        server.store().get("resource", R02).addProperty("deleted", true);
        ResourceDetailActivity detail = tapResource(query, "飞来峰银杏", R02);
        waitFor("the detail to close", detail::isFinishing);
        assertEquals("获取资源失败", latestToast());
    }

    @Test
    public void aDeleteWhileTheServerIsUnreachableIsQueuedForReplay() {
        ResourceDetailActivity detail = openDetail(openQuery("mgr"), "飞来峰银杏", R02);
        // The server stops after the detail has loaded, so only the delete request fails to reach
        // it.
        server.stop();
        tool(detail, 7);
        clickDialog(shownDialog(), R.id.ok);
        waitFor("the detail to close", detail::isFinishing);
        assertEquals("提交成功", latestToast());
        // The where clause "1=1" loads every queued row, and exactly one must be there: the delete
        // command for R02.
        List<WaitSubmitData> queued = new WaitSubmitDataDao(app).loadAllByWhere(new WaitSubmitData(), "1=1");
        assertEquals(1, queued.size());
        assertTrue(queued.get(0).getDataNetCommandStr().contains("deleteResource"));
        assertTrue(queued.get(0).getDataNetCommandStr().contains(R02));
    }
}

/*
 * Checks the resource edit form opened from a resource's detail: the fields it builds, what it
 * saves to the test server, its attachments, and what happens when the server refuses the edit.
 * Each test goes through openEdit, which logs in, downloads the offline data, opens r02's detail
 * as the field map does and taps the edit tool. The detail is kept in a field so that backToDetail
 * can bring it to the front again after the edit closes. fields reads the form's views by label,
 * and attr reads the stored resource's attribute values by code.
 */
package com.valnetec.android.sco.resourcequery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.RequestConstant;
import com.valnetec.android.sco.dao.WaitSubmitDataDao;
import com.valnetec.android.sco.entity.GeoItem;
import com.valnetec.android.sco.entity.WaitSubmitData;
import com.valnetec.android.sco.utils.DirsUtils;
import com.valnetec.android.sco.utils.widgets.cameraproxy.PreviewActivity;
import com.valnetec.android.sco.utils.widgets.soundrecorder.RecorderNewActivity;
import com.valnetec.android.sco.utils.zxing.com.valnetec.rvs.Zxing.CaptureActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * J20: a resource's edit form (built from the property-collect step of its type's behaviour, which
 * the offline data brings), its attachments and the upload before the edit is sent.
 */
public class ResourceEditActivityTest extends ResourceTestCase {

    /** A field worker with the maintenance edit role opens the edit form of r02 from its detail. */
    private ResourceDetailActivity detail;

    /**
     * The order matters: the offline download must finish before the detail opens the form, and
     * tool 6 on the detail is edit, so the next started activity is the form.
     */
    private ResourceEditActivity openEdit() {
        login("m1");
        downloadOfflineData();
        detail = openDetailAsFieldMap(R02, "oldtree", "120.1035,30.2398");
        tool(detail, 6);
        return (ResourceEditActivity) next(detail);
    }

    /** Label → the field's view, as the form shows them. */
    private static Map<String, View> fields(ResourceEditActivity edit) {
        // A LinkedHashMap keeps the form's row order, which the first test compares against.
        Map<String, View> fields = new LinkedHashMap<>();
        LinearLayout form = edit.findViewById(R.id.ll_collect);
        for (int i = 0; i < form.getChildCount(); i++) {
            View row = form.getChildAt(i);
            TextView label = row.findViewById(R.id.tv_common_name);
            // A row has either a text value view or, when that is absent, a spinner, and the map
            // takes whichever the row has.
            View value = row.findViewById(R.id.et_common_value);
            fields.put(label.getText().toString(), value != null ? value : row.findViewById(R.id.sp_common_value));
        }
        return fields;
    }

    /**
     * Scans the attrs array for the entry whose code matches and returns its value as a string, or
     * null when no entry matches.
     */
    private static String attr(JsonObject resource, String code) {
        for (JsonElement e : resource.getAsJsonArray("attrs")) {
            if (code.equals(e.getAsJsonObject().get("code").getAsString())) {
                return e.getAsJsonObject().get("value").getAsString();
            }
        }
        return null;
    }

    /** The detail comes back to the front after the edit closed. */
    private void backToDetail() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and then resuming the detail runs its resume step; the first test shows it then
        // reloads and displays the new values.
        instrumentation.callActivityOnPause(detail);
        instrumentation.callActivityOnResume(detail);
    }

    @Test
    public void editedPropertiesAreSavedAndTheDetailShowsThem() {
        ResourceEditActivity edit = openEdit();
        Map<String, View> fields = fields(edit);
        assertEquals(Arrays.asList("名称:", "地址:", "树龄:", "等级:", "树种:", "种植日期:", "维护人:", "组织机构:", "所属资源:", "条码:"),
                Arrays.asList(fields.keySet().toArray()));
        assertEquals("650", ((TextView) fields.get("树龄:")).getText().toString());
        assertEquals("张三", ((TextView) fields.get("维护人:")).getText().toString());

        ((TextView) fields.get("树龄:")).setText("700");
        ((Spinner) fields.get("等级:")).setSelection(2);
        // Running the queued main-thread work lets the spinner change take effect before the
        // barcode field is tapped.
        passTime(0);
        fields.get("条码:").performClick();
        Intent scan = nextIntent(edit);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's answer uses RESPONSE_SCAN_CODE_VALUE with the code under
        // SCAN_CODE_VALUE_INTENT_KEY, and the form writes it into the barcode field.
        Shadows.shadowOf(edit).receiveResult(scan, RequestConstant.RESPONSE_SCAN_CODE_VALUE,
                new Intent().putExtra(RequestConstant.SCAN_CODE_VALUE_INTENT_KEY, "GS-0650"));
        assertEquals("GS-0650", ((TextView) fields.get("条码:")).getText().toString());
        // Tool 1 submits the form, and the edit finishes once the save is done, as the stored
        // values checked next show.
        tool(edit, 1);
        waitFor("the edit to close", edit::isFinishing);

        JsonObject stored = server.store().get("resource", R02);
        assertEquals("700", attr(stored, "age"));
        // Spinner position 2 is stored as the grade label 二级.
        assertEquals("二级", attr(stored, "grade"));
        assertEquals("GS-0650", stored.get("barCode").getAsString());
        assertEquals("u-m1", stored.get("editUserId").getAsString());

        backToDetail();
        waitFor("the detail with the new age", () -> "700".equals(shown(detail).get("树龄")));
        assertEquals("二级", shown(detail).get("等级"));
    }

    /** A resource picked in the search, several kinds ticked in the list and a date picked are saved. */
    @Test
    public void pickedResourceChoicesAndDateAreSaved() {
        // Before the form is built, the species property of the collect step is switched to
        // componentType 4, which makes that field open the multi-choice list used below.
        for (JsonElement e : server.store().get("behavior", "b-collect").getAsJsonArray("actions")
                .get(0).getAsJsonObject().getAsJsonArray("configParams")) {
            if ("species".equals(e.getAsJsonObject().get("property").getAsString())) {
                e.getAsJsonObject().addProperty("componentType", "4");
            }
        }
        ResourceEditActivity edit = openEdit();
        Map<String, View> fields = fields(edit);
        fields.get("所属资源:").performClick();
        GeoItem pole = new GeoItem();
        pole.set_id("p01");
        pole.setName("一号杆");
        // The resource search answers with a GeoItem: the field shows its name, and its id is
        // saved as parentId.
        Shadows.shadowOf(edit).receiveResult(nextIntent(edit), RequestConstant.RESPONSE_CUSTOMER_SEARCH_RESOURCE,
                new Intent().putExtra(RequestConstant.GEOITEM_INTENT_KEY, pole));
        assertEquals("一号杆", ((TextView) fields.get("所属资源:")).getText().toString());
        fields.get("树种:").performClick();
        clickRow((AdapterView<?>) shownDialog().findViewById(R.id.list_view), "垂柳");
        clickDialog(shownDialog(), R.id.ok);
        // The existing 银杏 stays ticked and 垂柳 is added, joined by a comma.
        assertEquals("银杏,垂柳", ((TextView) fields.get("树种:")).getText().toString());
        fields.get("种植日期:").performClick();
        passTime(0);
        pickDate("1990-05-06");
        assertEquals("1990-05-06", ((TextView) fields.get("种植日期:")).getText().toString());
        tool(edit, 1);
        waitFor("the edit to close", edit::isFinishing);

        JsonObject stored = server.store().get("resource", R02);
        assertEquals("p01", stored.get("parentId").getAsString());
        assertEquals("银杏,垂柳", attr(stored, "species"));
        assertEquals("1990-05-06", attr(stored, "plantDate"));
    }

    @Test
    public void aRemovedPhotoAndANewRecordingReachTheServer() throws Exception {
        ResourceEditActivity edit = openEdit();
        Gallery gallery = edit.findViewById(R.id.gallery);
        // Tapping the first gallery item opens the preview with deletion allowed, and RESULT_OK
        // back from it removes that photo.
        gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
        Intent preview = nextIntent(edit);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("allow_delete", false));
        Shadows.shadowOf(edit).receiveResult(preview, Activity.RESULT_OK, null);

        tool(edit, 4);
        Intent recorder = nextIntent(edit);
        assertEquals(RecorderNewActivity.class.getName(), recorder.getComponent().getClassName());
        // recordings are named by a UUID; the file's id is the UUID without its dashes
        String uuid = UUID.randomUUID().toString();
        String id = uuid.replace("-", "");
        // The file is written where the app keeps recordings under the UUID name, so the form
        // derives the file id by dropping the dashes.
        File recording = new File(DirsUtils.getApplicationRecorderPath(), uuid + ".amr");
        recording.getParentFile().mkdirs();
        Files.write(recording.toPath(), "#!AMR recording".getBytes(StandardCharsets.US_ASCII));
        Shadows.shadowOf(edit).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("result", recording.getPath()));
        // Three items: the recording and video left after the photo's removal, plus the new
        // recording.
        assertEquals(3, gallery.getAdapter().getCount());

        tool(edit, 1);
        waitFor("the edit to close", edit::isFinishing);
        // The upload that precedes the edit sends the recording's bytes, stored under the
        // dash-free id.
        assertArrayEquals(Files.readAllBytes(recording.toPath()), server.store().file(id).bytes);
        JsonObject files = server.store().get("resource", R02).getAsJsonObject("attachments");
        // The new id is appended to the existing audio id with a comma, and the photo key is gone
        // because the resource's only photo was removed.
        assertEquals("amr-res-r02," + id, files.get("audio").getAsString());
        assertEquals("mp4-res-r02", files.get("video").getAsString());
        assertFalse(files.has("photo"));
    }

    @Test
    public void anEditOfAResourceDeletedMeanwhileIsRefusedAndQueued() {
        ResourceEditActivity edit = openEdit();
        // Marking the resource deleted on the server after the form opens makes the edit request
        // fail.
        server.store().get("resource", R02).addProperty("deleted", true);
        ((TextView) fields(edit).get("树龄:")).setText("700");
        tool(edit, 1);
        waitFor("the edit to close", edit::isFinishing);
        assertTrue(ShadowToast.showedToast("提交资源失败"));
        // The where clause 1=1 loads every row of the wait-submit table; exactly one is expected,
        // holding the editResource command kept for a later retry.
        List<WaitSubmitData> queued = new WaitSubmitDataDao(app).loadAllByWhere(new WaitSubmitData(), "1=1");
        assertEquals(1, queued.size());
        assertTrue(queued.get(0).getDataNetCommandStr().contains("editResource"));
        // The refused edit leaves the stored age at its old value, 650.
        assertEquals("650", attr(server.store().get("resource", R02), "age"));
    }

    @Test
    public void aDecimalAgeIsShownAsStored() {
        for (JsonElement e : server.store().get("resource", R02).getAsJsonArray("attrs")) {
            if ("age".equals(e.getAsJsonObject().get("code").getAsString())) {
                // The stored age is set to a decimal string, which the form must show as the same
                // text.
                e.getAsJsonObject().addProperty("value", "10.05");
            }
        }
        assertEquals("10.05", ((TextView) fields(openEdit()).get("树龄:")).getText().toString());
    }
}

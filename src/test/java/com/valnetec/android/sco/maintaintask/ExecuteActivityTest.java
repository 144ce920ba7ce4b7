/*
 * Exercises ExecuteActivity's collect and patrol forms end to end against the test backend, and
 * provides static helpers that other tests reuse. row finds a collect-form row by its label and
 * returns the value view beside it. select, pickDate, completeCollectForm, takePhoto and answer
 * drive spinners, date pickers, the resource picker, the camera intent and patrol rows. items
 * flattens a stored record's steps of one input type into a code-to-value map. The tests cover a
 * collected tree with photo and parent, a scanned barcode, a patrol from a marker, offline
 * queueing and resending, and a dispatched order's earlier records.
 */
package com.valnetec.android.sco.maintaintask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Response;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.dao.WaitSubmitDataDao;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.utils.CustomerSearchResource;
import com.valnetec.android.sco.utils.GsonUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowAlertDialog;

public class ExecuteActivityTest extends FieldTestCase {

    /** The value view of the collect form's row labelled `label`. */
    public static View row(Activity execute, String label) {
        LinearLayout rows = execute.findViewById(R.id.ll_collect);
        // A row is a LinearLayout with exactly two children, the first a TextView reading the
        // label plus a colon; its second child is the value view returned.
        View row = find(rows, v -> v instanceof LinearLayout && ((LinearLayout) v).getChildCount() == 2
                && ((LinearLayout) v).getChildAt(0) instanceof TextView
                && (label + ":").contentEquals(((TextView) ((LinearLayout) v).getChildAt(0)).getText()));
        // A missing label fails with its name instead of a NullPointerException on the next line.
        assertNotNull("no row " + label, row);
        return ((LinearLayout) row).getChildAt(1);
    }

    /** Picks a date in the date picker the row opens. */
    public static void pickDate(View dateRow, int year, int month, int day) {
        dateRow.performClick();
        passTime(100);
        // The date goes in as zero-padded text, e.g. 2016, 3, 12 becomes 2016-03-12, the same form
        // the stored plantDate has.
        pickDate(String.format("%d-%02d-%02d", year, month, day));
        passTime(100);
    }

    /** Taps the spinner and the option with this text in the list it opens. */
    public static void select(View spinner, String option) {
        spinner.performClick();
        // The spinner shows its options in an AlertDialog, and the latest one Robolectric recorded
        // is the one just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Options are matched by String.valueOf of each adapter item, so an item only needs a
            // matching toString.
            if (option.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                Shadows.shadowOf(dialog).clickOnItem(i);
                passTime(100);
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** Names the tree and fills the form's required rows (a planting date, no parent resource). */
    public static void completeCollectForm(Activity execute, String name) {
        ((EditText) row(execute, "名称")).setText(name);
        // The fixed date and the 空 entry of the resource picker fill the required rows besides the
        // name.
        pickDate(row(execute, "种植日期"), 2010, 5, 1);
        row(execute, "所属资源").performClick();
        Activity picker = next(execute);
        clickRow(picker.findViewById(R.id.spinner_list), "空");
        returnResult(execute, picker);
    }

    /** Answers the camera intent the screen started with a picture written where it asked. */
    public static void takePhoto(Activity activity) throws IOException {
        Intent camera = nextIntent(activity);
        // The screen must have asked for ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT Uri; a 64 by 48
        // JPEG at quality 90 is written to that Uri's path.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK comes with no data intent, so the screen must read the picture from the file
        // it asked for.
        Shadows.shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        passTime(100);
    }

    public static Map<String, String> items(JsonObject record, String inputType) {
        Map<String, String> out = new HashMap<>();
        for (JsonElement step : record.getAsJsonArray("steps")) {
            // Every step whose inputType matches adds its items; when several match, a later code
            // overwrites an earlier one with the same key.
            if (inputType.equals(step.getAsJsonObject().get("inputType").getAsString())) {
                for (JsonElement item : step.getAsJsonObject().getAsJsonArray("items")) {
                    // Keys are item codes, not shown names, e.g. result for 处理结果.
                    out.put(item.getAsJsonObject().get("code").getAsString(), item.getAsJsonObject().get("value").getAsString());
                }
            }
        }
        return out;
    }

    @Test
    public void collectsANewTreeFromTheCollectTab() throws IOException {
        Activity home = fieldLogin("m1");
        tab(home, "采集");
        // The collect tab offers this user a single category.
        assertEquals(List.of("古树名木"), dialogItems());
        choose("古树名木");
        Activity execute = next(home);
        assertEquals("采集", ((TextView) execute.findViewById(R.id.title)).getText().toString());
        // The address and maintainer rows are filled before any input; ADDRESS is the test case's
        // location text.
        assertEquals(ADDRESS, ((TextView) row(execute, "地址")).getText().toString());
        assertEquals("张三", ((TextView) row(execute, "维护人")).getText().toString());

        ((EditText) row(execute, "名称")).setText("银杏王");
        click(execute, R.id.commit);
        // With only the name filled, the commit is refused with a toast and no record reaches the
        // store.
        assertEquals(getString(R.string.please_complete_all_task), latestToast());
        assertTrue(server.store().find("record", r -> r.toString().contains("银杏王")).isEmpty());
        ((EditText) row(execute, "树龄")).setText("320");
        select(row(execute, "等级"), "一级");
        pickDate(row(execute, "种植日期"), 2016, 3, 12);
        row(execute, "所属资源").performClick();
        Activity picker = next(execute);
        assertTrue(picker instanceof CustomerSearchResource);
        ListView list = picker.findViewById(R.id.spinner_list);
        // More than six points are awaited, so the picker has loaded before a row is chosen.
        waitFor("the monitoring points", () -> list.getAdapter().getCount() > 6);
        clickRow(list, "宝石山监测点");
        returnResult(execute, picker);
        assertEquals("宝石山监测点", ((TextView) row(execute, "所属资源")).getText().toString());
        // Tool slot 2 starts the camera intent that takePhoto answers.
        tool(execute, 2);
        takePhoto(execute);
        click(execute, R.id.commit);
        waitFor("the record to be sent", execute::isFinishing);

        assertEquals(getString(R.string.submit_sucess), latestToast());
        JsonObject record = server.store().first("record", "resourceName", "银杏王");
        assertEquals("b-collect", record.get("behaviorId").getAsString());
        assertEquals(LNG + "," + LAT, record.get("coords").getAsString());
        Map<String, String> form = items(record, "属性采集");
        assertEquals("320", form.get("age"));
        assertEquals("一级", form.get("grade"));
        assertEquals("2016-03-12", form.get("plantDate"));
        // The picked point is stored by its id, p05, both in the form's parent item and as the new
        // tree's parentId.
        assertEquals("p05", form.get("parent"));
        assertEquals("u-m1", form.get("maintainer"));
        String photo = items(record, "拍照").get("photo");
        // The photo item holds the id of an uploaded file, which must exist in the store.
        assertNotNull(server.store().file(photo));
        JsonObject tree = server.store().get("resource", record.get("resourceId").getAsString());
        assertEquals("银杏王", tree.get("name").getAsString());
        assertEquals("p05", tree.get("parentId").getAsString());
    }

    @Test
    @Config(shadows = DeviceCamera.class)
    public void scansTheCodeOnANewTreesTag() throws Exception {
        // DeviceCamera keeps the previewing camera in a static field; clearing it first keeps a
        // camera from an earlier test from counting.
        DeviceCamera.forget();
        Activity home = fieldLogin("m1");
        tab(home, "采集");
        choose("古树名木");
        Activity execute = next(home);
        row(execute, "条码").performClick();
        Activity scanner = next(execute);
        ShadowSurfaceView.FakeSurfaceHolder surface = Shadows.shadowOf(
                (SurfaceView) scanner.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
        // The fake surface's callbacks are fired by hand, standing for the surface being created
        // so that the scanner opens the camera and starts its preview.
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        assertTrue(DeviceCamera.aCameraIsPreviewing());
        // One preview frame holding the code is enough for the scanner to return the text.
        DeviceCamera.show("BC-NEW-01");
        returnResult(execute, scanner);
        assertEquals("BC-NEW-01", ((TextView) row(execute, "条码")).getText().toString());

        completeCollectForm(execute, "扫码古樟");
        click(execute, R.id.commit);
        waitFor("the record to be sent", execute::isFinishing);
        JsonObject tree = server.store().first("resource", "name", "扫码古樟");
        assertEquals("BC-NEW-01", tree.get("barCode").getAsString());
    }

    /** Taps the button of the patrol form's row titled `title`. */
    public static void answer(Activity execute, String title) {
        // Patrol rows sit in a list, so each row's view is built from the adapter to read its
        // title and reach its button.
        ListView rows = execute.findViewById(android.R.id.list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (title.contentEquals(((TextView) row.findViewById(R.id.text)).getText())) {
                row.findViewById(R.id.right_image).performClick();
                passTime(100);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void patrolsATreeFromItsMarker() throws IOException {
        Activity home = fieldLogin("m1");
        tapMarker(home, "r06");
        choose("宝石山古樟");
        // The marker's tree offers six actions in this order.
        assertEquals(List.of("巡检", "隐患上报", "隐患处理", "报警", "属性查看", "查看历史"), dialogItems());
        choose("巡检");
        Activity execute = next(home);
        assertEquals("宝石山古樟", ((TextView) execute.findViewById(R.id.res_name)).getText().toString());

        answer(execute, "长势");
        choose("一般");
        // After 一般 is chosen, the dialog's ok button confirms the answer.
        shownDialog().findViewById(R.id.ok).performClick();
        passTime(100);
        tool(execute, 1);
        // Tool slot 1 submits; with the remark still empty it is refused with the same toast as
        // the collect form.
        assertEquals(getString(R.string.please_complete_all_task), latestToast());
        answer(execute, "备注");
        Dialog remark = shownDialog();
        ((EditText) remark.findViewById(R.id.edit_text)).setText("树干有虫洞");
        remark.findViewById(R.id.ok).performClick();
        passTime(100);
        tool(execute, 2);
        takePhoto(execute);
        // Slot 1 again, with every row and the photo done, sends the record and closes the screen.
        tool(execute, 1);
        waitFor("the record to be sent", execute::isFinishing);
        returnResult(home, execute);

        // The record is found by its remark text, which only this patrol wrote.
        JsonObject record = server.store().find("record", r -> r.toString().contains("树干有虫洞")).get(0);
        assertEquals("r06", record.get("resourceId").getAsString());
        assertEquals("b-patrol", record.get("behaviorId").getAsString());
        // The growth answer is stored under its code in the step typed 维修/护属性项.
        Map<String, String> form = items(record, "维修/护属性项");
        assertEquals("一般", form.get("growth"));
        assertNotNull(server.store().file(items(record, "拍照").get("photo")));
    }

    @Test
    public void aPatrolSentWhileTheServerIsDownIsQueuedAndResent() {
        Activity home = fieldLogin("m1");
        tapMarker(home, "r06");
        choose("宝石山古樟");
        choose("巡检");
        Activity execute = next(home);
        answer(execute, "备注");
        Dialog remark = shownDialog();
        ((EditText) remark.findViewById(R.id.edit_text)).setText("断网时记录");
        remark.findViewById(R.id.ok).performClick();
        passTime(100);
        // The port is kept so the backend can restart at the same address the app calls.
        int port = server.port();
        server.stop();
        tool(execute, 1);
        // The screen still finishes while the server is down, and the record waits in the local
        // queue instead.
        waitLong("the record to be kept", execute::isFinishing);
        assertEquals(1, new WaitSubmitDataDao(app).getAllWaitSubmitData().size());

        server = BackendServer.start(port);
        // Sixty seconds of simulated time pass; after that the record must reach the restarted
        // store and the queue must empty.
        passTime(60000);
        waitFor("the record to be resent", () -> !server.store().find("record",
                r -> r.toString().contains("断网时记录")).isEmpty());
        waitFor("the queue to empty", () -> new WaitSubmitDataDao(app).getAllWaitSubmitData().isEmpty());
    }

    /** Sends a command to the server as the app does, and checks that it was done. */
    static void send(String cmd, String json) throws IOException {
        // The request goes through the app's own ApiService, so the server receives what a phone
        // would send; errno 0 means it was accepted.
        Response response = new ApiService().exectueSynchronization(new NetCommand(0, cmd, json));
        // body().string() reads the reply to its end and closes it
        assertEquals("0", GsonUtil.fromJson(response.body().string(), JsonResponse.class).getErrno());
    }

    /**
     * 王建国's order asks 张三 to report on 杨公堤's hidden danger again and to handle it; he handled
     * it yesterday (the order and that record are sent as their phones send them). At the target
     * the report form lists what the order recorded there before, each record with its own end time.
     */
    @Test
    public void aDispatchedTargetsFormListsTheRecordsOfItsOrder() throws IOException {
        // The order holds two plans for the same user and target, one per behavior, so the target
        // offers both a report and its handling.
        send("createTask", "{\"userId\":\"u-mgr\",\"companyId\":\"c1\",\"creater\":\"u-mgr\","
                + "\"createUserName\":\"王建国\",\"taskType\":1,\"plans\":["
                + "{\"name\":\"复查：林下违规用火\",\"executor\":\"u-m1\",\"behaviorId\":\"b-hd1\",\"resourceIds\":\"rec-hd-01\"},"
                + "{\"name\":\"复查：林下违规用火\",\"executor\":\"u-m1\",\"behaviorId\":\"b-hd3\",\"resourceIds\":\"rec-hd-01\"}]}");
        // The order's generated _id is read back from the store by name so that the record sent
        // below belongs to it.
        String order = server.store().first("task", "name", "复查：林下违规用火").get("_id").getAsString();
        // LocalDate prints as yyyy-MM-dd, so this is yesterday in the date-time text the server
        // stores.
        String ended = LocalDate.now().minusDays(1) + " 16:20:05";
        send("submitDataForAction", "{\"userId\":\"u-m1\",\"taskId\":\"" + order + "\",\"resourceId\":\"rec-hd-01\","
                + "\"behaviorId\":\"b-hd3\",\"behaviorName\":\"隐患处理\",\"resourceType\":\"virtual\","
                + "\"coords\":\"120.1325,30.2489\",\"startTime\":\"" + ended + "\",\"endTime\":\"" + ended + "\","
                + "\"steps\":[{\"actionId\":\"a-hd3-1\",\"actionName\":\"维修/护属性项\",\"inputType\":\"维修/护属性项\","
                + "\"items\":[{\"name\":\"处理结果\",\"code\":\"result\",\"value\":\"已处理\"}]}]}");

        Activity home = fieldLogin("m1");
        chooseOrder(home, "复查：林下违规用火");
        // the order's plans, by target: the report comes first
        choose("西湖区杨公堤");
        // The position matches the record's coords, 120.1325,30.2489, given here latitude first.
        Activity execute = executeOnTarget(home, "rec-hd-01", "西湖区杨公堤", 30.2489, 120.1325, "隐患上报");
        assertEquals("隐患上报", ((TextView) execute.findViewById(R.id.title)).getText().toString());
        // The earlier records load after the form opens, so the wait is on their end-time label.
        waitFor("the order's records", () -> findText(execute, "动作结束时间：") != null);
        List<String> shown = texts(execute.findViewById(R.id.task_details));
        // The shown record reads as label and value pairs: action name, end time, maintainer, then
        // each item of its steps.
        assertEquals(List.of("动作名称：", "隐患处理", "动作结束时间：", ended, "维护人：", "张三", "处理结果：", "已处理"), shown);
    }

    private String getString(int id) {
        // Strings come from the test app, so toasts are compared with the app's own text.
        return app.getString(id);
    }
}

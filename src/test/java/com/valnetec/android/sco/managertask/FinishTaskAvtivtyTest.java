/*
 * Exercises the manager hub's 已完成任务 tab: the finished orders, each order's plans and the record
 * kept for each resource. workerClosesTheDispatchOrder plays worker m1 from his phone, so that a
 * real record with a photo exists on the test server; the first test then reads that order back as
 * the manager. The other tests seed the server store directly, mostly with copies of task t2,
 * before opening the hub. They check the filter panel by finish day, type and name, a next page
 * that keeps the filter, the back key with the panel open, a page the server refuses, and orders
 * missing a stop date or a name.
 */
package com.valnetec.android.sco.managertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.maintaintask.ExecuteActivityTest;
import com.valnetec.android.sco.utils.widgets.cameraproxy.PreviewActivity;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** J44: finished work orders, their plans and the record made on each resource. */
public class FinishTaskAvtivtyTest extends TaskHubTestCase {

    /**
     * 张三 closes the dispatch order on 杨公堤 from his phone: at the target he records 隐患处理 with
     * its result, a note and a photo and submits it with the tool.
     */
    private void workerClosesTheDispatchOrder() throws Exception {
        // fieldLogin gives the worker's home screen with his orders; choosing the dispatch order
        // starts the way to its target.
        Activity home = fieldLogin("m1");
        chooseOrder(home, "派单：林下违规用火");
        clickDialog(waitForDialog("请选择到达方式"), R.id.ok); // 步行
        // The route is worked out by a started service, so each poll runs pending services until
        // the navigation prompt appears.
        waitFor("the route to the target", () -> {
            runStartedServices();
            return shownDialogOrNull() != null && texts(shownDialog().getWindow().getDecorView()).contains("是否进入导航");
        });
        clickDialog(shownDialog(), R.id.cancel); // he walks there without guidance
        // Places the worker on resource rec-hd-01 at the given coordinates and opens the record
        // screen for 隐患处理.
        Activity execute = executeOnTarget(home, "rec-hd-01", "西湖区杨公堤", 30.2489, 120.1325, "隐患处理");
        ExecuteActivityTest.answer(execute, "处理结果");
        // Confirming the chosen answer with ok stores it in the form before the next item is
        // opened.
        choose("已处理");
        shownDialog().findViewById(R.id.ok).performClick();
        passTime(100);
        ExecuteActivityTest.answer(execute, "处理说明");
        Dialog remark = shownDialog();
        ((EditText) remark.findViewById(R.id.edit_text)).setText("火源已熄灭");
        remark.findViewById(R.id.ok).performClick();
        passTime(100);
        // Tool 2 opens the photo item taken by takePhoto; tool 1 then sends the record, after
        // which the screen finishes.
        tool(execute, 2);
        ExecuteActivityTest.takePhoto(execute);
        tool(execute, 1);
        waitFor("the record to be sent", execute::isFinishing);
        // Hands the finished record screen's result back to home, as the system would on return.
        returnResult(home, execute);

        // The record is found by the dispatch order's id and must carry the behaviour and resource
        // of the target.
        JsonObject record = server.store().first("record", "taskId", "dsprec-hd-02");
        assertEquals("b-hd3", str(record, "behaviorId"));
        assertEquals("rec-hd-01", str(record, "resourceId"));
        // items returns one section of the record by name as key/value pairs; the result and
        // remark sit under 维修/护属性项.
        Map<String, String> form = ExecuteActivityTest.items(record, "维修/护属性项");
        assertEquals("已处理", form.get("result"));
        assertEquals("火源已熄灭", form.get("remark"));
        // The photo entry holds a file key, and the store must hold that file.
        assertNotNull(server.store().file(ExecuteActivityTest.items(record, "拍照").get("photo")));
        // the order is done: its one target has its record
        JsonObject order = server.store().get("task", "dsprec-hd-02");
        // With its only target recorded, the order is marked finished with status "1" and a finish
        // date of today.
        assertEquals("1", str(order, "status"));
        assertTrue(str(order, "finishedDate").startsWith(LocalDate.now().toString()));
    }

    @Test
    public void orderFinishedTodayShowsItsDispatchRecordAndPhoto() throws Exception {
        workerClosesTheDispatchOrder();
        destroyActivities(); // his phone is put away: the manager reads the order on his own
        openHub();
        Activity finished = tab(hub, "已完成任务", Activity.class);
        ListView list = finished.findViewById(R.id.task_list);
        // a manager sees the orders of his organisation finished today, the new one first
        List<String> first = loadedRows(list).get(0);
        // The first cell is the order's name and the last is its finish-time line.
        assertEquals("派单：林下违规用火", first.get(0));
        assertTrue(first.get(first.size() - 1).startsWith("完成时间：" + LocalDate.now()));

        clickRow(list, "派单：林下违规用火");
        Activity plans = next(finished);
        assertTrue(plans instanceof FinishScheduleActivity);
        ListView planList = plans.findViewById(R.id.workList_finish);
        // Cells starting with "20" are dates, which change from day to day, so they are dropped;
        // the rest are name, type and maintenance state.
        assertEquals("[西湖区杨公堤, 公共资源, 已维护]", rows(planList).get(0).stream()
                .filter(t -> !t.startsWith("20")).toList().toString());
        clickRow(planList, "西湖区杨公堤");
        Activity details = next(plans);
        assertTrue(details instanceof TaskDetailsActivity);
        // The record is fetched asynchronously; the details view is read only once its first label
        // appears.
        waitFor("the record", () -> findText(details, "动作名称：") != null);
        List<String> shown = texts(details.findViewById(R.id.task_details));
        assertEquals(List.of("动作名称：", "隐患处理"), shown.subList(0, 2));
        assertTrue(shown.toString(), shown.containsAll(List.of("维护人：", "张三", "处理结果：", "已处理")));
        Gallery gallery = details.findViewById(R.id.gallery);
        // The one photo is shown in the gallery; clicking it only starts the preview screen,
        // checked here through the intent it sent.
        assertEquals(1, gallery.getAdapter().getCount());
        gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
        assertEquals(PreviewActivity.class.getName(), nextIntent(details).getComponent().getClassName());
    }

    @Test
    public void patrolOrderFoundByFinishDateAndTypeShowsItsRecord() {
        openHub();
        Activity finished = tab(hub, "已完成任务", Activity.class);
        ListView list = finished.findViewById(R.id.task_list);
        loadedRows(list);
        View panel = hub.findViewById(R.id.screening_inf_relativeLayout);
        clickText(hub, "筛选");
        assertTrue(panel.isShown());
        // The filter day is the first ten characters, yyyy-MM-dd, of t2's stored finish date, so
        // the test holds whatever day the seed data has.
        LocalDate day = LocalDate.parse(server.store().get("task", "t2").get("finishedDate").getAsString().substring(0, 10));
        tap(panel.findViewById(R.id.message_Month));
        pickDate(day.toString());
        ((EditText) panel.findViewById(R.id.message_type)).setText("巡护任务");
        clickText(hub, "查询");
        List<List<String>> rows = loadedRows(list);
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.get(0).equals("北山古树专项巡检")));
        assertFalse(rows.toString(), rows.stream().anyMatch(r -> r.contains("调度任务")));

        clickRow(list, "北山古树专项巡检");
        Activity plans = next(finished);
        ListView planList = plans.findViewById(R.id.workList_finish);
        // t2 has two plans, one per resource.
        assertEquals(2, rows(planList).size());
        clickRow(planList, "北山街古枫");
        Activity details = next(plans);
        // the resource's last record in this order, asked for by the manager
        waitFor("the record", () -> findText(details, "长势：") != null);
        List<String> shown = texts(details.findViewById(R.id.task_details));
        assertEquals(List.of("长势：", "良好", "备注：", "树冠完整，无病虫害"), shown.subList(0, 4));
    }

    @Test
    public void theNextPageOfAFoundListKeepsTheFilterBackClosesOnlyThePanelAndAPageRefusedEndsItWithAnError() {
        JsonObject t2 = server.store().get("task", "t2");
        String day = LocalDate.now().minusDays(3).toString();
        // Eleven copies of t2, each without _id so that each is stored as a new order, all
        // finished three days ago and so outside the default list of today's orders.
        for (int i = 1; i <= 11; i++) {
            JsonObject copy = t2.deepCopy();
            copy.remove("_id");
            copy.addProperty("name", "北坡古树巡检" + i);
            copy.addProperty("finishedDate", day + " 10:00:00");
            server.store().put("task", copy);
        }
        openHub();
        Activity finished = tab(hub, "已完成任务", Activity.class);
        ListView list = finished.findViewById(R.id.task_list);
        loadedRows(list);
        // The old adapter is kept so the wait below can tell when the query's result has replaced
        // it.
        ListAdapter before = list.getAdapter();
        View panel = hub.findViewById(R.id.screening_inf_relativeLayout);
        clickText(hub, "筛选");
        tap(panel.findViewById(R.id.message_Month));
        pickDate(day);
        ((EditText) panel.findViewById(R.id.message_name)).setText("北坡古树");
        clickText(hub, "查询");
        waitFor("the first page found", () -> list.getAdapter() != before && list.getAdapter().getCount() == 11);
        // Scrolling to the tenth row makes the list ask for its next page; the total stays at 11
        // and every row still matches the name, so the next page kept the filter.
        list.setSelection(9);
        List<List<String>> rows = loadedRows(list);
        assertEquals(11, rows.size());
        assertTrue(rows.toString(), rows.stream().allMatch(r -> r.get(0).startsWith("北坡古树巡检")));
        // The search box looks through every page loaded.
        type(finished, R.id.search_keywords, "北坡古树巡检");
        assertEquals(11, rows(list).size());

        // Back with the panel open closes the panel only.
        clickText(hub, "筛选");
        // A full back press, down then up, with the panel open.
        finished.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        finished.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(panel.isShown());
        assertFalse(finished.isFinishing());

        // A page the server refuses ends the list where it is, with an error.
        server.store().config().getAsJsonObject("auth").addProperty("password", "changed");
        // The panel is opened again because the back press closed it.
        clickText(hub, "筛选");
        clickText(hub, "查询");
        waitFor("the error", () -> finished.getString(R.string.get_resource_error).equals(latestToast()));
    }

    /**
     * A finished order whose stop date is missing is listed, without the timed-out marker; one
     * without a name is passed over by the search box.
     */
    @Test
    public void ordersMissingAStopDateOrANameAreListedAndSearched() {
        // t2 loses its stop date and gets today's finish date, so it appears in the default list.
        JsonObject t2 = server.store().get("task", "t2");
        t2.remove("stopDate");
        t2.addProperty("finishedDate", LocalDate.now() + " 10:00:00");
        // A copy without _id and without a name is stored as a second order finished today.
        JsonObject nameless = t2.deepCopy();
        nameless.remove("_id");
        nameless.remove("name");
        server.store().put("task", nameless);
        openHub();
        Activity finished = tab(hub, "已完成任务", Activity.class);
        List<List<String>> rows = loadedRows(finished.findViewById(R.id.task_list));
        List<String> row = rows.stream().filter(r -> r.get(0).equals("北山古树专项巡检")).findFirst().orElse(null);
        assertNotNull(rows.toString(), row);
        // With no stop date there is nothing to compare against, and the row carries no 已超时
        // marker.
        assertFalse(row.toString(), row.contains("已超时"));
        type(finished, R.id.search_keywords, "北山");
        // The search leaves exactly the named row; the nameless order is skipped rather than
        // matched.
        assertEquals(List.of(row), rows(finished.findViewById(R.id.task_list)));
    }
}

/*
 * Covers creating a normal work order from the manager hub and handing it to a worker. openForm
 * reaches the form, and pickPerson completes the executor tree screen, checking its search box
 * along the way. The main test fills every row and submits, then checks the stored order, the
 * hub's return to its tab1 list, and that worker m1 can take the order as his current one on his
 * map. The other test checks the form's own refusal toasts and that nothing reaches the server.
 * getString reads string resources through the shared app.
 */
package com.valnetec.android.sco.managertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valnetec.android.sco.R;

import java.util.List;

import org.junit.Test;

/** J45, normal order: the config-built form, its pickers, the stored order, and who sees it. */
public class CreateNormalTaskActivityTest extends TaskHubTestCase {

    /**
     * Leaves `hub` set by openHub and returns the form, failing if the entry opened some other
     * screen.
     */
    private Activity openForm() {
        openHub();
        clickText(tab(hub, "新建工单", Activity.class), "普通任务");
        Activity form = shown();
        assertTrue(form instanceof CreateNormalTaskActivity);
        return form;
    }

    /**
     * Expects the tree screen to be on top, so it must be called right after tapping the 执行人 row;
     * it ends by confirming, which returns to the form.
     */
    private void pickPerson(String name) {
        Activity people = shown();
        assertTrue(people instanceof SelectMaintenanceTreeActivity);
        // The tree is filled asynchronously, so the person's label may not exist yet.
        waitFor(name + " in the tree", () -> findText(people, name) != null);
        // The search box hides the rows that don't hold its text; a shorter text shows them again.
        View row = (View) findText(people, name).getParent();
        EditText search = people.findViewById(R.id.search_keywords);
        // Appending 组 gives a text the person's row does not contain, so the row must hide;
        // setting the bare name back must show it again.
        search.setText(name + "组");
        assertFalse(row.isShown());
        search.setText(name);
        assertTrue(row.isShown());
        row.findViewById(R.id.cb).performClick();
        clickText(people, "确定");
    }

    @Test
    public void managerCreatesAnOrderThatTheWorkerCanChoose() {
        Activity form = openForm();
        typeInRow(form, "任务名称：", "苏堤古树专项巡检");
        tapRow(form, "行为：");
        chooseInWheel("巡检");
        // The resource row is opened through its own select view, not through tapRow, and leads to
        // a type chooser.
        formRow(form, "资源：").findViewById(R.id.tv_fl_select).performClick();
        Activity types = shown();
        // The chooser offers the resource types that belong to the chosen behaviour, here 古树名木 and
        // 监测点 for 巡检.
        assertTrue(texts(types.getWindow().getDecorView()).containsAll(List.of("古树名木", "监测点")));
        clickText(types, "古树名木");
        Activity resources = shown();
        ListView list = resources.findViewById(R.id.lv);
        // Waits for the resource rows to load before any is checked.
        loadedRows(list);
        checkRow(list, "苏堤老柳", R.id.cb);
        checkRow(list, "孤山古梅", R.id.cb);
        // Submitting returns both checked names to the form's resource row.
        click(resources, R.id.btn_submit);
        assertTrue(texts(formRow(form, "资源：")).containsAll(List.of("苏堤老柳", "孤山古梅")));
        tapRow(form, "执行人：");
        pickPerson("张三");
        // The row shows the person's name, while the stored executor is his user id.
        assertEquals("张三", rowValue(form, "执行人："));
        tapRow(form, "开始时间：");
        // This picker takes minutes; the stored value gains ":00" seconds, as the asserts below
        // show.
        pickDate("2030-05-10 08:00");
        tapRow(form, "截止时间：");
        pickDate("2030-05-12 18:30");
        clickText(form, "提交");
        waitFor("提交成功", () -> "提交成功".equals(latestToast()));

        List<JsonObject> stored = server.store().find("task", t -> "苏堤古树专项巡检".equals(t.get("name").getAsString()));
        assertEquals(1, stored.size());
        JsonObject task = stored.get(0);
        // The behaviour 巡检 is stored as the type code "patrol".
        assertEquals("patrol", task.get("type").getAsString());
        assertEquals("u-m1", task.get("executor").getAsString());
        assertEquals("u-mgr", task.get("creater").getAsString());
        assertEquals("2030-05-10 08:00:00", task.get("startDate").getAsString());
        assertEquals("2030-05-12 18:30:00", task.get("stopDate").getAsString());
        // Two plans, one for each of the two resources checked.
        assertEquals(2, task.getAsJsonArray("plans").size());

        // the hub is back on 未完成任务, refreshed with the new order
        assertEquals("tab1", ((TabHost) hub.findViewById(R.id.tab_host)).getCurrentTabTag());
        ListView orders = shown().findViewById(R.id.task_list);
        waitFor("the new order in the list", () -> rows(orders).stream().anyMatch(r -> r.contains("苏堤古树专项巡检")));

        // the worker finds it among his orders and takes it as the current one on his map
        Activity map = login("m1");
        clickText(map, getString(R.string.change_task));
        // `hub` now holds the worker's task list, reached from the map's change-task button.
        hub = (TaskListActivity) next(map);
        ListView own = shown().findViewById(R.id.task_list);
        loadedRows(own);
        clickRow(own, "苏堤古树专项巡检");
        // Picking the row closes the list and labels the map with the chosen order's name.
        assertEquals("当前工单:苏堤古树专项巡检", ((TextView) map.findViewById(R.id.tv_taskname)).getText().toString());
    }

    @Test
    public void formAsksForWhatIsMissingInItsOwnWords() {
        Activity form = openForm();
        // resources come by the behaviour's resource types, so a behaviour first
        formRow(form, "资源：").findViewById(R.id.tv_fl_select).performClick();
        assertEquals("请先选择行为", latestToast());
        assertTrue(shown() instanceof CreateNormalTaskActivity);

        typeInRow(form, "任务名称：", "未填完的工单");
        clickText(form, "提交");
        // A name alone does not pass the required-items check.
        assertEquals("请填写所有必填项", latestToast());

        tapRow(form, "开始时间：");
        pickDate("2030-05-10 08:00");
        tapRow(form, "截止时间：");
        // A stop time earlier than the start is refused: a toast is shown and the row is left
        // empty rather than holding the bad time.
        pickDate("2030-05-09 08:00");
        assertEquals("截止时间不能早于开始时间", latestToast());
        assertEquals("", rowValue(form, "截止时间："));
        // None of the refused attempts stored an order under this name.
        assertTrue(server.store().find("task", t -> "未填完的工单".equals(t.get("name").getAsString())).isEmpty());
    }

    private String getString(int id) {
        return app.getString(id);
    }
}

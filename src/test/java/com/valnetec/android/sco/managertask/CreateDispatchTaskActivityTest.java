/*
 * Walks through the dispatch-order form. A manager names the order, chooses a behaviour, picks one
 * hidden-danger report among those not yet dispatched, ticks a receiver in the staff tree, sets a
 * deadline and submits. The stored task is checked for its type, executor, deadline and the single
 * plan that ties the chosen report to the behaviour, and the hub's order list must then show the
 * new order.
 */
package com.valnetec.android.sco.managertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valnetec.android.sco.R;

import java.util.List;

import org.junit.Test;

/** J45, dispatch order: one hidden-danger report, picked among the reports not yet dispatched. */
public class CreateDispatchTaskActivityTest extends TaskHubTestCase {

    @Test
    public void managerDispatchesAHiddenDangerReport() {
        openHub();
        clickText(tab(hub, "新建工单", Activity.class), "调度任务");
        Activity form = shown();
        assertTrue(form instanceof CreateDispatchTaskActivity);
        typeInRow(form, "任务名称：", "五常街道隐患处理");
        tapRow(form, "行为：");
        chooseInWheel("隐患处理");
        // The resource picker opens from the row's select button, not from a tap on the row.
        formRow(form, "资源：").findViewById(R.id.tv_fl_select).performClick();
        // a later step of the 隐患处置 group is dispatched on reports of its first step
        clickText(shown(), "隐患上报");
        Activity reports = shown();
        ListView list = reports.findViewById(R.id.lv);
        // 杨公堤 was dispatched already (its chain is past the first step)
        assertEquals(List.of(List.of("余杭区五常街道")), loadedRows(list));
        clickRow(list, "余杭区五常街道");
        // After a pick, the row shows the chosen report before the 点击选择 prompt.
        assertEquals(List.of("资源：", "余杭区五常街道", "点击选择"), texts(formRow(form, "资源：")));
        tapRow(form, "接收人：");
        Activity people = shown();
        waitFor("李四 in the tree", () -> findText(people, "李四") != null);
        ((View) findText(people, "李四").getParent()).findViewById(R.id.cb).performClick();
        clickText(people, "确定");
        tapRow(form, "截止时间：");
        pickDate("2030-05-12 18:00");
        clickText(form, "调度");
        waitFor("提交成功", () -> "提交成功".equals(latestToast()));

        List<JsonObject> stored = server.store().find("task", t -> "五常街道隐患处理".equals(t.get("name").getAsString()));
        assertEquals(1, stored.size());
        JsonObject task = stored.get(0);
        assertEquals("dispatch", task.get("type").getAsString());
        assertEquals("u-m2", task.get("executor").getAsString());
        // The deadline is picked to the minute and stored with seconds appended.
        assertEquals("2030-05-12 18:00:00", task.get("stopDate").getAsString());
        JsonObject plan = task.getAsJsonArray("plans").get(0).getAsJsonObject();
        assertEquals("rec-hd-03", plan.get("resourceId").getAsString());
        // The plan pairs the report's record id with the behaviour id of 隐患处理.
        assertEquals("b-hd3", plan.get("behaviorId").getAsString());

        ListView orders = shown().findViewById(R.id.task_list);
        waitFor("the new order in the list", () -> rows(orders).stream()
                .anyMatch(r -> r.contains("五常街道隐患处理") && r.contains("调度任务") && r.contains("维护人：李四")));
    }
}

/*
 * Walks a manager through creating an automatic plan rule from the hub's 新建工单 tab. The form is
 * checked for its guard toasts, filled row by row with wheels and a date picker, and submitted.
 * The test then reads what the server stored and the orders the rule generated, and finds the rule
 * in the hub's rule list. A second test shows that choosing 无 in the cycle wheel leaves the
 * earlier choice in place. Both start with openHub, which sets `hub` before tab and shown are
 * used.
 */
package com.valnetec.android.sco.managertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.gson.JsonObject;
import com.valnetec.android.sco.R;

import java.util.List;

import org.junit.Test;

/** J46: a new automatic plan rule through the config-built form, then in the rule list. */
public class CreateAutoPlanRoleActivityTest extends TaskHubTestCase {

    @Test
    public void managerCreatesARuleThatGeneratesOrders() {
        openHub();
        clickText(tab(hub, "新建工单", Activity.class), "自动计划规则");
        Activity form = shown();
        assertTrue(form instanceof CreateAutoPlanRoleActivity);

        // resource types follow the behaviour, and every red item must be filled
        tapRow(form, "资源类型：");
        // With no behaviour chosen the row opens no wheel and only shows this toast, so nothing is
        // picked here.
        assertEquals("请先选择行为", latestToast());
        clickText(form, "提交");
        assertEquals("请填写所有必填项", latestToast());

        // The rows are filled in dependency order, behaviour before resource types, because the
        // resource wheel only opens once a behaviour is set.
        typeInRow(form, "规则名称：", "监测点每月巡检");
        tapRow(form, "行为：");
        chooseInWheel("巡检");
        tapRow(form, "维护周期：");
        chooseInWheel("每月");
        tapRow(form, "资源类型：");
        chooseInWheel("监测点");
        tapRow(form, "维护角色：");
        chooseInWheel("企业维护人员");
        tapRow(form, "开始日期：");
        pickDate("2026-01-01");
        // This form keeps a date without a time of day, unlike the normal order form.
        assertEquals("2026-01-01", rowValue(form, "开始日期："));
        clickText(form, "提交");
        // Submission is asynchronous, so the test polls until the success toast appears instead of
        // asserting at once.
        waitFor("提交成功", () -> "提交成功".equals(latestToast()));

        // The rule is looked up by its name, so a size of exactly 1 also shows that the submit
        // stored it once and not twice.
        List<JsonObject> stored = server.store().find("autoRule", r -> "监测点每月巡检".equals(r.get("name").getAsString()));
        assertEquals(1, stored.size());
        JsonObject rule = stored.get(0);
        // The wheel labels are stored as codes: 每月 becomes "month", 监测点 becomes "pole" and 企业维护人员
        // becomes "company_user", while the behaviour keeps its display name.
        assertEquals("month", rule.get("cycleType").getAsString());
        assertEquals("pole", rule.get("resourceTypes").getAsString());
        assertEquals("company_user", rule.get("maintenanceRole").getAsString());
        assertEquals("巡检", rule.get("behaviorName").getAsString());
        assertEquals("2026-01-01", rule.get("startDate").getAsString());
        // The creator is the id of the manager logged in by openHub.
        assertEquals("u-mgr", rule.get("creater").getAsString());
        // the rule's orders of this month, one per worker owning monitoring points
        assertEquals(2, server.store().find("task", t -> "监测点每月巡检".equals(t.get("name").getAsString())).size());

        // the hub moves to 自动任务, where the rule is listed enabled
        assertEquals("tab4", ((TabHost) hub.findViewById(R.id.tab_host)).getCurrentTabTag());
        // After the submit, shown() is the 自动任务 tab's screen; its rows load asynchronously, hence
        // the wait.
        ListView list = shown().findViewById(R.id.lv);
        waitFor("the new rule in the list", () -> rows(list).stream().anyMatch(r -> r.containsAll(
                List.of("监测点每月巡检", "启用", "每月", "企业维护人员", "监测点", "2026-01-01"))));
    }

    @Test
    public void choosingNoneKeepsTheCycleChosen() {
        openHub();
        clickText(tab(hub, "新建工单", Activity.class), "自动计划规则");
        Activity form = shown();
        tapRow(form, "维护周期：");
        chooseInWheel("每月");
        tapRow(form, "维护周期：");
        chooseInWheel("无");
        // 无 is refused as a cycle: the row still reads the value chosen before.
        assertEquals("每月", rowValue(form, "维护周期："));
    }
}

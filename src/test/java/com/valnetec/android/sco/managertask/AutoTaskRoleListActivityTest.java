/*
 * Checks the automatic-plan-rule list in the task hub: bulk enabling, disabling and deleting of
 * ticked rules, and the filter panel's cycle and status queries. openRules opens the hub's 自动任务
 * tab and waits for rows. rules renders each row as its first two texts, and status reads a rule's
 * stored status from the server. Each bulk action is checked twice, first on the server and then
 * in the reloaded list.
 */
package com.valnetec.android.sco.managertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.valnetec.android.sco.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** J46: the automatic plan rules, their bulk operations and their filter panel. */
public class AutoTaskRoleListActivityTest extends TaskHubTestCase {

    /** Each rule row as "name status". */
    private static List<String> rules(ListView list) {
        List<String> out = new ArrayList<>();
        for (List<String> row : rows(list)) {
            // Only the first two texts of a row are used: the name, then the status label.
            out.add(row.get(0) + " " + row.get(1));
        }
        return out;
    }

    private ListView openRules() {
        openHub();
        Activity screen = tab(hub, "自动任务", Activity.class);
        assertTrue(screen instanceof AutoTaskRoleListActivity);
        ListView list = screen.findViewById(R.id.lv);
        // Rows load asynchronously, so callers read the list only after this wait.
        waitFor("the rules", () -> list.getAdapter().getCount() > 0);
        return list;
    }

    private int status(String id) {
        // The waits below pair 1 with 启用 and 0 with 禁用.
        return server.store().get("autoRule", id).get("status").getAsInt();
    }

    @Test
    public void rulesAreEnabledDisabledAndDeletedInBulk() {
        ListView list = openRules();
        Activity screen = shown();
        // The seeded rules come in this order, with the weekly one first.
        assertEquals(List.of("监测点每周巡检 禁用", "古树每日巡检 启用"), rules(list));
        // The weekly rule's row also shows its cycle, role, behaviour and resource type.
        assertTrue(rows(list).get(0).containsAll(List.of("每周", "企业维护人员", "巡检", "监测点")));

        // 编辑 enters edit mode, which offers the row checkboxes and the bulk buttons.
        clickText(hub, "编辑");
        checkRow(list, "监测点每周巡检", R.id.cb);
        clickText(screen, "启用");
        // The server is checked first and then the list, because the list is right only after it
        // reloads.
        waitFor("监测点每周巡检 enabled", () -> status("ar-2") == 1);
        waitFor("the list reloaded", () -> rules(list).equals(List.of("监测点每周巡检 启用", "古树每日巡检 启用")));

        checkRow(list, "古树每日巡检", R.id.cb);
        clickText(screen, "停用");
        waitFor("古树每日巡检 disabled", () -> status("ar-1") == 0);
        waitFor("the list reloaded", () -> rules(list).equals(List.of("监测点每周巡检 启用", "古树每日巡检 禁用")));

        checkRow(list, "监测点每周巡检", R.id.cb);
        clickText(screen, "删除");
        waitFor("监测点每周巡检 deleted", () -> server.store().get("autoRule", "ar-2") == null);
        waitFor("the list reloaded", () -> rules(list).equals(List.of("古树每日巡检 禁用")));

        // 取消 leaves edit mode: nothing ticked, no request
        checkRow(list, "古树每日巡检", R.id.cb);
        // 取消 hides the bulk bar and drops the tick, so the disabled rule stays at 0.
        clickText(screen, "取消");
        assertEquals(View.GONE, screen.findViewById(R.id.ll_button).getVisibility());
        assertEquals(0, status("ar-1"));
    }

    @Test
    public void filterPanelQueriesByCycleAndStatus() {
        ListView list = openRules();
        View panel = hub.findViewById(R.id.screening_relativeLayout);

        clickText(hub, "筛选");
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findViewById(R.id.tv_cycle).performClick();
        chooseInWheel("每周");
        clickText(hub, "查询");
        // 查询 closes the panel and reloads the list with the chosen filter.
        assertEquals(View.GONE, panel.getVisibility());
        waitFor("weekly rules", () -> rules(list).equals(List.of("监测点每周巡检 禁用")));

        clickText(hub, "筛选");
        panel.findViewById(R.id.tv_status).performClick();
        chooseInWheel("启用");
        clickText(hub, "查询");
        // Filters add up: the weekly cycle is still set and the weekly rule is disabled, so
        // nothing matches.
        waitFor("no weekly rule enabled", () -> rules(list).isEmpty());

        clickText(hub, "筛选");
        panel.findViewById(R.id.tv_cycle).performClick();
        // 无 clears the cycle filter while the enabled-status filter stays.
        chooseInWheel("无");
        clickText(hub, "查询");
        waitFor("enabled rules of any cycle", () -> rules(list).equals(List.of("古树每日巡检 启用")));
    }
}

package com.valnetec.android.sco.managertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.valnetec.android.sco.R;

import org.junit.Test;

public class AutoTaskRoleListActivityTest extends TaskHubTestCase {

    @Test
    public void explore() {
        openHub();
        Activity rules = tab("自动任务");
        ListView list = rules.findViewById(R.id.lv);
        waitFor("rules", () -> list.getAdapter().getCount() > 1);
        System.out.println("rules " + rows(list));
        clickText(hub, "编辑");
        System.out.println("after edit " + texts(rules.getWindow().getDecorView()));
        checkRow(list, "监测点每周巡检");
        clickText(rules, "启用");
        waitFor("enabled", () -> server.store().get("autoRule", "ar-2").get("status").getAsInt() == 1);
        System.out.println("rules " + rows(list));
        clickText(hub, "筛选");
        System.out.println("panel " + texts(hub.findViewById(R.id.pop_window_auto_plan_rule_info)));
    }
}

package com.valnetec.android.sco.managertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.valnetec.android.sco.R;

import org.junit.Test;

public class CreateAutoPlanRoleActivityTest extends TaskHubTestCase {

    @Test
    public void explore() {
        openHub();
        clickText(tab("新建工单"), "自动计划规则");
        Activity form = shown();
        System.out.println("form " + form + texts(form.getWindow().getDecorView()));
        typeInRow(form, "规则名称：", "监测点每月巡检");
        tapRow(form, "行为：");
        pick("巡检");
        tapRow(form, "维护周期：");
        System.out.println("cycles " + texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        pick("每月");
        tapRow(form, "资源类型：");
        System.out.println("types " + texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        pick("监测点");
        tapRow(form, "维护角色：");
        pick("企业维护人员");
        tapRow(form, "开始日期：");
        pickDate("year", 2026, "month", 1, "day", 1);
        System.out.println("form " + texts(form.getWindow().getDecorView()));
        clickText(form, "提交");
        waitFor("submitted", () -> "提交成功".equals(latestToast()));
        System.out.println("rules " + server.store().find("autoRule", r -> "监测点每月巡检".equals(r.get("name").getAsString())));
        Activity rules = shown();
        System.out.println("shown " + rules + " tab " + ((android.widget.TabHost) hub.findViewById(R.id.tab_host)).getCurrentTabTag());
        ListView list = rules.findViewById(R.id.lv);
        waitFor("rules", () -> list.getAdapter().getCount() > 2);
        System.out.println("rules " + rows(list));
        System.out.println("auto tasks " + server.store().find("task", t -> "监测点每月巡检".equals(t.get("name").getAsString())));
    }
}

package com.valnetec.android.sco.managertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.valnetec.android.sco.R;

import org.junit.Test;

public class CreateDispatchTaskActivityTest extends TaskHubTestCase {

    @Test
    public void managerDispatchesAHiddenDangerReport() {
        openHub();
        clickText(tab("新建工单"), "调度任务");
        Activity form = shown();
        System.out.println("form " + form + texts(form.getWindow().getDecorView()));
        typeInRow(form, "任务名称：", "五常街道隐患处理");
        tapRow(form, "行为：");
        pick("隐患处理");
        formRow(form, "资源：").findViewById(R.id.tv_fl_select).performClick();
        Activity types = shown();
        System.out.println("types " + texts(types.getWindow().getDecorView()));
        clickText(types, "隐患上报");
        Activity reports = shown();
        ListView list = reports.findViewById(R.id.lv);
        waitFor("reports", () -> list.getAdapter().getCount() > 1);
        System.out.println("reports " + rows(list));
        clickRow(list, "余杭区五常街道");
        System.out.println("form " + shown() + texts(formRow(form, "资源：")));
        tapRow(form, "接收人：");
        Activity people = shown();
        waitFor("people", () -> findText(people, "李四") != null);
        ((View) findText(people, "李四").getParent()).findViewById(R.id.cb).performClick();
        clickText(people, "确定");
        tapRow(form, "截止时间：");
        pickDate("year", 2030, "month", 5, "day", 12, "hour", 18, "minute", 0);
        clickText(form, "调度");
        waitFor("submitted", () -> "提交成功".equals(latestToast()));
        System.out.println("tasks " + server.store().find("task", t -> "五常街道隐患处理".equals(t.get("name").getAsString())));
    }
}

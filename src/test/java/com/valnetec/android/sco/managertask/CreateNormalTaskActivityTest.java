package com.valnetec.android.sco.managertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import com.valnetec.android.sco.R;

import org.junit.Test;

public class CreateNormalTaskActivityTest extends TaskHubTestCase {

    @Test
    public void managerCreatesANormalOrder() {
        openHub();
        Activity select = tab("新建工单");
        clickText(select, "普通任务");
        Activity form = shown();
        typeInRow(form, "任务名称：", "苏堤古树专项巡检");
        tapRow(form, "行为：");
        pick("巡检");
        formRow(form, "资源：").findViewById(R.id.tv_fl_select).performClick();
        Activity types = shown();
        clickText(types, "古树名木");
        Activity resources = shown();
        ListView list = resources.findViewById(R.id.lv);
        waitFor("resources", () -> list.getAdapter().getCount() > 1);
        checkRow(list, "苏堤老柳");
        checkRow(list, "孤山古梅");
        click(resources, R.id.btn_submit);
        System.out.println("after res " + shown() + " " + texts(formRow(form, "资源：")));
        tapRow(form, "执行人：");
        Activity people = shown();
        waitFor("people", () -> findText(people, "张三") != null);
        System.out.println("people " + texts(people.getWindow().getDecorView()));
        ((android.view.View) findText(people, "张三").getParent()).findViewById(R.id.cb).performClick();
        clickText(people, "确定");
        System.out.println("after people " + shown() + " " + rowValue(form, "执行人："));
        tapRow(form, "开始时间：");
        pickDate("year", 2030, "month", 5, "day", 10, "hour", 8, "minute", 0);
        tapRow(form, "截止时间：");
        pickDate("year", 2030, "month", 5, "day", 9, "hour", 18, "minute", 0);
        System.out.println("toast " + latestToast() + " end=" + rowValue(form, "截止时间："));
        tapRow(form, "截止时间：");
        pickDate("year", 2030, "month", 5, "day", 12, "hour", 18, "minute", 0);
        System.out.println("start=" + rowValue(form, "开始时间：") + " end=" + rowValue(form, "截止时间："));
        clickText(form, "提交");
        waitFor("submitted", () -> "提交成功".equals(latestToast()));
        System.out.println("tasks " + server.store().find("task", t -> "苏堤古树专项巡检".equals(t.get("name").getAsString())));
        System.out.println("shown " + shown() + " tab " + ((android.widget.TabHost) hub.findViewById(R.id.tab_host)).getCurrentTabTag());
    }
}

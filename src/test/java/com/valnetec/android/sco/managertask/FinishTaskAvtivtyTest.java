package com.valnetec.android.sco.managertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;

import com.squareup.okhttp.Response;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.entity.JsonResponse;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.utils.GsonUtil;
import com.valnetec.android.sco.utils.widgets.cameraproxy.PreviewActivity;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;

/** J44: finished work orders, their plans and the record made on each resource. */
public class FinishTaskAvtivtyTest extends TaskHubTestCase {

    /** 张三 closes the dispatch order on 杨公堤 from his phone: a 隐患处理 record with a photo. */
    private void workerClosesTheDispatchOrder() throws Exception {
        String record = "{\"userId\":\"u-m1\",\"taskId\":\"dsprec-hd-02\",\"resourceId\":\"rec-hd-01\","
                + "\"parentId\":\"rec-hd-02\",\"behaviorId\":\"b-hd3\",\"resourceType\":\"virtual\","
                + "\"coords\":\"120.1325,30.2489\",\"address\":\"西湖区杨公堤\",\"steps\":["
                + "{\"actionId\":\"a-hd3-1\",\"actionName\":\"维修/护属性项\",\"inputType\":\"维修/护属性项\",\"items\":["
                + "{\"name\":\"处理结果\",\"code\":\"result\",\"value\":\"已处理\"}]},"
                + "{\"actionId\":\"a-hd3-2\",\"actionName\":\"拍照\",\"inputType\":\"拍照\",\"items\":["
                + "{\"code\":\"photo\",\"value\":\"img-rec-hd\"}]}]}";
        Response response = new ApiService().exectueSynchronization(new NetCommand(0, "submitDataForAction", record));
        // body().string() reads the reply to its end and closes it
        assertEquals("0", GsonUtil.fromJson(response.body().string(), JsonResponse.class).getErrno());
    }

    @Test
    public void orderFinishedTodayShowsItsDispatchRecordAndPhoto() throws Exception {
        workerClosesTheDispatchOrder();
        openHub();
        Activity finished = tab(hub, "已完成任务", Activity.class);
        ListView list = finished.findViewById(R.id.task_list);
        // a manager sees the orders of his organisation finished today, the new one first
        List<String> first = loadedRows(list).get(0);
        assertEquals("派单：林下违规用火", first.get(0));
        assertTrue(first.get(first.size() - 1).startsWith("完成时间：" + LocalDate.now()));

        clickRow(list, "派单：林下违规用火");
        Activity plans = next(finished);
        assertTrue(plans instanceof FinishScheduleActivity);
        ListView planList = plans.findViewById(R.id.workList_finish);
        assertEquals("[西湖区杨公堤, 公共资源, 已维护]", rows(planList).get(0).stream()
                .filter(t -> !t.startsWith("20")).toList().toString());
        clickRow(planList, "西湖区杨公堤");
        Activity details = next(plans);
        assertTrue(details instanceof TaskDetailsActivity);
        waitFor("the record", () -> findText(details, "动作名称：") != null);
        List<String> shown = texts(details.findViewById(R.id.task_details));
        assertEquals(List.of("动作名称：", "隐患处理"), shown.subList(0, 2));
        assertTrue(shown.toString(), shown.containsAll(List.of("维护人：", "张三", "处理结果：", "已处理")));
        Gallery gallery = details.findViewById(R.id.gallery);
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
        assertEquals(2, rows(planList).size());
        clickRow(planList, "北山街古枫");
        Activity details = next(plans);
        // the resource's last record in this order, asked for by the manager
        waitFor("the record", () -> findText(details, "长势：") != null);
        List<String> shown = texts(details.findViewById(R.id.task_details));
        assertEquals(List.of("长势：", "良好", "备注：", "树冠完整，无病虫害"), shown.subList(0, 4));
    }
}

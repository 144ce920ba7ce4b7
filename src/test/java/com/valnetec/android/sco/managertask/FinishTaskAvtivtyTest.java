package com.valnetec.android.sco.managertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.valnetec.android.sco.R;

import org.junit.Test;

public class FinishTaskAvtivtyTest extends TaskHubTestCase {

    @Test
    public void explore() {
        openHub();
        Activity finished = tab("已完成任务");
        ListView list = finished.findViewById(R.id.task_list);
        System.out.println("finished " + loadedRows(list));
        clickRow(list, "北山古树专项巡检");
        Activity plans = next(finished);
        System.out.println("plans " + plans + texts(plans.getWindow().getDecorView()));
        ListView planList = plans.findViewById(R.id.workList_finish);
        System.out.println("rows " + rows(planList));
        clickRow(planList, "北山街古枫");
        Activity details = next(plans);
        for (int i = 0; i < 50; i++) { passTime(100); try { Thread.sleep(50);} catch (Exception e) {} }
        System.out.println("toast " + latestToast());
        System.out.println("details " + texts(details.getWindow().getDecorView()));
    }
}

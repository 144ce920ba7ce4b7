package com.valnetec.android.sco.managertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.valnetec.android.sco.FieldMapTestCase;
import com.valnetec.android.sco.MainActivity;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.entity.RefreshEntity;
import com.valnetec.android.sco.entity.Resource;
import com.valnetec.android.sco.entity.TaskInfo;

import java.util.List;

import org.junit.Test;

import de.greenrobot.event.EventBus;

/** J15: the field worker chooses his current work order from 切换任务. */
public class SelectTaskActivityTest extends FieldMapTestCase {

    @Test
    public void pickedWorkOrderBecomesCurrent() {
        MainActivity home = fieldHome("m1", HOME_LAT, HOME_LNG);
        answerOfflinePrompt(false);
        // The copy kept from an earlier pick gives way to the order as it is now.
        TaskInfo earlier = new TaskInfo();
        earlier.set_id("t1");
        earlier.setName("古树巡检（旧）");
        new BaseDao(app).insert(earlier);
        click(home, R.id.btn_middle_left);
        Activity list = tabScreen(next(home));
        ListView tasks = list.findViewById(R.id.task_list);
        waitFor("the work orders", () -> rows(tasks).toString().contains("西湖古树日常巡检"));
        assertEquals("[无]", rows(tasks).get(0).toString());
        assertTrue(rows(tasks).toString(), rows(tasks).toString().contains("完成进度:2/5"));

        clickRow(tasks, "西湖古树日常巡检");
        settle();
        assertTrue(list.isFinishing());
        assertEquals("当前工单:西湖古树日常巡检", taskLabel(home));
        assertEquals("t1", app.getSharedPreferences("data", Context.MODE_PRIVATE).getString("u-m1currentTaskId", null));
        TaskInfo saved = new TaskInfo();
        saved.set_id("t1");
        assertEquals("西湖古树日常巡检", new BaseDao(app).loadByPrimaryKey(saved).getName());
        // The map now shows the order's resources as not yet maintained.
        waitFor("the order's state on the map", () -> "0".equals(((Resource) marker(home, "北山街古枫").getObject()).getMaintenanceType()));
    }

    @Test
    public void searchAndFilterNarrowTheListAndNoneClearsTheOrder() {
        MainActivity home = fieldHome("m1", HOME_LAT, HOME_LNG);
        answerOfflinePrompt(false);
        chooseTask(home, "西湖古树日常巡检");

        click(home, R.id.btn_middle_left);
        Activity tasks = next(home);
        Activity list = tabScreen(tasks);
        ListView orders = list.findViewById(R.id.task_list);
        waitFor("the work orders", () -> rows(orders).toString().contains("西湖古树日常巡检"));
        // The search box narrows the list shown; the filter panel asks the server.
        type(list, R.id.search_keywords, "派单");
        assertEquals(1, rows(orders).size());
        assertTrue(rows(orders).get(0).contains("派单：林下违规用火"));
        // Back with the filter panel open closes the panel only.
        click(tasks, R.id.setting);
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(tasks.findViewById(R.id.screening_inf_relativeLayout).isShown());
        assertFalse(list.isFinishing());
        click(tasks, R.id.setting);
        type(tasks, R.id.message_name, "西湖");
        click(tasks, R.id.message_query);
        waitFor("the filtered orders", () -> rows(orders).size() == 2);
        assertEquals("[无]", rows(orders).get(0).toString());
        assertTrue(rows(orders).get(1).contains("西湖古树日常巡检"));

        clickRow(orders, "无");
        settle();
        assertEquals("当前工单:无", taskLabel(home));
        assertEquals("", app.getSharedPreferences("data", Context.MODE_PRIVATE).getString("u-m1currentTaskId", null));
    }

    @Test
    public void aFilteredListKeepsItsFilterOnItsNextPageAndAPageRefusedEndsItWithAnError() {
        JsonObject t1 = server.store().get("task", "t1");
        for (int i = 1; i <= 10; i++) {
            JsonObject copy = t1.deepCopy();
            copy.remove("_id");
            copy.addProperty("name", "西湖古树日常巡检" + i);
            server.store().put("task", copy);
        }
        MainActivity home = fieldHome("m1", HOME_LAT, HOME_LNG);
        answerOfflinePrompt(false);
        click(home, R.id.btn_middle_left);
        Activity tasks = next(home);
        Activity list = tabScreen(tasks);
        ListView orders = list.findViewById(R.id.task_list);
        waitFor("the work orders", () -> orders.getAdapter().getCount() > 1);
        click(tasks, R.id.setting);
        type(tasks, R.id.message_name, "西湖");
        click(tasks, R.id.message_query);
        // "无" and ten orders, then the last one
        waitFor("the first page found", () -> orders.getAdapter().getCount() == 12);
        orders.setSelection(10);
        waitFor("the next page", () -> rows(orders).size() > 11);
        settle();
        assertEquals(12, rows(orders).size());
        assertTrue(rows(orders).toString(), rows(orders).subList(1, 12).stream().allMatch(r -> r.get(0).startsWith("西湖古树日常巡检")));
        // The search box looks through every page loaded.
        type(list, R.id.search_keywords, "日常巡检");
        assertEquals(11, rows(orders).size());

        server.store().config().getAsJsonObject("auth").addProperty("password", "changed");
        click(tasks, R.id.setting);
        click(tasks, R.id.message_query);
        waitFor("the error", () -> list.getString(R.string.get_resource_error).equals(latestToast()));
    }

    /**
     * m1's order list in offline mode: the offline data downloaded, the switch in 设置 on, the
     * server out of reach.
     */
    private Activity offlineOrderList() {
        MainActivity home = fieldHome("m1", HOME_LAT, HOME_LNG);
        answerOfflinePrompt(true);
        waitForOfflineDataStored();
        clickListRow(home.getWindow().getDecorView(), "设置");
        Activity settings = next(home);
        ((CheckBox) settings.findViewById(R.id.checkbox_offline)).performClick();
        settings.finish();
        server.stop();
        click(home, R.id.btn_middle_left);
        Activity list = tabScreen(next(home));
        ListView orders = list.findViewById(R.id.task_list);
        waitFor("the local orders", () -> rows(orders).toString().contains("西湖古树日常巡检"));
        return list;
    }

    /** Offline, a reload of the list (as a new order's submit asks for) shows each local order once. */
    @Test
    public void anOfflineReloadShowsEachLocalOrderOnce() {
        Activity list = offlineOrderList();
        ListView orders = list.findViewById(R.id.task_list);
        List<List<String>> shown = rows(orders);
        EventBus.getDefault().post(new RefreshEntity(CreateNormalTaskActivity.class.getName(), SelectTaskActivity.class.getName()));
        settle();
        assertEquals(shown, rows(orders));
    }

    /** Offline, a search text cleared again brings back all the local orders, in both lists. */
    @Test
    public void offlineAClearedSearchShowsTheLocalOrdersAgain() {
        Activity list = offlineOrderList();
        for (Activity screen : List.of(list, tab(list.getParent().getParent(), "已完成任务", FinishTaskAvtivty.class))) {
            ListView orders = screen.findViewById(R.id.task_list);
            List<List<String>> shown = rows(orders);
            assertTrue(shown.toString(), shown.toString().contains("西湖古树日常巡检"));
            type(screen, R.id.search_keywords, "西湖");
            assertEquals(1, rows(orders).size());
            type(screen, R.id.search_keywords, "");
            settle();
            assertEquals(shown, rows(orders));
        }
    }

    /** Screens destroyed without finishing, as on a configuration change, leave EventBus. */
    @Test
    public void theHomeAndItsOrderListDestroyedWithoutFinishingLeaveEventBus() {
        MainActivity home = fieldHome("m1", HOME_LAT, HOME_LNG);
        answerOfflinePrompt(false);
        click(home, R.id.btn_middle_left);
        Activity list = tabScreen(next(home));
        // the hub tears down the screen in its tab without finishing it, as the system does the home
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(list);
        destroyActivities();
        assertFalse(EventBus.getDefault().isRegistered(home));
        assertFalse(EventBus.getDefault().isRegistered(list));
    }
}

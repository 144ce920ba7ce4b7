/*
 * Checks that the task label on the field map leads to the chosen work order's resource list. A
 * picked row is handed back to the map, which centres on that resource. Tapping the label with no
 * order chosen only shows a toast and starts nothing. The list still fills with the server stopped
 * once the offline data has been downloaded.
 */
package com.valnetec.android.sco.managertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.valnetec.android.sco.FieldMapTestCase;
import com.valnetec.android.sco.MainActivity;
import com.valnetec.android.sco.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;

/** J16: the resources of the current work order, opened from its label on the map. */
public class TaskResourceListActivityTest extends FieldMapTestCase {

    @Test
    public void pickedResourceIsShownOnTheMap() {
        MainActivity home = fieldHome("m1", HOME_LAT, HOME_LNG);
        answerOfflinePrompt(false);
        chooseTask(home, "西湖古树日常巡检");
        // Tapping the task name is what opens the resource list, and it only opens after
        // chooseTask has set a work order, as the second test shows.
        click(home, R.id.tv_taskname);
        Activity resources = next(home);
        ListView list = resources.findViewById(R.id.resource_list);
        // The rows load asynchronously, so the test waits for all five before reading them; each
        // row reads as name, type with behaviour in brackets, and completion state.
        waitFor("the order's resources", () -> rows(list).size() == 5);
        List<List<String>> rows = rows(list);
        assertTrue(rows.toString(), rows.contains(java.util.Arrays.asList("灵隐寺古樟", "古树名木 (巡检)", "已完成")));
        assertTrue(rows.toString(), rows.contains(java.util.Arrays.asList("孤山古梅", "古树名木 (巡检)", "未完成")));

        // Typing in the search box narrows the five rows to the one whose name contains the
        // keyword.
        type(resources, R.id.search_keywords, "古梅");
        assertEquals(1, rows(list).size());
        clickRow(list, "孤山古梅");
        assertTrue(resources.isFinishing());
        // Robolectric does not deliver a finished activity's result on its own, so the list's
        // result code and intent are handed back to the map as the answer to the intent it started
        // for result.
        Shadows.shadowOf(home).receiveResult(startedForResult(home).intent,
                Shadows.shadowOf(resources).getResultCode(), Shadows.shadowOf(resources).getResultIntent());
        settle();
        // The camera target is compared to within 1e-6 degrees of the position expected for the
        // picked resource.
        assertEquals(30.2560, map(home).getCameraPosition().target.latitude, 1e-6);
        assertEquals(120.1386, map(home).getCameraPosition().target.longitude, 1e-6);
        waitFor("its marker", () -> markerNames(home).contains("孤山古梅"));
    }

    @Test
    public void labelWithoutAWorkOrderAsksToChangeIt() {
        MainActivity home = fieldHome("m1", HOME_LAT, HOME_LNG);
        answerOfflinePrompt(false);
        click(home, R.id.tv_taskname);
        assertEquals("请更换工单", latestToast());
        assertNull(startedIntent(home));
    }

    @Test
    public void withoutTheServerTheListComesFromTheOfflineData() {
        MainActivity home = fieldHome("m1", HOME_LAT, HOME_LNG);
        answerOfflinePrompt(true);
        waitFor("the download", () -> "离线数据已完成更新".equals(latestToast()));
        chooseTask(home, "西湖古树日常巡检");
        // Stopping the server after the download leaves the offline data as the only source the
        // list can be filled from.
        server.stop();
        click(home, R.id.tv_taskname);
        Activity resources = next(home);
        ListView list = resources.findViewById(R.id.resource_list);
        waitFor("the order's resources", () -> rows(list).size() == 5);
        assertTrue(rows(list).toString(), rows(list).contains(java.util.Arrays.asList("北山街古枫", "古树名木 (巡检)", "未完成")));
    }
}

/*
 * Tests the picker behind the collect form's 所属资源 row, both online and after offline data has been
 * downloaded. Each test opens the 古树名木 form, taps that row to open the picker, waits for its list
 * and checks how a keyword search narrows it. names() reads each listed title, including the
 * leading 空 entry, so the expected sizes count that row: 7 before searching 余杭 and 5 after.
 */
package com.valnetec.android.sco.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.android.sco.R;
import com.valnetec.android.sco.maintaintask.ExecuteActivityTest;
import com.valnetec.android.sco.maintaintask.FieldTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CustomerSearchResourceTest extends FieldTestCase {

    /** The resource names the picker lists, its "空" (none) row first. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Each row is built through getView with no recycled view, and the title is read from that
        // view; rows whose item is null are skipped, so the result can be shorter than getCount().
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) != null) {
                names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.resource_title_line)).getText().toString());
            }
        }
        return names;
    }

    /** The collect form's 所属资源 (parent resource) picker, which lists monitoring points. */
    private Activity[] openPicker(Activity home) {
        tab(home, "采集");
        choose("古树名木");
        Activity execute = next(home);
        ExecuteActivityTest.row(execute, "所属资源").performClick();
        // The form comes first and the picker second, because returnResult needs the form to
        // receive the chosen point.
        return new Activity[]{execute, next(execute)};
    }

    @Test
    public void findsMonitoringPointsByKeyword() {
        Activity[] screens = openPicker(fieldLogin("m1"));
        Activity picker = screens[1];
        assertEquals("所属资源", ((TextView) picker.findViewById(R.id.label)).getText().toString());
        ListView list = picker.findViewById(R.id.spinner_list);
        // The list fills asynchronously; 7 names means the 空 row plus six points.
        waitFor("the monitoring points", () -> names(list).size() == 7);
        assertEquals("空", names(list).get(0));

        ((EditText) picker.findViewById(R.id.search_res_keywords)).setText("余杭");
        click(picker, R.id.search_res_search);
        waitFor("the points named 余杭", () -> names(list).size() == 5);
        assertEquals(List.of("空", "余杭1号监测点", "余杭2号监测点", "余杭3号监测点", "余杭4号监测点"), names(list));
        clickRow(list, "余杭3号监测点");
        // Handing the picker's result back to the form is what should put the chosen name into its
        // 所属资源 row.
        returnResult(screens[0], picker);
        assertEquals("余杭3号监测点", ((TextView) ExecuteActivityTest.row(screens[0], "所属资源")).getText().toString());
    }

    @Test
    public void offlineItSearchesTheDownloadedPoints() {
        Activity home = fieldLogin("m1");
        // The drawer is located as a ListView with more than five entries, so no id is needed.
        ListView drawer = (ListView) find(home.getWindow().getDecorView(), v -> v instanceof ListView
                && ((ListView) v).getAdapter() != null && ((ListView) v).getAdapter().getCount() > 5);
        clickRow(drawer, "设置");
        Activity settings = next(home);
        View download = find(settings.getWindow().getDecorView(), v -> v instanceof TextView
                && "下载离线数据".contentEquals(((TextView) v).getText()));
        ((View) download.getParent()).performClick();
        waitFor("the offline data", () -> "离线数据下载完成".equals(latestToast()));
        // The toast alone is not enough; the test also waits for the data to be stored before
        // switching to offline mode.
        waitForOfflineDataStored();
        click(settings, R.id.checkbox_offline);
        assertTrue(((CheckBox) settings.findViewById(R.id.checkbox_offline)).isChecked());
        settings.onBackPressed();

        Activity[] screens = openPicker(home);
        ListView list = screens[1].findViewById(R.id.spinner_list);
        waitFor("the downloaded points", () -> names(list).size() > 1);
        // Offline, only the two downloaded points are listed, not the six seen online.
        assertEquals(List.of("空", "宝石山监测点", "南屏山监测点"), names(list));
        ((EditText) screens[1].findViewById(R.id.search_res_keywords)).setText("南屏");
        click(screens[1], R.id.search_res_search);
        waitFor("the point named 南屏", () -> names(list).equals(List.of("空", "南屏山监测点")));
    }
}

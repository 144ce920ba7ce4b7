package com.valnetec.android.sco.equmanange;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.service.GetHaiLinDataService;

import org.junit.After;
import org.junit.Test;

/**
 * J36: the sensor widget on the manager's home grid and the device list (设备查询), over the sensor
 * server's oauth/token and api/device (the stand-in at ApiService.HAILIN).
 */
public class EquListActivityTest extends AppTestCase {

    @After
    public void stopSensors() {
        destroyServices(); // the sensor service's timer polls every minute
        GetHaiLinDataService.Authorization = "";
    }

    @Test
    public void managerSeesTheDefaultStationAndChoosesAnother() {
        Activity grid = login("mgr");
        runService(GetHaiLinDataService.class);
        waitFor("the sensor widget", () -> "23.5℃".equals(text(grid, R.id.tv_wd)));
        assertEquals("茶店镇林业站1号", text(grid, R.id.tv_equ_org_code));
        assertEquals("65%", text(grid, R.id.tv_sd));
        assertEquals("35", text(grid, R.id.tv_pm));

        click(grid, R.id.rl_equ_more);
        EquListActivity devices = (EquListActivity) next(grid);
        assertEquals("设备查询", text(devices, R.id.title));
        ListView list = devices.findViewById(R.id.lv);
        waitFor("the device list", () -> list.getChildCount() == 2);
        assertEquals("茶店镇林业站1号", ((TextView) list.getChildAt(0).findViewById(R.id.tv_1)).getText().toString());
        assertEquals("默认", ((TextView) list.getChildAt(0).findViewById(R.id.tv_defult)).getText().toString());
        TextView second = list.getChildAt(1).findViewById(R.id.tv_defult);
        assertEquals("设为默认", second.getText().toString());
        assertEquals("温度:25.1℃", ((TextView) list.getChildAt(1).findViewById(R.id.tv_2)).getText().toString());

        second.performClick();
        waitFor("the new default", () -> "默认".contentEquals(
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_defult)).getText()));
        assertEquals("设为默认", ((TextView) list.getChildAt(0).findViewById(R.id.tv_defult)).getText().toString());
        // the home widget follows the chosen station
        assertEquals("茶店镇林业站2号", text(grid, R.id.tv_equ_org_code));
        assertEquals("25.1℃", text(grid, R.id.tv_wd));
        assertEquals("ACCF232973E0", app.getSharedPreferences("EquManage", Context.MODE_PRIVATE).getString("mac", ""));
    }

    @Test
    public void withoutASensorTokenTheListStaysEmpty() {
        Activity grid = login("mgr");
        click(grid, R.id.rl_equ_more); // before the service got a token: the sensor server refuses
        EquListActivity devices = (EquListActivity) next(grid);
        ListView list = devices.findViewById(R.id.lv);
        settle(2000);
        list.requestLayout(); // the list lays out again, as on any redraw
        passTime(100);
        assertEquals(0, list.getAdapter().getCount());
    }
}

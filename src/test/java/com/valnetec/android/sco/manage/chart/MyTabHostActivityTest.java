package com.valnetec.android.sco.manage.chart;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.R;

import org.junit.Test;

public class MyTabHostActivityTest extends AppTestCase {

    static void clickGrid(Activity grid, String name) {
        ViewGroup g = grid.findViewById(R.id.grid_layout);
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof Button && name.contentEquals(((Button) v).getText())) {
                v.performClick();
                return;
            }
        }
        fail("no grid button " + name);
    }

    public static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        if (v instanceof com.github.mikephil.charting.charts.Chart) { Object d = ((com.github.mikephil.charting.charts.Chart) v).getData(); t = d == null ? " NODATA '" + ((com.github.mikephil.charting.charts.Chart) v).getNoDataText() + "'" : " x=" + ((com.github.mikephil.charting.data.ChartData) d).getXVals() + " sets=" + ((com.github.mikephil.charting.data.ChartData) d).getDataSetCount() + " y=" + ((com.github.mikephil.charting.data.ChartData) d).getYValCount(); }
        if (v instanceof android.widget.AdapterView) t += " items=" + (((android.widget.AdapterView) v).getAdapter() == null ? -1 : ((android.widget.AdapterView) v).getAdapter().getCount());
        System.out.println(ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + t + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void explore() {
        Activity grid = login("mgr");
        clickGrid(grid, "统计分析");
        MyTabHostActivity tabs = (MyTabHostActivity) next(grid);
        passTime(3000);
        waitFor("x", () -> { try { Thread.sleep(2000);} catch (Exception e) {} return true; });
        passTime(3000);
        dump(tabs.findViewById(R.id.realtabcontents), "");
        TabHost host = tabs.findViewById(R.id.mm_tabhost);
        String[] groups = {"出勤情况", "信息情况", "工作情况", "资产情况"};
        for (int g = 0; g < 4; g++) {
            int count = 1;
            for (int k = 0; k < count; k++) {
                host.getTabWidget().getChildAt(g).performClick();
                shortWait();
                com.valnetec.android.sco.utils.widgets.HorizontalListView lv = (com.valnetec.android.sco.utils.widgets.HorizontalListView) field(tabs, "tabListView");
                count = lv.getAdapter().getCount();
                String name = (String) lv.getAdapter().getItem(k);
                System.out.println("==== " + groups[g] + " / " + name);
                lv.performItemClick(lv.getChildAt(k), k, k);
                shortWait(); shortWait(); shortWait();
                dump(tabs.findViewById(R.id.realtabcontents), "");
            }
        }
    }

    static Object field(Object o, String n) {
        try { java.lang.reflect.Field f = o.getClass().getDeclaredField(n); f.setAccessible(true); return f.get(o); } catch (Exception e) { throw new AssertionError(e); }
    }
    static void setField(Object o, String n, Object v) {
        try { java.lang.reflect.Field f = o.getClass().getDeclaredField(n); f.setAccessible(true); f.set(o, v); } catch (Exception e) { throw new AssertionError(e); }
    }

    static void shortWait() {
        passTime(3000);
        waitFor("x", () -> { try { Thread.sleep(700);} catch (Exception e) {} return true; });
        passTime(3000);
    }
}

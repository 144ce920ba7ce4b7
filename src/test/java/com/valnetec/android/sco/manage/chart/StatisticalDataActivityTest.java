package com.valnetec.android.sco.manage.chart;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TabHost;

import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.R;

import org.junit.Test;

public class StatisticalDataActivityTest extends AppTestCase {

    @Test
    public void explore() {
        Activity grid = login("mgr");
        MyTabHostActivityTest.clickGrid(grid, "数据统计");
        StatisticalDataActivity tabs = (StatisticalDataActivity) next(grid);
        MyTabHostActivityTest.shortWait();
        MyTabHostActivityTest.dump(tabs.getWindow().getDecorView(), "");
        TabHost host = tabs.findViewById(R.id.mm_tabhost);
        String[] groups = {"工作情况", "资产情况", "考核统计"};
        for (int g = 0; g < 3; g++) {
            int count = 1;
            for (int k = 0; k < count; k++) {
                host.getTabWidget().getChildAt(g).performClick();
                MyTabHostActivityTest.shortWait();
                com.valnetec.android.sco.utils.widgets.HorizontalListView lv = (com.valnetec.android.sco.utils.widgets.HorizontalListView) MyTabHostActivityTest.field(tabs, "tabListView");
                count = lv.getAdapter().getCount();
                String name = (String) lv.getAdapter().getItem(k);
                System.out.println("==== " + groups[g] + " / " + name);
                lv.performItemClick(lv.getChildAt(k), k, k);
                MyTabHostActivityTest.shortWait(); MyTabHostActivityTest.shortWait();
                MyTabHostActivityTest.dump(tabs.findViewById(R.id.realtabcontents), "");
                MyTabHostActivityTest.dump(tabs.findViewById(R.id.Tab_tree), "");
                MyTabHostActivityTest.dump(tabs.findViewById(R.id.statistic_noData), "");
            }
        }
    }
}

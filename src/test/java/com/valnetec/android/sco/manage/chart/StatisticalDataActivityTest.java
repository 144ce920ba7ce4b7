/*
 * Drives the statistical reports screen, reached by logging in and tapping 数据统计 on the grid, and
 * checks its workload, progress, forest-area and monthly-assessment reports against the test
 * server's data. Tabs and their popup groups are read and chosen through the MyTabHostActivityTest
 * helpers (tabs, openGroup, pick). List contents are flattened into "|"-joined strings by rows and
 * collect, and indexOfRowWith finds a row by substring. The reports load after the screen opens,
 * so every test waits with waitFor for the rows it needs before asserting. The last test rewrites
 * the track store before opening the screen, so the assessment's hours are known in advance.
 */
package com.valnetec.android.sco.manage.chart;

import static com.valnetec.android.sco.manage.chart.MyTabHostActivityTest.openGroup;
import static com.valnetec.android.sco.manage.chart.MyTabHostActivityTest.pick;
import static com.valnetec.android.sco.manage.chart.MyTabHostActivityTest.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.maintaintask.QueryActivity;
import com.valnetec.android.sco.utils.widgets.HorizontalListView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * J41: the statistical reports (数据统计): workload per worker (web page forestry/workload), forest
 * area (getForestAreaTableData) and the monthly assessment (getAssessList), each behind its role.
 */
public class StatisticalDataActivityTest extends AppTestCase {

    /**
     * Logs in as the given user, taps the 数据统计 entry and casts whatever activity the grid started
     * next; the cast fails the test if the tap opened anything else.
     */
    private StatisticalDataActivity openReports(String user) {
        Activity grid = login(user);
        clickText(grid, "数据统计");
        return (StatisticalDataActivity) next(grid);
    }

    /** The texts of the shown rows of a list, each row's texts joined by "|". */
    static List<String> rows(ListView list) {
        // One string per child view of the list, in order.
        List<String> out = new ArrayList<>();
        // getChildCount counts only the laid-out child views, not the adapter's items, so rows
        // scrolled out of view are not returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            collect(list.getChildAt(i), row);
            out.add(row.toString());
        }
        return out;
    }

    /**
     * Walks the view tree depth-first and appends each TextView's text in layout order; views that
     * are neither a TextView nor a ViewGroup, such as images, add nothing.
     */
    static void collect(View v, StringBuilder into) {
        if (v instanceof TextView) {
            // The separator goes before every text except the first one in the builder, so a
            // builder passed in non-empty gets a leading "|", and an empty TextView still adds its
            // "|", which produces the "||" runs handled in the last test.
            into.append(into.length() > 0 ? "|" : "").append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    /**
     * Returns the index of the first row containing the text, or -1 when none does; callers test
     * ">= 0" for found.
     */
    private static int indexOfRowWith(List<String> rows, String text) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A manager sees all three report tabs; the trailing empty string is a fourth tab entry with
     * no text.
     */
    @Test
    public void managerReadsTheWorkloadOfOneOrganisationAndOpensAWorkersLog() {
        StatisticalDataActivity reports = openReports("mgr");
        assertEquals(List.of("工作情况", "资产情况", "考核统计", ""), tabs(reports));
        // Two waits are needed: first for the list to be inflated inside realtabcontents, then for
        // its rows to arrive from the server.
        waitFor("today's workload", () -> reports.findViewById(R.id.realtabcontents).findViewById(android.R.id.list) != null);
        ListView workload = reports.findViewById(R.id.realtabcontents).findViewById(android.R.id.list);
        waitFor("today's workload", () -> indexOfRowWith(rows(workload), "张三") >= 0);
        // The rows are read again rather than reused, because the list may have been redrawn
        // between calls.
        String zhang = rows(workload).get(indexOfRowWith(rows(workload), "张三"));
        assertTrue(zhang, zhang.startsWith("西湖管理站|张三|"));

        click(reports, R.id.select_information); // 筛选
        assertEquals(View.VISIBLE, reports.findViewById(R.id.screening_inf_relativeLayout).getVisibility());
        // Writes the organisation name straight into the field, as the organisation dialog would,
        // so the query needs no dialog.
        type(reports, R.id.message_content, "余杭管理站"); // as the organisation dialog fills it
        click(reports, R.id.message_query);
        // After filtering, exactly one row is expected, and it must belong to the other station.
        waitFor("the organisation's workload", () -> rows(workload).size() == 1
                && rows(workload).get(0).startsWith("余杭管理站|李四|"));

        // Tapping the only row starts QueryActivity with that worker's user id, name and
        // organisation id as extras.
        workload.performItemClick(workload.getChildAt(0), 0, 0);
        Intent log = nextIntent(reports);
        assertEquals(QueryActivity.class.getName(), log.getComponent().getClassName());
        assertEquals("u-m2", log.getStringExtra("userId"));
        assertEquals("李四", log.getStringExtra("userName"));
        assertEquals("o3", log.getStringExtra("organization"));
    }

    @Test
    public void forestAreaAndMonthlyAssessmentComeFromTheirTabs() {
        StatisticalDataActivity reports = openReports("mgr");
        // Reads the private ForestAreaData field by reflection and waits until it is set, because
        // the area view built in the next steps is filled from it.
        waitFor("the area table", () -> MyTabHostActivityTest.field(reports, "ForestAreaData") != null);
        HorizontalListView assets = openGroup(reports, "资产情况");
        assertEquals(List.of("森林面积"), items(assets));
        pick(assets, "森林面积");
        ForestAreaAndOldTreeView forest = reports.findViewById(R.id.Tab_tree);
        assertEquals(View.VISIBLE, forest.getVisibility());
        StringBuilder table = new StringBuilder();
        collect(forest, table);
        // The table's header row comes first, then one row per organisation and forest type.
        assertTrue(table.toString(), table.toString().startsWith("机构|总面积(亩)|林种|面积(亩)|"));
        assertTrue(table.toString(), table.toString().contains("余杭管理站|300|竹林|300"));

        // Switches to the assessment group; the same realtabcontents container then holds the
        // assessment view.
        pick(openGroup(reports, "考核统计"), "月度考核");
        ViewGroup assessment = reports.findViewById(R.id.realtabcontents);
        waitFor("the monthly assessment", () -> {
            StringBuilder all = new StringBuilder();
            collect(assessment, all);
            return all.toString().contains("李四|余杭管理站");
        });
        StringBuilder all = new StringBuilder();
        collect(assessment, all);
        assertTrue(all.toString(), all.toString().contains("当月巡护率"));
    }

    @Test
    public void aManagerWithOnlyTheForestRoleSeesOnlyTheForestArea() {
        // Narrows the manager's roles before login, so only the forest-area report is offered and
        // the tab list shrinks to assets plus the trailing empty entry.
        rolesOfManager("APP_MANAGE", "APP_MANAGE_STATISTIC_FOREST_AREA");

        StatisticalDataActivity reports = openReports("mgr");
        assertEquals(List.of("资产情况", ""), tabs(reports));
        ForestAreaAndOldTreeView forest = reports.findViewById(R.id.Tab_tree);
        waitFor("the area table", () -> MyTabHostActivityTest.field(reports, "ForestAreaData") != null);
        pick(openGroup(reports, "资产情况"), "森林面积");
        assertEquals(View.VISIBLE, forest.getVisibility());
        StringBuilder table = new StringBuilder();
        collect(forest, table);
        assertTrue(table.toString(), table.toString().contains("西湖管理站|190|阔叶林|190"));
    }

    /** The 工作进度统计 report's list of orders, once a row with this text is in. */
    private static ListView progress(StatisticalDataActivity reports, String rowText) {
        // Picks the progress report, waits for its title_table_ll header to be inflated, then
        // waits for a row containing rowText.
        pick(openGroup(reports, "工作情况"), "工作进度统计");
        waitFor("the orders' progress", () -> reports.findViewById(R.id.realtabcontents).findViewById(R.id.title_table_ll) != null);
        ListView orders = reports.findViewById(R.id.realtabcontents).findViewById(android.R.id.list);
        waitFor("the orders' progress", () -> indexOfRowWith(rows(orders), rowText) >= 0);
        return orders;
    }

    @Test
    public void anOrdersProgressRowOpensItsPoints() {
        StatisticalDataActivity reports = openReports("mgr");
        ListView orders = progress(reports, "北山古树专项巡检");
        int i = indexOfRowWith(rows(orders), "北山古树专项巡检");
        // The whole row string is compared, so any change in column order or formatting fails
        // here.
        assertEquals("北山古树专项巡检|(西湖管理站)|张三|2|2|0|100%", rows(orders).get(i));
        // Tapping the order swaps the container to its points list, workList, with one row per
        // point.
        orders.performItemClick(orders.getChildAt(i), i, i);
        ListView points = reports.findViewById(R.id.realtabcontents).findViewById(R.id.workList);
        waitFor("the order's points", () -> rows(points).size() == 2);
        assertTrue(rows(points).get(0), rows(points).get(0).startsWith("北山街古枫|古树名木|"));
        assertTrue(rows(points).get(0), rows(points).get(0).endsWith("|已维护"));

        // The returns button must rebuild the orders list inside the reports instead of finishing
        // the activity.
        click(reports, R.id.returns); // back to the orders, not out of the reports
        assertFalse(reports.isFinishing());
        waitFor("the orders again", () -> {
            ListView again = reports.findViewById(R.id.realtabcontents).findViewById(android.R.id.list);
            // The rebuilt list is a new ListView instance, so the wait requires it to differ from
            // the one captured earlier.
            return again != null && again != orders && indexOfRowWith(rows(again), "北山古树专项巡检") >= 0;
        });
    }

    /**
     * Opening the worker chooser and dismissing it without a choice must leave the typed
     * organisation in place for the query.
     */
    @Test
    public void theProgressFilterKeepsItsOrganisationAfterTheWorkerFieldWasOpened() {
        StatisticalDataActivity reports = openReports("mgr");
        ListView orders = progress(reports, "(西湖管理站)");

        click(reports, R.id.select_information); // 筛选
        type(reports, R.id.message_content, "余杭管理站");
        touch(reports, R.id.message_vindicate, MotionEvent.ACTION_UP); // offers the organisation's workers
        shownDialog().dismiss(); // no worker chosen
        click(reports, R.id.message_query);
        waitFor("the organisation's orders", () -> indexOfRowWith(rows(orders), "(西湖管理站)") < 0
                && indexOfRowWith(rows(orders), "(余杭管理站)") >= 0);
    }

    @Test
    public void theMonthlyAssessmentCountsWorkTimeOverADayInFull() {
        // Clears every existing track point of u-m2, so only the points added below count toward
        // the assessment.
        for (JsonObject p : server.store().find("track", p -> "u-m2".equals(p.get("userId").getAsString()))) {
            server.store().remove("track", p.get("_id").getAsString());
        }
        // Both days fall in the current month, which the monthly assessment covers.
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        int n = 0;
        // Two points per day, 08:00 and 21:00, give 13 hours each: 2 × 13 = 26 hours in total.
        for (String time : new String[] {first + " 08:00:00", first + " 21:00:00",
                first.plusDays(1) + " 08:00:00", first.plusDays(1) + " 21:00:00"}) {
            JsonObject p = new JsonObject();
            // Ids run trk-m2-t0 to trk-m2-t3; n++ keeps them distinct.
            p.addProperty("_id", "trk-m2-t" + n++);
            p.addProperty("userId", "u-m2");
            p.addProperty("time", time);
            p.addProperty("coords", "120.0000,30.4000");
            server.store().put("track", p);
        }

        StatisticalDataActivity reports = openReports("mgr");
        pick(openGroup(reports, "考核统计"), "月度考核");
        // Waits until the scroll_list exists and holds the worker's row.
        waitFor("the monthly assessment", () -> reports.findViewById(R.id.scroll_list) != null
                && indexOfRowWith(rows(reports.findViewById(R.id.scroll_list)), "李四") >= 0);
        List<String> rows = rows(reports.findViewById(R.id.scroll_list));
        String li = rows.get(indexOfRowWith(rows, "李四"));
        // 当月巡护时长(小时), after the name, the unit and six counts (blank divider cells dropped):
        // two days of 13 hours
        assertEquals("26.00", li.replace("||", "|").split("\\|")[8]);
    }
}

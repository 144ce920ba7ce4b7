/*
 * Walks through the statistics dashboard, which a manager opens from the home grid. The helpers
 * read the tab labels, tap a tab and fetch its chart row from the activity's private tabListView
 * field by reflection, pick an item in that row, wait until a chart holds data, and tap a bar by
 * its x label through a highlight. The tests check which tabs and charts a manager's roles allow
 * and the values the charts show. They also check where a tapped bar leads: an organisation's
 * staff, a tree grade's species, or the resources of one type. rolesOfManager narrows the roles
 * before login.
 */
package com.valnetec.android.sco.manage.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.manage.personmonite.PersonMonitorActivity;
import com.valnetec.android.sco.resourcequery.ResourceQueryActivity;
import com.valnetec.android.sco.utils.widgets.HorizontalListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * J40: the statistics dashboard (统计分析). Each chart has its own role; a group tab opens a row of
 * its charts; charts read the web chart pages (cookie login) or the app's commands.
 */
public class MyTabHostActivityTest extends AppTestCase {

    private MyTabHostActivity openDashboard(String user) {
        Activity grid = login(user);
        clickText(grid, "统计分析");
        return (MyTabHostActivity) next(grid);
    }

    /** The labels of the group tabs shown. */
    static List<String> tabs(Activity a) {
        TabHost host = a.findViewById(R.id.mm_tabhost);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < host.getTabWidget().getChildCount(); i++) {
            // Labels are read from each tab's text view in tab order, so the indices match the tab
            // widget's children that openGroup clicks.
            out.add(((TextView) host.getTabWidget().getChildAt(i).findViewById(R.id.tv_tabs_tabHost)).getText().toString());
        }
        return out;
    }

    /** Taps a group tab and returns the row of its charts that pops up. */
    static HorizontalListView openGroup(Activity a, String group) {
        TabHost host = a.findViewById(R.id.mm_tabhost);
        // The tab is clicked by the index of its label. A label that is not shown gives -1,
        // getChildAt then returns null, and the click throws.
        host.getTabWidget().getChildAt(tabs(a).indexOf(group)).performClick();
        // The row is reached only through the activity's private field, read by reflection; the
        // assertion fails if that field is still null.
        HorizontalListView row = (HorizontalListView) field(a, "tabListView");
        assertNotNull("the charts of " + group, row);
        return row;
    }

    static void pick(HorizontalListView row, String item) {
        int i = items(row).indexOf(item);
        // The child at the item's index is passed as the clicked view, so the item must be laid
        // out. An absent item gives index -1.
        row.performItemClick(row.getChildAt(i), i, i);
    }

    /** The chart with this id once it has data. */
    static Chart<?> chartWithData(Activity a, int id) {
        // The chart is looked up again on each poll, so a view that appears later is still found.
        // The wait ends once the chart has data.
        waitFor("the chart's data", () -> {
            Chart<?> c = a.findViewById(id);
            return c != null && c.getData() != null;
        });
        return a.findViewById(id);
    }

    static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only at the object's own runtime class, not at its
            // superclasses, so the field must be declared there.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become assertion errors, so the test fails and reports the
            // cause.
            throw new AssertionError(e);
        }
    }

    /** Taps the bar labelled so. */
    static void tapBar(Chart<?> chart, String label) {
        // The label's index among the chart's x values is the bar's x; for example, the fourth
        // label gives x = 3.
        int x = ((ChartData<?>) chart.getData()).getXVals().indexOf(label);
        assertTrue("a bar " + label, x >= 0);
        // Passing true calls the chart's value-selected listener, so the highlight acts like a tap
        // on the bar.
        chart.highlightValue(new Highlight(x, 0), true);
    }

    @Test
    public void managerSeesOnlineStaffByOrganisationAndOpensOneOrganisationsStaff() {
        MyTabHostActivity dashboard = openDashboard("mgr");
        // The last tab has an empty label.
        assertEquals(List.of("出勤情况", "信息情况", "工作情况", "资产情况", ""), tabs(dashboard));
        // the first permitted chart: online staff per organisation, from the web chart page
        Chart<?> online = chartWithData(dashboard, R.id.chart1);
        assertEquals("在线人员分布", text(dashboard, R.id.bar_title_text));
        assertEquals("(共4人)", text(dashboard, R.id.bar_title_personAll)); // 王建国, 李明, 张三, 李四
        ChartData<?> data = (ChartData<?>) online.getData();
        assertEquals(List.of("灵隐护林队", "市林业局", "余杭管理站", "西湖管理站"), data.getXVals());
        // The entry at x index 3, the last organisation, holds two online people.
        assertEquals(2f, data.getDataSetByIndex(0).getEntryForXIndex(3).getVal(), 0f);

        tapBar(online, "余杭管理站");
        PersonMonitorActivity staff = (PersonMonitorActivity) next(dashboard);
        // The tapped bar's organisation id is passed to the staff screen as orgId.
        assertEquals("o3", staff.getIntent().getStringExtra("orgId"));
        ListView list = staff.findViewById(R.id.list_view);
        waitFor("the organisation's staff", () -> names(list).size() > 0);
        assertEquals(List.of("李四"), names(list));
    }

    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Only laid-out children are read, and children without a name view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) {
                out.add(name.getText().toString());
            }
        }
        return out;
    }

    @Test
    public void aGroupTabOpensItsChartsAndTheChosenOneShowsTodaysWork() {
        MyTabHostActivity dashboard = openDashboard("mgr");
        chartWithData(dashboard, R.id.chart1);
        HorizontalListView work = openGroup(dashboard, "工作情况");
        assertEquals(List.of("今日工作状况", "地区进度情况", "今日里程", "今日各地里程"), items(work));
        pick(work, "今日工作状况");
        // The heading shown differs from the item's label in the row, so the wait checks the
        // heading before the data is read.
        waitFor("today's work", () -> "维护进度状况".equals(text(dashboard, R.id.bar_title_text)));
        ChartData<?> progress = (ChartData<?>) chartWithData(dashboard, R.id.chart1).getData();
        // getMaintenance: the organisations under 市林业局 with their plan items of today's orders
        assertEquals(List.of("西湖管理站", "余杭管理站"), progress.getXVals());

        pick(openGroup(dashboard, "信息情况"), "今日信息分类");
        waitFor("today's reports by type", () -> "今日信息分类".equals(text(dashboard, R.id.bar_title_text)));
        ChartData<?> types = (ChartData<?>) chartWithData(dashboard, R.id.chart1).getData();
        assertTrue(types.getXVals().contains("报警"));
    }

    @Test
    public void aManagerWithOnlyTheTreeChartSeesOnlyItAndDrillsIntoAGrade() {
        // Only the basic manage role and the tree statistic role are kept, so a single chart is
        // offered.
        rolesOfManager("APP_MANAGE", "APP_MANAGE_STATISTIC_OLD_TREE");

        MyTabHostActivity dashboard = openDashboard("mgr");
        // The empty last tab is still present alongside the one allowed group.
        assertEquals(List.of("资产情况", ""), tabs(dashboard));
        assertEquals(List.of("名木古树"), items(openGroup(dashboard, "资产情况")));
        BarChart grades = (BarChart) chartWithData(dashboard, R.id.left_pie_chart);
        assertEquals("名木古树", ((TextView) dashboard.findViewById(R.id.frame_layout).findViewById(R.id.title)).getText().toString());
        ChartData<?> byGrade = (ChartData<?>) grades.getData();
        assertTrue(byGrade.getXVals().containsAll(List.of("一级", "二级", "三级")));

        // Tapping a grade fills the right-hand chart with that grade's species and shows it.
        tapBar(grades, "一级"); // the species of the first-grade trees
        BarChart species = dashboard.findViewById(R.id.right_pie_chart);
        assertNotNull(species.getData());
        assertTrue(species.isShown());
        // 一级: r01 香樟, r02 银杏, r07 香樟, r10 马尾松
        List<String> names = new ArrayList<>(((ChartData<?>) species.getData()).getXVals());
        // The order of the species is not asserted, so the labels are sorted before they are
        // compared.
        java.util.Collections.sort(names);
        assertEquals(List.of("银杏", "香樟", "马尾松"), names);
    }

    @Test
    public void aTappedResourceTypeBarOpensTheResourcesOfThatType() {
        rolesOfManager("APP_MANAGE", "APP_MANAGE_STATISTIC_RESOURCE_STATIC");

        MyTabHostActivity dashboard = openDashboard("mgr");
        Chart<?> types = chartWithData(dashboard, R.id.chart1);
        // bars sorted by count; the server lists the types (and their ids) as 古树名木, 监测点, 巡护路线, 森林小班
        assertEquals(List.of("巡护路线", "森林小班", "监测点", "古树名木"), ((ChartData<?>) types.getData()).getXVals());

        tapBar(types, "古树名木");
        // The started intent is read instead of an activity, and it carries the resource type as a
        // key.
        Intent query = nextIntent(dashboard);
        assertEquals(ResourceQueryActivity.class.getName(), query.getComponent().getClassName());
        // The type is passed as a key, not as the bar's label.
        assertEquals("oldtree", query.getStringExtra("resType"));
    }
}

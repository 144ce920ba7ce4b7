/*
 * Exercises the offline-map screen reached from a manager's settings. Each test opens the city
 * list, reads its groups and searches for cities to start, queue and delete downloads. It then
 * checks each search row's label and the cities on the download-manager page. Progress is driven
 * by passTime in multiples of OfflineMapManager.STEP_MS, so the expected labels depend on how many
 * steps have passed.
 */
package com.valnetec.android.sco.utils.widgets.offlinemap;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J57: downloading offline city maps from Settings and managing the downloaded ones. */
public class OffLineMapActivityTest extends AppTestCase {

    /**
     * Set by openCityList; searchRow, label lookups and managed() all read from it, so
     * openCityList must run first in every test.
     */
    private OffLineMapActivity screen;

    @Before
    public void freshCatalogue() {
        // Resets the catalogue so cities downloaded or deleted in one test do not carry over to
        // the next.
        OfflineMapManager.setCatalogue(OfflineMapManager.defaultCatalogue());
    }

    /** 设置 → 离线地图 → 城市列表, waiting for the list the map SDK gives. */
    private void openCityList(String user) {
        Activity grid = login(user);
        click(grid, R.id.btn_setting);
        Activity settings = next(grid);
        clickText(settings, "离线地图");
        screen = (OffLineMapActivity) next(settings);
        // right_tag switches to the city list page; the tests later use left_tag to reach the
        // download manager.
        click(screen, R.id.right_tag);
        ExpandableListView groups = screen.findViewById(R.id.expandable_list_view);
        // the list is filled off the main thread; "正在获取离线城市列表" shows until it is whole
        waitFor("the city list", () -> {
            // Each poll advances the clock by 20, so the loading dialog can go and the groups can
            // fill.
            passTime(20);
            return shownDialogOrNull() == null && groups.getExpandableListAdapter().getGroupCount() > 0;
        });
    }

    /** The row of the search result for the city, after typing its name. */
    private View searchRow(String city) {
        type(screen, R.id.search_edit_text, city);
        // Advancing time lets the results list update before its first child is read; the
        // assertion makes sure that child is the city searched for.
        passTime(10);
        ListView results = screen.findViewById(R.id.search_result_list_view);
        View row = results.getChildAt(0);
        assertEquals(city, ((TextView) row.findViewById(R.id.tv_cityname)).getText().toString());
        return row;
    }

    private static String label(View row) {
        TextView finished = row.findViewById(R.id.tv_finish);
        // A finished city shows tv_finish, whose text then wins; otherwise the button text gives
        // the state, for example 下载, 等待中 or 正在下载.
        return finished.getVisibility() == View.VISIBLE ? finished.getText().toString()
                : ((TextView) row.findViewById(R.id.bt_operate)).getText().toString();
    }

    /** The cities listed on the download-manager page. */
    private List<String> managed() {
        ListView list = screen.findViewById(R.id.list_view);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item's toString is taken as the city name.
            out.add(list.getAdapter().getItem(i).toString());
        }
        return out;
    }

    @Test
    public void managerDownloadsACityMap() {
        openCityList("mgr");
        ExpandableListAdapter groups = ((ExpandableListView) screen.findViewById(R.id.expandable_list_view))
                .getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        for (int g = 0; g < groups.getGroupCount(); g++) {
            List<Object> children = new ArrayList<>();
            for (int c = 0; c < groups.getChildrenCount(g); c++) {
                children.add(groups.getChild(g, c));
            }
            shown.add(groups.getGroup(g) + children.toString());
        }
        // The expected groups are the overview map, the municipalities, Hong Kong and Macau, then
        // each province with its whole-province entry listed first.
        assertEquals("[概要图[全国概要图], 直辖市[北京市, 天津市, 上海市, 重庆市], 港澳[香港特别行政区, 澳门特别行政区], "
                + "江苏省[江苏省, 南京市, 苏州市], 浙江省[浙江省, 杭州市, 宁波市, 温州市]]", shown.toString());

        searchRow("杭州市").findViewById(R.id.bt_operate).performClick();
        passTime(OfflineMapManager.STEP_MS);
        assertEquals("正在下载", label(searchRow("杭州市")));
        // One step after the tap the city is downloading; six more steps are enough to finish it.
        passTime(6 * OfflineMapManager.STEP_MS);

        assertEquals("下载完成", latestToast());
        assertEquals("已下载", label(searchRow("杭州市")));
        click(screen, R.id.left_tag);
        assertEquals("[杭州市]", managed().toString());
    }

    @Test
    public void secondDownloadWaitsAndADownloadedMapCanBeDeleted() {
        openCityList("mgr");
        searchRow("杭州市").findViewById(R.id.bt_operate).performClick();
        searchRow("宁波市").findViewById(R.id.bt_operate).performClick();
        // Only one download runs at a time, so the second city waits behind 杭州市.
        assertEquals("等待中", label(searchRow("宁波市")));
        // Twelve steps are enough to finish both cities in turn.
        passTime(12 * OfflineMapManager.STEP_MS);
        assertEquals("已下载", label(searchRow("宁波市")));
        assertEquals("[杭州市, 宁波市]", managed().toString());

        searchRow("杭州市").performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("删除离线地图(杭州市)", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        confirm.findViewById(R.id.ok).performClick();
        // The manager list is reloaded after the deletion, so the test polls in small time steps
        // until one city is left.
        waitFor("the list reloaded", () -> {
            passTime(20);
            return managed().size() == 1;
        });
        assertEquals("[宁波市]", managed().toString());
        assertEquals("下载", label(searchRow("杭州市")));
    }

    @Test
    public void deletingTheMapBeingDownloadedStartsTheOneWaiting() {
        openCityList("mgr");
        searchRow("杭州市").findViewById(R.id.bt_operate).performClick();
        searchRow("宁波市").findViewById(R.id.bt_operate).performClick();
        // One step in, 杭州市 is downloading and 宁波市 is waiting; deleting 杭州市 must start 宁波市.
        passTime(OfflineMapManager.STEP_MS);
        searchRow("杭州市").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor("宁波市 to be downloaded", () -> {
            passTime(OfflineMapManager.STEP_MS);
            return "已下载".equals(label(searchRow("宁波市")));
        });
        assertEquals("下载", label(searchRow("杭州市")));
    }
}

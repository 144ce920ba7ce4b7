/*
 * Covers the manager's resource query screen. It checks the 24 resources shown in list and map,
 * and filtering by worker and type through wheel pickers. It also checks opening a detail from a
 * marker or from a cluster, the message on an empty result, a query limited to one type by the
 * launching intent, and the list following the map's visible area. Each test starts from
 * openQuery, which waits for the list and then settles before returning.
 */
package com.valnetec.android.sco.resourcequery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.entity.Resource;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Shadows;

/** J25: the manager's resource query, a map and a list of the company's resources. */
public class ResourceQueryActivityTest extends ResourceTestCase {

    /** Taps the picker field (it opens its wheel dialog on finger up) and picks the row. */
    private static void pick(ResourceQueryActivity query, int field, String search, String row) {
        // The picker field opens its wheel dialog on touch up, not on a click; when a search is
        // given, it is typed into the dialog's search box before the row is chosen.
        touch(query, field, MotionEvent.ACTION_UP);
        if (search != null) {
            ((EditText) shownDialog().findViewById(R.id.search_edit_text)).setText(search);
        }
        chooseInWheel(row);
    }

    @Test
    public void managerFiltersByWorkerAndTypeThenOpensAResourceFromItsMarker() {
        ResourceQueryActivity query = openQuery("mgr");
        assertEquals(24, listed(query).size());
        waitFor("cluster markers (resources close together on screen drawn as one)", () -> {
            for (Marker marker : map(query).getMarkers()) {
                // A marker with no attached object is counted as a cluster, while a single
                // resource's marker carries its Resource.
                if (marker.getObject() == null) {
                    return true;
                }
            }
            return false;
        });

        click(query, R.id.setting);
        click(query, R.id.setting);
        pick(query, R.id.sp_user, "张三", "张三");
        pick(query, R.id.sp_restype, null, "古树名木");
        click(query, R.id.btn_query);
        waitFor("the filtered list", () -> listed(query).size() == 6);
        assertEquals(Arrays.asList("北山街古枫", "孤山古梅", "宝石山古樟", "灵隐寺古樟", "苏堤老柳", "飞来峰银杏"), listed(query));

        ResourceDetailActivity detail = openDetail(query, "飞来峰银杏", R02);
        // The marker for r02 carries its Resource, whose id matches.
        assertEquals(R02, ((Resource) markerOf(query, R02).getObject()).get_id());
        assertEquals("飞来峰银杏", shown(detail).get("名称"));
        // After the detail opens, the result list is hidden and the map is left shown.
        assertEquals(View.GONE, query.findViewById(R.id.lv_resource_list).getVisibility());
    }

    @Test
    public void aTapOnAResourceDrawnInAGroupOpensItsDetail() {
        ResourceQueryActivity query = openQuery("mgr");
        // A one-element array lets the polling lambda pass the found marker out.
        Marker[] group = new Marker[1];
        waitFor("a cluster marker", () -> {
            for (Marker marker : map(query).getMarkers()) {
                if (marker.getObject() == null) {
                    group[0] = marker;
                    return true;
                }
            }
            return false;
        });
        // a group is drawn at its first resource: a tap there finds it (and any neighbours)
        map(query).getOnMapClickListener().onMapClick(group[0].getPosition());
        passTime(100);
        // If the tap finds several resources, a chooser dialog appears and its first row is
        // picked; otherwise the detail starts directly.
        if (shownDialogOrNull() != null) {
            ListView rows = shownDialog().findViewById(R.id.list_view);
            rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        }
        waitFor("the detail", () -> Shadows.shadowOf(query).peekNextStartedActivity() != null);
        assertEquals(ResourceDetailActivity.class.getName(),
                Shadows.shadowOf(query).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNameThatMatchesNothingSaysNoDataWasFound() {
        ResourceQueryActivity query = openQuery("mgr");
        click(query, R.id.setting);
        ((EditText) query.findViewById(R.id.et_resname)).setText("不存在的资源");
        click(query, R.id.btn_query);
        waitFor("the empty list", () -> listed(query).isEmpty());
        assertEquals("未获取到数据", latestToast());
    }

    @Test
    public void aChartTapQueriesOnlyItsTypeWithoutTheQueryButton() {
        login("mgr");
        Intent intent = new Intent(app, ResourceQueryActivity.class);
        // The resType extra limits the query to poles as soon as the screen opens, so the query
        // button is not needed and the filter setting is hidden.
        intent.putExtra("resType", "pole");
        ResourceQueryActivity query = open(ResourceQueryActivity.class, intent);
        waitFor("the poles", () -> listed(query).size() == 6);
        assertFalse(listed(query).contains("飞来峰银杏"));
        assertEquals(View.GONE, query.findViewById(R.id.setting).getVisibility());
    }

    @Test
    public void movingTheMapListsTheResourcesOfTheShownArea() {
        ResourceQueryActivity query = openQuery("mgr");
        // Zoom 17 on r02's coordinates shows an area in which only that resource lies, and the
        // list follows the moved map.
        map(query).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.2398, 120.1035), 17));
        waitFor("the area's resources", () -> listed(query).size() < 24);
        assertEquals(Arrays.asList("飞来峰银杏"), listed(query));
    }
}

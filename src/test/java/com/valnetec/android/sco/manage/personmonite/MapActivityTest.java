/*
 * Drives the personnel-monitoring screens end to end against the test server. A manager logs in,
 * sees the online workers as map markers, opens the staff list, plays one worker's track and saves
 * it as a route stored on the server. The helpers only read UI state: row finds a list row by a
 * name prefix, hasMarkerAt matches a marker within 1e-4 degrees, and staffLoaded reads
 * MapActivity's private staff holder by reflection, because the track search needs that list
 * before it can turn a name into a user id. The second test checks the track form's refusals, in
 * the order the form raises them.
 */
package com.valnetec.android.sco.manage.personmonite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.manage.OrganizationAndMaintenanceMan;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** J26: personnel monitoring, track playback and a route made from a track. */
public class MapActivityTest extends AppTestCase {

    /** The shown list row whose name starts with this text. */
    static View row(ListView list, String name) {
        // Only children currently laid out are scanned (getChildCount, not the adapter count), so
        // a row scrolled off screen is not found and the search ends in the AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView n = list.getChildAt(i).findViewById(R.id.tv_name);
            // startsWith lets the name cell carry text after the name; a child without a tv_name
            // view is skipped.
            if (n != null && n.getText().toString().startsWith(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static boolean hasMarkerAt(List<Marker> markers, double lat, double lng) {
        for (Marker m : markers) {
            // Both coordinates must lie within 1e-4 degrees (about eleven metres of latitude), so
            // a rounded marker position still matches; for example 30.25015 matches 30.2502.
            if (Math.abs(m.getPosition().latitude - lat) < 1e-4 && Math.abs(m.getPosition().longitude - lng) < 1e-4) {
                return true;
            }
        }
        return false;
    }

    /** True once the staff list behind the track's name field has arrived. */
    private static boolean staffLoaded(MapActivity map) {
        try {
            // The field is private, so it is read by reflection; if the field is renamed,
            // getDeclaredField throws and the test fails with an AssertionError instead of
            // returning false.
            Field f = MapActivity.class.getDeclaredField("organizationAndMaintenanceMan");
            f.setAccessible(true);
            List<?> men = ((OrganizationAndMaintenanceMan) f.get(map)).getMaintenanceManList();
            // A null list and an empty list both count as not yet loaded, so the wait keeps
            // polling.
            return men != null && !men.isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void managerPlaysAWorkersTrackAndSavesItAsARoute() {
        Activity grid = login("mgr");
        clickText(grid, "人员监控");
        MapActivity map = (MapActivity) next(grid);
        // The same MapActivity class serves both monitoring and track query; the title shows which
        // mode it opened in.
        assertEquals("人员监控", ((TextView) map.findViewById(R.id.title)).getText().toString());
        // the online workers with a position: 张三 (m1) and 李四 (m2), each on his last report
        waitFor("both online workers on the map", () -> hasMarkerAt(map.aMap.getMarkers(), 30.2502, 120.144)
                && hasMarkerAt(map.aMap.getMarkers(), 30.296, 120.04));

        click(map, R.id.btn_middle);
        PersonMonitorActivity people = (PersonMonitorActivity) next(map);
        ListView list = people.findViewById(R.id.list_view);
        // Rows exist only after the statistics arrive, so row() below would fail if it were called
        // before this wait.
        waitFor("the staff list", () -> people.personMonitorStatics.size() > 0);
        View zhang = row(list, "张三");
        assertTrue(((TextView) zhang.findViewById(R.id.tv_trajectoryLength)).getText().toString().startsWith("当日轨迹长度:"));
        zhang.findViewById(R.id.iv_trajectory).performClick();

        MapActivity track = (MapActivity) next(people);
        // The track screen's address lookups are answered with this one address, which reappears
        // in the saved route's name.
        answerAddress(null, null, null, "西湖区北山街");
        assertEquals("轨迹查询", ((TextView) track.findViewById(R.id.title)).getText().toString());
        // The worker picked in the staff list is carried into the track search's name field.
        assertEquals("张三", track.trackSearchView.getName());
        // the name is matched to a user id through the staff list, which must have arrived
        waitFor("the staff list of the name field", () -> staffLoaded(track));

        // the last 24 hours, as picked in the start-time field (today alone is short after midnight)
        track.trackSearchView.setStartTime(ScoGlobal.TIMESTAMP_FMT.format(new Date(System.currentTimeMillis() - 86400000L)));
        // Once the track has loaded, starting playback turns the middle button's label to 停止.
        track.trackSearchView.middleButton.performClick(); // 播放
        waitFor("the track", () -> "停止".contentEquals(track.trackSearchView.middleButton.getText()));
        // Playback advances with simulated time: up to 60 steps of 1.2 s (72 s in all) are allowed
        // before the button must read 播放 again, which marks the end of playback.
        for (int i = 0; i < 60 && !"播放".contentEquals(track.trackSearchView.middleButton.getText()); i++) {
            passTime(1200);
        }
        assertEquals("播放", track.trackSearchView.middleButton.getText().toString());
        // Finished playback leaves the progress bar at 100.
        assertEquals(100, track.trackSearchView.progressBar.getProgress());
        // The track is drawn as many polylines, so more than ten must be on the map after
        // playback.
        assertTrue("the track is drawn", track.aMap.getPolylines().size() > 10);

        // The id of the route already on the server is kept so that the new route can be told
        // apart after saving.
        String seeded = str(server.store().list("line").get(0), "_id");
        track.trackSearchView.cancelButton.performClick(); // 设置路线
        // Saving adds exactly one route to the one that was present beforehand.
        waitFor("the route", () -> server.store().list("line").size() == 2);
        JsonObject line = server.store().find("line", l -> !seeded.equals(str(l, "_id"))).get(0);
        // u-m1 is the user id that the staff list resolved from the name field.
        assertEquals("u-m1", str(line, "userId"));
        assertEquals("西湖区北山街->西湖区北山街->西湖区北山街", str(line, "name"));
        // The route's start date is the start time set in the search field.
        assertEquals(track.trackSearchView.getStartTime(), str(line, "startDate"));
        // every located point of the track, ending where 张三 is now
        JsonArray coords = line.getAsJsonArray("coords");
        assertTrue(coords.size() > 20);
        // Coordinates are stored as "lng,lat", so the last one is the worker's current marker at
        // 30.2502, 120.144.
        assertEquals("120.144,30.2502", coords.get(coords.size() - 1).getAsString());
        waitFor("the confirmation", () -> "线路设置成功".equals(latestToast()));
    }

    @Test
    public void aTrackNeedsAWorkerAnEndAfterItsStartAndPlayingBeforeARoute() {
        Activity grid = login("mgr");
        clickText(grid, "人员监控");
        MapActivity map = (MapActivity) next(grid);
        // This form shows the staff row, so a worker has to be typed in by name.
        click(map, R.id.setting); // 筛选: the track search with a name field
        assertEquals(View.VISIBLE, map.trackSearchView.layoutStaff.getVisibility());
        // Saving a route before any playback is the first thing refused.
        map.trackSearchView.cancelButton.performClick(); // 设置路线
        assertEquals("请先播放轨迹", latestToast());
        // The play button checks the name before the times, so with no name it asks for a person.
        map.trackSearchView.rightButton.performClick();
        assertEquals("请选择人员", latestToast());
        map.trackSearchView.name.setText("张三");
        map.trackSearchView.setStartTime("2030-01-02 08:00:00");
        map.trackSearchView.setEndTime("2030-01-01 08:00:00");
        // A start one day after the end is refused before any request is sent.
        map.trackSearchView.rightButton.performClick();
        assertEquals("开始时间不能晚于结束时间", latestToast());
    }
}

/*
 * Robolectric tests for the warning query, run against the backend store that AppTestCase exposes
 * as server. The first test plays worker m2 leaving his fence through the real fence-check and
 * heartbeat services, then logs in as the manager and follows the screens from the grid to the
 * warning list, his expanded warnings and the map detail. Counts are compared with the number
 * taken before the exit, so warnings already stored for today do not break the checks. The second
 * test points ApiService at a dead address after login and expects the query screen to report the
 * failure and close.
 */
package com.valnetec.android.sco.warning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.common.ApiService;
import com.valnetec.android.sco.service.HeartBeatServices;
import com.valnetec.android.sco.service.WarningReportService;

import java.time.LocalDate;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import de.greenrobot.event.EventBus;

/**
 * J42: the warning query. A worker who leaves his fence gets one warning (the backend derives it
 * from his location report); the early-warning report his device sends for the same exit
 * (WarningReportService, "超出电子围栏") is kept as an abnormal event of his track, not counted again.
 */
public class WarningListActivityTest extends AppTestCase {

    private static final double OUT_LON = 120.0950;
    private static final double OUT_LAT = 30.2920; // east of 李四's fence 余杭巡护区

    /**
     * Matches by prefix against LocalDate.toString(), which gives yyyy-MM-dd, so any warningTime
     * starting with today's date counts, whatever its time part.
     */
    private int warningsToday(String userId) {
        String today = LocalDate.now().toString();
        return server.store().find("warning", w -> userId.equals(str(w, "userId"))
                && str(w, "warningTime").startsWith(today)).size();
    }

    /** 李四 (m2) walks out of his fence: his device reports the position and its fence check. */
    private void liSiLeavesHisFence() {
        // Logs in first; both services are created after this, under his login.
        login("m2");
        ServiceController<WarningReportService> fenceCheck =
                Robolectric.buildService(WarningReportService.class).create().startCommand(0, 1);
        ServiceController<HeartBeatServices> heartBeat =
                Robolectric.buildService(HeartBeatServices.class).create().startCommand(0, 1);
        // Gives the started fence check time to fetch the fence, so the fix posted below is tested
        // against it rather than against no fence.
        passTime(500);
        settle(1500); // the fence arrives
        Location fix = new Location("gps");
        fix.setLongitude(OUT_LON);
        fix.setLatitude(OUT_LAT);
        fix.setTime(System.currentTimeMillis());
        // Only this EventBus post feeds WarningReportService; the heartbeat upload below goes to
        // the backend separately.
        EventBus.getDefault().post(new AMapLocation(fix)); // as GDLocationService hands on a fix
        // The report line carries the same longitude and latitude, and the backend derives the
        // counted warning from this upload.
        heartBeat.get().HttpPosts(Collections.singletonList(System.currentTimeMillis() + ",0," + OUT_LON + ","
                + OUT_LAT + ",0,1.2,0,leave-fence-1,gps,1,normal"));
        // A second start command acts as the alarm firing again, which is when the service checks
        // the last fix and reports the exit.
        fenceCheck.startCommand(0, 2); // the next alarm tick
        waitFor("the device's fence report", () -> !server.store().find("abnormal",
                a -> "超出电子围栏".equals(str(a, "abnormalCause"))).isEmpty());
        settle(500);
        fenceCheck.destroy();
        heartBeat.destroy();
    }

    @Test
    public void managerFindsTheWorkerWhoLeftHisFenceAndSeesItOnTheMap() {
        // Taken before the exit so that only the difference is checked: exactly one new warning,
        // with the device's abnormal report not adding a second.
        int before = warningsToday("u-m2");
        liSiLeavesHisFence();
        assertEquals("one warning for one exit", before + 1, warningsToday("u-m2"));

        Activity grid = login("mgr");
        clickText(grid, "告警查询");
        WarningListActivity warnings = (WarningListActivity) next(grid);
        assertEquals("告警查询", ((TextView) warnings.findViewById(R.id.title)).getText().toString());
        ViewGroup users = warnings.findViewById(R.id.ll_item);
        waitFor("the warned workers", () -> users.getChildCount() > 0);
        // Keeps the last row named 李四; if there is none, liSi stays null and the next lookup fails
        // the test with a NullPointerException.
        View liSi = null;
        for (int i = 0; i < users.getChildCount(); i++) {
            if ("李四".contentEquals(((TextView) users.getChildAt(i).findViewById(R.id.tv_name)).getText())) {
                liSi = users.getChildAt(i);
            }
        }
        assertEquals(String.valueOf(before + 1), ((TextView) liSi.findViewById(R.id.tv_warning_number)).getText().toString());
        assertEquals("13800000012", ((TextView) liSi.findViewById(R.id.tv_phone)).getText().toString());

        liSi.findViewById(R.id.iv).performClick(); // expand: his warnings of the day
        ListView details = liSi.findViewById(R.id.lv);
        waitFor("his warnings", () -> details.getVisibility() == View.VISIBLE && details.getAdapter() != null);
        assertEquals(before + 1, details.getAdapter().getCount());
        // With before + 1 rows, index before is the last one, for example row 2 of 3 when two
        // warnings already existed.
        View last = details.getAdapter().getView(before, null, details);
        assertEquals("离开电子围栏：余杭巡护区", ((TextView) last.findViewById(R.id.tv_3)).getText().toString());
        // Both coordinates are shown to four decimals, matching OUT_LON and OUT_LAT.
        assertEquals("东经120.0950 北纬30.2920", ((TextView) last.findViewById(R.id.tv_2)).getText().toString());

        details.performItemClick(last, before, 0);
        WarningMapDetailActivity map = (WarningMapDetailActivity) next(warnings);
        assertEquals("告警详情", ((TextView) map.findViewById(R.id.title)).getText().toString());
        AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
        // The fence comes back as one polygon of four points, and the worker as the first marker
        // at the reported position.
        assertEquals("the fence", 4, aMap.getPolygons().get(0).getPoints().size());
        assertEquals("李四", aMap.getMarkers().get(0).getTitle());
        assertEquals(OUT_LAT, aMap.getMarkers().get(0).getPosition().latitude, 1e-6);
        assertEquals(OUT_LON, aMap.getMarkers().get(0).getPosition().longitude, 1e-6);
    }

    @Test
    public void withTheServerUnreachableTheQuerySaysSoAndCloses() {
        Activity grid = login("mgr");
        // Set after login so that only the warning query goes to the loopback port 1, where the
        // connection is refused.
        ApiService.setBase("http://127.0.0.1:1/comm"); // nothing listens there
        clickText(grid, "告警查询");
        WarningListActivity warnings = (WarningListActivity) next(grid);
        waitFor("the failure", () -> "数据获取失败".equals(latestToast()));
        assertTrue(warnings.isFinishing());
    }
}

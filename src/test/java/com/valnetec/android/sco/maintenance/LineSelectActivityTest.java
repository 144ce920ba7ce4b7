/*
 * Checks the patrol-line picker opened by the map screen's left button. A worker with lines sees
 * them listed, and the chosen one is drawn, stored in shared preferences and drawn again on a new
 * map screen. A worker without lines is offered to draw one. line finds the drawn polyline by its
 * point count and by its first and last points, not by its index among the map's polylines.
 */
package com.valnetec.android.sco.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.valnetec.android.sco.FieldMapTestCase;
import com.valnetec.android.sco.MainActivity;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.manage.personmonite.MapActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;

/** J14: the patrol line picked from 线路 is drawn on the map and drawn again at the next start. */
public class LineSelectActivityTest extends FieldMapTestCase {

    @Test
    public void pickedLineIsDrawnAndRemembered() {
        MainActivity home = fieldHome("m1", HOME_LAT, HOME_LNG);
        // The offline prompt is declined before the line button is used.
        answerOfflinePrompt(false);
        click(home, R.id.btn_left);
        Activity lines = next(home);
        ListView list = lines.findViewById(R.id.line_list);
        // Two rows are awaited: a 无 entry and the single line.
        waitFor("the lines", () -> rows(list).size() == 2);
        assertEquals("[[无], [1.西湖北线]]", rows(list).toString());
        clickRow(list, "1.西湖北线");
        waitFor("the line on the map", () -> line(home) != null);
        // Picking a line closes the picker.
        assertTrue(lines.isFinishing());
        assertEquals(10, line(home).getPoints().size());
        // The choice is stored in the data preferences under the user id u-m1 followed by lineId,
        // holding the line's id.
        assertEquals("line-1", app.getSharedPreferences("data", Context.MODE_PRIVATE).getString("u-m1lineId", ""));

        // The next start draws the remembered line again.
        home.finish();
        // A new map screen for the same user must draw the stored line without the picker being
        // opened.
        MainActivity again = fieldHome("m1", HOME_LAT, HOME_LNG);
        waitFor("the remembered line", () -> line(again) != null);
    }

    @Test
    public void workerWithoutLinesIsOfferedToDrawOne() {
        MainActivity home = fieldHome("m2", 30.2921, 120.0301);
        answerOfflinePrompt(false);
        click(home, R.id.btn_left);
        Activity lines = next(home);
        // Confirming the prompt must start the person-monitor MapActivity, where a line is drawn.
        clickDialog(waitForDialog("您还没制定路线，是否现在制定"), R.id.ok);
        assertEquals(MapActivity.class.getName(), Shadows.shadowOf(lines).getNextStartedActivity().getComponent().getClassName());
    }

    /** The red line of 西湖北线 (first point 120.1386,30.2560, last 120.1550,30.2620), or null. */
    private static Polyline line(MainActivity home) {
        for (Polyline polyline : map(home).getPolylines()) {
            List<LatLng> points = polyline.getPoints();
            // Only the first point's latitude and the tenth point's longitude are compared, each
            // within 1e-6.
            if (points.size() == 10 && Math.abs(points.get(0).latitude - 30.2560) < 1e-6
                    && Math.abs(points.get(9).longitude - 120.1550) < 1e-6) {
                return polyline;
            }
        }
        return null;
    }
}

package com.valnetec.android.sco.maintaintask;

import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Activity;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.MainActivity;
import com.valnetec.android.sco.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Shadows;

/**
 * Helpers for the field-work jobs: the map reached with the services it starts run, a GPS fix
 * with its address, the behaviour tabs, list dialogs and results handed back from started screens.
 */
public abstract class FieldTestCase extends AppTestCase {

    /** Where the tests stand: among the seeded resources around lat 30.27, lng 120.15. */
    protected static final double LAT = 30.2629;
    protected static final double LNG = 120.1476;
    protected static final String ADDRESS = "浙江省杭州市西湖区北山街";

    /** Logs in, runs the services the home screen started and places the user at (LAT, LNG). */
    protected Activity fieldLogin(String user) {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        answerAddress("浙江省", "杭州市", "西湖区", ADDRESS);
        Activity home = login(user);
        runStartedServices();
        waitFor("the behaviour tabs", () -> {
            runStartedServices();
            return tabNames(home).size() > 1;
        });
        // the map drops the resources of its area until the resource types are in (on a device,
        // the next fix asks again)
        waitFor("the resource types", () -> {
            try {
                return field(MainActivity.class, "getResTypeFlag").getBoolean(home);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        locate(LAT, LNG);
        return home;
    }

    /** Idles the main looper until the condition holds, for up to 30 s (a request that times out). */
    protected static void waitLong(String what, java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 2; i++) {
            try {
                waitFor(what, condition);
                return;
            } catch (AssertionError stillWaiting) {
                // another 10 s
            }
        }
        waitFor(what, condition);
    }

    /** A GPS fix at the given point. */
    protected void locate(double lat, double lng) {
        locate(LocationManager.GPS_PROVIDER, lat, lng, 5);
        passTime(100);
    }

    protected static List<String> tabNames(Activity home) {
        List<String> names = new ArrayList<>();
        ViewGroup tabs = home.findViewById(R.id.linear_layout);
        for (int i = 0; tabs != null && i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i) instanceof TextView) {
                names.add(((TextView) tabs.getChildAt(i)).getText().toString());
            }
        }
        return names;
    }

    /** Taps the behaviour tab with this name on the map screen. */
    protected static void tab(Activity home, String name) {
        ViewGroup tabs = home.findViewById(R.id.linear_layout);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            if (tab instanceof TextView && name.contentEquals(((TextView) tab).getText())) {
                tab.performClick();
                passTime(100);
                return;
            }
        }
        fail("no tab " + name + " in " + tabNames(home));
    }

    /**
     * Walks to (lat, lng), where a dispatch order's target lies, taps the target's marker, picks the
     * target and the behaviour on it; returns the form the behaviour opens.
     */
    protected Activity executeOnTarget(Activity home, String targetId, String targetName, double lat, double lng,
            String behaviour) {
        passTime(2000); // the next fix comes after the location interval
        locate(lat, lng);
        tapMarker(home, targetId);
        choose(targetName);
        choose(behaviour);
        return next(home);
    }

    /** Logs in as the manager and opens the screen behind this button of his grid. */
    protected Activity managerScreen(String gridButton) {
        Activity grid = login("mgr");
        runStartedServices();
        clickText(grid, gridButton);
        Activity screen = next(grid);
        runStartedServices();
        return screen;
    }

    /** Taps the map marker of this resource on the map screen. */
    protected static void tapMarker(Activity home, String resourceId) {
        Marker marker = markerOf(home, resourceId);
        // a tap while the one-key tool shows only closes the tool: the user taps again
        waitFor("the resources at the marker", () -> {
            map(home).getOnMarkerClickListener().onMarkerClick(marker);
            passTime(100);
            return shownDialogOrNull() != null;
        });
    }

    /** The entries of the list dialog shown last. */
    protected static List<String> dialogItems() {
        return items(shownDialog().findViewById(R.id.list_view));
    }

    /** Taps the entry with this text in the list dialog shown last. */
    protected static void choose(String text) {
        clickRow(shownDialog().findViewById(R.id.list_view), text);
    }

    /**
     * Hands the result `child` finished with back to `parent`, which started it for a result (the
     * system's part when the child closes).
     */
    protected static void returnResult(Activity parent, Activity child) {
        waitFor(child.getClass().getSimpleName() + " to finish", child::isFinishing);
        Shadows.shadowOf(parent).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(),
                Shadows.shadowOf(child).getResultIntent());
        passTime(100);
    }
}

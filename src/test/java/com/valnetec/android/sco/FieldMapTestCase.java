package com.valnetec.android.sco;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.valnetec.android.sco.entity.Resource;
import com.valnetec.android.sco.service.SubmitLocalDataService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Helpers for the field worker's map home (MainActivity) and what hangs off it: the services the
 * app starts are run as the system would run them, positions come from the GPS provider, and the
 * app's own dialogs (plain Dialogs from DialogUtils) are read and answered.
 */
public abstract class FieldMapTestCase extends AppTestCase {

    /** Near 北山街古枫 (r03), a resource of m1's work orders t1 and t2. */
    protected static final double HOME_LAT = 30.2602;
    protected static final double HOME_LNG = 120.1421;

    /** What the reverse geocoder answers for any point. */
    protected static final String ADDRESS = "杭州市西湖区北山街";

    @Before
    public void answerAddresses() {
        answerAddress(null, null, null, ADDRESS);
    }

    /**
     * Logs in as a field worker the way the launcher leads there (the launcher reads the network
     * state first) with the GPS on and the user standing at the given point, and returns the map.
     */
    protected MainActivity fieldHome(String user, double lat, double lng) {
        SubmitLocalDataService.getNetWork(app);
        Shadows.shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity home = login(user);
        assertTrue("home is " + home, home instanceof MainActivity);
        settle();
        locate(lat, lng);
        return (MainActivity) home;
    }

    /**
     * Answers the start-up prompt "是否下载离线维护数据" (shown on a mobile network while no offline
     * data is stored).
     */
    protected void answerOfflinePrompt(boolean download) {
        Dialog prompt = waitForDialog("是否下载离线维护数据");
        clickDialog(prompt, download ? R.id.ok : R.id.cancel);
        settle();
    }

    /** Makes the work order current the way the worker does: 切换任务, then its row in the list. */
    protected void chooseTask(MainActivity home, String name) {
        chooseOrder(home, name);
        settle();
    }

    /** The text of the current work-order label. */
    protected static String taskLabel(MainActivity home) {
        return ((TextView) home.findViewById(R.id.tv_taskname)).getText().toString().trim();
    }

    /** What the app said aloud through TextToSpeech, in order. */
    protected static List<String> spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? new ArrayList<>() : Shadows.shadowOf(tts).getSpokenTextList();
    }

    /** A GPS fix at the point, then time for the app to react. */
    protected void locate(double lat, double lng) {
        locate(LocationManager.GPS_PROVIDER, lat, lng, 5);
        settle();
    }

    /** Runs the services the app started and lets replies and timers come in, for about 2 s. */
    protected void settle() {
        for (int i = 0; i < 10; i++) {
            runStartedServices();
            passTime(300);
            sleep(150);
        }
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Names of the resources drawn as markers on the map. */
    protected static List<String> markerNames(Activity activity) {
        List<String> names = new ArrayList<>();
        for (Marker marker : map(activity).getMarkers()) {
            if (marker.getObject() instanceof Resource) {
                names.add(((Resource) marker.getObject()).getName());
            }
        }
        return names;
    }

    protected static Marker marker(Activity activity, String name) {
        for (Marker marker : map(activity).getMarkers()) {
            if (marker.getObject() instanceof Resource && name.equals(((Resource) marker.getObject()).getName())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + name + " among " + markerNames(activity));
    }
}

package com.valnetec.android.sco.attendance;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.service.GDLocationService;
import com.valnetec.android.sco.service.HeartBeatServices;
import com.valnetec.android.sco.service.ServiceUtils;
import com.valnetec.android.sco.service.SubmitLocalDataService;
import com.valnetec.android.sco.utils.MyTabActivityGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * Helpers for the attendance jobs: the organisation's attendance phases, the heartbeat alarm, a GPS
 * fix with its address, wheel dialogs whose items come late, confirmations and the manager's hub.
 */
public abstract class AttendanceTestCase extends AppTestCase {

    @After
    public void stopServicesAndStatics() {
        destroyServices();
        GDLocationService.mAMapLocation = null;
        SubmitLocalDataService.netState = false;
        ServiceUtils.HeartBeatRun = false;
        MyTabActivityGroup.group = null;
    }

    /** Whether the repeating alarm of the location heartbeat (HeartBeatServices) is set. */
    protected boolean heartbeatAlarmSet() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && HeartBeatServices.class.getName().equals(
                    Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** A GPS fix at the point, whose address (reverse geocoded) is the given text. */
    protected void locate(double lat, double lng, String province, String city, String addressLine) {
        answerAddress(province, city, null, addressLine);
        locate(LocationManager.GPS_PROVIDER, lat, lng, 5);
    }

    /** Gives the organisation's attendance configuration one phase (times "HH:mm:ss"). */
    protected JsonObject onePhase(String configId, String flag, String name, String on, String off) {
        JsonObject config = server.store().get("attendanceConfig", configId);
        JsonArray phases = new JsonArray();
        JsonObject phase = new JsonObject();
        phase.addProperty("phaseFlag", flag);
        phase.addProperty("phaseName", name);
        phase.addProperty("onWorkDate", on);
        phase.addProperty("offWorkDate", off);
        phases.add(phase);
        config.add("phases", phases);
        return config;
    }

    /**
     * Touches the field that opens a wheel dialog until the dialog offers the item (its list may
     * come from a reply still on its way), then picks the item.
     */
    public static void chooseWhenOffered(View field, String item) {
        chooseWhenOffered(field, item, () -> { });
    }

    /** The same, doing first what fills the field's list again (such as opening its panel). */
    public static void chooseWhenOffered(View field, String item, Runnable before) {
        waitFor("\"" + item + "\" to be offered", () -> {
            before.run();
            touch(field, MotionEvent.ACTION_UP);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), item) != null) {
                return true;
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            return false;
        });
        chooseInWheel(item);
    }

    /** The message of the confirmation dialog shown; confirms it. */
    protected static String confirm() {
        Dialog dialog = shownDialog();
        String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        dialog.findViewById(R.id.ok).performClick();
        waitFor("the confirmation to close", () -> !dialog.isShowing());
        return message;
    }

    /** Taps the view until the condition holds, as a user taps a button that answers late. */
    protected static void tapUntil(View view, String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            view.performClick();
            return condition.getAsBoolean();
        });
    }

    /** The manager's attendance hub, opened from the grid button 考勤查看. */
    protected Activity hub(String user) {
        Activity grid = login(user);
        clickText(grid, "考勤查看");
        Activity hub = next(grid);
        assertEquals("考勤管理", text(hub, R.id.title));
        return hub;
    }

    /** The rows the list shows, each as the texts of the given views joined by "|". */
    public static List<String> rows(ListView list, int... ids) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row.findViewById(ids[0]) == null) {
                continue; // the "loading" row
            }
            StringBuilder text = new StringBuilder();
            for (int id : ids) {
                text.append(text.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    protected static View rowView(ListView list, String name, int nameId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row.findViewById(nameId) != null
                    && ((TextView) row.findViewById(nameId)).getText().toString().contains(name)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + name);
    }
}

package com.valnetec.android.sco.service;

import static org.junit.Assert.fail;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.dao.WaitSubmitDataDao;
import com.valnetec.android.sco.entity.WaitSubmitData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import backend.Store;

/**
 * Base of the background-service job tests: the alarms that start services, location fixes at the
 * app's fix interval, what the server stored and the local upload queue. After each test the
 * services run are destroyed (the heartbeat's timers are real threads) and the location state cleared.
 */
public abstract class ServiceJobTestCase extends AppTestCase {

    @After
    public void destroyServicesAndLocationState() {
        destroyServices();
        GDLocationService.aMapLocationList.clear();
        GDLocationService.mAMapLocation = null;
        GDLocationService.status = true;
        GDLocationService.errorMessage = "";
        ServiceUtils.HeartBeatRun = false;
    }

    /** The intent the app's repeating alarm starts the service with. */
    protected Intent alarm(Class<? extends Service> cls) {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : Shadows.shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = Shadows.shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        fail("no alarm starts " + cls.getSimpleName());
        return null;
    }

    /** A location fix from the device's GPS or network provider, 2 s (the app's fix interval) after the last. */
    protected void fix(String provider, double lat, double lng) {
        passTime(2000);
        locate(provider, lat, lng, 10);
        passTime(10);
    }

    /** Records of a kind the server stored for the user during the test (not in the seed). */
    protected List<JsonObject> added(String kind, String userId) {
        Set<String> seeded = new HashSet<>();
        for (JsonObject o : Store.fromSeed().list(kind)) {
            seeded.add(o.get("_id").getAsString());
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : server.store().list(kind)) {
            if (userId.equals(o.get("userId").getAsString()) && !seeded.contains(o.get("_id").getAsString())) {
                out.add(o);
            }
        }
        return out;
    }

    /** Commands waiting in the local queue for a later upload, as their stored JSON. */
    protected List<String> queued() {
        List<String> out = new ArrayList<>();
        for (WaitSubmitData data : new WaitSubmitDataDao(app).getAllWaitSubmitData()) {
            out.add(data.getDataNetCommandStr());
        }
        return out;
    }
}

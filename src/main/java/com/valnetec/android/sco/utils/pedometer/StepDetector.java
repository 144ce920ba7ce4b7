/*
 * Detects steps from accelerometer events: a step is the magnitude of acceleration rising above
 * gravity plus 2 and then falling below gravity plus 0.5. The gap between the two thresholds keeps
 * jitter around one level from counting twice. Only the time of each accepted step is recorded,
 * into the shared PedometerEntity.
 */
package com.valnetec.android.sco.utils.pedometer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 加速度计步：合加速度超过阈值后回落记为一步，两步间隔不少于250ms
 */
public class StepDetector implements SensorEventListener {

    private static final float STEP_THRESHOLD = SensorManager.GRAVITY_EARTH + 2.0f;
    private static final float RESET_THRESHOLD = SensorManager.GRAVITY_EARTH + 0.5f;
    private static final long MIN_STEP_INTERVAL = 250;

    private final PedometerEntity pedometerEntity = new PedometerEntity();
    private boolean aboveThreshold = false;
    private long lastStepTime = 0;

    public StepDetector(Context context) {
    }

    public PedometerEntity getPedometerEntity() {
        return pedometerEntity;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Gravity is included, so a phone at rest reads about 9.8; e.g. a peak of 12.2 arms the
        // detector (above about 11.8) and a later 10.1 (below about 10.3) completes the step.
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
        if (!aboveThreshold && magnitude > STEP_THRESHOLD) {
            aboveThreshold = true;
        } else if (aboveThreshold && magnitude < RESET_THRESHOLD) {
            aboveThreshold = false;
            long now = System.currentTimeMillis();
            // A step ending under 250 ms after the last accepted one is dropped, but
            // aboveThreshold has already been cleared.
            if (now - lastStepTime >= MIN_STEP_INTERVAL) {
                lastStepTime = now;
                pedometerEntity.setLastStepTime(now);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

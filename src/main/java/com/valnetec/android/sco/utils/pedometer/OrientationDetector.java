/*
 * Turns accelerometer and magnetometer readings into a compass heading in degrees. Each event
 * copies its three values into the buffer for its sensor. Once both buffers have been filled at
 * least once, every later event rebuilds the rotation matrix and stores the azimuth, which
 * getOrientation can read from another thread through the volatile field.
 */
package com.valnetec.android.sco.utils.pedometer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 由加速度计和地磁传感器计算手机朝向(方位角)
 */
public class OrientationDetector implements SensorEventListener {

    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity = false;
    private boolean hasGeomagnetic = false;
    private volatile double orientation = 0;

    /**
     * 方位角(度)，正北为0，顺时针0~360
     */
    public double getOrientation() {
        return orientation;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == null) {
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        } else {
            return;
        }
        if (!hasGravity || !hasGeomagnetic) {
            return;
        }
        float[] rotation = new float[9];
        // getRotationMatrix returns false when the two vectors give no usable matrix; the last
        // heading is then kept unchanged.
        if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            float[] values = new float[3];
            SensorManager.getOrientation(rotation, values);
            double degree = Math.toDegrees(values[0]);
            // getOrientation gives the azimuth in radians, so degree lies in -180..180; adding 360
            // and taking the remainder maps it to 0..360, e.g. -90 becomes 270.
            orientation = (degree + 360) % 360;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

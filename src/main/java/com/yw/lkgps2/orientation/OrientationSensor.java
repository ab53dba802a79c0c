/*
 * Reports azimuth changes from the orientation sensor to one listener. start looks up the sensor
 * service and registers at UI rate only when that sensor exists, and stop unregisters.
 * onSensorChanged forwards a reading when it differs from the previous one by more than one
 * degree. setOnOrientationListener must be called before readings arrive, because the listener is
 * called without a null check.
 */
package com.yw.lkgps2.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationSensor implements SensorEventListener {
    public interface OrientationListener {
        void onOrientationChanged(float newAngle);
    }

    private float lastAzimuth;       // 上次的角度
    private Context context;        // 上下文
    private SensorManager sensorManager;    // 传感管理器
    private Sensor sensor;
    private OrientationListener listener;

    public OrientationSensor(Context context) {
        this.context = context;
    }

    public void start() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        }
        if (sensor != null)
            sensorManager.registerListener(OrientationSensor.this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Needs start to have run first, since sensorManager is only assigned there.
     */
    public void stop() {
        sensorManager.unregisterListener(OrientationSensor.this);
    }

    @Override
    public void onSensorChanged (SensorEvent event){
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            float sensorAngle = event.values[0];
            // Compares against the previous reading, not the last reported one. Starting from 0, a
            // reading of 10.0 is reported, but 10.6 and then 11.2 are not, because each step is
            // only 0.6.
            if (Math.abs(sensorAngle - lastAzimuth) > 1.0) {
                listener.onOrientationChanged(sensorAngle);
            }
            // Updated on every event, so the threshold always measures the step from the
            // immediately preceding reading.
            lastAzimuth = sensorAngle;
        }
    }

    public void setOnOrientationListener(OrientationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAccuracyChanged (Sensor sensor,int i){

    }
}

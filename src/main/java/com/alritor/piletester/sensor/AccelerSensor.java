/*
 * Turns accelerometer readings into a rotation level angle. After onStartSensor registers this
 * object, each event is low-pass filtered into the gravity vector and the pitch is checked. While
 * the device is within 70° of upright, the angle is computed, normalized in updateLevelAngles and
 * passed to the MSensorEventListener given at construction. onStopSensor ends the updates.
 */
package com.alritor.piletester.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class AccelerSensor implements SensorEventListener{
    private SensorManager   mSensorManager;
    private Sensor          mAccelerometer = null;
    private boolean         has_level_angle;
    private double          level_angle;
    private double          pitch_angle;
    private double          natural_level_angle;
    private double          orig_level_angle;
    /**
     * Filtered gravity persists across events and starts at zero, so early readings count for only
     * a fifth of their value and the angle settles over several events.
     */
    private final float[]   gravity = new float[3];
    private Context mContext;
    private MSensorEventListener mListener;
    public AccelerSensor(Context context, MSensorEventListener mListener){
        this.mContext = context;
        this.mListener = mListener;
        this.init();
    }
    public void init() {
        Log.i("Sensor_Manager", "INIT SENSOR");
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // Null on a device without an accelerometer, and then registering listens to nothing.
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }
    public void onStartSensor() {
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    public void onStopSensor() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        this.onAccelerometerSensorChanged(sensorEvent);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    public void onAccelerometerSensorChanged(SensorEvent event) {
        // low-pass filter for the gravity vector
        final float alpha = 0.8f;
        for(int i=0;i<3;i++) {
            // Each event moves the estimate 20% toward the new reading: an old value of 0 and a
            // reading of 9.8 give 1.96.
            gravity[i] = alpha*gravity[i] + (1-alpha)*event.values[i];
        }
        double g = Math.sqrt((double) gravity[0]*gravity[0] + (double) gravity[1]*gravity[1] +
                (double) gravity[2]*gravity[2]);
        if( g > 1.0e-8 ) {
            // Pitch comes from the z share of gravity: a device lying flat face up (z about g)
            // gives -90°, beyond the 70° limit, so no angle is reported.
            this.pitch_angle = Math.asin(-gravity[2]/g)*180.0/Math.PI;
            has_level_angle = !(Math.abs(pitch_angle) > 70);
            if( has_level_angle ) {
                // Angle of the x,y gravity projection, shifted into [0, 360): x=9.8, y=0 gives
                // atan2(-9.8, 0) = -90, stored as 270.
                this.natural_level_angle = Math.atan2(-gravity[0], gravity[1])*180.0/Math.PI;
                if( this.natural_level_angle < -0.0 )
                    this.natural_level_angle += 360.0;
                updateLevelAngles();

            }
        }
        else {
            has_level_angle = false;
        }
    }
    public void updateLevelAngles() {
        if( has_level_angle ) {
            double new_angle = this.natural_level_angle;
            this.level_angle = new_angle;
            orig_level_angle = this.level_angle;
            // The natural angle lies in [0, 360), so only values above 180 change here; for 270
            // the listener gets (270, -90).
            if( this.level_angle < -180.0 )
                this.level_angle += 360.0;
            else if( this.level_angle > 180.0 )
                this.level_angle -= 360.0;
            this.mListener.onSensorChanged(orig_level_angle, this.level_angle);
        }
    }
}

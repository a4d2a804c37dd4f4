/*
 * Receives each level reading from AccelerSensor: the raw angle, then its normalized form.
 */
package com.alritor.piletester.sensor;

public interface MSensorEventListener {
	public void onSensorChanged(double orig_level_angle, double level_angle);
}

/*
 * Callbacks through which GpsManager reports start/stop events and new locations.
 */
package com.alritor.piletester.gps;

import android.location.Location;

public interface GpsEventListener {
    void onGps(int what, double[] data);
    void onChangeLocation(Location location);
}

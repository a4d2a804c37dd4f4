/*
 * Checks that GpsManager, once started, passes a fix from the GPS provider to onChangeLocation
 * while the network provider is off.
 */
package com.alritor.piletester.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GpsManagerTest {

    @Test
    public void satellitePositionsArriveWithoutTheNetworkProvider() {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted first so that the location request is allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With the network provider off, the fix below can only come through GPS.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        List<Location> received = new ArrayList<>();
        new GpsManager(app, new GpsEventListener() {
            @Override
            public void onGps(int what, double[] data) {
            }

            @Override
            public void onChangeLocation(Location location) {
                received.add(location);
            }
        }).onStartGps();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(127.0);
        shadowOf(locationManager).simulateLocation(fix);
        // The main looper is run so that callbacks posted to it reach the listener before the
        // count is checked; one simulated fix must give exactly one callback.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals(37.5, received.get(0).getLatitude(), 0);
    }
}

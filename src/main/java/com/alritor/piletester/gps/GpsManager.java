/*
 * Wraps the system LocationManager. onStartGps checks permissions and that at least one provider
 * is enabled, then subscribes this object to both GPS and network updates every second, and
 * onStopGps removes them. Each location is forwarded to the GpsEventListener, except that once any
 * GPS fix has arrived, network locations are dropped. onGps reports 0 after a start and 1 after a
 * stop, both with null data.
 */
package com.alritor.piletester.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class GpsManager implements LocationListener {

    /**
     * Set by the first GPS-provider fix and never cleared in this class, so it outlives stop and
     * restart.
     */
    private boolean isGpsOn = false;

    private LocationManager mLocationManager;

    private Context mContext;

    private GpsEventListener mListener;

    public GpsManager(Context context, GpsEventListener listener) {
        mContext = context;
        mListener = listener;
        init();
    }

    private void init() {
        Log.i("Gps_Manager","INIT GPS");
        mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i("Gps_Manager","gps Provider : " + location.getProvider());
        // once a gps fix arrived, network locations are ignored
        if(location.getProvider().equals("gps")) {
            isGpsOn = true;
            Log.i("Gps_Manager","send Loc : " + location.getProvider());
            mListener.onChangeLocation(location);
        } else if(isGpsOn == false) {
            mListener.onChangeLocation(location);
            Log.i("Gps_Manager","send Loc : " + location.getProvider());
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    public void onStartGps() {
        Log.i("Gps_Manager","START GPS");
        if(!isUseGpsOk()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }
        // A 1000 ms minimum interval and a 0 m minimum distance deliver updates even when the
        // device has not moved.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
        // Sent only when the checks passed; a failed start returns before the listener is
        // notified.
        mListener.onGps(0, null);
    }

    public void onStopGps() {
        Log.i("Gps_Manager","STOP GPS");
        if(mLocationManager == null ) {
            Log.e("Gps_Manager", "Can not stop gps. Cause location manager is null.");
            return;
        }
        // Removes this listener from both providers in one call.
        mLocationManager.removeUpdates(this);
        mListener.onGps(1, null);
    }

    public boolean isGrantedPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            // Both fine and coarse location must be granted; below API 23 the method always
            // returns true.
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private boolean isUseGpsOk() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!isGrantedPermission()) {
                Log.e("Gps_Manager", "Can not start gps. Cause permission denied.");
                return false;
            }
        }

        // Fails only when both providers are off; one enabled provider is enough to start.
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Log.e("Gps_Manager", "Can not start gps. Cause provider is disabled.");
            return false;
        }

        return true;
    }
}

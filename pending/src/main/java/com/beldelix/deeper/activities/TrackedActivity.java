/*
 * Adds analytics activity tracking and location access for subclasses. onCreate stores the system
 * LocationManager, and both location helpers use it, so subclasses may call them only after
 * super.onCreate. onStart and onStop report the activity's visible lifetime to an EasyTracker that
 * is created on first use.
 */
package com.beldelix.deeper.activities;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;

/** Base activity that provides tracking and location functions. */
public abstract class TrackedActivity extends WrapperActivity {
    private LocationManager locationManager;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override protected void onStart() {
        super.onStart();
        getTracker().activityStart(this);
    }

    @Override protected void onStop() {
        super.onStop();
        getTracker().activityStop(this);
    }

    protected EasyTracker tracker;

    /**
     * Created on first call and then reused; the cast selects the Context overload of getInstance.
     */
    protected EasyTracker getTracker() {
        if (tracker == null) tracker = EasyTracker.getInstance((Context) this);
        return tracker;
    }

    /**
     * Registers the same listener with the network provider and then the GPS provider, each only
     * if the device lists it. Zero minimum time and distance ask for every update either provider
     * reports.
     */
    protected void startLocationUpdates(LocationListener onLocationChanged) {
        if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, onLocationChanged);
        }
        if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, onLocationChanged);
        }
    }

    /**
     * Prefers the GPS provider's cached fix and falls back to the network provider's, so the
     * result is null when neither provider has one.
     */
    public Location getLastLocation() {
        Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return gps != null ? gps : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}

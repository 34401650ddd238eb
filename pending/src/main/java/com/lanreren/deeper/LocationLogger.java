/*
 * Keeps the latest device location and forwards GPS fixes to a LocationHandler, stamped with the
 * system time. It subscribes to GPS updates every 2000 ms only while logging is enabled and the
 * Bluetooth connection is active or being sought. It listens for local STATE_CHANGED broadcasts
 * and re-checks the GPS subscription and session state whenever the connection changes. start must
 * run before any subscription is made, and stop undoes it. When an established connection is lost,
 * the shared SessionRecorder is closed.
 */
package com.lanreren.deeper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.lanreren.deeper.communication.ConnectionInfo$BluetoothState;
import com.lanreren.deeper.communication.DeeperConnectionSupportFragment;

import java.util.List;

public class LocationLogger extends BroadcastReceiver implements LocationListener {

    public Location lastLocation;

    private LocalBroadcastManager broadcastManager;
    private LocationLogger$LocationHandler handler;
    private LocationManager locationManager;
    private DeeperConnectionSupportFragment connectionFragment;
    /**
     * Interval currently requested from GPS in ms, or -1 when no updates are requested.
     */
    private long updateInterval;
    /**
     * Whether the last check saw an established connection; used so the session is closed only on
     * the transition away from it.
     */
    private boolean connected;
    private boolean logging;

    public LocationLogger(LocationLogger$LocationHandler listener) {
        this.handler = listener;
        this.logging = false;
        this.updateInterval = -1;
    }

    public final void start(Context context, DeeperConnectionSupportFragment fragment) {
        // A non-null locationManager marks the logger as started, so repeated start calls do
        // nothing.
        if (locationManager == null) {
            connectionFragment = fragment;
            broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lanreren.deeper.STATE_CHANGED");
            broadcastManager.registerReceiver(this, filter);
            locationManager = (LocationManager) context.getSystemService("location");
            updateLocationRequests();
            Location gpsLocation = locationManager.getLastKnownLocation("gps");
            Location networkLocation = locationManager.getLastKnownLocation("network");

            // With both providers available the more recent fix wins; a GPS time ahead of the
            // current clock is moved back one day (86400000 ms) before comparing.
            if (gpsLocation != null && networkLocation != null) {
                long gpsFix = gpsLocation.getTime();

                if (gpsFix > System.currentTimeMillis()) {
                    gpsFix -= 86400000;
                }

                if (gpsFix > networkLocation.getTime()) {
                    lastLocation = gpsLocation;
                } else {
                    lastLocation = networkLocation;
                }
            } else if (gpsLocation != null) {
                lastLocation = gpsLocation;
            } else if (networkLocation != null) {
                lastLocation = networkLocation;
            }
        }
    }

    /**
     * May be called before start; the subscription is then made when start runs.
     */
    public final void setLogging(boolean enabled) {
        logging = enabled;
        updateLocationRequests();
        updateSession();
    }

    public final Location getLastLocation() {
        return lastLocation;
    }

    private void updateLocationRequests() {
        if (locationManager != null) {
            List providers = locationManager.getAllProviders();

            if (providers.contains("gps")) {
                // -1 means no GPS updates. It becomes 2000 only while logging and while the
                // connection is connecting, searching, established or restoring.
                long updateInterval = -1;

                if (connectionFragment != null && logging) {
                    ConnectionInfo$BluetoothState state = connectionFragment.getConnectionInfo().getBluetoothState();
                    boolean connected = state == ConnectionInfo$BluetoothState.Connecting || state == ConnectionInfo$BluetoothState.Searching
                            || state == ConnectionInfo$BluetoothState.EstablishedConnection || state == ConnectionInfo$BluetoothState.RestoringConnection;

                    if (connected && logging) {
                        updateInterval = 2000;
                    }
                }

                // Updates are re-requested only when the interval changes, and the old request is
                // removed only if one was active.
                if (this.updateInterval != updateInterval) {
                    if (this.updateInterval >= 0) {
                        locationManager.removeUpdates(this);
                    }

                    if (updateInterval >= 0) {
                        locationManager.requestLocationUpdates("gps", updateInterval, 0, this);
                    }

                    this.updateInterval = updateInterval;
                }
            }
        }
    }

    private void updateSession() {
        if (connectionFragment != null) {
            if (connectionFragment.getConnectionInfo().getBluetoothState() == ConnectionInfo$BluetoothState.EstablishedConnection) {
                connected = true;
            } else if (connected) {
                connected = false;
                SessionRecorder.getInstance().close();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals("com.lanreren.deeper.STATE_CHANGED")) {
            updateLocationRequests();
            updateSession();
        }
    }

    public final void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
            // Resetting the interval lets a later start request updates again.
            updateInterval = -1;
            broadcastManager.unregisterReceiver(this);
            broadcastManager = null;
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

    @Override
    public void onLocationChanged(final Location location) {
        // lastLocation is updated for every fix; the handler only receives fixes while logging.
        lastLocation = location;
        long systemTime = System.currentTimeMillis();

        if (logging) {
            handler.handleLocation(systemTime, location);
        }
    }
}

/*
 * Checks the device's location settings through a GoogleApiClient and, when the answer calls for
 * it and the host allows it, calls status.a with the activity and request code 25. The overrides e
 * and f call the client's b and c and move connectionState between idle and started, and each
 * connection runs onConnected, which sends settingsRequest and receives the answer in
 * a(LocationSettingsResult). pendingResult and resolving keep at most one check and one resolution
 * open at a time, and lastResolutionTime throttles further checks once a resolution was requested.
 * onActivityResult closes the cycle and logs the outcome to EasyTracker.
 */
package com.lanreren.deeper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;

public class LocationSettingsFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, ResultCallback<LocationSettingsResult> {

    /**
     * Values for connectionState: e and f tell only IDLE from non-IDLE, while CONNECTED and
     * SUSPENDED are set by the client callbacks.
     */
    private final int STATE_IDLE = 0;
    private final int STATE_STARTED = 1;
    private final int STATE_CONNECTED = 2;
    private final int STATE_SUSPENDED = 3;

    private Context context;

    private int connectionState;
    private GoogleApiClient apiClient;
    private PendingResult<LocationSettingsResult> pendingResult;
    private LocationRequest locationRequest;
    private LocationSettingsRequest settingsRequest;

    /**
     * resolving is true from a status.a call that did not throw until onActivityResult sees code
     * 25; resolutionRequested, once set, is never cleared, so every later check passes the
     * two-minute test on lastResolutionTime.
     */
    private boolean resolving;
    /**
     * Starts false, so no check is sent until the host calls setResolveAllowed(true).
     */
    private boolean resolveAllowed;
    private boolean resolutionRequested;
    private long lastResolutionTime;

    public LocationSettingsFragment() {
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        d(true);
        // Passes this fragment, which implements ConnectionCallbacks, to the builder, and reads
        // context, which only a(Activity) assigns, so that method has to have run first.
        apiClient = new GoogleApiClient.Builder(context).a(LocationServices.a).a(this).b();
        locationRequest = LocationRequest.a().a(100);
        settingsRequest = new LocationSettingsRequest.Builder().a(locationRequest).a();
        connectionState = STATE_IDLE;
        // Only read once resolutionRequested is true, and by then a(LocationSettingsResult) has
        // overwritten it.
        lastResolutionTime = System.nanoTime();
    }

    public void setResolveAllowed(boolean value) {
        resolveAllowed = value;
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        context = activity;
    }

    @Override
    public void d() {
        super.d();
        // With context null, onConnected sends no check until a(Activity) sets it again.
        context = null;
    }

    @Override
    public void e() {
        super.e();
        // Acts only from IDLE, so a started, connected or suspended client gets no second b()
        // call.
        if (connectionState == STATE_IDLE) {
            apiClient.b();
            connectionState = STATE_STARTED;
        }
    }

    @Override
    public void f() {
        super.f();
        // Any non-IDLE state, SUSPENDED included, calls c() and returns to IDLE, so the next e()
        // calls b() again.
        if (connectionState != STATE_IDLE) {
            apiClient.c();
            connectionState = STATE_IDLE;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        connectionState = STATE_CONNECTED;
        // A check is sent only if resolving is allowed, a context exists, no earlier check is
        // still waiting and no resolution is open.
        if (!resolveAllowed || context == null || pendingResult != null || resolving) {
            return;
        }
        if (resolutionRequested) {
            long now = System.nanoTime();
            // Two minutes in nanoseconds is 2*60*10^9 = 120,000,000,000; a resolution that ended
            // 90 s ago gives 90,000,000,000, so this connection sends nothing.
            if ((now - lastResolutionTime) > 2L * 60L * 1000000000L) {
                pendingResult = LocationServices.d.a(apiClient, settingsRequest);
                // Passes this fragment, the ResultCallback, so the answer can arrive in
                // a(LocationSettingsResult).
                pendingResult.a(this);
            }
        } else {
            pendingResult = LocationServices.d.a(apiClient, settingsRequest);
            pendingResult.a(this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        connectionState = STATE_SUSPENDED;
    }

    @Override
    public void a(LocationSettingsResult locationSettingsResult) {
        // Cleared first, so a later onConnected may send a new check even when this answer is
        // dropped below.
        pendingResult = null;

        FragmentActivity activity = j();
        if (!resolveAllowed || activity == null || resolving) {
            return;
        }

        Status status = locationSettingsResult.a();
        LocationSettingsStates settingsStates = locationSettingsResult.c();

        // status code 6: resolution required
        if (settingsStates.c() && !settingsStates.b() && status.g() == 6) {
            // The flag and timestamp are set before status.a, so if it throws they still stand and
            // the throttle applies, while resolving stays false.
            try {
                resolutionRequested = true;
                lastResolutionTime = System.nanoTime();
                // Code 25 is the one onActivityResult matches.
                status.a(activity, 25);
                resolving = true;
            } catch (IntentSender.SendIntentException e) {
                // ignore
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 25:
                // Restarting the clock here means a new check can follow on a later connection,
                // but only two minutes after this point.
                resolving = false;
                lastResolutionTime = System.nanoTime();
                FragmentActivity activity = j();
                // With no data the event label is the string "null"; otherwise it is "true" or
                // "false" from settingsStates.b().
                if (data == null) {
                    if (activity != null) {
                        EasyTracker tracker = EasyTracker.a((Context) activity);
                        tracker.a(MapBuilder.a("Research", "location improvement request", "null", null).a());
                    }
                } else {
                    LocationSettingsStates settingsStates = LocationSettingsStates.a(data);
                    if (settingsStates != null && activity != null) {
                        EasyTracker tracker = EasyTracker.a((Context) activity);
                        if (tracker != null) {
                            tracker.a(MapBuilder.a("Research", "location improvement request", String.valueOf(settingsStates.b()), null).a());
                        }
                    }
                }
                break;
            default:
                super.a(requestCode, resultCode, data);
                break;
        }
    }
}

package com.lanreren.deeper.presentation;

import android.location.Location;

/**
 * Listener for location change.
 */
public interface DeeperLocationListener {

    void onLocationChanged(Location location);
}

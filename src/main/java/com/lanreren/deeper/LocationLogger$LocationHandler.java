package com.lanreren.deeper;

import android.location.Location;

public interface LocationLogger$LocationHandler {

    /**
     * Get called when location changed
     *
     * @param timestamp system timestamp
     * @param location  location, retrieved from location manager
     */
    void handleLocation(long timestamp, Location location);
}

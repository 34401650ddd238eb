/*
 * Callback contract for handing one received Location to a listener.
 */
package eu.eldenia.data.service.location;

import android.location.Location;

public interface LocationListenerInterface {
    void onLocationReceived(Location location);
}

/*
 * Sets a session's title from a reverse-geocoded place name. It takes the given location, or the
 * best last known one when the given location is missing or exactly 0,0, and starts a
 * GeodecodingTask with itself as listener. When the result comes back, its name is written into
 * the session text and the session is saved through the Couchbase singleton.
 */
package eu.eldenia.data.service;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import eu.eldenia.data.couchbase.DeeperCouchbase;
import eu.eldenia.data.couchbase.DeeperCouchbaseSingleton;
import eu.eldenia.data.couchbase.document.DocGeneral;
import eu.eldenia.data.couchbase.document.DocSession;
import eu.eldenia.data.service.location.GeodecodingTask;
import eu.eldenia.data.service.location.LocationHelperSingleton;

public final class UpdateSessionTitleService implements GeodecodingTask.GeodecodingListener {

  private final DocSession session;
  private final Context context;
  /**
   * Not final, since updateSessionTitle replaces it when missing or at 0,0.
   */
  private Location location;

  public UpdateSessionTitleService(Context context, DocSession session, final Location location) {
    this.context = context;
    this.session = session;
    this.location = location;
  }

  public final void updateSessionTitle() {
    // Without a context or session no geocoding is started.
    if (context == null || session == null) {
      return;
    }

    if (location == null) {
      final LocationHelperSingleton locHelperInstance = LocationHelperSingleton.Companion.getInstance(context);
      location = locHelperInstance != null ? locHelperInstance.getBestLastLocation() : null;
    } else if (location != null && location.getLatitude() == 0 && location.getLongitude() == 0) {
      final LocationHelperSingleton locHelperInstance = LocationHelperSingleton.Companion.getInstance(context);
      location = locHelperInstance != null ? locHelperInstance.getBestLastLocation() : null;
    }

    // With no usable location the listener is never called and the title stays as it was.
    if (location != null) {
      new GeodecodingTask(context, location, "Trip title", this).execute();
    }
  }

  @Override
  public void onGeocoded(Location location) {
    if (location != null && context != null) {
      // The geocoded place name travels in the provider field of the returned Location.
      final String tripTitle = location.getProvider();
      // An empty or null name leaves the existing title untouched.
      if (TextUtils.isEmpty(tripTitle)) {
        return;
      }

      if (session != null) {
        session.setText(tripTitle);

        final DeeperCouchbase couchbaseSingleton = DeeperCouchbaseSingleton.Companion.getInstance(context);
        // Saved right after setting the text so the new title is persisted; no completion callback
        // is passed.
        couchbaseSingleton.save((DocGeneral) session, null);
      }
    }

  }

}

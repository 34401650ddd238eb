/*
 * One-shot connection callback that centers the map on the device's last known location once the
 * shared Google API client connects.
 */
package com.beldelix.deeper.activities;

import android.location.Location;
import android.os.Bundle;

import com.lanreren.util.Geo;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

class DeeperMapActivity$2
  implements GoogleApiClient.ConnectionCallbacks
{
  final DeeperMapActivity activity;

  DeeperMapActivity$2(DeeperMapActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onConnected(Bundle bundle)
  {
    // Unregisters itself first, so a later reconnect of the same client does not move the map
    // again.
    this.activity.googleApiClient.unregisterConnectionCallbacks(this);
    Location location = LocationServices.FusedLocationApi.getLastLocation(this.activity.googleApiClient);
    // getLastLocation may return null when no fix is known; the marker and map are then left
    // unchanged.
    if (location != null)
    {
      this.activity.mapManager.getLocationLayer().getMyLocationMarker().setLocation(location);
      this.activity.mapManager.centerMap(Geo.toMapPos(location));
    }
  }

  @Override
  public void onConnectionSuspended(int cause)
  {
    this.activity.googleApiClient.unregisterConnectionCallbacks(this);
  }
}

/*
 * Confirm handler that deletes the selected map element and its stored marker, then refreshes the
 * display for the current mode.
 */
package com.beldelix.deeper.activities;

import android.content.DialogInterface;

class DeeperMapActivity$4
  implements DialogInterface.OnClickListener
{
  final DeeperMapActivity activity;

  DeeperMapActivity$4(DeeperMapActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.activity.mapManager.getVectorDataSource().remove(this.activity.selectedElement);
    this.activity.markerStorage.deleteMarker(this.activity.markerSelection.getSelectedMarker());
    // The mode is read once, so the access$3200 false, access$3100 and access$3200 true calls all
    // run with the same value.
    int mode = this.activity.getCurrentMode();
    DeeperMapActivity.access$3200(this.activity, mode, false);
    DeeperMapActivity.access$3100(this.activity, mode);
    DeeperMapActivity.access$3200(this.activity, mode, true);
    dialog.dismiss();
  }
}

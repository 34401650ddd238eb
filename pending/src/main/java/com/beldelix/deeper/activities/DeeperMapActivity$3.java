/*
 * Dialog button listener that only cancels the dialog and leaves map and marker state untouched.
 */
package com.beldelix.deeper.activities;

import android.content.DialogInterface;

class DeeperMapActivity$3
  implements DialogInterface.OnClickListener
{
  final DeeperMapActivity activity;

  DeeperMapActivity$3(DeeperMapActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}

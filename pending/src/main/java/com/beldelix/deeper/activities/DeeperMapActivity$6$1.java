/*
 * Runnable that passes one clicked vector element to the activity's onVectorElementSelected, so
 * the map listener can hand selection over to the UI thread.
 */
package com.beldelix.deeper.activities;

import com.renvinor.vectorelements.VectorElement;

class DeeperMapActivity$6$1
  implements Runnable
{
  final DeeperMapActivity$6 listener;
  final VectorElement element;

  DeeperMapActivity$6$1(DeeperMapActivity$6 listener, VectorElement element)
  {
    this.listener = listener;
    this.element = element;
  }

  @Override
  public void run()
  {
    this.listener.activity.onVectorElementSelected(this.element);
  }
}

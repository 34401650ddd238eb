/*
 * Map listener for vector element clicks. It takes the first clicked element and skips it when its
 * isTouchable metadata rules it out. Otherwise it stores the element as the activity's
 * selectedElement and posts the selection handling to the UI thread.
 */
package com.beldelix.deeper.activities;

import android.text.TextUtils;

import com.renvinor.ui.MapView;
import com.renvinor.ui.VectorElementsClickInfo;
import com.renvinor.vectorelements.VectorElement;
import com.beldelix.deeper.activities.listener.DefaultMapEventListener;

class DeeperMapActivity$6 extends DefaultMapEventListener
{
  final DeeperMapActivity activity;

  DeeperMapActivity$6(DeeperMapActivity activity, MapView mapView)
  {
    super(mapView);
    this.activity = activity;
  }

  @Override
  public void onVectorElementClicked(VectorElementsClickInfo clickInfo)
  {
    // Only the first element in the click info is considered, even when several overlap at the tap
    // point.
    VectorElement vectorElement = clickInfo.getVectorElementClickInfos().get(0).getVectorElement();
    if (isTouchable(vectorElement))
    {
      // Set before the runnable is posted; this is the element the delete dialog later removes
      // from the vector data source.
      this.activity.selectedElement = vectorElement;
      this.activity.runOnUiThread(new DeeperMapActivity$6$1(this, vectorElement));
    }
  }

  // Elements without the "isTouchable" metadata are treated as touchable
  private boolean isTouchable(VectorElement element)
  {
    String touchable = element.getMetaDataElement("isTouchable");
    // Example: "true" in any case, or no value at all, is touchable; "false" or any other text is
    // not, because Boolean.valueOf is true only for "true".
    return TextUtils.isEmpty(touchable) || Boolean.valueOf(touchable);
  }
}

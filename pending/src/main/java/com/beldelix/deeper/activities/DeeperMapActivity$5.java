/*
 * Animation listener that sets the activity's top panel top margin to 9 when the animation
 * finishes.
 */
package com.beldelix.deeper.activities;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

class DeeperMapActivity$5
  implements Animation.AnimationListener
{
  final DeeperMapActivity activity;

  DeeperMapActivity$5(DeeperMapActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onAnimationEnd(Animation animation)
  {
    ((RelativeLayout.LayoutParams)this.activity.topPanel.getLayoutParams()).topMargin = 9;
    // Changing the LayoutParams in place does not relayout the view, so requestLayout is needed
    // for the new margin to appear.
    this.activity.topPanel.requestLayout();
  }

  @Override
  public void onAnimationRepeat(Animation animation)
  {
  }

  @Override
  public void onAnimationStart(Animation animation)
  {
  }
}

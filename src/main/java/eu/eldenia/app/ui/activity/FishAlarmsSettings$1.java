/*
 * Keeps the settings screen's isAnimating flag matched to the resize animation. It switches alarms
 * on when an expand starts and off when a collapse ends.
 */
package eu.eldenia.app.ui.activity;

import android.view.animation.Animation;

class FishAlarmsSettings$1
  implements Animation.AnimationListener
{
  final FishAlarmsSettings settings;
  final boolean expand;

  FishAlarmsSettings$1(FishAlarmsSettings settings, boolean expand)
  {
    this.settings = settings;
    this.expand = expand;
  }

  @Override
  public void onAnimationStart(Animation animation)
  {
    this.settings.isAnimating = true;
    // Enabling at the start shows the size rows while the panel grows; disabling only at the end
    // keeps them visible until the collapse finishes.
    if (this.expand)
      this.settings.enableAlarms();
  }

  @Override
  public void onAnimationRepeat(Animation animation)
  {
  }

  @Override
  public void onAnimationEnd(Animation animation)
  {
    this.settings.isAnimating = false;
    if (!this.expand)
      this.settings.disableAlarms();
  }
}

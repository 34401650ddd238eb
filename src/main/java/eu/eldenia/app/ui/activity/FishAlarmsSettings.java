/*
 * Settings screen for fish alarms. A master switch reveals small, medium and large size switches,
 * each stored as a 0/1 int in the "prefs" shared preferences. State is loaded from preferences on
 * a fresh start, or from the saved bundle after recreation. Tapping a row toggles its box, and
 * tapping the master row runs a resize animation whose listener enables or disables the size rows.
 * Nothing is written until back is pressed; saveAndFinish then stores all four values and closes
 * the screen.
 */
package eu.eldenia.app.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.lanreren.deeper.R;

import eu.eldenia.app.util.ResizeAnimation;

public class FishAlarmsSettings extends TrackedActivity
  implements View.OnClickListener
{
  private RelativeLayout masterLayout;
  private RelativeLayout smallLayout;
  private RelativeLayout mediumLayout;
  private RelativeLayout largeLayout;
  private RelativeLayout optionsLayout;
  private CheckBox masterCheckBox;
  private CheckBox smallCheckBox;
  private CheckBox mediumCheckBox;
  private CheckBox largeCheckBox;
  /**
   * Set and cleared by the animation listener; while it is true, further master taps start no new
   * animation.
   */
  boolean isAnimating = false;

  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(R.layout.activity_fish_alarms);
    this.masterLayout = ((RelativeLayout)findViewById(R.id.fishAlarmMaster));
    this.smallLayout = ((RelativeLayout)findViewById(R.id.fishAlarmSmall));
    this.mediumLayout = ((RelativeLayout)findViewById(R.id.fishAlarmMedium));
    this.largeLayout = ((RelativeLayout)findViewById(R.id.fishAlarmLarge));
    this.optionsLayout = ((RelativeLayout)findViewById(R.id.fishAlarmOptions));
    this.masterCheckBox = ((CheckBox)findViewById(R.id.fishAlarmMasterCheckBox));
    this.smallCheckBox = ((CheckBox)findViewById(R.id.fishAlarmSmallCheckBox));
    this.mediumCheckBox = ((CheckBox)findViewById(R.id.fishAlarmMediumCheckBox));
    this.largeCheckBox = ((CheckBox)findViewById(R.id.fishAlarmLargeCheckBox));
    this.masterLayout.setOnClickListener(this);
    this.smallLayout.setOnClickListener(this);
    this.mediumLayout.setOnClickListener(this);
    this.largeLayout.setOnClickListener(this);
    // A fresh start reads preferences. On recreation only the bundle is used, so unsaved toggles
    // survive recreation.
    if (bundle == null)
    {
      loadMasterAlarm();
    }
    else
    {
      // showOptions also checks the master box and shows the rows; the setChecked calls that
      // follow then restore each box.
      if (bundle.getBoolean("master"))
        showOptions();
      this.masterCheckBox.setChecked(bundle.getBoolean("master"));
      this.smallCheckBox.setChecked(bundle.getBoolean("small"));
      this.mediumCheckBox.setChecked(bundle.getBoolean("medium"));
      this.largeCheckBox.setChecked(bundle.getBoolean("large"));
    }
  }

  @Override
  public void onClick(View view)
  {
    // The options panel is sized to four master-row heights; for example, a 50 px row gives 200
    // px.
    int height = this.masterLayout.getHeight() * 4;
    if (view == this.masterLayout)
    {
      // The master box is not toggled here. It flips when the listener calls enableAlarms or
      // disableAlarms, so an unchecked master expands and a checked one collapses.
      if (!this.masterCheckBox.isChecked())
        animateOptions(this.optionsLayout, true, height);
      else
        animateOptions(this.optionsLayout, false, height);
    }
    if (view == this.smallLayout)
      this.smallCheckBox.setChecked(!this.smallCheckBox.isChecked());
    if (view == this.mediumLayout)
      this.mediumCheckBox.setChecked(!this.mediumCheckBox.isChecked());
    if (view == this.largeLayout)
      this.largeCheckBox.setChecked(!this.largeCheckBox.isChecked());
  }

  @Override
  public void onBackPressed()
  {
    // Saving runs before super.onBackPressed, so preferences and the result are set before the
    // activity closes.
    saveAndFinish();
    super.onBackPressed();
  }

  private void animateOptions(View view, boolean expand, int height)
  {
    ResizeAnimation resizeAnimation = new ResizeAnimation(view, height, expand);
    // Duration grows with the row count: a height of 200 and a checkbox height of 50 give
    // 200/50*60+100 = 340 ms, and integer division drops any remainder.
    resizeAnimation.setDuration(height / this.masterCheckBox.getHeight() * 60 + 100);
    resizeAnimation.setAnimationListener(new FishAlarmsSettings$1(this, expand));
    // The listener is attached first, but a request made while isAnimating is true is simply
    // dropped.
    if (!this.isAnimating)
      view.startAnimation(resizeAnimation);
  }

  final void enableAlarms()
  {
    showOptions();
    // Order matters: loadSizeAlarms only checks boxes while the master is checked, which
    // showOptions has just done.
    loadSizeAlarms();
  }

  private void showOptions()
  {
    this.masterCheckBox.setChecked(true);
    this.smallLayout.setVisibility(0);
    this.mediumLayout.setVisibility(0);
    this.largeLayout.setVisibility(0);
  }

  final void disableAlarms()
  {
    this.masterCheckBox.setChecked(false);
    this.smallLayout.setVisibility(8);
    this.mediumLayout.setVisibility(8);
    this.largeLayout.setVisibility(8);
  }

  private void loadMasterAlarm()
  {
    // A missing key defaults to 1, so alarms start enabled; a stored 0 leaves the screen as the
    // layout defines it.
    if (getSharedPreferences("prefs", 0).getInt("fish_alarm", 1) == 1)
      enableAlarms();
  }

  private void loadSizeAlarms()
  {
    SharedPreferences preferences = getSharedPreferences("prefs", 0);
    // Loading only ever sets boxes to true; a stored 0 leaves a box as it is, including one
    // checked by an earlier expand in the same session.
    if ((this.masterCheckBox.isChecked()) && (preferences.getInt("fish_small_alarm", 1) == 1))
      this.smallCheckBox.setChecked(true);
    if ((this.masterCheckBox.isChecked()) && (preferences.getInt("fish_medium_alarm", 1) == 1))
      this.mediumCheckBox.setChecked(true);
    if ((this.masterCheckBox.isChecked()) && (preferences.getInt("fish_large_alarm", 1) == 1))
      this.largeCheckBox.setChecked(true);
  }

  private void saveAndFinish()
  {
    SharedPreferences.Editor editor = getSharedPreferences("prefs", 0).edit();
    // The master alarm stays on only if at least one size is selected
    editor.putInt("fish_alarm", (this.masterCheckBox.isChecked() && (this.smallCheckBox.isChecked() || this.mediumCheckBox.isChecked() || this.largeCheckBox.isChecked())) ? 1 : 0);
    // Size flags are saved as they stand even when the master is off, so a later enable restores
    // the previous choice.
    editor.putInt("fish_small_alarm", this.smallCheckBox.isChecked() ? 1 : 0);
    editor.putInt("fish_medium_alarm", this.mediumCheckBox.isChecked() ? 1 : 0);
    editor.putInt("fish_large_alarm", this.largeCheckBox.isChecked() ? 1 : 0);
    editor.apply();
    // -1 is Activity.RESULT_OK, and the empty intent carries no extras.
    setResult(-1, new Intent());
    finish();
    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
  }

  @Override
  protected void onSaveInstanceState(Bundle bundle)
  {
    // These four keys are what onCreate reads back; "master" decides whether the options are
    // shown.
    bundle.putBoolean("master", this.masterCheckBox.isChecked());
    bundle.putBoolean("small", this.smallCheckBox.isChecked());
    bundle.putBoolean("medium", this.mediumCheckBox.isChecked());
    bundle.putBoolean("large", this.largeCheckBox.isChecked());
    super.onSaveInstanceState(bundle);
  }
}

/*
 * Settings screen for a minimum and a maximum depth alarm, each with an on/off check box and a
 * 0–64 seek bar, all grouped under a master switch. Values are read from shared preferences in
 * onCreate and written back only when Back is pressed, which also finishes the screen with
 * RESULT_OK. The maximum bar is a mirrored ReversedSeekBar, and the two change listeners keep the
 * minimum strictly below the maximum. Rows open and close through ResizeAnimation. Visibility and
 * check states change at the start of an expand or the end of a collapse.
 */
package eu.eldenia.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanreren.deeper.R;

import eu.eldenia.app.draw.util.UnitUtils;
import eu.eldenia.app.model.SettingsConstants;
import eu.eldenia.app.util.ResizeAnimation;
import eu.eldenia.data.preferencies.SettingsUtils;

public class DepthAlarmsSettingsActivity extends TrackedActivity implements View.OnClickListener {
	private CheckBox masterCheckBox;
	private CheckBox minCheckBox;
	private CheckBox maxCheckBox;
	private View minAlarmMainView;
	private View maxAlarmMainView;
	private RelativeLayout minAlarmLayout;
	private RelativeLayout maxAlarmLayout;
	private SeekBar minSeekBar;
	private ReversedSeekBar maxSeekBar;
	/**
	 * Units setting read in loadSettings and passed to every depth conversion and format call. It
	 * stays 0 until loaded.
	 */
	private int unitType = 0;
	/**
	 * True between an animation's start and end callbacks. While it is set, animateLayout drops
	 * new animation requests.
	 */
	private boolean animating = false;
	private View alarmsView;
	private View masterView;
	private TextView minValueText;
	private TextView maxValueText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492924);
		masterView = findViewById(R.id.master);
		minAlarmMainView = findViewById(R.id.minAlarmMain);
		maxAlarmMainView = findViewById(R.id.maxAlarmMain);
		minAlarmLayout = (RelativeLayout) findViewById(R.id.minAlarm);
		maxAlarmLayout = (RelativeLayout) findViewById(R.id.maxAlarm);
		alarmsView = findViewById(R.id.alarms);

		masterCheckBox = (CheckBox) findViewById(R.id.checkBoxMaster);
		minCheckBox = (CheckBox) findViewById(R.id.checkBoxAlarmMin);
		maxCheckBox = (CheckBox) findViewById(R.id.checkBoxAlarmMax);

		masterView.setOnClickListener(this);
		minAlarmMainView.setOnClickListener(this);
		maxAlarmMainView.setOnClickListener(this);


		minValueText = (TextView) findViewById(R.id.textViewAlarmMinValue);
		maxValueText = (TextView) findViewById(R.id.textViewAlarmMaxValue);


		// The seek bars must exist, and their listeners must be attached, before loadSettings sets
		// their progress. Loading therefore already runs the min/max coupling and the value
		// labels.
		setupSeekBars();
		setupSeekBarListeners();

		loadSettings();

	}

	/**
	 * The maximum is saved as reverse progress, the value the user sees, so restoring with
	 * setReverseProgress gives the same position.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("master", masterCheckBox.isChecked());
		outState.putBoolean("max", maxCheckBox.isChecked());
		outState.putBoolean("min", minCheckBox.isChecked());
		outState.putInt("maxValue", maxSeekBar.getReverseProgress());
		outState.putInt("minValue", minSeekBar.getProgress());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The master state is applied first because showAllAlarms reopens rows from the current
		// check boxes. The per-alarm states below then set each row themselves. Setting the seek
		// bars afterwards fires their listeners, which reapply the min-below-max rule.
		if (savedInstanceState.getBoolean("master")) {
			showAllAlarms();
		} else {
			hideAllAlarms();
		}

		if (savedInstanceState.getBoolean("max")) {
			showMaxAlarm();
		} else {
			hideMaxAlarm();
		}

		if (savedInstanceState.getBoolean("min")) {
			showMinAlarm();
		} else {
			hideMinAlarm();
		}
		maxSeekBar.setReverseProgress(savedInstanceState.getInt("maxValue"));
		minSeekBar.setProgress(savedInstanceState.getInt("minValue"));
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Both bars are built in code and placed right of their level labels, with a range of 0..64.
	 * The maximum bar gets its left and right padding swapped because its drawing is mirrored, so
	 * on screen its padding matches the minimum bar.
	 */
	private void setupSeekBars() {

		int borderSize = getResources().getDimensionPixelOffset(2131165464);
		int rightBorderSize = getResources().getDimensionPixelOffset(2131165460);
		int topPadding = getResources().getDimensionPixelOffset(2131165462);

		RelativeLayout.LayoutParams minParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		minParam.addRule(RelativeLayout.CENTER_VERTICAL);
		minParam.addRule(RelativeLayout.RIGHT_OF, R.id.textViewAlarmLevel1);
		RelativeLayout.LayoutParams maxParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		maxParam.addRule(RelativeLayout.CENTER_VERTICAL);
		maxParam.addRule(RelativeLayout.RIGHT_OF, R.id.textViewAlarmLevel2);

		minSeekBar = new SeekBar(this, null);
		minSeekBar.setLayoutParams(minParam);
		minSeekBar.setPadding(borderSize, topPadding, rightBorderSize, 0);
		minSeekBar.setMax(64);

		minAlarmLayout.addView(minSeekBar);
		minAlarmLayout.invalidate();


		maxSeekBar = new ReversedSeekBar(this, null);
		maxSeekBar.setLayoutParams(maxParam);
		maxSeekBar.setPadding(rightBorderSize, topPadding, borderSize, 0);
		maxSeekBar.setMax(64);
		maxAlarmLayout.addView(maxSeekBar);
		maxAlarmLayout.invalidate();

	}

	private void setupSeekBarListeners() {
		minSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The minimum may not reach 64, because the maximum can go no lower than 1 and
				// must stay above it. Setting 63 here fires this listener again with 63.
				if (progress == 64) {
					minSeekBar.setProgress(progress - 1);
					showMinValue(progress - 1);
				} else {
					showMinValue(progress);
				}

				// Pushes the maximum up to stay above the minimum. Example: with the maximum at
				// 20, sliding the minimum to 20 moves the maximum to 21.
				if (progress >= maxSeekBar.getReverseProgress()) {
					maxSeekBar.setReverseProgress(progress + 1);
				}
			}
		});

		maxSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The raw progress of the mirrored bar counts from the other end. Example: raw 39
				// with max 64 gives a shown value of 25.
				int reversed = seekBar.getMax() - progress;

				// A maximum of 0 is not allowed; it is clamped to 1 so a minimum of 0 still fits
				// below it.
				if (reversed == 0) {
					maxSeekBar.setReverseProgress(1);
					showMaxValue(1);
				} else {
					showMaxValue(reversed);
				}
				// Pulls the minimum down to stay below the maximum. Example: with the minimum at
				// 10, dragging the maximum to 10 sets the minimum to 9.
				if (reversed <= minSeekBar.getProgress()) {
					minSeekBar.setProgress(reversed - 1);
				}
			}
		});
	}

	/**
	 * The seek bar value is converted with the current unitType, formatted, and shown after a
	 * leading space.
	 */
	private void showMinValue(float val) {
		float convertedDepth = (float) UnitUtils.INSTANCE.convertDepth(val, unitType);
		String depth = " " + SettingsUtils.INSTANCE.formatDepth(convertedDepth, unitType, getBaseContext());
		minValueText.setText(depth);
	}

	private void showMaxValue(float val) {
		float convertedDepth = (float) UnitUtils.INSTANCE.convertDepth(val, unitType);
		String depth = " " + SettingsUtils.INSTANCE.formatDepth(convertedDepth, unitType, getBaseContext());
		maxValueText.setText(depth);
	}

	@Override
	public void onClick(View view) {
		// The master row's height serves as the height of one row in every resize.
		int height = masterView.getHeight();
		if (view == masterView) {
			// The open section is taken to be six rows tall, less one for each unchecked alarm.
			// Example: with both alarms unchecked, the section collapses from 4 × height.
			int fullHeight = 6 * height;
			int masterHeight = fullHeight;
			if (!maxCheckBox.isChecked()) {
				masterHeight -= height;
			}
			if (!minCheckBox.isChecked()) {
				masterHeight -= height;
			}
			if (masterCheckBox.isChecked()) {
				animateLayout(alarmsView, false, masterHeight);
			} else {
				animateLayout(minAlarmLayout, true, height);
				animateLayout(maxAlarmLayout, true, height);
				animateLayout(alarmsView, true, fullHeight);
			}
			// Check boxes are flipped only after the animation is requested, so each animation's
			// direction uses the state from before the click.
			masterCheckBox.setChecked(!masterCheckBox.isChecked());
		}
		if (view == minAlarmMainView) {
			animateLayout(minAlarmLayout, !minCheckBox.isChecked(), height);
			minCheckBox.setChecked(!minCheckBox.isChecked());
		}
		if (view == maxAlarmMainView) {
			animateLayout(maxAlarmLayout, !maxCheckBox.isChecked(), height);
			maxCheckBox.setChecked(!maxCheckBox.isChecked());
		}
	}

	@Override
	public void onBackPressed() {
		// saveSettings writes the preferences and also finishes the activity.
		saveSettings();
		super.onBackPressed();
	}

	private void animateLayout(final View view, final boolean expanding, int height) {
		ResizeAnimation anim = new ResizeAnimation(view, height, expanding);
		// Duration is 100 ms plus 60 ms per check-box height, using integer division. Example: a
		// height of three check-box heights gives 280 ms.
		anim.setDuration(100 + 60 * (height / masterCheckBox.getHeight()));
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				animating = true;
				// An expanding view is made visible when the animation starts so it is seen while
				// it grows. A collapsing view is hidden only at the end, after it has shrunk.
				if (expanding) {
					if (view == maxAlarmLayout) {
						showMaxAlarm();
					}
					if (view == minAlarmLayout) {
						showMinAlarm();
					}
					if (view == alarmsView) {
						showAllAlarms();
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {}

			@Override
			public void onAnimationEnd(Animation arg0) {
				animating = false;
				if (!expanding) {
					if (view == maxAlarmLayout) {
						hideMaxAlarm();
					}
					if (view == minAlarmLayout) {
						hideMinAlarm();
					}
					if (view == alarmsView) {
						hideAllAlarms();
					}
					// By the time a collapse ends, onClick has already flipped the box. Unchecking
					// the last alarm therefore also switches the master off and hides the whole
					// section.
					if (!minCheckBox.isChecked() && !maxCheckBox.isChecked()) {
						hideAllAlarms();
					}
				}
			}
		});
		// A request made while another animation runs is dropped. Its listener never fires, but
		// onClick still flips the check box.
		if (!animating) {
			view.startAnimation(anim);
		}
	}

	/**
	 * Checks the master and shows both alarm header rows. It collapses both detail rows, then
	 * reopens only those whose check box is on.
	 */
	private void showAllAlarms() {
		masterCheckBox.setChecked(true);
		minAlarmMainView.setVisibility(View.VISIBLE);
		maxAlarmMainView.setVisibility(View.VISIBLE);
		maxAlarmLayout.setVisibility(View.GONE);
		minAlarmLayout.setVisibility(View.GONE);
		if (minCheckBox.isChecked()) {
			showMinAlarm();
		}
		if (maxCheckBox.isChecked()) {
			showMaxAlarm();
		}

	}

	/**
	 * Hides every row but leaves the min and max check boxes as they are, so each alarm's choice
	 * survives turning the master off and on.
	 */
	private void hideAllAlarms() {
		masterCheckBox.setChecked(false);
		minAlarmMainView.setVisibility(View.GONE);
		maxAlarmMainView.setVisibility(View.GONE);
		maxAlarmLayout.setVisibility(View.GONE);
		minAlarmLayout.setVisibility(View.GONE);
		minAlarmLayout.setVisibility(View.GONE);
		maxAlarmLayout.setVisibility(View.GONE);
	}

	/**
	 * Each show/hide helper sets an alarm's check box and its row visibility together, keeping the
	 * two in step.
	 */
	private void showMinAlarm() {
		minCheckBox.setChecked(true);
		minAlarmLayout.setVisibility(View.VISIBLE);
	}

	private void hideMinAlarm() {
		minCheckBox.setChecked(false);
		minAlarmLayout.setVisibility(View.GONE);
	}

	private void showMaxAlarm() {
		maxCheckBox.setChecked(true);
		maxAlarmLayout.setVisibility(View.VISIBLE);
	}

	private void hideMaxAlarm() {
		maxCheckBox.setChecked(false);
		maxAlarmLayout.setVisibility(View.GONE);
	}


	/**
	 * Flags are stored as ints, 1 for on. By default both alarms are on, the minimum is 5 and the
	 * maximum is 25, in seek bar steps before unit conversion. Rows are only opened when depth
	 * alarms are enabled overall.
	 */
	private void loadSettings() {
		SharedPreferences prefs = SettingsUtils.INSTANCE.getPreferences(this);
		unitType = prefs.getInt(SettingsConstants.INSTANCE.getUnitsKey(), 0);
		if (SettingsUtils.INSTANCE.isDepthAlarmsEnabled(this)) {
			showAllAlarms();
		}

		int min = prefs.getInt("min_depth_alarm", 1);
		minCheckBox.setChecked(false);
		if (min == 1) {
			minCheckBox.setChecked(true);
			if (SettingsUtils.INSTANCE.isDepthAlarmsEnabled(this)) {
				showMinAlarm();
			}
		}

		int minVal = prefs.getInt("min_depth_alarm_value", 5);
		minSeekBar.setProgress(minVal);
		// The label is also set directly because the change listener does not fire when the
		// progress already equals the loaded value, for example a loaded 0.
		showMinValue(minVal);


		int max = prefs.getInt("max_depth_alarm", 1);
		maxCheckBox.setChecked(false);
		if (max == 1) {
			maxCheckBox.setChecked(true);
			if (SettingsUtils.INSTANCE.isDepthAlarmsEnabled(this)) {
				showMaxAlarm();
			}
		}

		int maxVal = prefs.getInt("max_depth_alarm_value", 25);
		// The maximum is stored in the shown, reversed direction, so it is applied with
		// setReverseProgress.
		maxSeekBar.setReverseProgress(maxVal);
		showMaxValue(maxVal);

	}

	private void saveSettings() {
		SharedPreferences.Editor editor = SettingsUtils.INSTANCE.getPreferences(this).edit();
		// The overall flag is 1 only when the master is on and at least one alarm is checked. Both
		// values are saved even when their alarm is off.
		int alarmsEnabled = masterCheckBox.isChecked() && (minCheckBox.isChecked() || maxCheckBox.isChecked()) ? 1 : 0;
		editor.putInt("depth_alarms", alarmsEnabled);
		editor.putInt("min_depth_alarm", minCheckBox.isChecked() ? 1 : 0);
		editor.putInt("min_depth_alarm_value", minSeekBar.getProgress());
		editor.putInt("max_depth_alarm", maxCheckBox.isChecked() ? 1 : 0);
		editor.putInt("max_depth_alarm_value", maxSeekBar.getReverseProgress());
		editor.apply();
		Intent resultIntent = new Intent();
		setResult(RESULT_OK, resultIntent);
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * SeekBar mirrored horizontally. Drawing is flipped around the centre, and touch x is flipped
	 * to match. Reverse progress is max minus raw progress, so the shown value grows from right to
	 * left; for example, max 64 with raw 39 gives 25.
	 */
	public static class ReversedSeekBar extends SeekBar {

		public ReversedSeekBar(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onDraw(Canvas c) {
			c.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
			super.onDraw(c);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The thumb is drawn mirrored, so the touch position is mirrored too; otherwise drags
			// would move the thumb the wrong way.
			event.setLocation(getWidth() - event.getX(), event.getY());
			return super.onTouchEvent(event);
		}

		public synchronized int getReverseProgress() {
			return getMax() - getProgress();
		}

		public synchronized void setReverseProgress(int progress) {
			super.setProgress(getMax() - progress);
		}

	}

}

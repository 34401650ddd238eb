/*
 * Drives a quick-settings panel whose switches, checkbox and seek bar read and write drawing,
 * frequency, sensitivity and fish-icon settings, and whose layout follows the sonar session mode.
 * Listeners wired in onCreateView write user choices straight to SharedPreferences, SettingsUtils
 * or DrawSettingsUtils. onResume reads those stores back through refreshOptions and, for a paused
 * session, lets onSessionStateChanged pick the imaging, chirp or default layout. The flag set by
 * setFalconModeActive overrides the stored multi-frequency choice and raises a touch-blocking
 * overlay.
 */
package eu.eldenia.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanreren.deeper.R;

import eu.eldenia.app.draw.util.DrawSettingsUtils;
import eu.eldenia.app.model.SettingsConstants;
import eu.eldenia.app.ui.activity.VisualizationInfoActivity;
import eu.eldenia.app.ui.view.SlidingSwitchLayout;
import eu.eldenia.data.preferencies.SettingsUtils;
import eu.eldenia.data.sql.session.SonarSession;

public class QuickSettingsFragment extends Fragment {

    @BindView(R.id.option_sensitivity)
    SeekBar sensitivity;
    @BindView(R.id.value_sensitivity)
    TextView sensitivityLabel;
    @BindView(R.id.option_visualization_fishes)
    CheckBox fishIcons;
    @BindView(R.id.option_visualization)
    SlidingSwitchLayout visualizationGroup;
    @BindView(R.id.option_mode)
    SlidingSwitchLayout modeGroup;
    @BindView(R.id.option_frequency)
    SlidingSwitchLayout frequencyGroup;
    @BindView(R.id.falconFrequencyLayout)
    SlidingSwitchLayout falconFrequencyLayout;
    @BindView(R.id.separator1)
    View separator1;
    @BindView(R.id.separator3)
    View separator3;
    @BindView(R.id.options_only_in_pro_layout)
    LinearLayout layoutOnlyInProPoPlus;
    @BindView(R.id.title_visualization)
    TextView visualizationTitle;
    @BindView(R.id.beamAngleLabel)
    TextView beamAngleLabel;
    @BindView(R.id.title_visualization_info)
    View visualizationInfo;
    @BindView(R.id.title_sensitivity)
    View sensitivityTitle;
    @BindView(R.id.blurBackground)
    View blurBackground;
    @BindView(R.id.shallowModeText)
    TextView shallowModeText;

    /**
     * Opened in onCreate only when an activity is attached, and shared by every handler that reads
     * or writes the sonar mode, sensitivity or night-fishing keys.
     */
    private SharedPreferences preferences;
    /**
     * Changed only through setFalconModeActive; while true, applyFrequencySelection(true) ignores
     * the stored multi-frequency value and selects segment 2.
     */
    private boolean falconModeActive;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            preferences = getActivity().getApplicationContext().getSharedPreferences(
                    SettingsConstants.INSTANCE.getPreferencesName(), Context.MODE_PRIVATE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_quick_settings, container, false);
        ButterKnife.bind(this, rootView);
        // formatSensitivityPercent divides by this same maximum, so the label shows progress as a
        // share of it.
        sensitivity.setMax(SettingsConstants.INSTANCE.getMaxValue());
        sensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a finished user drag saves the value; the setProgress calls in
                // applySensitivityEnabled and onSessionStateChanged move the bar and label but
                // never reach this method.
                int sensitivityValue = seekBar.getProgress();
                preferences.edit().putInt(
                        SettingsConstants.INSTANCE.getSensitivityKey(),
                        sensitivityValue)
                        .apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sensitivityLabel.setText(formatSensitivityPercent(progress));
            }
        });
        fishIcons.setOnCheckedChangeListener(this::onFishIconsToggled);
        visualizationGroup.setSlidingListener(this::onVisualizationSlid);
        modeGroup.setSlidingListener(this::onModeSlid);
        frequencyGroup.setSlidingListener(this::onFrequencySlid);
        falconFrequencyLayout.setSlidingListener(this::onFalconFrequencySlid);
        visualizationInfo.setOnClickListener(this::onVisualizationInfoClicked);
        return rootView;
    }

    private void onFishIconsToggled(CompoundButton button, boolean checked) {
        SettingsUtils.INSTANCE.setShowFishIcons(getContext(), checked);
    }

    /**
     * Segment 1 stores draw mode 0 and enables fish icons and sensitivity; segment 0 stores draw
     * mode 1, disables both and forces fish icons back on, the reverse of what refreshOptions
     * reads on resume.
     */
    private void onVisualizationSlid(final int index) {
        boolean fishIconsEnabled = index == 1;
        applySensitivityEnabled(fishIconsEnabled);
        fishIcons.setEnabled(fishIconsEnabled);
        DrawSettingsUtils.INSTANCE.setDrawMode(getContext(), fishIconsEnabled ? 0 : 1);
        if (!fishIconsEnabled) {
            enableFishIconsDefault();
        }
    }

    /**
     * Segment 1 stores getUnitMetric() and any other index getUnitImperial() under the
     * night-fishing key, which refreshOptions reads back with imperial as the default.
     */
    private void onModeSlid(final int index) {
        final int mode = index == 1 ?
                SettingsConstants.INSTANCE.getUnitMetric() :
                SettingsConstants.INSTANCE.getUnitImperial();
        preferences.edit()
                .putInt(SettingsConstants.INSTANCE.getNightFishingKey(), mode)
                .apply();
    }

    private void onFrequencySlid(final int index) {
        // Segment 1 stores code 2 and any other index code 1, with the multi flag false;
        // applyFrequencySelection(false) maps 1 back to segment 0 and anything else to segment 1.
        final int modeHighFreqOn = index == 1 ? 2 : 1;
        SettingsUtils.INSTANCE.setFrequency(getContext(), modeHighFreqOn, false);
    }

    /**
     * Segments 0, 1 and 2 store multi-frequency codes 4, 5 and 6; any other index writes nothing.
     */
    private void onFalconFrequencySlid(final int index) {
        switch (index) {
            case 0:
                SettingsUtils.INSTANCE.setFrequency(getContext(), 4, true);
                break;
            case 1:
                SettingsUtils.INSTANCE.setFrequency(getContext(), 5, true);
                break;
            case 2:
                SettingsUtils.INSTANCE.setFrequency(getContext(), 6, true);
                break;
        }
    }

    /**
     * Picks one of two fixed ids by whether the stored sonar mode equals 1 (default 0); does
     * nothing without an activity.
     */
    private void onVisualizationInfoClicked(View button) {
        FragmentActivity context = getActivity();
        if (context != null) {
            Intent intent;
            boolean sonarMode = preferences
                    .getInt(SettingsConstants.INSTANCE.getSonarModeKey(),
                            0) == 1;
            if (sonarMode) {
                intent = VisualizationInfoActivity.createIntent(context, 2131492963);
            } else {
                intent = VisualizationInfoActivity.createIntent(context, 2131492962);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshOptions runs first so that, for a paused session, the posted mode layout and the
        // mode's sensitivity value overwrite what it set.
        refreshOptions();
        if (SonarSession.getInstance().isPaused()) {
            onSessionStateChanged(SonarSession.getInstance().getMode());
        }
    }

    /**
     * Mode 0 hides the title, info button and sensitivity rows; mode 2 titles the panel
     * ice_fishing and shows the mode switch; any other value titles it imaging and shows the
     * visualization switch, fish checkbox and first separator.
     */
    public void applyVisualizationMode(int visualizationMode) {
        int frequencyVisibility = View.GONE;
        int modeVisibility = View.GONE;
        boolean applyShipsChange = false;
        int sensitivityVisibility = View.VISIBLE;

        int titleResId;
        switch (visualizationMode) {
            case 0:
                titleResId = 0;
                sensitivityVisibility = View.GONE;
                break;
            case 2:
                titleResId = R.string.ice_fishing;
                modeVisibility = View.VISIBLE;
                applyShipsChange = true;
                break;
            default:
                titleResId = R.string.imaging;
                frequencyVisibility = View.VISIBLE;
        }

        if (titleResId != 0) {
            visualizationTitle.setVisibility(View.VISIBLE);
            visualizationInfo.setVisibility(View.VISIBLE);
            visualizationTitle.setText(titleResId);
        } else {
            visualizationTitle.setVisibility(View.GONE);
            visualizationInfo.setVisibility(View.GONE);
        }

        visualizationGroup.setVisibility(frequencyVisibility);
        modeGroup.setVisibility(modeVisibility);
        fishIcons.setVisibility(frequencyVisibility);
        separator1.setVisibility(frequencyVisibility);
        // frequencyVisibility is still GONE in the ice-fishing case, so the separator is forced
        // visible again after the line above hid it.
        if (applyShipsChange) {
            separator1.setVisibility(View.VISIBLE);
        }
        sensitivity.setVisibility(sensitivityVisibility);
        // A hidden bar is also disabled, which resets it to the sensitivity default instead of the
        // stored value.
        applySensitivityEnabled(sensitivityVisibility != View.GONE);
        sensitivityTitle.setVisibility(sensitivityVisibility);
        separator3.setVisibility(sensitivityVisibility);
    }

    public void onSessionStateChanged(int sessionMode) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Mode 3 gets the imaging layout, modes 4 to 7 the chirp layout and any other mode the
        // default layout, each posted to run after the current message.
        if (sessionMode == 3) {
            new Handler().post(() -> applyImagingLayout(context));
        } else if (sessionMode == 4 ||
                sessionMode == 5 ||
                sessionMode == 6 ||
                sessionMode == 7) {
            new Handler().post(() -> applyChirpLayout(context));
        } else {
            new Handler().post(() -> applyDefaultLayout(context));
        }

        // Runs before the posted layout; the stored sensitivity wins, and
        // getSizeForMode(sessionMode) applies only when the key is absent.
        int defaultSensitivityValue = SettingsConstants.INSTANCE.getSizeForMode(sessionMode);
        int sensitivityValue = preferences.getInt(SettingsConstants.INSTANCE.getSensitivityKey(), defaultSensitivityValue);
        sensitivity.setProgress(sensitivityValue);
    }

    /**
     * Shows the pro-only options, forces fish icons on and draw mode 1, fixes visualization at
     * segment 0 and frequency at segment 1, hides the multi-frequency switch, then locks both
     * remaining switches.
     */
    private void applyImagingLayout(final Context context) {
        // Layout
        layoutOnlyInProPoPlus.setVisibility(View.VISIBLE);

        // Fishes
        enableFishIconsDefault();

        // Visualization option
        DrawSettingsUtils.INSTANCE.setDrawMode(context, 1);

        // visualization
        visualizationGroup.selectSegment(0);

        // frequency
        frequencyGroup.selectSegment(1);
        falconFrequencyLayout.setVisibility(View.GONE);

        beamAngleLabel.setText(R.string.beam_angle);

        setLayoutEnabledAnimated(visualizationGroup, false);
        setLayoutEnabledAnimated(frequencyGroup, false);
    }

    /**
     * Swaps the single-frequency switch for the multi-frequency one; sonar mode 1 pins segment 2,
     * stores draw mode 0 and locks it, while other modes restore the stored selection and keep it
     * usable.
     */
    private void applyChirpLayout(final Context context) {

        layoutOnlyInProPoPlus.setVisibility(View.GONE);

        setLayoutEnabledAnimated(visualizationGroup, true);

        int mode = preferences
                .getInt(SettingsConstants.INSTANCE.getSonarModeKey(),
                        0);

        // frequency
        falconFrequencyLayout.setVisibility(View.VISIBLE);
        beamAngleLabel.setText(R.string.beam_angle_chirp);
        frequencyGroup.setVisibility(View.GONE);

        if (mode == 1) {
            falconFrequencyLayout.selectSegment(2);
            DrawSettingsUtils.INSTANCE.setDrawMode(context, 0);
        } else {
            applyFrequencySelection(true);
        }

        setLayoutEnabledAnimated(falconFrequencyLayout, mode != 1);
    }

    /**
     * Shows the single-frequency switch and hides the multi-frequency switch and the overlay from
     * updateBlurOverlay; sonar mode 1 also stores draw mode 0 and locks the frequency switch.
     */
    private void applyDefaultLayout(final Context context) {

        layoutOnlyInProPoPlus.setVisibility(View.GONE);

        setLayoutEnabledAnimated(visualizationGroup, true);

        int modeHighFreqOn = preferences
                .getInt(SettingsConstants.INSTANCE.getSonarModeKey(),
                        0);

        // frequency
        frequencyGroup.setVisibility(View.VISIBLE);
        int freq = SettingsUtils.INSTANCE.getFrequency(context, false);
        // Stored code 1 selects segment 0 and 2 selects segment 1; any other value leaves the
        // current segment as it is.
        if (freq == 1) {
            frequencyGroup.selectSegment(0);
        } else if (freq == 2) {
            frequencyGroup.selectSegment(1);
        }
        falconFrequencyLayout.setVisibility(View.GONE);

        blurBackground.setVisibility(View.GONE);
        shallowModeText.setVisibility(View.GONE);

        beamAngleLabel.setText(R.string.beam_angle);

        if (modeHighFreqOn == 1) {
            DrawSettingsUtils.INSTANCE.setDrawMode(context, 0);
        }
        setLayoutEnabledAnimated(frequencyGroup, modeHighFreqOn != 1);
    }

    /**
     * Posting makes the change land after the synchronous work of the current pass; new Handler()
     * binds to the calling thread's Looper, so the caller's thread needs one.
     */
    public void setLayoutEnabledAnimated(SlidingSwitchLayout layout, boolean enabled) {
        new Handler().post(() -> applyLayoutEnabled(enabled, layout));
    }

    private static void applyLayoutEnabled(boolean enabled, SlidingSwitchLayout layout) {
        layout.setAlpha(enabled ? 1f : 0.5f);
        layout.setEnabled(enabled);
    }

    /**
     * Enabled shows the stored sensitivity, falling back to getSizeForMode(2); disabled shows
     * getSensitivityDefault() and dims the bar to half opacity.
     */
    private void applySensitivityEnabled(boolean enabled) {
        int value = enabled ?
                preferences.getInt(SettingsConstants.INSTANCE.getSensitivityKey(), SettingsConstants.INSTANCE.getSizeForMode(2)) :
                SettingsConstants.INSTANCE.getSensitivityDefault();
        sensitivity.setProgress(value);
        sensitivity.setClickable(enabled);
        sensitivity.setAlpha(enabled ? 1f : 0.5f);
        sensitivity.setEnabled(enabled);
    }

    /**
     * Multi-frequency: 4 selects segment 0, 5 segment 1, anything else segment 2, and
     * falconModeActive forces segment 2 before the stored value is consulted. Single: 1 selects
     * segment 0, anything else segment 1.
     */
    private void applyFrequencySelection(final boolean multiEnabled) {
        final int frequencyStored = SettingsUtils.INSTANCE.getFrequency(getContext(), multiEnabled);

        if (multiEnabled) {
            if (falconModeActive) {
                falconFrequencyLayout.selectSegment(2);
                return;
            }
            if (frequencyStored == 4) {
                falconFrequencyLayout.selectSegment(0);
            } else if (frequencyStored == 5) {
                falconFrequencyLayout.selectSegment(1);
            } else {
                falconFrequencyLayout.selectSegment(2);
            }
        } else {
            if (frequencyStored == 1) {
                frequencyGroup.selectSegment(0);
            } else {
                frequencyGroup.selectSegment(1);
            }
        }
    }

    /**
     * Draw mode 1 selects visualization segment 0 and forces fish icons on; only draw mode 0
     * leaves the fish checkbox usable.
     */
    private void refreshOptions() {
        final int drawMode = DrawSettingsUtils.INSTANCE.getDrawMode(getContext());
        if (drawMode == 1) {
            visualizationGroup.selectSegment(0);
            enableFishIconsDefault();
        } else {
            visualizationGroup.selectSegment(1);
        }
        fishIcons.setEnabled(drawMode == 0);
        fishIcons.setChecked(DrawSettingsUtils.INSTANCE.isFishIconsShown(getContext()));

        applyFrequencySelection(false);
        int modeHighFreqOn = preferences
                .getInt(SettingsConstants.INSTANCE.getSonarModeKey(),
                        0);

        // Sonar mode 1 overrides draw mode here: draw mode 1 with sonar mode 1 still enables the
        // bar, while draw mode 1 with sonar mode 0 disables it.
        applySensitivityEnabled(drawMode != 1 || modeHighFreqOn == 1);
        // Sonar mode 1 swaps the visualization switch for the mode switch and pins frequency at
        // segment 1, locked; other modes unlock both switches.
        if (modeHighFreqOn == 1) {
            modeGroup.setVisibility(View.VISIBLE);
            visualizationGroup.setVisibility(View.GONE);
            frequencyGroup.selectSegment(1);
            setLayoutEnabledAnimated(frequencyGroup, false);
            int measuringMode = preferences.getInt(SettingsConstants.INSTANCE.getNightFishingKey(), SettingsConstants.INSTANCE.getUnitImperial());
            if (measuringMode == SettingsConstants.INSTANCE.getUnitImperial()) {
                modeGroup.selectSegment(0);
            } else {
                modeGroup.selectSegment(1);
            }
        } else {
            modeGroup.setVisibility(View.GONE);
            visualizationGroup.setVisibility(View.VISIBLE);
            setLayoutEnabledAnimated(frequencyGroup, true);
            setLayoutEnabledAnimated(visualizationGroup, true);
        }
    }

    private String formatSensitivityPercent(int progress) {
        // Float division then truncation toward zero: progress 1 with a maximum of 3 gives 33.3,
        // shown as "33%".
        return (int) (progress * 100f / SettingsConstants.INSTANCE.getMaxValue()) + "%";
    }

    /**
     * Sets the checkbox and the stored flag together so they agree whenever a layout forces icons
     * on.
     */
    private void enableFishIconsDefault() {
        fishIcons.setChecked(true);
        SettingsUtils.INSTANCE.setShowFishIcons(getContext(), true);
    }

    public void setFalconModeActive(Activity activity, boolean active) {
        // A call with the unchanged value does nothing; the field changes on the caller's thread,
        // and the view work goes to the UI thread.
        if (falconModeActive != active) {
            falconModeActive = active;
            activity.runOnUiThread(() -> updateBlurOverlay(active));
        }
    }

    /**
     * Active shows the overlay, swallows its touches and selects segment 2 after queued view work.
     * Inactive makes both views INVISIBLE, drops the listener and restores the stored selection,
     * which now applies because the flag is already false.
     */
    private void updateBlurOverlay(boolean active) {
        if (active) {
            blurBackground.setVisibility(View.VISIBLE);
            shallowModeText.setVisibility(View.VISIBLE);
            blurBackground.setOnTouchListener(QuickSettingsFragment::consumeTouch);
            falconFrequencyLayout.post(this::selectDefaultFalconFrequency);
        } else {
            blurBackground.setVisibility(View.INVISIBLE);
            shallowModeText.setVisibility(View.INVISIBLE);
            blurBackground.setOnTouchListener(null);
            applyFrequencySelection(true);
        }
    }

    private void selectDefaultFalconFrequency() {
        falconFrequencyLayout.selectSegment(2);
    }

    // Swallows every touch so the overlay blocks the controls beneath it.
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }
}

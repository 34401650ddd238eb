package eu.eldenia.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanreren.deeper.R;
import com.lanreren.deeper.communication.DeeperDescriptor;
import com.lanreren.deeper.presentation.DeeperModelUtils;

import eu.eldenia.app.model.SettingsConstants;
import eu.eldenia.app.service.NewVersionChecker;
import eu.eldenia.data.preferencies.SettingsUtils;
import eu.eldenia.data.sql.session.SonarSession;

/**
 * Settings: the sonar mode (standard, ice fishing, boat, onshore; modes the connected device can't do are
 * off), the device, the new-version reminder, one control for each setting the program reads (units, sonar history,
 * fish size, screen brightness, vertical flasher, sounds, LED, sync, promo) and the settings screens (depth alarms,
 * fish alarms, fish depths, account, developer options), the Google Drive export and import, and the demo switch (on,
 * the home screen plays the demo; off, this screen's result stops it). The home screen applies the settings when this
 * screen returns.
 */
public class SettingsActivity extends TrackedActivity implements View.OnClickListener {

    private static final int[] modeButtons = {R.id.settings_mode_standard, R.id.settings_mode_ice,
            R.id.settings_mode_boat, R.id.settings_mode_onshore};

    public static Intent newIntent(Context context, DeeperDescriptor descriptor, boolean newVersionAvailable,
                                   String prevDeeper, String connectedDeeper, String language, boolean shallowMode) {
        Intent intent = new Intent(context, SettingsActivity.class)
                .putExtra("newVersionAvailable", newVersionAvailable)
                .putExtra("connectedDeeper", connectedDeeper);
        if (descriptor != null) {
            intent.putExtra("model", descriptor.getModel())
                    .putExtra("firmware", descriptor.getFirmwareVersion())
                    .putExtra("supportsIceFishing", descriptor.supportsIceFishing())
                    .putExtra("supportsGps", descriptor.supportsGps());
        }
        return intent;
    }

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        preferences = SettingsUtils.INSTANCE.getPreferences(this);
        Intent intent = getIntent();

        RadioGroup modes = findViewById(R.id.settings_sonar_mode);
        modes.check(modeButtons[preferences.getInt(SettingsConstants.INSTANCE.getSonarModeKey(), 0)]);
        findViewById(R.id.settings_mode_ice).setEnabled(intent.getBooleanExtra("supportsIceFishing", true));
        findViewById(R.id.settings_mode_onshore).setEnabled(intent.getBooleanExtra("supportsGps", true));
        modes.setOnCheckedChangeListener(this::onModeChecked);

        if (intent.hasExtra("model")) {
            ((TextView) findViewById(R.id.settings_device)).setText(getString(R.string.device_info,
                    DeeperModelUtils.getModelName(intent.getIntExtra("model", -1)), intent.getStringExtra("firmware")));
        } else {
            ((TextView) findViewById(R.id.settings_device)).setText(intent.getStringExtra("connectedDeeper"));
        }
        View newVersion = findViewById(R.id.settings_new_version);
        newVersion.setVisibility(intent.getBooleanExtra("newVersionAvailable", false) ? View.VISIBLE : View.GONE);

        bindChoice(R.id.settings_units, SettingsConstants.unitsKey, new float[]{0, 1, 2, 3}, 0, false);
        bindChoice(R.id.settings_history, "history", new float[]{5, 15, 30, 60}, 15, false);
        bindChoice(R.id.settings_fish_size, SettingsConstants.fishSizeKey, new float[]{0, 1, 2}, 1, false);
        bindChoice(R.id.settings_brightness, "screen_brightness", new float[]{-1f, .25f, .5f, .75f, 1f}, -1f, true);
        bindSwitch(R.id.settings_vertical_flasher, SettingsConstants.verticalFlasherKey, 1);
        bindSwitch(R.id.settings_sounds, "sounds_main", 1);
        bindSwitch(R.id.settings_led, "led_mode", 0);
        bindSwitch(R.id.settings_upload_wifi, "upload_setting", 0);
        bindSwitch(R.id.settings_mobile_data, "mobile_data_sync", 1);
        bindFlag(R.id.settings_sync, "sync_enabled");
        bindFlag(R.id.settings_promo, "promo_enabled");
        CompoundButton demo = findViewById(R.id.settings_demo);
        demo.setChecked(SonarSession.getInstance().isSimulation());
        demo.setOnCheckedChangeListener(this::onDemoChecked);

        for (int id : new int[]{R.id.settings_new_version, R.id.settings_depth_alarms, R.id.settings_fish_alarms,
                R.id.settings_fish_depths, R.id.settings_account, R.id.settings_dev_options, R.id.settings_drive_export,
                R.id.settings_drive_import}) {
            findViewById(id).setOnClickListener(this);
        }
        setResult(RESULT_OK);
    }

    private void onModeChecked(RadioGroup group, int checkedId) {
        for (int mode = 0; mode < modeButtons.length; mode++) {
            if (modeButtons[mode] == checkedId) {
                preferences.edit().putInt(SettingsConstants.INSTANCE.getSonarModeKey(), mode).apply();
            }
        }
    }

    private void onDemoChecked(CompoundButton button, boolean on) {
        setResult(RESULT_OK, new Intent().putExtra("DEMO", on));
        if (on) {
            startActivity(MainDeeperActivity.demoIntent(this, true, 0));
        }
    }

    /** A spinner whose entries stand for the values; the picked one is written under the key (int, or float). */
    private void bindChoice(int id, String key, float[] values, float defaultValue, boolean floats) {
        float value = floats ? preferences.getFloat(key, defaultValue) : preferences.getInt(key, (int) defaultValue);
        Spinner spinner = findViewById(id);
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                spinner.setSelection(i, false);
            }
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private int shown = spinner.getSelectedItemPosition();

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                if (position != shown) {
                    shown = position;
                    if (floats) {
                        preferences.edit().putFloat(key, values[position]).apply();
                    } else {
                        preferences.edit().putInt(key, (int) values[position]).apply();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** A check box for an int setting: 1 on, 0 off. */
    private void bindSwitch(int id, String key, int defaultValue) {
        CompoundButton box = findViewById(id);
        box.setChecked(preferences.getInt(key, defaultValue) == 1);
        box.setOnCheckedChangeListener((button, on) -> preferences.edit().putInt(key, on ? 1 : 0).apply());
    }

    /** A check box for a boolean setting that is on by default. */
    private void bindFlag(int id, String key) {
        CompoundButton box = findViewById(id);
        box.setChecked(preferences.getBoolean(key, true));
        box.setOnCheckedChangeListener((button, on) -> preferences.edit().putBoolean(key, on).apply());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.settings_new_version) {
            NewVersionChecker.showUpdateDialog(this);
        } else if (id == R.id.settings_depth_alarms) {
            startActivity(new Intent(this, DepthAlarmsSettingsActivity.class));
        } else if (id == R.id.settings_fish_alarms) {
            startActivity(new Intent(this, FishAlarmsSettings.class));
        } else if (id == R.id.settings_fish_depths) {
            startActivity(FishDepthsSettingsActivity.Companion.createIntent(this));
        } else if (id == R.id.settings_account) {
            startActivity(AccountsActivity.Companion.createIntent(this));
        } else if (id == R.id.settings_dev_options) {
            startActivity(DevOptionsActivity.Companion.createIntent(this));
        } else if (id == R.id.settings_drive_export) {
            startActivity(new Intent(this, GoogleImportExportActivity.class).putExtra("action", 2));
        } else if (id == R.id.settings_drive_import) {
            startActivity(new Intent(this, GoogleImportExportActivity.class).putExtra("action", 1));
        }
    }
}

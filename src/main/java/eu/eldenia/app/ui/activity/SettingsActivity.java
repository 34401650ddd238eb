package eu.eldenia.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanreren.deeper.R;
import com.lanreren.deeper.communication.DeeperDescriptor;
import com.lanreren.deeper.presentation.DeeperModelUtils;

import eu.eldenia.app.model.SettingsConstants;
import eu.eldenia.app.service.NewVersionChecker;
import eu.eldenia.data.preferencies.SettingsUtils;

/**
 * Settings: the sonar mode (standard, ice fishing, boat, onshore; modes the connected device can't do are
 * off), the device, the new-version reminder and the settings screens (depth alarms, account; fish depths and
 * developer options wait in pending). The home screen applies the sonar mode when this screen returns.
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

        for (int id : new int[]{R.id.settings_new_version, R.id.settings_depth_alarms,
                R.id.settings_account}) {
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

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.settings_new_version) {
            NewVersionChecker.showUpdateDialog(this);
        } else if (id == R.id.settings_depth_alarms) {
            startActivity(new Intent(this, DepthAlarmsSettingsActivity.class));
        } else if (id == R.id.settings_account) {
            startActivity(AccountsActivity.Companion.createIntent(this));
        }
    }
}

package eu.eldenia.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.lanreren.deeper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DepthAlarmsSettingsActivityTest {

    @Test
    public void theSettingsDepthAlarmRowOpensTheDepthAlarmsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.newIntent(app, null, false, null, null, "en", false)).setup().get(); // as the home's settings item
        settings.findViewById(R.id.settings_depth_alarms).performClick();

        Intent started = shadowOf(settings).getNextStartedActivity();
        assertNotNull(app.getPackageManager().resolveActivity(started, 0)); // the manifest declares it
        DepthAlarmsSettingsActivity alarms = Robolectric.buildActivity(DepthAlarmsSettingsActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, alarms.findViewById(R.id.checkBoxMaster).getVisibility());
    }
}

package eu.eldenia.data.preferencies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanreren.deeper.communication.DeeperConnector;
import com.lanreren.deeper.presentation.DeeperModelUtils;

import eu.eldenia.app.model.SettingsConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsWrittenAreReadBackUnderTheSameKeys() {
        SettingsUtils.INSTANCE.setFrequency(context, 6, true);
        SettingsUtils.INSTANCE.setFrequency(context, 2, false);
        SettingsUtils.Companion.setScreenMode(context, 14);
        SettingsUtils.instance.setDataFixDone(context, true);
        SettingsUtils.INSTANCE.setMigrationError(context, "disk full");

        assertEquals(6, SettingsUtils.INSTANCE.getFrequency(context, true));
        assertEquals(2, SettingsUtils.INSTANCE.getFrequency(context, false));
        assertEquals(14, SettingsUtils.INSTANCE.getSensitivity(context));
        assertTrue(SettingsUtils.INSTANCE.isDataFixed(context));
        assertEquals("disk full", SettingsUtils.INSTANCE.getDbState(context));

        // the screens read the same file and keys directly
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        assertEquals(14, prefs.getInt(SettingsConstants.sensitivityKey, 0));
        assertEquals(2, prefs.getInt("frequency", 0));
        prefs.edit().putInt("depth_alarms", 1).putString("deeper_version", "1.2.3").commit();
        assertTrue(SettingsUtils.INSTANCE.isDepthAlarmsEnabled(context));
        assertEquals("1.2.3", SettingsUtils.INSTANCE.getUserGroup(context));

        SettingsUtils.INSTANCE.saveConnector(context, DeeperConnector.obtainByAddressAndName("aa:bb:cc:dd:ee:ff", "Deeper PRO+ AB12"));
        assertTrue(SettingsUtils.INSTANCE.hasDeeper(context));
        assertEquals("AA:BB:CC:DD:EE:FF", SettingsUtils.INSTANCE.getMac(context));
        assertEquals(2, DeeperModelUtils.detectModel(SettingsUtils.Companion.getDeviceModel(context)));

        SettingsUtils.INSTANCE.setMigrationError(context, null);
        assertNull(SettingsUtils.INSTANCE.getMigrationError(context));
        assertFalse(SettingsUtils.INSTANCE.isMigratedToCouchbase(context));
    }

    @Test
    public void backendUrlSettingPointsEveryBackendAtOneHost() {
        assertEquals("https://sync.app.example/", NetworkUrls.INSTANCE.getCouchbaseUrl(context));
        DevOptions.INSTANCE.getPreferences(context).edit().putString("backendUrl", "http://127.0.0.1:8080/").commit();

        assertEquals("http://127.0.0.1:8080/", NetworkUrls.INSTANCE.getApiUrl(context));
        assertEquals("http://127.0.0.1:8080/", NetworkUrls.INSTANCE.getBaseUrl(context));
        assertEquals("http://127.0.0.1:8080/", NetworkUrls.INSTANCE.getCouchbaseUrl(context));
        assertEquals("http://127.0.0.1:8080/", NetworkUrls.INSTANCE.getMauticUrl());
    }
}

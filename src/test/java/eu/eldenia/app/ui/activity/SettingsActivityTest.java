package eu.eldenia.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanreren.deeper.R;
import com.lanreren.deeper.communication.DeeperCommunicationService;
import com.lanreren.deeper.communication.DeviceHost;
import com.lanreren.deeper.communication.HostClock;
import com.lanreren.deeper.presentation.SonarDataCharacteristic;
import com.lanreren.deeper.presentation.SonarSignal;

import eu.eldenia.BackendHost;
import eu.eldenia.app.DeeperApplication;
import eu.eldenia.data.couchbase.document.DocFactory;
import eu.eldenia.data.preferencies.DevOptions;
import eu.eldenia.data.preferencies.SettingsUtils;
import eu.eldenia.app.draw.util.UnitUtils;
import eu.eldenia.data.sql.session.SonarSession;
import eu.eldenia.registration.network.Registration;

import java.io.File;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The settings reached from the home screen's Settings button, and what they change when the home screen returns. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final DeeperApplication app = (DeeperApplication) RuntimeEnvironment.getApplication();
    private ActivityController<MainDeeperActivity> home;
    private Intent settingsIntent;

    @After
    public void closeHome() {
        app.getSimulationManager().stop();
        home.pause().stop().destroy();
        HostClock.stop();
        DevOptions.INSTANCE.setEnabled(app, false);
    }

    private MainDeeperActivity startHome() {
        HostClock.start();
        home = Robolectric.buildActivity(MainDeeperActivity.class).setup();
        return home.get();
    }

    /** Taps Settings on the home screen; the home screen goes to the background. */
    private ActivityController<SettingsActivity> openSettings() {
        home.get().findViewById(R.id.menu_settings).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home.get()).getNextStartedActivityForResult();
        assertEquals(6, started.requestCode);
        settingsIntent = started.intent;
        home.pause().stop();
        return Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup();
    }

    /** Taps a row of a settings screen and builds the screen it starts, as the manifest declares it. */
    private static <T extends Activity> ActivityController<T> open(Activity screen, int row, Class<T> type) {
        assertTrue("the row shows", screen.findViewById(row).isShown());
        screen.findViewById(row).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertNotNull("declared in the manifest", screen.getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Back from the settings screen to the home screen, which gets its result and comes to the front. */
    private void backHome(ActivityController<SettingsActivity> settings) {
        settings.get().onBackPressed();
        ShadowActivity shadow = shadowOf(settings.get());
        shadowOf(home.get()).receiveResult(settingsIntent, shadow.getResultCode(), shadow.getResultIntent());
        settings.pause().stop().destroy();
        home.restart().resume();
    }

    @Test
    public void unitsChangedInSettingsShowTheDepthInFeetOnTheHomeScreen() throws Exception {
        SettingsUtils.INSTANCE.getPreferences(app).edit().putInt("units", 0).commit();
        MainDeeperActivity a = startHome();
        home.newIntent(MainDeeperActivity.demoIntent(app, true, 0));
        TextView depth = a.findViewById(R.id.depth);
        assertTrue("metres", DeviceHost.await(() -> depth.getText().toString().endsWith("m"), 20000));

        ActivityController<SettingsActivity> settings = openSettings();
        Spinner units = settings.get().findViewById(R.id.settings_units);
        units.setSelection(1);
        DeviceHost.await(() -> false, 200);
        backHome(settings);

        assertTrue("feet: " + depth.getText(), DeviceHost.await(() -> depth.getText().toString().endsWith("ft"), 20000));
        TextView temperature = a.findViewById(R.id.temperature);
        assertTrue("the demo's water in Fahrenheit: " + temperature.getText(), DeviceHost.await(() -> temperature.getText().toString()
                .startsWith(new DecimalFormat("0").format(UnitUtils.convertTemperature(app.getSimulationManager().getTemperature(), 1)) + "\u00b0F"), 20000));
    }

    @Test
    public void hidingFishDepthsTakesThemOffTheHomeScreensSonarPicture() throws Exception {
        MainDeeperActivity a = startHome();
        assertTrue(a.sceneView.getRenderOptions().resolveCache(a).isShowDepth());

        ActivityController<SettingsActivity> settings = openSettings();
        ActivityController<FishDepthsSettingsActivity> fishDepths = open(settings.get(), R.id.settings_fish_depths,
                FishDepthsSettingsActivity.class);
        DeviceHost.await(() -> false, 200);
        ((View) fishDepths.get().findViewById(R.id.showFromSurfaceTextView).getParent()).performClick();
        fishDepths.get().onBackPressed();
        backHome(settings);

        assertFalse(a.sceneView.getRenderOptions().resolveCache(a).isShowDepth());
    }

    @Test
    public void theDeveloperOptionsSwitchShowsTheSignalStrengthOverlayOnTheHomeScreen() throws Exception {
        MainDeeperActivity a = startHome();
        View signal = a.findViewById(R.id.signal_strength);
        assertEquals(View.GONE, signal.getVisibility());

        ActivityController<SettingsActivity> settings = openSettings();
        ActivityController<DevOptionsActivity> dev = open(settings.get(), R.id.settings_dev_options, DevOptionsActivity.class);
        DeviceHost.await(() -> false, 200);
        ((View) dev.get().findViewById(R.id.devLoggingCheckBox).getParent()).performClick();
        DeviceHost.await(() -> false, 200);
        dev.get().onBackPressed();
        backHome(settings);

        assertEquals(View.VISIBLE, signal.getVisibility());
    }

    @Test
    public void theDemoSwitchPlaysTheDemoOnTheHomeScreenAndSwitchedOffStopsIt() throws Exception {
        MainDeeperActivity a = startHome();
        // Android runs the communication service that the home screen binds to
        DeeperCommunicationService service = Robolectric.buildService(DeeperCommunicationService.class).create().get();
        service.onStartCommand(null, 0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DeeperCommunicationService.class),
                service.onBind(new Intent(app, DeeperCommunicationService.class)));
        TextView depth = a.findViewById(R.id.depth);
        ActivityController<SettingsActivity> settings = openSettings();
        settings.get().findViewById(R.id.settings_demo).performClick();
        Intent demo = shadowOf(settings.get()).getNextStartedActivity();
        ActivityInfo entry = app.getPackageManager().resolveActivity(demo, 0).activityInfo;
        assertEquals(MainDeeperActivity.class.getName(), entry.name);
        assertEquals("reaches the running home screen", ActivityInfo.LAUNCH_SINGLE_TASK, entry.launchMode);
        home.newIntent(demo);
        backHome(settings);
        assertTrue("the demo's depth", DeviceHost.await(() -> depth.getText().toString().matches(".*\\d.*"), 20000));

        settings = openSettings();
        CompoundButton demoSwitch = settings.get().findViewById(R.id.settings_demo);
        assertTrue(demoSwitch.isChecked());
        demoSwitch.performClick();
        backHome(settings);
        assertFalse(SonarSession.getInstance().isSimulation());
        service.onDestroy();
    }

    @Test
    public void turningOffTheSmallFishAlarmSilencesSmallFishOnly() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        startHome();

        ActivityController<SettingsActivity> settings = openSettings();
        ActivityController<FishAlarmsSettings> alarms = open(settings.get(), R.id.settings_fish_alarms, FishAlarmsSettings.class);
        alarms.get().findViewById(R.id.fishAlarmSmall).performClick();
        alarms.get().onBackPressed();
        backHome(settings);

        SonarSession.getInstance().addSignal(fish(1, (byte) 1));
        assertEquals("a small fish is silent", 0, players.size());
        SonarSession.getInstance().addSignal(fish(2, (byte) 2));
        assertEquals("a medium fish sounds the alarm", 1, players.size());
    }

    private static SonarSignal fish(long time, byte size) {
        return new SonarSignal(SonarDataCharacteristic.limitedRange, 4f, new float[]{2.5f}, new byte[]{size}, null, 0, time, 12f);
    }

    @Test
    public void aLoginOnTheAccountScreenThenSyncThenLogoutPutsTheNotesMadeBeforeOnTheServer() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        BackendHost backend = new BackendHost(data);
        app.getUserBackend().registerNative(new Registration("notes@example.com", "A", "B", "secret1", "en", "deeper.android")).execute();
        app.getCouchbase().saveDoc(DocFactory.INSTANCE.createNote("pike by the reeds", 1_700_000_000_000L, null, null), false);
        app.getCouchbase().saveDoc(DocFactory.INSTANCE.createNote("perch under the bridge", 1_700_000_100_000L, null, null), false);
        startHome();
        ActivityController<AccountsActivity> account = open(openSettings().get(), R.id.settings_account, AccountsActivity.class);
        // a slow network: from the moment the login stores the user, the backend answers nothing for 6 s,
        // so "Sync, then log out" comes while the sync is still fetching its credentials
        CountDownLatch held = new CountDownLatch(1);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        SharedPreferences.OnSharedPreferenceChangeListener stall = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences changed, String key) {
                if (app.getUserManager().getUser() == null || TextUtils.isEmpty(app.getUserManager().getUser().getToken())) {
                    return;
                }
                changed.unregisterOnSharedPreferenceChangeListener(this);
                new Thread(() -> {
                    synchronized (backend.server) {
                        held.countDown();
                        try {
                            Thread.sleep(6000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }).start();
                try {
                    held.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        };
        preferences.registerOnSharedPreferenceChangeListener(stall); // held weakly: the local keeps it
        BackendHost.logIn(account, "notes@example.com", "secret1");
        BackendHost.syncThenLogout(account.get());
        preferences.unregisterOnSharedPreferenceChangeListener(stall);
        assertNull(app.getUserManager().getUser());
        backend.server.stop();
        String state = Files.readString(new File(data, "state.json").toPath());
        assertTrue(state, state.contains("pike by the reeds") && state.contains("perch under the bridge"));
    }

    @Test
    public void depthAlarmsOpenFromSettings() {
        startHome();
        ActivityController<SettingsActivity> settings = openSettings();
        ActivityController<DepthAlarmsSettingsActivity> alarms = open(settings.get(), R.id.settings_depth_alarms,
                DepthAlarmsSettingsActivity.class);
        assertNotNull(alarms.get().findViewById(R.id.checkBoxMaster));
    }
}

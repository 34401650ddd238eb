package eu.eldenia.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.lanreren.deeper.R;
import com.karumi.dexter.DexterActivity;
import com.lanreren.deeper.communication.HostClock;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.data.preferencies.SettingsUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainDeeperActivityTest {

    @Test
    public void aDepthOutsideTheAlarmLimitsSoundsTheAlarmAndFlashesTheDepth() throws Exception {
        DeeperApplication app = (DeeperApplication) RuntimeEnvironment.getApplication();
        // alarm when shallower than 10 m; the demo recording's bottom lies between 3 and 6.5 m
        SettingsUtils.INSTANCE.getPreferences(app).edit().putInt("depth_alarms", 1)
                .putInt("min_depth_alarm", 1).putInt("min_depth_alarm_value", 10).commit();
        DataSource alarmSound = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.depth_alarm);
        ShadowMediaPlayer.addMediaInfo(alarmSound, new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // the home screen is open; the demo comes to it as a new intent, played in real time
        HostClock.start();
        ActivityController<MainDeeperActivity> screen = Robolectric.buildActivity(MainDeeperActivity.class).setup()
                .newIntent(MainDeeperActivity.demoIntent(app, true, 0));
        MainDeeperActivity a = screen.get();
        TextView depth = a.findViewById(R.id.depth);
        boolean sounded = false;
        boolean white = false;
        boolean red = false;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !(sounded && white && red); ) {
            // one due task at a time (the clock runs in real time), the depth's colour seen after each
            if (!main.isIdle()) {
                main.runOneTask();
            } else {
                Thread.sleep(1);
            }
            int colour = depth.getCurrentTextColor();
            white |= colour == Color.WHITE;
            red |= Color.red(colour) == 255 && Color.green(colour) < 64 && Color.blue(colour) < 64;
            for (MediaPlayer p : players) {
                ShadowMediaPlayer s = Shadow.extract(p);
                sounded |= s.getSourceResId() == R.raw.depth_alarm && p.isPlaying();
            }
        }
        app.getSimulationManager().stop();
        screen.pause().stop().destroy();
        HostClock.stop();
        assertTrue("the depth alarm sounds", sounded);
        assertTrue("the depth flashes between white and red", white && red);
    }

    @Test
    public void weatherAndCalendarOpenOnceTheLocationIsGrantedOnDextersScreen() throws Exception {
        noPermissionRequestPending();
        ActivityController<MainDeeperActivity> screen = Robolectric.buildActivity(MainDeeperActivity.class).setup();
        MainDeeperActivity home = screen.get();
        answerOnDextersScreen(false); // the start asks for the location; the user refuses
        home.findViewById(R.id.menu_weather).performClick();
        answerOnDextersScreen(true); // asked again for the weather; allowed
        assertEquals(WeatherActivity.class.getName(), nextStarted());
        home.findViewById(R.id.menu_calendar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CalendarTabletActivity.class.getName(), nextStarted());
        screen.pause().stop().destroy();
    }

    /** Dexter keeps its request in a static; a new app process has none of an earlier test's app pending. */
    static void noPermissionRequestPending() throws Exception {
        java.lang.reflect.Field dexterState = com.karumi.dexter.Dexter.class.getDeclaredField("instance");
        dexterState.setAccessible(true);
        dexterState.set(null, null);
    }

    /** Dexter's screen (started for a permission request) asks Android, and the user answers. */
    private static void answerOnDextersScreen(boolean allow) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), started.getComponent().getClassName());
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0)); // declared
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, started).setup().get();
        String[] asked = shadowOf(dexter).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        int[] answers = new int[asked.length];
        java.util.Arrays.fill(answers, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode, asked, answers);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String nextStarted() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0));
        return started.getComponent().getClassName();
    }
}

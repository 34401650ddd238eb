package eu.eldenia.data.sql.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.lanreren.deeper.presentation.SonarDataCharacteristic;
import com.lanreren.deeper.presentation.SonarSignal;

import eu.eldenia.app.draw.SonarSignalChain;
import eu.eldenia.data.R;
import eu.eldenia.data.service.SoundWarningManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SonarSessionTest {

    private final SonarSession session = SonarSession.getInstance();

    private static SonarSignal signal(long time, float depth, float... fishDepths) {
        return new SonarSignal(SonarDataCharacteristic.limitedRange, depth, fishDepths, new byte[fishDepths.length],
                null, 0, time, 12f);
    }

    @After
    public void tearDown() {
        session.setSoundManager(null, null);
        session.stop();
        session.reset();
    }

    @Test
    public void aSignalWithFishSoundsTheFishAlarmUnlessTheAlarmOrTheSoundIsOff() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        SoundWarningManager sounds = new SoundWarningManager(context);
        session.setSoundManager(sounds, context);

        session.addSignal(signal(1, 4f));
        session.addSignal(signal(2, 4f, 2.5f));
        assertEquals(1, players.size());
        assertEquals(R.raw.fish_alarm, players.get(0).getSourceResId());
        assertTrue(players.get(0).isReallyPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        prefs.edit().putInt("fish_alarm", 0).commit();
        session.addSignal(signal(3, 4f, 2.5f));
        prefs.edit().putInt("fish_alarm", 1).commit();
        session.setSoundManager(null, context);
        session.addSignal(signal(4, 4f, 2.5f));
        assertEquals(1, players.size());

        session.setSoundManager(sounds, context);
        session.addSignal(signal(5, 4f, 2.5f));
        assertEquals(2, players.size());
    }

    @Test
    public void replaysTheNewestSignalsOldestFirstIntoTheSonarPicture() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 70; i++) {
            session.addSignal(signal(now + i, i + 1));
        }
        SonarSignalChain chain = new SonarSignalChain(10);
        session.replayInto(chain);
        assertEquals(10, chain.size2());
        assertEquals(61f, chain.get(0).getDepth(), 0f);
        assertEquals(70f, chain.newest().getDepth(), 0f);
    }
}

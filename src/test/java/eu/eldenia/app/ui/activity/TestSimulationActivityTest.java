package eu.eldenia.app.ui.activity;

import static com.lanreren.deeper.communication.DeviceHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.lanreren.deeper.presentation.SonarSignal;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.draw.SonarSignalChain;
import eu.eldenia.data.animation.BitmapSurfaceShadow;
import eu.eldenia.data.animation.SceneView;
import eu.eldenia.data.sql.session.SonarSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BitmapSurfaceShadow.class)
public class TestSimulationActivityTest {

    @Test
    public void playsTheDemoRecordingOntoItsSonarView() throws Exception {
        // the demo plays the recording of the session's last mode: the phone's (0), recording.csv
        SonarSession session = SonarSession.getInstance();
        session.start(0);
        session.stop();
        DeeperApplication app = (DeeperApplication) RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TestSimulationActivity.class).putExtra("SIMULATION_DEVICE", 0);
        SceneView view = Robolectric.buildActivity(TestSimulationActivity.class, intent).setup().get().getSceneView();
        SonarSignalChain chain = new SonarSignalChain(100);
        assertTrue(await(() -> {
            session.replayInto(chain);
            return chain.size2() >= 16 && BitmapSurfaceShadow.frame != null;
        }, 10000));
        Thread.sleep(500);
        app.getSimulationManager().stop();
        view.setActive(false);
        BitmapSurfaceShadow.save("test_simulation.png");

        // the recording's deepest bottom: its echo starts at bin 176 (line 4) of 0.037 m
        float deepest = 0;
        for (SonarSignal signal : chain) {
            deepest = Math.max(deepest, signal.getDepth());
        }
        assertEquals(6.51f, deepest, 0.01f);
        // that depth is drawn at 0.87 of the ruler (32 dp under the top to 8 dp over the bottom): the deepest
        // top of an echo (yellow) on the picture
        Bitmap frame = BitmapSurfaceShadow.frame;
        float density = app.getResources().getDisplayMetrics().density;
        int expected = Math.round(32 * density + 0.87f * (view.getHeight() - 40 * density));
        int lowest = -1;
        for (int x = 0; x < frame.getWidth(); x++) {
            for (int y = 0; y < frame.getHeight(); y++) {
                int pixel = frame.getPixel(x, y);
                if (Color.red(pixel) > 150 && Color.blue(pixel) < 60) {
                    lowest = Math.max(lowest, y);
                    break;
                }
            }
        }
        assertEquals(expected, lowest, 2);
    }
}

package eu.eldenia.app.service;

import static com.lanreren.deeper.communication.DeviceHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanreren.deeper.presentation.SonarSignal;
import com.rallevia.core.MapPos;

import eu.eldenia.app.draw.SonarSignalChain;
import eu.eldenia.data.animation.SceneView;
import eu.eldenia.data.sql.session.SonarSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimulationManagerTest {

    @Test
    public void playsTheDemoRecordingIntoTheSonarSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SceneView view = new SceneView(app);
        List<MapPos> positions = new ArrayList<>();
        SimulationUiController ui = new SimulationUiController() {
            public void updateView() { }
            public int getCurrentMode() { return 1; }
            public SceneView getSceneView() { return view; }
            public void onReset() { }
            public void setPosition(MapPos pos) { positions.add(pos); }
            public void setPositionAnimated(MapPos pos, boolean first) { positions.add(pos); }
        };
        SimulationManager manager = new SimulationManager();
        // Wi-Fi device, boat range: recording_wifi_boat.csv, four samples at each of four positions
        manager.start(app, new SimulationHandler(new WeakReference<>(ui)), 1, 2);
        SonarSignalChain chain = new SonarSignalChain(100);
        assertTrue(await(() -> {
            SonarSession.getInstance().replayInto(chain);
            return chain.size2() >= 16;
        }, 10000));
        assertEquals("recording_wifi_boat.csv", manager.getFilePath());
        manager.stop();

        // the bottom echoes of the recording's sample lines, in order, at its 0.027 m bins
        float[] bottom = {5.01f, 5.59f, 6.05f, 6.38f, 6.49f, 6.38f, 6.05f, 5.59f, 5.01f, 4.44f, 3.94f, 3.61f, 3.5f, 3.61f, 3.94f, 4.44f};
        int i = 0;
        for (SonarSignal signal : chain) {
            if (i < bottom.length) {
                assertEquals(bottom[i++], signal.getDepth(), 0.01f);
            }
        }
        assertEquals(new MapPos(25.2797, 54.6872), positions.get(0));
    }
}

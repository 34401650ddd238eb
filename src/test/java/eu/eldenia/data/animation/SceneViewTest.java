package eu.eldenia.data.animation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;

import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.lanreren.deeper.presentation.SonarDataCharacteristic;
import com.lanreren.deeper.presentation.SonarSignal;

import eu.eldenia.data.sql.session.SonarSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BitmapSurfaceShadow.class)
public class SceneViewTest {

    @Test
    public void drawsTheSessionsSignalsWithTheBottomAtTheirDepth() throws Exception {
        XLog.init(LogLevel.NONE);
        SonarSession session = SonarSession.getInstance();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 100; i++) {
            session.addSignal(new SonarSignal(SonarDataCharacteristic.limitedRange, 5f, null, null, null, 0, now + i, 12f));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SceneView view = new SceneView(activity);
        activity.setContentView(view);
        view.changeModel(0);
        view.setActive(true);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 20 && BitmapSurfaceShadow.frame == null; i++) {
            Thread.sleep(100);
        }
        view.requestRender();
        Thread.sleep(500);
        view.setActive(false);
        session.reset();
        BitmapSurfaceShadow.save("sonar_live.png");

        // the depth ruler runs from 32 dp under the top to 8 dp over the bottom; the deepest signal is drawn
        // at 0.87 of its range
        float density = activity.getResources().getDisplayMetrics().density;
        int bottom = Math.round(32 * density + 0.87f * (view.getHeight() - 40 * density));
        int x = view.getWidth() / 2;
        assertEquals(Color.rgb(139, 90, 43), BitmapSurfaceShadow.frame.getPixel(x, bottom + 3));
        assertEquals(Color.rgb(10, 30, 58), BitmapSurfaceShadow.frame.getPixel(x, bottom - 3));
    }
}

/*
 * Applies messages from the simulation thread on the handler's thread. Signals are added to the
 * shared SonarSession and rendered, and positions are forwarded to the controller. Restart and
 * reset messages clear the animation state. The controller is held weakly, so UI work is skipped
 * once it is gone.
 */
package eu.eldenia.app.service;

import android.os.Handler;
import android.os.Message;

import com.rallevia.core.MapPos;
import com.lanreren.deeper.presentation.SonarSignal;

import eu.eldenia.data.sql.session.SonarSession;

import java.lang.ref.WeakReference;

public class SimulationHandler extends Handler {

    private WeakReference<SimulationUiController> controllerRef;
    /**
     * Stays true until the first animated position after a start or reset, and is passed to
     * setPositionAnimated.
     */
    private boolean firstPosition = true;

    public SimulationHandler(WeakReference<SimulationUiController> controllerRef) {
        super();
        this.controllerRef = controllerRef;
    }

    @Override
    public void handleMessage(Message msg) {
        SimulationUiController ui = controllerRef.get();
        SonarSession session = SonarSession.getInstance();
        // Signals are stored even without a controller. Only the last signal of a queued burst
        // redraws, so a burst triggers a single render.
        if (msg.what == 55511) {
            if (!session.isPaused()) {
                return;
            }
            session.addSignal((SonarSignal) msg.obj);
            if (!hasMessages(55511) && ui != null) {
                ui.getSceneView().requestRender();
                ui.updateView();
            }
        }

        if (ui == null) {
            return;
        }
        if (msg.what == 55512) {
            if (!session.isPaused()) {
                return;
            }
            MapPos mapPos = (MapPos) msg.obj;

            if (msg.arg1 == 0) {
                ui.setPosition(mapPos);
            } else {
                ui.setPositionAnimated(mapPos, firstPosition);
                firstPosition = false;
            }
        } else if (msg.what == 55510) {
            firstPosition = true;
            int currentMode = ui.getCurrentMode();
            removeMessages(55511);
            session.stop();
            session.start(currentMode);
        } else if (msg.what == 55513) {
            firstPosition = true;
            ui.onReset();
        }
    }
}

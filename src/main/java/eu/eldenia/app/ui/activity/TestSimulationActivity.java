/*
 * Shows a SceneView driven by the simulation manager. onCreate binds and activates the view,
 * starts a simulation session using the current session mode as the tab id, and then sets the
 * view's model to the simulation type. The position, reset and update callbacks do nothing, and
 * the current mode comes from the SIMULATION_DEVICE intent extra, defaulting to 0.
 */
package eu.eldenia.app.ui.activity;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rallevia.core.MapPos;
import com.lanreren.deeper.R;

import eu.eldenia.app.service.SimulationHandler;
import eu.eldenia.app.service.SimulationUiController;
import eu.eldenia.data.animation.SceneView;
import eu.eldenia.data.sql.session.SonarSession;

import java.lang.ref.WeakReference;

public class TestSimulationActivity extends TrackedActivity implements SimulationUiController {

    @BindView(R.id.testSceneView)
    SceneView sonarView;

    /**
     * The handler holds only a weak reference, so it does not keep the activity reachable.
     */
    private SimulationHandler simulationHandler = new SimulationHandler(new WeakReference<>(this));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492906);
        // Binding must come before any use of sonarView, which stays null until then.
        ButterKnife.bind(this);
        sonarView.setActive(true);
        startSimulationSession();
        // the view draws for the simulated device's model, as the home screen sets it in simulation
        sonarView.setModel(SonarSession.getInstance().getSimulationType());
    }

    private void startSimulationSession() {
        final int tabId = SonarSession.getInstance().getMode();
        services.getSimulationManager().startSimulationSession(this, simulationHandler, tabId, 0);
    }

    @Override
    public SceneView getSceneView() {
        return sonarView;
    }

    @Override
    public void setPosition(MapPos mapPos) {

    }

    @Override
    public void setPositionAnimated(MapPos mapPos, boolean smoothMove) {

    }

    @Override
    public int getCurrentMode() {
        return getIntent().getIntExtra("SIMULATION_DEVICE", 0);
    }

    @Override
    public void onReset() {

    }

    @Override
    public void updateView() {

    }
}

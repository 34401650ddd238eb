/*
 * Runs a scripted demo on top of session review. A JSON simulation is loaded through
 * SimulationService, and each simulation item becomes a DocSession backed by a local SQL file that
 * is applied like a real session. Every render tick seeks the service to the current time, and the
 * service's callbacks show or hide tooltips, map balloons and sonar callouts, which are tracked in
 * maps keyed by callout hashCode. An item starts once the service reports it loaded, and the
 * current item starts again each time both the sonar renderer and the bathymetry have loaded.
 * While resumed, four user display settings are swapped for fixed simulation values and restored
 * on pause.
 */
package eu.eldenia.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.rallevia.core.MapPos;
import com.rallevia.vectorelements.BalloonPopup;
import com.elvishew.xlog.XLog;
import com.lanreren.deeper.R;

import eu.eldenia.app.draw.animation.RenderHandler;
import eu.eldenia.app.draw.animation.SonarRendererLoadListener;
import eu.eldenia.app.draw.util.DrawSettingsUtils;
import eu.eldenia.app.model.SettingsConstants;
import eu.eldenia.app.service.TripReviewAnimationFinished;
import eu.eldenia.app.simulation.AbstractCallout;
import eu.eldenia.app.simulation.MapCallout;
import eu.eldenia.app.simulation.SimulationCalloutsListener;
import eu.eldenia.app.simulation.SimulationItem;
import eu.eldenia.app.simulation.SimulationJsonLoadListener;
import eu.eldenia.app.simulation.SimulationService;
import eu.eldenia.app.simulation.SimulationServiceFactory;
import eu.eldenia.app.simulation.SimulationToast;
import eu.eldenia.app.simulation.SonarCallout;
import eu.eldenia.app.simulation.UiCallout;
import eu.eldenia.common.utils.AndroidUtils;
import eu.eldenia.common.utils.adapter.DisplayUtils;
import eu.eldenia.data.couchbase.document.DocFile;
import eu.eldenia.data.couchbase.document.DocFileStatus;
import eu.eldenia.data.couchbase.document.DocSession;
import eu.eldenia.data.map.bathimetry.OnBathimetryLoadedListener;
import eu.eldenia.data.preferencies.SettingsUtils;
import eu.eldenia.data.sql.session.MetaDataTable;
import eu.eldenia.data.sql.session.SessionDbHelper;
import eu.eldenia.data.sql.utils.SqlUtils;
import eu.eldenia.data.utils.Geo;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom session review activity
 * Running review animation and a predefined Json simulation
 */
@SuppressLint("UseSparseArrays")
public class SimulationSessionReviewActivity extends SessionReviewActivity
        implements RenderHandler.RenderListener,
        SonarRendererLoadListener,
        TripReviewAnimationFinished,
        SimulationCalloutsListener,
        SimulationJsonLoadListener,
        OnBathimetryLoadedListener {

    /**
     * Created in onCreate with this activity as every listener; onRender seeks it to the animation
     * time, and onAnimationFinished asks it for the item to play.
     */
    private SimulationService simulationService;
    private List<SonarCallout> sonarCallouts;
    /**
     * Open tooltips for toast and UI callouts, keyed by the callout's hashCode so a repeated show
     * reuses the tooltip and hide can find it.
     */
    private Map<Integer, SimpleTooltip> tooltips = new HashMap<>();
    /**
     * Map balloons for map callouts, keyed by the callout's hashCode; an entry is dropped when its
     * callout is hidden.
     */
    private Map<Integer, BalloonPopup> balloonPopups = new HashMap<>();

    /**
     * User values captured in onResume and written back in onPause, so they are restored whenever
     * the screen pauses.
     */
    private int savedScreenMode;
    private int savedSettingValue;
    private boolean savedDisplayFlag;
    private boolean savedDrawFlag;

    /**
     * Set by the renderer and bathymetry callbacks; the current item starts only once both are
     * true, after which both are reset.
     */
    private boolean sonarRendererLoaded;
    private boolean bathimetryLoaded;

    static Intent createIntent(Context context) {
        return new Intent(context, SimulationSessionReviewActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setEnabled(false);
        simulationService = SimulationServiceFactory.create(this, this, this);
        // The load listener is this activity: success goes to onSimulationLoaded, and failure goes
        // to onLoadProgress with a code.
        simulationService.loadJson("json_simulation_dvarcionys", this);
    }

    @Override
    public void onSimulationLoaded(SimulationItem simulationItem) {
        startSimulation(simulationItem);
    }

    @Override
    public void onLoadProgress(long progressPercentage) {
        String msg;
        // The argument is read as an error code, not a percentage: 1 means file missing, 2
        // unsupported version, 3 parse failure, and anything else is unknown; for example, 2
        // yields the toast Can't run simulations! 'Unsupported format version'.
        switch ((int) progressPercentage) {
            case 1:
                msg = "Json file not found";
                break;
            case 2:
                msg = "Unsupported format version";
                break;
            case 3:
                msg = "Json parsing exception";
                break;
            default:
                msg = "Unknown Exception";
                break;
        }
        Toast.makeText(this, String.format("Can't run simulations! '%s'", msg), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Capture must run before apply; if reversed, the saved values would be the simulation
        // ones and onPause would restore those.
        captureSettings();
        applySimulationSettings();
    }

    @Override
    protected void onPause() {
        // Restored before super.onPause so the user settings are back in place as the screen
        // leaves.
        restoreSettings();
        dismissTooltips();
        super.onPause();
    }

    private void dismissTooltips() {
        // Dismisses every open tooltip but keeps the map entries, so a later show for the same
        // callout re-shows the stored tooltip.
        if (!tooltips.isEmpty()) {
            for (SimpleTooltip simpleTooltip : tooltips.values()) {
                simpleTooltip.dismiss();
            }
        }
    }

    private void captureSettings() {
        savedSettingValue = SettingsUtils.INSTANCE.getSettingValue(this, false);
        savedDisplayFlag = DrawSettingsUtils.INSTANCE.isOptionOn(this);
        savedDrawFlag = DrawSettingsUtils.INSTANCE.isFlagSet(this);
        savedScreenMode = SettingsUtils.INSTANCE.getScreenMode(this);
    }

    private void applySimulationSettings() {
        // Forces the display and draw flags on, the screen mode to the size for mode 2 and the
        // setting value to 0; restoreSettings writes back the four values captured earlier.
        SettingsUtils.INSTANCE.setDisplayFlag( this, true);
        DrawSettingsUtils.INSTANCE.setFlagSet(this, true);
        SettingsUtils.INSTANCE.setScreenMode(this, SettingsConstants.INSTANCE.getSizeForMode(2));
        SettingsUtils.INSTANCE.setSettingValue(this, 0, false);
    }

    private void restoreSettings() {
        SettingsUtils.INSTANCE.setDisplayFlag( this, savedDisplayFlag);
        DrawSettingsUtils.INSTANCE.setFlagSet(this, savedDrawFlag);
        SettingsUtils.INSTANCE.setScreenMode(this, savedScreenMode);
        SettingsUtils.INSTANCE.setSettingValue(this, savedSettingValue, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        simulationService = null;
        tooltips.clear();
        tooltips = null;
        if (sonarCallouts != null) {
            sonarCallouts.clear();
        }
    }

    @Override
    public void onRender(long currentTime) {
        super.onRender(currentTime);
        // Forwards each render time to the simulation service so its callouts follow the replay
        // clock.
        simulationService.seekTo(currentTime);
    }

    @Override
    public void onBathimetryLoadFinished() {
        super.onBathimetryLoadFinished();
        bathimetryLoaded = true;
        hideLoadingViews();
    }

    @Override
    public void onRendererLoaded() {
        super.onRendererLoaded();
        sonarRendererLoaded = true;
        hideLoadingViews();
    }

    private void hideLoadingViews() {
        // Waits for both loads; whichever finishes second triggers the start. For example, if the
        // renderer finishes first it sets its flag and returns here, and the bathymetry callback
        // then passes this check.
        if (!sonarRendererLoaded || !bathimetryLoaded) {
            return;
        }

        // Reuses the animation-finished path to start the current simulation item.
        onAnimationFinished();

        // Reset so the next start again waits for both loads.
        sonarRendererLoaded = false;
        bathimetryLoaded = false;
    }

    @Override
    public synchronized void onAnimationFinished() {
        startSimulation(simulationService.getCurrentItem());
    }

    private synchronized void startSimulation(SimulationItem simulationItem) {
        // With no item to play the activity closes instead of building a session.
        if (simulationItem == null) {
            finish();
            return;
        }
        // The session is built on the calling thread; postSessionToUi then hands it to the UI
        // thread.
        createSimulationSession(simulationItem.getTitle(), simulationItem.getSqlFile(), this::postSessionToUi);
    }

    private void postSessionToUi(DocSession docSession) {
        // applySession is run through runOnUiThread, whatever thread created the session.
        runOnUiThread(() -> openSession(docSession));
    }

    private void openSession(DocSession docSession) {
        if (getMapService() != null) {
            // Clears map state left from the previous item before the new session is applied.
            getMapService().reset();
        }

        applySession(docSession, -1, null);
    }

    private void createSimulationSession(String title, String sqlFile, OnSimulationDocSessionCreatedListener onSimulationDocSessionCreatedListener) {
        DocSession docSession = new DocSession();
        // Every simulated session shares the fixed id SIMULATION and points to a local SQL file.
        docSession.setId("SIMULATION");
        docSession.setText(title);
        docSession.setData(new DocFile(sqlFile, DocFileStatus.LOCAL));
        // Session type is read from the metadata through the URI taken from the DocFile set just
        // above, so setData must come first.
        int sessionType = MetaDataTable.Companion.getSessionType(this, docSession.getDbUri());
        docSession.setSessionType(sessionType);
        SQLiteDatabase db = SqlUtils.instance.openDatabase(this, sqlFile);
        // The location field receives the version resolved from the opened database for that
        // session type.
        docSession.setLocation(SessionDbHelper.Companion.resolveVersion(db, sessionType));
        // The listener is called synchronously, before this method returns.
        onSimulationDocSessionCreatedListener.onSimulationDocSessionCreated(docSession);
    }

    interface OnSimulationDocSessionCreatedListener {
        void onSimulationDocSessionCreated(DocSession docSession);
    }

    @Override
    public void showToast(SimulationToast simulationToast) {
        showCallout(simulationToast);
    }

    @Override
    public void hideToast(SimulationToast simulationToast) {
        hideCallout(simulationToast);

    }

    @Override
    public void showUiCallout(UiCallout uiCallout) {
        showCallout(uiCallout);
    }

    @Override
    public void hideUiCallout(UiCallout uiCallout) {
        hideCallout(uiCallout);
    }

    @Override
    public void showMapCallout(MapCallout mapCallout) {
        // Without a map service the callout is dropped and nothing is stored.
        if (getMapService() == null) {
            return;
        }
        MapPos position = Geo.INSTANCE.createMapPos(mapCallout.getLat(), mapCallout.getLng());
        BalloonPopup balloonPopup = getMapService().createPopup(position, mapCallout.getText());
        getMapService().focusOn(position, 0f, 17f);
        // Only the first popup created for a given callout hash is recorded; hideMapCallout
        // removes that recorded popup.
        if (!balloonPopups.containsKey(mapCallout.hashCode())) {
            balloonPopups.put(mapCallout.hashCode(), balloonPopup);
        }
    }

    @Override
    public void hideMapCallout(MapCallout mapCallout) {
        if (getMapService() != null) {
            if (balloonPopups.containsKey(mapCallout.hashCode())) {
                BalloonPopup balloonPopup = balloonPopups.get(mapCallout.hashCode());
                // The popup is removed from the map's circle source and its entry dropped, so a
                // later show records a fresh one.
                getMapService().getCircleSource().remove(balloonPopup);
                balloonPopups.remove(mapCallout.hashCode());
            }
        }
    }

    @Override
    public void showSonarCallouts(List list) {
        // The list is kept so onDestroy can clear it, and it is handed to the scene view when one
        // exists.
        sonarCallouts = list;
        if (sceneView != null) {
            sceneView.setCallouts(sonarCallouts);
        }
    }

    @Override
    public void onSimulationError(String mode) {
        int selectedMode;
        // Matching ignores case: night becomes NIGHT and selects 2, DAY selects 1, and CLASSIC or
        // any unknown mode selects 0, which is then written as the setting value.
        switch (mode.toUpperCase()) {
            case "CLASSIC": {
                selectedMode = 0;
                break;
            }
            case "NIGHT": {
                selectedMode = 2;
                break;
            }
            case "DAY": {
                selectedMode = 1;
                break;
            }
            default:
                selectedMode = 0;
                break;
        }
        SettingsUtils.INSTANCE.setSettingValue(this, selectedMode, false);
    }

    private void showCallout(AbstractCallout callout) {
        XLog.i("Time to show callout %s, %s", callout.getTime(), callout.getClass().getName());
        // An existing tooltip for this callout is shown again; otherwise one is built by callout
        // type, shown and stored.
        if (tooltips.keySet().contains(callout.hashCode())) {
            tooltips.get(callout.hashCode()).show();
        } else {
            SimpleTooltip simpleToolTip = null;
            if (callout instanceof UiCallout) {
                simpleToolTip = buildUiCalloutTooltip((UiCallout) callout).build();
                simpleToolTip.show();
            } else if (callout instanceof SimulationToast) {
                simpleToolTip = buildToastTooltip((SimulationToast) callout).build();
                simpleToolTip.show();
            }
            tooltips.put(callout.hashCode(), simpleToolTip);
        }
    }

    private void hideCallout(AbstractCallout callout) {
        // Hiding removes the tooltip from the map, so the next show builds it anew.
        if (tooltips.keySet().contains(callout.hashCode())) {
            tooltips.get(callout.hashCode()).dismiss();
            tooltips.remove(callout.hashCode());
        }
    }

    private SimpleTooltip.Builder buildUiCalloutTooltip(UiCallout uiCallout) {
        int resId;
        // Case-insensitive match of the element id to a view on the layout; any other id throws
        // IllegalArgumentException.
        switch (uiCallout.getUiElementId().toUpperCase()) {
            case "TEMPERATURE":
                resId = R.id.simulation_temperature;
                break;
            case "DEPTH":
                resId = R.id.simulation_depth;
                break;
            case "DATEANDTIME":
                resId = R.id.simulation_date_time;
                break;
            default:
                throw new IllegalArgumentException("Unknown uiElementId: '" + uiCallout.getUiElementId() + "'");
        }
        return buildTooltip(resId, uiCallout.getText());
    }

    @SuppressWarnings("SameParameterValue")
    private SimpleTooltip.Builder buildTooltip(int targetViewId, String text) {

        // The text is first tried as a string resource name; when the lookup returns -1 the raw
        // text is shown, otherwise the localized string.
        int resId = AndroidUtils.INSTANCE.getResourceIdByName(text, R.string.class);
        String msg = resId != -1 ? getString(resId) : text;
        // Anchored below the target view with an arrow; touches inside or outside do not dismiss
        // it, so it stays open until code dismisses it.
        return new SimpleTooltip.Builder(this).anchorView(findViewById(targetViewId))
                .text(msg)
                .gravity(Gravity.BOTTOM)
                .highlightShape(0)
                .transparentOverlay(true)
                .contentView(2131493042, R.id.callout_text)
                .dismissOnOutsideTouch(false)
                .arrowDirection(1)
                .margin(DisplayUtils.dpToPx(this, 28))
                .dismissOnInsideTouch(false)
                .animated(true);
    }

    private SimpleTooltip.Builder buildToastTooltip(SimulationToast simulationToast) {
        String text = simulationToast.getText();
        int resId = AndroidUtils.INSTANCE.getResourceIdByName(text, R.string.class);
        String msg = resId != -1 ? getString(resId) : text;

        // Toast tooltips are centred on the root view, have no arrow and are not dismissed by
        // outside touches.
        return new SimpleTooltip.Builder(this).anchorView(findViewById(R.id.root))
                .text(msg)
                .gravity(Gravity.CENTER)
                .showArrow(false)
                .contentView(2131493041, R.id.callout_text)
                .transparentOverlay(true)
                .dismissOnOutsideTouch(false);
    }
}

/*
 * Shows a saved sonar session for review: a sonar history view on one side of a split view and a
 * chart map on the other, kept in step by shared time values. onCreate unwraps the session and
 * model from the intent, then loads compression data on a worker thread, or skips that when the
 * model is 3, before applySession wires the seek bar, scene view, split view and chart. The
 * AtomicInteger duration and AtomicDouble position are shared with the scene view and the
 * animation service. Seek-bar drags, scroll gestures and animation all move playback by writing
 * position, and onRender moves the map to each rendered timestamp.
 */
package eu.eldenia.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.rallevia.core.MapPos;
import com.crashlytics.android.Crashlytics;
import com.lanreren.deeper.R;
import com.lanreren.sdk.DataHandler;

import eu.eldenia.app.draw.animation.RenderHandler;
import eu.eldenia.app.draw.animation.SonarRendererLoadListener;
import eu.eldenia.app.draw.render.RenderSettings;
import eu.eldenia.app.draw.util.AtomicDouble;
import eu.eldenia.app.map.view.DeeperMapView;
import eu.eldenia.app.map.view.DefaultMapEventListener;
import eu.eldenia.app.map.view.MapScaleBarView;
import eu.eldenia.app.service.CompressionDataReader;
import eu.eldenia.app.service.TripReviewAnimationFinished;
import eu.eldenia.app.service.TripReviewAnimationService;
import eu.eldenia.app.service.TripReviewAnimationServiceImpl;
import eu.eldenia.app.ui.view.KeyboardAwareEditText;
import eu.eldenia.app.ui.view.SplitView;
import eu.eldenia.app.ui.view.VerticalSeekBar;
import eu.eldenia.common.tasks.AsyncDelegate;
import eu.eldenia.common.utils.adapter.TimeAccumulator;
import eu.eldenia.common.utils.adapter.ViewTools;
import eu.eldenia.data.animation.SceneView;
import eu.eldenia.data.couchbase.document.DocSession;
import eu.eldenia.data.map.MapService;
import eu.eldenia.data.map.bathimetry.ChartLoader;
import eu.eldenia.data.map.bathimetry.ChartRenderer;
import eu.eldenia.data.map.bathimetry.ChartingUtils;
import eu.eldenia.data.map.bathimetry.OnBathimetryLoadedListener;
import eu.eldenia.data.map.bathimetry.TravelPath;
import eu.eldenia.data.service.analytics.CrashlyticsTracker;
import eu.eldenia.data.service.location.locationProvider.LocationService;
import eu.eldenia.data.sql.session.MetaDataTable;
import eu.eldenia.data.sql.session.SessionRecorder;
import eu.eldenia.data.sql.session.SonarModeUtils;
import eu.eldenia.data.utils.Geo;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.parceler.Parcels;

public class SessionReviewActivity
        extends TrackedActivity
        implements SeekBar.OnSeekBarChangeListener,
        RenderHandler.RenderListener,
        SonarRendererLoadListener,
        CompressionDataReader.CompressDataListener,
        TripReviewAnimationFinished,
        KeyboardAwareEditText.OnKeyboardClosedListener,
        OnBathimetryLoadedListener,
        LocationService.LocationObserver,
        Callable {
    private Unbinder unbinder;

    @BindView(R.id.split_view)
    SplitView splitView;

    @BindView(R.id.map_view)
    DeeperMapView mapView;

    @BindView(R.id.trip_review_map_scalebar)
    MapScaleBarView mapScaleBarView;

    @BindView(R.id.title_view)
    KeyboardAwareEditText titleView;

    @BindView(R.id.history_view)
    SceneView sceneView;

    @BindView(R.id.history_seekbar)
    SeekBar seekBarView;

    @BindView(R.id.trip_review_play_stop_view)
    ImageView playStopAnimationView;

    @BindView(R.id.trip_review_animation_seekbar)
    VerticalSeekBar animationSpeedSeekBar;

    @BindView(R.id.sessionReviewProgressBar)
    ProgressBar sessionReviewProgressBar;

    @BindView(R.id.backgroundView)
    View backgroundView;

    @BindView(R.id.map_container)
    RelativeLayout mapContainer;

    private ChartRenderer chartRenderer;
    private TravelPath pendingPath;
    private int sessionType;
    private DocSession session;
    private boolean splitEnabled;
    /**
     * Set in onDestroy and handed to the chart loaders so their background work can tell that the
     * activity is gone.
     */
    private AtomicBoolean destroyedFlag = new AtomicBoolean(false);
    private RenderHandler renderHandler = new RenderHandler();
    private CompressionDataReader dataReader;
    private static String modelKey = "DeeperModel";

    /**
     * Evaluated while the object is constructed, so it is true for SimulationSessionReviewActivity
     * instances; those return from onCreate before reading the intent.
     */
    private boolean isSimulation = this instanceof SimulationSessionReviewActivity;
    private boolean animationStarted = false;
    private boolean isRecordingThis = false;
    /**
     * Stays -1 until the scene view learns the session length; progressUpdater and the seek-bar
     * maths only divide by it once it is above zero.
     */
    private AtomicInteger duration = new AtomicInteger(-1);
    /**
     * Playback position in the same units as duration; shared with the scene view data source and
     * the animation service, so every control moves playback through this one value.
     */
    private AtomicDouble position = new AtomicDouble(0);
    private TimeAccumulator timeAccumulator = new TimeAccumulator();

    protected TripReviewAnimationService animationService;

    /**
     * The session is wrapped with Parceler under the "type" extra, and the model under modelKey,
     * which onCreate reads back with a default of -1.
     */
    public static Intent createIntent(Context context, DocSession fishSession, int model) {
        if (fishSession != null) {
            CrashlyticsTracker.Companion.reportHistorySession(fishSession.getId());
        }

        return new Intent(context, SessionReviewActivity.class)
                .putExtra("type", Parcels.wrap(fishSession))
                .putExtra(modelKey, model);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493037);
        unbinder = ButterKnife.bind(this);

        if (isSimulation) {
            return;
        }

        DocSession session = Parcels.unwrap(getIntent().getParcelableExtra("type"));
        int model = getIntent().getIntExtra(modelKey, -1);

        // A session whose id is "SIMULATION" and that has a file id is always shown with model 0,
        // whatever the intent carried.
        if (session.data.getFileId() != null
                && session.getId() != null
                && session.getId().equals("SIMULATION")) {

            model = 0;
        }

        loadSession(session, model);
    }

    private void loadSession(DocSession fishSession, int model) {
        this.session = fishSession;
        bindSessionTitle();
        mapContainer.setVisibility(session.getSessionType() != 0
                ? View.VISIBLE
                : View.GONE);

        // Model 3 needs no compression data, so applySession runs at once with null data; for
        // other models it runs from onCompressionDataLoaded once the reader finishes.
        if (model == 3) {
            onCompressionDataLoaded(null, model, session);
        } else {
            dataReader = new CompressionDataReader(fishSession, model, this, getApplicationContext());
            dataReader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    protected void applySession(DocSession fishSession, int model, int[] compressData) {
        // Null or empty data leaves DataHandler's current compression data as it is.
        if (compressData != null && compressData.length > 0) {
            DataHandler.setCompressionData(compressData, compressData.length);
        }
        playStopAnimationView.setOnClickListener(createPlayStopClickListener());
        playStopAnimationView.setOnLongClickListener(createPlayStopLongClickListener());

        boolean isRecording = SessionRecorder.getInstance().isRecording();
        DocSession currentSession = SessionRecorder.getInstance().getCurrentSession();
        // True only when a recording is running and its session id matches this one; that switches
        // the chart to live building and map focus to the latest location.
        isRecordingThis = isRecording
                && currentSession != null
                && currentSession.getId() != null
                && currentSession.getId().equals(fishSession.getId());

        // A session still being recorded opens at the end of the seek bar, any other at the start.
        int progress = isRecordingThis
                ? seekBarView.getMax()
                : 0;
        seekBarView.setProgress(progress);
        seekBarView.setOnSeekBarChangeListener(this);

        sceneView.changeModel(model);
        // The scene view is turned off while its model, settings and data source change, then
        // turned back on.
        sceneView.setActive(false);
        sceneView.setRenderSettings(new RenderSettings(false));
        sceneView.setDataSource(
                fishSession.getDbUri(),
                duration,
                position,
                renderHandler,
                this);

        sceneView.setActive(true);

        this.sessionType = fishSession.getSessionType();
        // Only session types 1, 2 and 3 get an open split view with a movable handle; other types
        // keep the secondary panel closed and the handle hidden.
        splitEnabled = sessionType == 3
                || sessionType == 2
                || sessionType == 1;
        if (splitEnabled) {
            splitView.open();
        } else {
            splitView.close();
        }
        splitView.setHandleVisible(splitEnabled);
        splitView.setOnSplitViewListener(splitViewListener);
        // Each layout change of the secondary panel updates the scene view's clip rectangle with
        // the panel's new left edge.
        splitView.getSecondaryPanel().addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                    onSecondaryLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        // This activity is the Callable handed to runOnNextFrame, so call() and prepareNextFrame
        // run from here.
        ViewTools.runOnNextFrame(seekBarView, this);
        gestureDetector = new GestureDetector(this, scrollListener);
        if (isRecordingThis) {
            // The chart loader task runs only for the session being recorded; otherwise initChart
            // loads the chart through ChartingUtils.loadChart.
            createChartLoaderTask().executeSerial();
        }
        initChart();
        configureRenderOptionsAsync(fishSession.getDbUri(), sceneView);
    }

    private void onSecondaryLayoutChanged(View v, int left, int top, int right, int bottom,
                                          int oldLeft, int oldTop, int oldRight, int oldBottom) {
        sceneView.setClipRect(splitView.getWidth(), splitView.getHeight(), left, 0);
    }

    /**
     * Builds the chart renderer; its second argument is 1 when the chart should be loaded and 0
     * for the session being recorded.
     */
    public void initChart() {
        boolean shouldLoadChart = !isRecordingThis;
        chartRenderer = new ChartRenderer(
                this,
                (shouldLoadChart
                        ? 1
                        : 0),
                mapView,
                sessionType,
                mapScaleBarView);
        this.chartRenderer.getMapView().setMapEventListener(new DefaultMapEventListener(mapView, new WeakReference<>(mapScaleBarView)));

        // A travel path that the loader task delivered while no renderer existed is applied now
        // and cleared, so it is used once.
        if (pendingPath != null) {
            chartRenderer.setTravelPath(pendingPath);
            pendingPath = null;
        }

        // For the live session the loading curtain is hidden at once; otherwise
        // onBathimetryLoadFinished hides it when loading completes.
        if (isRecordingThis) {
            this.findViewById(R.id.map_loading_curtains).setVisibility(View.GONE);

            ChartingUtils.buildChart(chartRenderer);
        } else {
            ChartingUtils.loadChart(
                    dataServices.getSessionRepository(),
                    getContentResolver(),
                    session,
                    1,
                    chartRenderer,
                    7,
                    destroyedFlag,
                    this);
        }
    }

    /**
     * Loads chart data on a background thread; exceptions are only logged, so onPostExecute still
     * runs with whatever the loader holds.
     */
    private AsyncDelegate createChartLoaderTask() {
        return new AsyncDelegate() {
            ChartLoader loader = new ChartLoader(
                    dataServices.getSessionRepository(),
                    getContentResolver(),
                    session,
                    4,
                    destroyedFlag,
                    1);

            @Override
            protected void runInBackground() throws InterruptedException {
                try {
                    loader.load();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                // Type 1 sessions get ice-hole groups, shown for the scene's current timestamp and
                // zoomed to fit; other types get the travel path. With no renderer the path is
                // kept in pendingPath for initChart.
                if (chartRenderer != null) {
                    if (SessionReviewActivity.this.sessionType == 1) {
                        chartRenderer.setIceHoles(loader.getIceHoleGroups());
                        chartRenderer.showGroupById(sceneView.getCurrentTimestamp());
                        chartRenderer.zoomToFit();
                    } else {
                        chartRenderer.setTravelPath(loader.getTravelPath());
                    }
                } else {
                    pendingPath = loader.getTravelPath();
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        timeAccumulator.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        timeAccumulator.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scene view is turned back on only after prepareNextFrame has run once; before that
        // applySession controls it.
        if (animationStarted) {
            sceneView.setActive(true);
        }
        renderHandler.setListener(this);
        // Starts the seek-bar sync; onPause removes its pending retries from renderHandler.
        progressUpdater.run();

        LocationService locationService = LocationService.Companion.getServiceInstance(
                getApplicationContext());
        if (locationService != null) {
            locationService.addObserver(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        sceneView.setActive(false);
        renderHandler.setListener(null);
        renderHandler.removeCallbacks(progressUpdater);

        LocationService locationService = LocationService.Companion.getServiceInstance(
                getApplicationContext());
        if (locationService != null) {
            locationService.removeObserver(this);
        }

        // An edited title is saved when the activity pauses; simulations never save, and nothing
        // is written when the text is unchanged.
        String title = titleView.getText().toString();
        if (session != null
                && !isSimulation
                && !TextUtils.equals(title, session.getText())) {
            session.setText(title);
            dataServices.getSessionRepository().save(session, null);
        }
        if (animationService != null) {
            animationService.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set first so loaders that check the flag stop before the renderer is released below.
        destroyedFlag.set(true);
        if (dataReader != null) {
            dataReader.cancel(true);
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (chartRenderer != null) {
            chartRenderer.release();
        }
        // Cleared so onRender, onLocationUpdated, getMapService and the loader's onPostExecute
        // skip the map from here on.
        chartRenderer = null;
    }

    // Retries until the duration is known, then syncs the seek bar with the position
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            int dur = duration.get();
            if (dur > 0) {
                // Scales position to the seek bar range: max 1000, position 250 and duration 2000
                // give progress 125.
                int pos = (int) (seekBarView.getMax() * position.getValue() / dur);
                seekBarView.setProgress(pos);
            } else {
                // Retries every 100 ms through renderHandler until the scene view reports a
                // duration above zero.
                renderHandler.postDelayed(this, 100);
            }
        }
    };

    private GestureDetector gestureDetector;

    private GestureDetector.OnGestureListener scrollListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (sceneView != null) {
                // Horizontal scroll distance moves position directly and is clamped to
                // 0..duration: position 500, distanceX 30 and duration 1000 give 530.
                double pos = position.getValue() + distanceX;
                pos = (pos < 0)
                        ? 0
                        : (pos > duration.get())
                                ? duration.get()
                                : pos;
                position.setValue(pos);
                // Clears what has been drawn so the scene view renders again from the new
                // position.
                sceneView.clearRender();

                int realDuration = duration.get();
                if (realDuration > 0) {
                    seekBarView.setProgress((int) (seekBarView.getMax() * pos / realDuration));
                }

                return false;
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event makes the detector report this touch as handled,
            // so onTouchEvent does not pass it on.
            return true;
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // Only user drags move playback; setProgress calls from progressUpdater and onScroll
        // arrive with fromTouch false and are ignored.
        if (fromTouch) {
            // Converts progress to a fraction of duration: progress 300 of max 1000 with duration
            // 2000 gives position 600.
            double pos = 1d * progress / seekBar.getMax();
            position.setValue(pos * duration.get());
            sceneView.clearRender();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public Object call() throws Exception {
        return prepareNextFrame();
    }

    /**
     * Turns the scene view on the first time it runs and records that in animationStarted for
     * onResume. For the live session it also centres the map on the latest fix: ChartingUtils'
     * last location first, then the passive provider's last known location, and no move if both
     * are null.
     */
    public ViewTools.NextFrame prepareNextFrame() throws Exception {
        if (!animationStarted) {
            sceneView.setActive(true);
        }
        animationStarted = true;

        if (isRecordingThis) {
            MapPos pos = null;

            Location location = ChartingUtils.getLastLocation();
            if (location != null) {
                pos = Geo.INSTANCE.toMapPos(location);
            } else {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (gpsLocation != null) {
                    pos = Geo.INSTANCE.toMapPos(gpsLocation);
                }
            }

            if (pos != null) {
                this.chartRenderer.getMapService().focusPosZoom(pos, 0.f);
            }
        }

        // Always SKIP.
        return ViewTools.NextFrame.SKIP;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (gestureDetector != null) {
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onRender(long timestamp) {
        if (this.chartRenderer == null) {
            return;
        }

        // Types 2 and 3 move the map to the rendered time, type 1 shows the ice-hole group for it,
        // and other types leave the map alone.
        if ( this.sessionType == 3
                || this.sessionType == 2) {
            this.chartRenderer.moveToTime(timestamp);
        } else if (this.sessionType == 1) {
            this.chartRenderer.showGroupById(timestamp);
        }
    }

    @Override
    public void onKeyboardClosed(KeyboardAwareEditText editText) {
        // Moving focus to the action bar takes it away from the title field after the keyboard
        // closes.
        findViewById(R.id.action_bar).requestFocus();
    }

    @Override
    public void onLocationUpdated(Location location) {
        if (this.chartRenderer != null) {
            this.chartRenderer.updateFromGps(location);
        }
    }

    /**
     * Keeps the seek bar under the secondary panel: full width when the primary panel is closed,
     * otherwise starting at the handle's left edge.
     */
    private SplitView.OnSplitViewListener splitViewListener = new SplitView.OnSplitViewListener() {
        @Override
        public void onPrimaryPanelClosed() {
            layoutSeekBar(0);
        }

        @Override
        public void onPrimaryPanelOpened() {
            layoutSeekBar(splitView.getHandle().getLeft());
        }

        @Override
        public void onHandleMoved(int position) {
            layoutSeekBar(position);
        }
    };

    @Override
    public void onAnimationFinished() {

    }

    private void onPlayStopClick(View view) {
        toggleAnimation(false);
    }

    private boolean onPlayStopLongClick(View view) {
        toggleAnimation(true);
        return true;
    }

    private View.OnClickListener createPlayStopClickListener() {
        return this::onPlayStopClick;
    }

    private View.OnLongClickListener createPlayStopLongClickListener() {
        return this::onPlayStopLongClick;
    }

    /**
     * The animation service is made on first use and shares duration, position and the scroll
     * listener; a click calls toggle(false) and a long click toggle(true).
     */
    protected void toggleAnimation(boolean continuous) {
        if (animationService == null) {
            animationService = new TripReviewAnimationServiceImpl(this, animationSpeedSeekBar, playStopAnimationView,
                    scrollListener, duration, position, this);
        }
        animationService.toggle(continuous);
    }

    private void layoutSeekBar(int leftMargin) {
        if (this.seekBarView != null) {
            // The seek bar spans from the handle to the panel's right edge: a panel 1080 px wide
            // with the handle at 400 gives a width of 680 and a left margin of 400.
            this.seekBarView.getLayoutParams().width = splitView.getSecondaryPanel().getWidth() - leftMargin;
            ((ViewGroup.MarginLayoutParams) this.seekBarView.getLayoutParams())
                    .setMargins(leftMargin, 0, 0,
                            getResources().getDimensionPixelSize(2131165515));
            this.seekBarView.requestLayout();
        }
    }

    private void bindSessionTitle() {
        // With no saved title the field shows a generated title as a hint, so the generated text
        // is not saved on pause unless the user types it.
        if (TextUtils.isEmpty(session.getText())) {
            titleView.setHint(SonarModeUtils.INSTANCE.getSessionTitle(this, session));
        } else {
            titleView.setText(session.getText());
        }
        titleView.setOnKeyboardClosingListener(this);
    }

    @Override
    public void onBathimetryLoadFinished() {
        // Chart loading has finished, so the curtain goes and the play/stop control appears; the
        // map then shows the group for the scene's current time and zooms to fit.
        findViewById(R.id.map_loading_curtains).setVisibility(View.GONE);
        playStopAnimationView.setVisibility(View.VISIBLE);
        if (this.chartRenderer != null) {
            this.chartRenderer.showGroupById(sceneView.getCurrentTimestamp());
            this.chartRenderer.zoomToFit();
        }
    }

    /**
     * Returns null before initChart has run and after onDestroy.
     */
    public MapService getMapService() {
        if (chartRenderer == null) {
            return null;
        }
        return this.chartRenderer.getMapService();
    }

    @Override
    public void onRendererLoaded() {
        // Posted to the UI thread because views can only change there; the null checks cover views
        // already cleared by unbinding.
        runOnUiThread(this::hideLoadingViews);
    }

    private void hideLoadingViews() {
        if (backgroundView != null) {
            backgroundView.setVisibility(View.GONE);
        }
        if (sessionReviewProgressBar != null) {
            sessionReviewProgressBar.setVisibility(View.GONE);
        }
    }

    private void configureRenderOptionsAsync(Uri dbUri, SceneView sceneView) {
        // Reading the model from the session database is done off the UI thread through
        // AsyncTask's default executor.
        AsyncTask.execute(() -> configureRenderOptions(dbUri, sceneView));
    }

    private void configureRenderOptions(Uri dbUri, SceneView sceneView) {
        // Temperature is shown unless the model stored in the session metadata is 3.
        boolean showTemperature = MetaDataTable.Companion.getDeeperModel(this, dbUri) != 3;
        sceneView.getRenderOptions().setShowTemperature(showTemperature);
    }

    @Override
    public void onCompressionDataLoaded(int[] data, int model, DocSession session) {
        applySession(session, model, data);
    }
}

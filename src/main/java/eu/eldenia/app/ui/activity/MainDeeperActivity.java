package eu.eldenia.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.style.RelativeSizeSpan;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevia.core.MapPos;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LevelEndEvent;
import com.crashlytics.android.answers.LevelStartEvent;
import com.elvishew.xlog.XLog;
import com.lanreren.deeper.R;
import com.lanreren.deeper.communication.DeeperBinder;
import com.lanreren.deeper.communication.DeeperConnectionStateListener;
import com.lanreren.deeper.communication.DeeperConnector;
import com.lanreren.deeper.communication.DeeperController;
import com.lanreren.deeper.communication.DeeperDescriptor;
import com.lanreren.deeper.presentation.DeeperConnectionSupportFragment;
import com.lanreren.deeper.presentation.DeeperGpsStatusChangeListener;
import com.lanreren.deeper.presentation.DeeperLocationListener;
import com.lanreren.deeper.presentation.DeeperModelUtils;
import com.lanreren.deeper.presentation.OnBinderReadyCallback;
import com.lanreren.sdk.Admin;
import com.google.android.gms.common.api.ResolvableApiException;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.draw.util.DrawSettingsUtils;
import eu.eldenia.app.draw.util.UnitLabels;
import eu.eldenia.app.draw.util.UnitUtils;
import eu.eldenia.app.event.OnTakePictureClickEvent;
import eu.eldenia.app.gdpr.service.GdprAgreementsStatusListener;
import eu.eldenia.app.gdpr.service.GdprServiceImpl;
import eu.eldenia.app.integration.User;
import eu.eldenia.app.map.view.DeeperMapView;
import eu.eldenia.app.map.view.DefaultMapEventListener;
import eu.eldenia.app.map.view.MapScaleBarView;
import eu.eldenia.app.model.SettingsConstants;
import eu.eldenia.app.onboarding.JsContentExecutor;
import eu.eldenia.app.onboarding.JsExecutor;
import eu.eldenia.app.onboarding.PreferencesManager;
import eu.eldenia.app.onboarding.service.BaseService;
import eu.eldenia.app.onboarding.service.DownloadFileService;
import eu.eldenia.app.service.CameraPermissionService;
import eu.eldenia.app.service.FirmwareUpdateFinishObserver;
import eu.eldenia.app.service.LocationPermissionService;
import eu.eldenia.app.service.NewVersionChecker;
import eu.eldenia.app.service.SimulationHandler;
import eu.eldenia.app.service.SimulationManager;
import eu.eldenia.app.service.SimulationUiController;
import eu.eldenia.app.service.maps.MapPosList;
import eu.eldenia.app.ui.dialog.AddPictureDialog;
import eu.eldenia.app.ui.dialog.ConnectionBecauseOfNewAppFailed;
import eu.eldenia.app.ui.dialog.DeepersDialog;
import eu.eldenia.app.ui.dialog.GpsChangeModeDialog;
import eu.eldenia.app.ui.dialog.MessageDialogFragment;
import eu.eldenia.app.ui.dialog.MigrateDialog;
import eu.eldenia.app.ui.dialog.MigrationCompleteDialog;
import eu.eldenia.app.ui.dialog.MobileDataWarningDialog;
import eu.eldenia.app.ui.dialog.ProgressDialogFragment;
import eu.eldenia.app.ui.fragment.LogEditFragment;
import eu.eldenia.app.ui.fragment.QuickSettingsFragment;
import eu.eldenia.app.ui.service.ColorOscillator;
import eu.eldenia.app.ui.view.Panel;
import eu.eldenia.app.ui.view.SplitView;
import eu.eldenia.app.util.PhotoFilesUriCreator;
import eu.eldenia.app.util.Promo;
import eu.eldenia.app.util.Sets;
import eu.eldenia.common.service.LocationAvailabilityService;
import eu.eldenia.common.service.OkHttpClientBuilder;
import eu.eldenia.common.utils.adapter.DisplayUtils;
import eu.eldenia.common.utils.adapter.FileUtils;
import eu.eldenia.common.utils.adapter.LocationUtils;
import eu.eldenia.common.utils.adapter.MobileDataUtils;
import eu.eldenia.common.utils.adapter.TimeAccumulator;
import eu.eldenia.common.utils.adapter.ViewTools;
import eu.eldenia.data.animation.SceneView;
import eu.eldenia.data.couchbase.DeeperCouchbase;
import eu.eldenia.data.couchbase.document.DocNote;
import eu.eldenia.data.couchbase.document.DocSession;
import eu.eldenia.data.couchbase.migration.MigrateToCouchbaseService;
import eu.eldenia.data.events.MigrationScriptFinishedEvent;
import eu.eldenia.data.events.SessionImportProgressEvent;
import eu.eldenia.data.map.MapService;
import eu.eldenia.data.map.bathimetry.ChartLoader;
import eu.eldenia.data.map.bathimetry.ChartRenderer;
import eu.eldenia.data.map.bathimetry.ChartingUtils;
import eu.eldenia.data.preferencies.DevOptions;
import eu.eldenia.data.preferencies.NetworkUrls;
import eu.eldenia.data.preferencies.SettingsUtils;
import eu.eldenia.data.service.SpeedService;
import eu.eldenia.data.service.analytics.CrashlyticsTracker;
import eu.eldenia.data.service.analytics.Fields;
import eu.eldenia.data.service.analytics.GaEventBuilder;
import eu.eldenia.data.service.analytics.GaTracker;
import eu.eldenia.data.service.location.locationProvider.LocationService;
import eu.eldenia.data.sql.location.DeeperLocationRegistrationTask;
import eu.eldenia.data.sql.session.MetaDataTable;
import eu.eldenia.data.sql.session.SessionRecorder;
import eu.eldenia.data.sql.session.SonarModeUtils;
import eu.eldenia.data.sql.session.SonarSession;
import eu.eldenia.data.utils.ConnectionUtils;
import eu.eldenia.data.utils.EventBusUtils;
import eu.eldenia.data.utils.Geo;
import eu.eldenia.registration.ui.InfoDialogHost;
import eu.eldenia.registration.util.ViewExtKt;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;

/**
 * Main screen to show sonar data.
 */
public class MainDeeperActivity extends TrackedActivity implements
        View.OnClickListener, DeeperBinder.ScanResultsListener,
        DeeperConnectionStateListener, GdprAgreementsStatusListener,
        FirmwareUpdateFinishObserver.Listener, SimulationUiController,
        OnBoardingListener.ShowPageListener, AddPictureDialog.OnAddPicture,
        DeepersDialog.ConnectorDialogListener, MessageDialogFragment.MessageDialogListener,
        LogEditFragment.OnLogEditListener, LocationAvailabilityService.LocationDialogListener,
        LocationService.LocationSpeedListener, Callable {

    /**
     * Fragment tag that showLogEditPopup passes to showFragment when it adds the log editor.
     */
    private static final String logEditTag = LogEditFragment.class.getName();
    private ImageView reconnectButton;
    private ImageView soundButton;
    private ImageView sleepButton;
    private View loadingProgressBar;
    private ImageView gpsIcon;
    private ImageView userLocationIcon;
    private LinearLayout userLocationLayout;
    private TextView gpsAccuracyText;
    private TextView boatSpeedText;
    /**
     * Headless fragment that owns the binder connection. onResume replaces it with a new instance
     * when it reports isDisconnected, and onSaveInstanceState stores it under "DeeperFragment" so
     * onCreate can restore it.
     */
    private DeeperConnectionSupportFragment connectionFragment;
    private SplitView splitView;
    private DeeperMapView mapView;
    private TextView temperatureText;
    private TextView depthText;
    private TextView iceTemperatureText;
    private TextView iceDepthText;
    private TextView signalStrengthText;
    private DeepersDialog deepersDialog;
    private InfoDialogHost infoDialogHost;
    private GpsChangeModeDialog gpsChangeModeDialog;
    private ConnectionBecauseOfNewAppFailed connectionFailedDialog;
    /**
     * Created lazily by getDisconnectReceiver, so the register call in onCreate and the unregister
     * call in onDestroy use the same instance.
     */
    private BroadcastReceiver disconnectReceiver;
    private FirmwareUpdateFinishObserver firmwareObserver;
    /**
     * Registered with sessionRecorder as its resume coordinator in onCreate and removed in
     * onDestroy.
     */
    private ResumedChartLoader chartLoader;
    /**
     * System.nanoTime value that moveMapTo passes to followLocation and replaces with the value it
     * returns; updateSonarMode and moveMapTo reset it when a chart starts over.
     */
    private long lastFollowTime;
    /**
     * Created in startSimulation before a new recording starts; showPosition reads it to turn
     * simulated positions into a speed.
     */
    private SpeedService speedService;
    /**
     * Used for the connection flow (requestConnection, restartSearch) with the service's default
     * messages.
     */
    private LocationPermissionService locationPermissionService;
    /**
     * Same service type, configured in onCreate with general rationale and denied messages; it
     * guards the map, weather, calendar and chart-location features.
     */
    private LocationPermissionService gpsPermissionService;
    private CameraPermissionService cameraPermissionService;
    private LocationAvailabilityService locationAvailabilityService;
    private DeeperConnector connector;
    private SharedPreferences preferences;
    private ViewGroup loadingBackground;
    private ViewGroup logEditPopup;
    /**
     * Background of the measurements layout; onCreate starts its transition with a 50 ms duration.
     */
    private TransitionDrawable backgroundTransition;
    private LogEditFragment logEditFragment;
    private SharedPreferences settingsPrefs;
    /**
     * Kept in step by createPanelListener; onBackPressed closes the options panel first while this
     * is true.
     */
    private boolean optionsPanelOpen;
    /**
     * Colour of the battery percentage when the device is not charging and the level is 15 or
     * lower.
     */
    private int warningColor;
    private OnBoardingListener onBoardingListener;
    private FrameLayout sonarContainer;
    private File photoFile;
    private QuickSettingsFragment quickSettingsFragment;
    public SceneView sceneView;
    public ChartRenderer chartRenderer;
    /**
     * True for the 5 seconds in which LocationReceiver shows the temporary green GPS icon;
     * setGpsIcon ignores status changes while it is set.
     */
    public boolean gpsFlashActive;
    public DeeperCouchbase couchbase;
    private Panel menuPanel;
    private Panel optionsPanel;
    private TextView statusText;
    /**
     * Last "isShallowMode" extra from a data broadcast, stored only for models 4 to 7, and passed
     * on to SettingsActivity.
     */
    private boolean shallowMode = false;
    /**
     * One-decimal pattern for depth; updateDepthReadout looks up its decimal separator to know
     * where the smaller decimal span starts.
     */
    private final DecimalFormat depthFormat = new DecimalFormat("0.0");
    private final DecimalFormat wholeFormat = new DecimalFormat("0");
    /**
     * Same pattern as depthFormat; updateTemperatureReadout picks it for models 4 and 6, while
     * other models get wholeFormat.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0.0");
    /**
     * Unit system index read by loadUnits; US-locale installs with no stored value are given 1,
     * and others default to 0.
     */
    private int unitSystem = 0;
    private boolean logEditVisible = false;
    /**
     * True while a log-edit popup slide animation runs; back presses and hideLogEdit are ignored
     * until it clears.
     */
    private boolean panelAnimating = false;
    private boolean soundOn = true;
    /**
     * Set to true at the start of every handleConnectionState call and cleared only in the
     * connected branch when the water is not too shallow. refreshRunnable compares it with
     * SonarSession.isTooShallow to notice a change and recompute the status text.
     */
    private boolean bottomLostState = true;
    /**
     * When true, the next disconnect keeps the phone on its current wifi instead of calling
     * connectTo(null); the default branch of handleConnectionState clears it after one use.
     */
    private boolean doNotDisableWifi = false;
    /**
     * Connection state seen by the previous onConnectorConnected call; the one-time connect setup
     * runs only when the state differs from it.
     */
    private int lastConnectionState = 0;
    /**
     * Set by onBackPressed; onDestroy stops the simulation and clears the session and chart only
     * when the user left this way, not on a configuration change.
     */
    private boolean exitedApp = false;
    /**
     * Set by resetConnection and cleared when a connector reports state 1 (connecting). While it
     * is true, onResume does not queue resumeCallback and onScanResults does not auto-reconnect.
     */
    private boolean disconnectedManually = false;
    private boolean sleepOn = false;
    /**
     * Cleared whenever the state is not connected; the next connected state re-applies sleep
     * (scanning off and curtains shown) and sets it back to true.
     */
    private boolean curtainsChecked = true;
    /**
     * -1 until updateSonarMode first runs, so no mode-change analytics event is sent for the
     * initial mode.
     */
    private int lastSonarMode = -1;
    /**
     * System.nanoTime at which the current mode started while connected; null when no mode timing
     * is running. Used for mode-duration events.
     */
    private Long modeStartTime = null;
    /**
     * Measures time from the start of a search until connectWithBinder or a not-found state
     * reports it.
     */
    private TimeAccumulator searchTimer = new TimeAccumulator();
    private TimeAccumulator connectTimer = new TimeAccumulator();
    private String depthUnitLabel = "";
    private String temperatureUnitLabel = "";
    /**
     * Decimal digits of the depth are drawn at 70% size and unit labels at 60%.
     */
    private final RelativeSizeSpan decimalSpan = new RelativeSizeSpan(0.7F);
    private final RelativeSizeSpan unitSpan = new RelativeSizeSpan(0.6F);
    private final SpannableStringBuilder depthBuilder = new SpannableStringBuilder();
    private final SpannableStringBuilder temperatureBuilder = new SpannableStringBuilder();
    /**
     * Alternates the depth text between white and red while a depth alarm is active; onPause and
     * the end of an alarm stop it and reset the colour to white.
     */
    private final ColorOscillator alarmOscillator = new ColorOscillator(Color.WHITE, Color.RED, 400);
    private final SessionRecorder sessionRecorder = SessionRecorder.getInstance();
    /**
     * Buffers positions that arrive before a ChartRenderer exists; updateMapPosition hands them to
     * the renderer as a track on the next position and then empties the buffer.
     */
    public MapPosList mapPositions = new MapPosList();
    /**
     * False until the first position of a chart, which focuses the map; later positions pan it
     * with followLocation.
     */
    private boolean chartStarted = false;
    /**
     * Nanosecond time of the last ChartingUtils.buildChart call in showPosition, used to throttle
     * rebuilds.
     */
    private long lastRenderTime = 0L;
    /**
     * Wall-clock time of the last depth-alarm sound; another sound plays only after 8 seconds have
     * passed.
     */
    private long lastAlarmTime = 0L;
    private boolean newVersionAvailable = false;
    private boolean migrationErrorShown = false;
    // 0: sonar only, 1: ice fishing, 2: phone GPS map, 3: Deeper GPS map
    private int sonarMode = 0;
    /**
     * Makes the mobile-data warning appear at most once per activity instance, and only after it
     * was actually shown.
     */
    private boolean mobileDataWarned = false;
    /**
     * Set when a device reaches the connected state; afterwards searchCallback and onScanResults
     * reconnect to the saved address instead of asking the user.
     */
    private boolean reconnecting = false;
    private boolean downloadStarted = false;
    /**
     * Language captured when the activity is constructed; it is passed to onboarding and settings
     * screens.
     */
    private String languageCode = Locale.getDefault().getLanguage();
    /**
     * Set by jsReceiver; the next connected state in handleConnectionState runs the onboarding JS
     * again and clears it.
     */
    private boolean jsPending = false;
    /**
     * Keeps the dialog for connection state 9 from being shown more than once per activity
     * instance.
     */
    private boolean newAppDialogShown = false;
    // Disconnect from wifi when going away from deeper
    private BroadcastReceiver disconnectAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            XLog.d("onReceive() called with: context=[" + context + "], intent=[" + intent + "]");
            // Other actions are ignored; the receiver is registered in onCreate with a filter for
            // this same action.
            if (Objects.equals(intent.getAction(), "fishdeeper.action.DISCONNECT_FROM_DEEPER")) {
                resetConnection();
            }
        }
    };
    /**
     * Disconnects whatever connector the binder currently holds; requestConnection and
     * resetConnection queue it.
     */
    private OnBinderReadyCallback defaultBinderCallback = binder -> disconnectBinder(binder);
    private OnBinderReadyCallback connectCallback;
    private OnBinderReadyCallback resumeCallback;
    private OnBinderReadyCallback searchCallback;
    private Runnable refreshRunnable;
    private Runnable depthRunnable;
    BroadcastReceiver dataReceiver;
    private BroadcastReceiver jsReceiver;
    /**
     * Resource id of the animated battery background now playing, or 0 when none; setBatteryIcon
     * compares against it so it does not restart the same animation.
     */
    private int lastBackgroundRes;
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    private final IntentFilter intentFilter;
    private final BroadcastReceiver dialogReceiver;
    /**
     * -1 is never produced by updateQuickSettings, so the first call always applies its
     * visualization mode.
     */
    private int lastQuickState;
    /**
     * Holds the activity through a WeakReference; it also drives the alarm oscillator and firmware
     * observer posts.
     */
    private SimulationHandler simulationHandler;
    private final LocationReceiver locationReceiver;

    /**
     * Runs when ViewTools.runOnNextFrame, started in onCreate with this activity, reaches the next
     * frame; the work is done by nextFrame.
     */
    @Override
    public Object call() throws Exception {
        return nextFrame();
    }

    /**
     * Builds the callbacks and receivers here because they capture the activity and must exist
     * before onCreate registers them.
     */
    public MainDeeperActivity() {
        connectCallback = binder -> connectWithBinder(binder);

        // Used on resume. If the binder still holds a connector, the screen re-attaches to it;
        // otherwise the status is set from the binder's events state.
        resumeCallback = new OnBinderReadyCallback() {
            @Override
            public void onBinderReady(DeeperBinder binder) {
                DeeperConnector connector = binder.getConnector();
                if (connector != null) {
                    onConnectorConnected(connector);
                    // Posting depthRunnable recomputes the status once the handler gets to it,
                    // after the connector listener is in place.
                    simulationHandler.post(depthRunnable);
                } else {
                    // Worked cases: a non-zero events state with location on gives -3, which the
                    // default branch of handleConnectionState shows as "searching". A zero state,
                    // or location off, gives -4, which shows "disconnected".
                    int state = binder.getEventsState();
                    if (state != 0) {
                        float status = isLocationEnabled() ? -3.0F : -4.0F;
                        handleConnectionState(0, MainDeeperActivity.this.connector, status);
                    } else {
                        handleConnectionState(0, MainDeeperActivity.this.connector, -4.0F);
                    }
                }
            }
        };

        // Used when a search starts; it asks the binder for connectors found with the same
        // argument (3) that startScan uses below.
        searchCallback = new OnBinderReadyCallback() {
            @Override
            public void onBinderReady(DeeperBinder binder) {
                List<DeeperConnector> connectors = binder.getConnectors(3);
                // After a connection has been made once, a found device with the saved address is
                // reconnected without a new scan; with no saved address the first found device is
                // taken.
                if (reconnecting) {
                    if ((connector == null || TextUtils.isEmpty(connector.getAddress())) && connectors.size() > 0) {
                        // No saved connector address, pick first found
                        replaceConnector(connectors.get(0));
                        connectWithBinder(binder);
                        return;
                    }
                    // A found device whose address equals the saved one reconnects at once.
                    for (DeeperConnector found : connectors) {
                        if (connector.getAddress().equals(found.getAddress())) {
                            connectWithBinder(binder);
                            return;
                        }
                    }
                }
                // With no match, a fresh scan starts with timing; results arrive through
                // onScanResults.
                searchTimer.start();
                connectionFragment.startScan(3);
                float status = isLocationEnabled() ? -3.0F : -4.0F;
                handleConnectionState(0, connector, status);
            }
        };

        // Run after data broadcasts and by resetConnection: it redraws the sonar picture and
        // depth, and re-runs handleConnectionState when the too-shallow flag no longer matches
        // bottomLostState.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (connector != null) {
                    sceneView.refresh();
                    updateDepthReadout(connector);

                    // Example: bottomLostState is false after a normal connected update, then the
                    // session reports too shallow; the values differ, so the status switches to
                    // the too-shallow text.
                    if (bottomLostState != SonarSession.getInstance().isTooShallow()) {
                        handleConnectionState(connector.getState(), connector, -1.0F);
                    }
                }
            }
        };

        // Recomputes the status from the current connector's state; the resume callback posts it
        // and onPause removes it.
        depthRunnable = new Runnable() {
            @Override
            public void run() {
                if (connector != null) {
                    handleConnectionState(connector.getState(), connector, -1.0F);
                }
            }
        };

        // Registered in onResume and removed in onPause; it dispatches by action to redraw,
        // firmware progress, charger reminder, byte-count and update-report handling.
        dataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("BROADCAST_DEEPER_DATA_RECEIVED")) {
                    // Posts the redraw now and again 20 ms later, so two redraws follow each data
                    // packet.
                    sceneView.post(refreshRunnable);
                    sceneView.postDelayed(refreshRunnable, 20L);
                    applyShallowMode(intent);
                } else if (intent.getAction().equals("com.lanreren.deeper.communication.FIRMWARE_UPDATE")) {
                    // Progress outside 0..1 becomes -1. Example: 0.4 reaches the connected branch
                    // as value > 0 and opens the progress dialog at 0.4; 1.5 becomes -1, so no
                    // progress dialog appears.
                    float progress = intent.getFloatExtra("progress", -1.0F);
                    if (progress < 0.0F || progress > 1.0F)
                        progress = -1.0F;
                    handleConnectionState(2, connector, progress);
                } else if (intent.getAction().equals("com.lanreren.deeper.communication.CHARGER_NEEDED")) {
                    // The default for lastDismiss is 8 hours ago, so the reminder shows when
                    // nothing is stored. Example: a dismissal 3 hours ago is under the 4-hour
                    // interval, so CHARGER_UNAVAILABLE is broadcast instead; at 5 hours the -2
                    // value reaches handleConnectionState and offers the update dialog.
                    long now = System.currentTimeMillis();
                    long remindInterval = TimeUnit.HOURS.toMillis(4L);
                    long lastDismiss = settingsPrefs.getLong("lastUsbDismissedTimestamp", now - 2L * remindInterval);
                    boolean mustNotShow = now - lastDismiss < remindInterval;
                    if (mustNotShow) {
                        Intent connectIntent = new Intent().setAction("com.lanreren.deeper.communication.CHARGER_UNAVAILABLE");
                        LocalBroadcastManager.getInstance(MainDeeperActivity.this).sendBroadcast(connectIntent);
                    } else
                        handleConnectionState(2, connector, -2.0F);
                } else if (intent.getAction().equals("com.lanreren.deeper.communication.BYTES_RECEIVED")) {
                    sceneView.onDataReceived();
                } else if (intent.getAction().equals("com.lanreren.deeper.communication.REPORT_UPDATE")) {
                    // After a successful update report, scanning is switched back on; the
                    // connected branch turns it off while progress is shown.
                    if (connector != null) connector.getController().setScanning(true);
                    Toast.makeText(context, R.string.deeper_update_successful, Toast.LENGTH_LONG).show();
                }
            }
        };

        // Runs the onboarding JS now and marks it pending, so runPendingJs runs again when a
        // device next reaches the connected state.
        jsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                executeOnboardingJs();
                jsPending = true;
            }
        };

        lastBackgroundRes = 0;

        // A sensitivity change only needs a redraw; the keys in nightKeys change what the
        // controller must be told, so applySonarSettings resends them.
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            // Changes to these keys resend controller settings; other keys are ignored here.
            private final HashSet<String> nightKeys = new HashSet<>(Arrays.asList(new String[]{
                    SettingsConstants.INSTANCE.getVisualizationKey(), "night_fishing", "frequency", "frequency_chirp"
            }));

            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                if (key.equals(SettingsConstants.INSTANCE.getSensitivityKey())) {
                    sceneView.refresh();
                } else if (nightKeys.contains(key)) {
                    applySonarSettings();
                }
            }
        };

        // Actions handled by dialogReceiver: the already-connected report and the two action names
        // that infoDialogHost broadcasts for its buttons.
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanreren.deeper.communication.REPORT_DEEPER_ALREADY_CONNECTED");
        intentFilter.addAction("dialog-ok");
        intentFilter.addAction("dialog-cancel");

        dialogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The OK and cancel actions passed to showDialog come back to this same receiver;
                // OK leads to reconnect below, and cancel has no branch, so it only closes the
                // dialog.
                if (intent.getAction().equals("com.lanreren.deeper.communication.REPORT_DEEPER_ALREADY_CONNECTED")) {
                    infoDialogHost.showDialog(R.string.deeper_already_connected, R.string.connect_deeper, R.string.cancel,
                            "dialog-ok", "dialog-cancel");
                    getTracker().send(
                            GaEventBuilder.INSTANCE.buildEventBuilder("Research", "wifi", "second_connection", null)
                                    .build()
                    );
                } else if (intent.getAction().equals("dialog-ok")) {
                    reconnect();
                }
            }
        };

        lastQuickState = -1;
        // The handler and the location receiver keep only a WeakReference to the activity.
        simulationHandler = new SimulationHandler(new WeakReference<>(this));
        locationReceiver = new LocationReceiver(this);
    }

    /**
     * Creates an {@link Intent} that will start this Activity, optionally in
     * demo mode.
     */
    public static Intent demoIntent(Context context,
                                    boolean demo,
                                    int simulationDevice) {
        // onNewIntent and onActivityResult read "DEMO", and getCurrentMode returns
        // "SIMULATION_DEVICE".
        Intent result = new Intent(context, MainDeeperActivity.class);
        result.putExtra("DEMO", demo);
        result.putExtra("SIMULATION_DEVICE", simulationDevice);
        return result;
    }

    /**
     * Creates an {@link Intent} that will start this Activity using a
     * pre-defined connector.
     */
    public static Intent connectorIntent(Context context, DeeperConnector connector) {
        // connectToKnownDevice reads these three extras; reconnect removes them so a later connect
        // falls back to wifi or a search.
        Intent result = new Intent(context, MainDeeperActivity.class);
        result.putExtra("DEMO", false);
        result.putExtra("DEVICE_ADDRESS", connector.getAddress());
        result.putExtra("DEVICE_NAME", connector.getDisplayName());
        result.putExtra("DEVICE_TYPE", connector.getType());
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Two permission services exist so the GPS one can carry its own rationale and denied
        // messages.
        locationPermissionService = new LocationPermissionService(new WeakReference<>(this));

        gpsPermissionService = new LocationPermissionService(new WeakReference<>(this));
        gpsPermissionService.setRationaleMessage(R.string.permission_location_message_general);
        gpsPermissionService.setDeniedMessage(R.string.permission_location_message_general_must);

        cameraPermissionService = new CameraPermissionService(new WeakReference<>(this));

        locationAvailabilityService = new LocationAvailabilityService(this);

        settingsPrefs = SettingsUtils.INSTANCE.getPreferences(this);
        // Gain is reset to 0 each time the screen is created.
        settingsPrefs.edit().putFloat("gain", 0.0F).apply();

        // The update dialog shows when an update is available and the stored UPDATE_TIME is
        // missing (-1) or more than one day old. Example: a check 30 hours ago shows it; one 10
        // hours ago does not.
        newVersionAvailable = NewVersionChecker.getInstance().isUpdateAvailable();
        long now = System.currentTimeMillis();
        long lastChecked = settingsPrefs.getLong("UPDATE_TIME", -1L);
        if (newVersionAvailable && (lastChecked == -1L || now - lastChecked > TimeUnit.DAYS.toMillis(1L)))
            NewVersionChecker.showUpdateDialog(this);
        // Resets the checker after its result has been read, so it can check again.
        NewVersionChecker.resetInstance();

        setContentView(2131492979);

        findViewById(R.id.menu_calendar).setOnClickListener(this);
        findViewById(R.id.menu_camera).setOnClickListener(this);
        findViewById(R.id.menu_weather).setOnClickListener(this);
        findViewById(R.id.menu_notes).setOnClickListener(this);
        findViewById(R.id.menu_maps).setOnClickListener(this);
        findViewById(R.id.menu_sharing).setOnClickListener(this);
        findViewById(R.id.menu_settings).setOnClickListener(this);

        // Quick settings are declared in the layout, so they come from the fragment manager
        // instead of being added here.
        quickSettingsFragment = (QuickSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.quickSettingsFragment);

        splitView = (SplitView) findViewById(R.id.split_view);
        splitView.setOnSplitViewListener(createSplitViewListener());
        optionsPanel = (Panel) findViewById(R.id.options_panel);
        menuPanel = (Panel) findViewById(R.id.menuPanel);
        temperatureText = (TextView) findViewById(R.id.temperature);
        depthText = (TextView) findViewById(R.id.depth);
        iceTemperatureText = (TextView) findViewById(R.id.ice_temperature);
        iceDepthText = (TextView) findViewById(R.id.ice_depth);
        // The sonar view is created in code and added to sonarContainer below; model -1 stays
        // until onConnectorConnected sets the device's model.
        sceneView = new SceneView(this);
        sceneView.setModel(-1);

        gpsIcon = (ImageView) findViewById(R.id.img_gpsIcon);
        userLocationIcon = (ImageView) findViewById(R.id.img_userLocationIcon);
        userLocationLayout = (LinearLayout) findViewById(R.id.userLocationIconLayout);
        gpsAccuracyText = (TextView) findViewById(R.id.gpsAccuracy);
        boatSpeedText = (TextView) findViewById(R.id.boat_speed);

        userLocationIcon.setOnClickListener(this);

        signalStrengthText = (TextView) findViewById(R.id.signal_strength);

        sonarContainer = (FrameLayout) findViewById(R.id.sonarContainer);
        sonarContainer.addView(sceneView);

        // The recorder needs the application before chartLoader is set as its resume coordinator.
        sessionRecorder.init(getApplication());
        chartLoader = new ResumedChartLoader(this);
        sessionRecorder.setResumeCoordinator(chartLoader);

        couchbase = app.getCouchbase();

        // prepare background color sequence for depth display
        backgroundTransition = (TransitionDrawable) ((LinearLayout) findViewById(R.id.deeper_measurements))
                .getBackground();

        // One MenuAnimator acts as the panel's interpolator and its listener, so menu height
        // changes reach sceneView during each animation frame.
        MenuAnimator menuAnimator = new MenuAnimator(getResources());
        menuPanel.setInterpolator(menuAnimator);
        menuPanel.setOnPanelListener(menuAnimator);
        // Opens the menu without animation, so MenuAnimator.onPanelOpened can give sceneView the
        // collapsed menu height.
        menuPanel.setOpen(true, false);
        backgroundTransition.startTransition(50);

        // Restores the info dialog host from saved state, so its dialog survives recreation.
        infoDialogHost = InfoDialogHost.Companion.obtainHost(getSupportFragmentManager(), savedInstanceState);

        optionsPanelOpen = false;

        optionsPanel.setOnPanelListener(createPanelListener());

        statusText = (TextView) findViewById(R.id.deeper_status);
        soundButton = (ImageView) findViewById(R.id.btn_sound);
        reconnectButton = (ImageView) findViewById(R.id.btn_reconnect);
        sleepButton = (ImageView) findViewById(R.id.btn_sleep);
        loadingProgressBar = findViewById(R.id.loading_progress_bar);

        reconnectButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        sleepButton.setOnClickListener(this);

        loadingBackground = (ViewGroup) findViewById(R.id.loading_background);
        logEditPopup = (ViewGroup) findViewById(R.id.log_edit_popup);

        warningColor = getResources().getColor(2131099820);

        // On tablets the log-edit popup is sized here.
        if (tablet) sizePopup();

        // Unregistered in onDestroy.
        settingsPrefs.registerOnSharedPreferenceChangeListener(prefsListener);

        // Units and the sound setting must be loaded before the session below receives its sound
        // manager.
        loadUnits();
        applySoundSetting();

        SonarSession session = SonarSession.getInstance();
        session.setSessionType(3L);
        // A null sound manager silences the depth-alarm sound, since updateDepthReadout checks for
        // null before playing.
        session.setSoundManager(soundOn ? app.getSoundWarningManager() : null, app);

        // This Fragment communicates (only) with DeeperBinder and therefore
        // manages the binder's lifecycle.
        if (savedInstanceState == null) {
            connectionFragment = new DeeperConnectionSupportFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(connectionFragment, "DeeperFragment")
                    .commit();
        } else {
            // Restores the fragment stored under the same key by onSaveInstanceState;
            // deepersDialog stays null when it was not added at save time.
            connectionFragment = (DeeperConnectionSupportFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, "DeeperFragment");
            deepersDialog = (DeepersDialog) getSupportFragmentManager()
                    .getFragment(savedInstanceState, "connection");
        }

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplication());
        // Reuses the observer kept in the saved state, or creates one.
        firmwareObserver = FirmwareUpdateFinishObserver.getOrCreate(simulationHandler, broadcastManager, savedInstanceState);

        Promo.reportPendingEmail(this);

        // Calls call() and so nextFrame() after the next frame, when loadingBackground has been
        // measured and updateTextSizes can use its height.
        ViewTools.runOnNextFrame(loadingBackground, this);

        // Keeps the sonar viewport in step with the split view whenever its layout changes.
        splitView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));

        // Initial layout from the stored mode: ice mode (1) shows the ice readouts and collapses
        // the split, mode 0 collapses it, and the map modes keep the layout as inflated.
        sonarMode = settingsPrefs.getInt(SettingsConstants.INSTANCE.getSonarModeKey(), 0);
        if (sonarMode == 1) {
            setIceMode(true);
            splitView.collapse();
        } else {
            setIceMode(false);
            if (sonarMode == 0)
                splitView.collapse();
        }
        // The recorder is told the mode before any session starts recording.
        sessionRecorder.setSonarMode(sonarMode);

        // A local "deeper_disconnected_manually" broadcast and the global disconnect action below
        // both end in resetConnection; both are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(getDisconnectReceiver(), new IntentFilter("deeper_disconnected_manually"));

        registerReceiver(disconnectAppReceiver, new IntentFilter("fishdeeper.action.DISCONNECT_FROM_DEEPER"));

        // Asks the GDPR service about agreements only when a user token exists; results arrive
        // through the gdpr callbacks below.
        checkGdprAgreements();

        preferences = PreferencesManager.INSTANCE.getPreferences(getApplicationContext());

        // onBoardingListener must exist before storeDeeperModel and the onboarding JS use it.
        onBoardingListener = new OnBoardingListener(this, preferences, languageCode);

        String prevDeeper = onBoardingListener.getPrevConnectedDeeper();
        onBoardingListener.setPrevConnectedDeeper(prevDeeper);
    }

    /**
     * Example: a split view 1080×1920 laid out at left 0 gives a viewport of 1080×1920 at (0, 0);
     * the top offset passed is 0.
     */
    private void onLayoutChanged(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
        sceneView.setViewport(splitView.getWidth(), splitView.getHeight(), l, 0);
    }

    /**
     * Runs two onboarding executors with the language fixed to "en", whatever languageCode holds.
     */
    private void executeOnboardingJs() {
        JsExecutor jsExecutor = new JsExecutor(getApplicationContext(),
                "en",
                preferences,
                onBoardingListener);

        jsExecutor.executeJs();
        // The content executor runs here but not in runPendingJs.
        new JsContentExecutor(getApplicationContext(), "en", preferences, onBoardingListener).executeJs();
    }

    /**
     * Preference writes run on AsyncTask's executor, off the UI thread.
     */
    private void loadDeeperModelAsync(final int newModel) {
        AsyncTask.execute(() -> storeDeeperModel(newModel));
    }

    private void storeDeeperModel(int newModel) {
        // Model -1 (no descriptor) stores nothing. Otherwise the model name loses a fixed prefix
        // and is upper-cased; example: "Deeper Abc" becomes "ABC".
        String newModelS = newModel == -1 ? null :
                DeeperModelUtils.modelName(newModel)
                        .replace("Deeper ", "")
                        .toUpperCase();

        // Example: connected "A", last "A", new "B" gives connected "B", last "B" and previous
        // "A". On a first connection (connected null) both are written and previous is left alone.
        if (newModelS != null) {

            String connected = PreferencesManager.INSTANCE
                    .getPreferences(getApplicationContext())
                    .getString("deeper.connected", null);

            String last = PreferencesManager.INSTANCE
                    .getPreferences(getApplicationContext())
                    .getString("deeper.last", null);

            boolean modelHasChanged = false;

            // Nothing is written when the same model connects again.
            if (connected == null || !connected.equals(newModelS)) {
                if (connected != null) {
                    modelHasChanged = true;
                }
                PreferencesManager.INSTANCE.putValue(preferences,
                        "deeper.connected",
                        newModelS);

                saveConnectedDeeper(newModelS);
                saveLastDeeper(newModelS);
            }

            // last was read before saveLastDeeper overwrote it, so previous gets the model that
            // was there before this change.
            if (modelHasChanged) {
                savePreviousDeeper(last);
            }
        }
    }

    private void savePreviousDeeper(String prevDeeper) {
        PreferencesManager.INSTANCE.putValue(preferences,
                "deeper.previous",
                prevDeeper);
        onBoardingListener.setPrevConnectedDeeper(prevDeeper);
    }

    private void saveConnectedDeeper(String connDeeper) {
        PreferencesManager.INSTANCE.putValue(preferences,
                "deeper.connected",
                connDeeper);
        onBoardingListener.setConnectedDeeper(connDeeper);
    }

    private void saveLastDeeper(String lastDeeper) {
        PreferencesManager.INSTANCE.putValue(preferences,
                "deeper.last",
                lastDeeper);
        onBoardingListener.setLastConnectedDeeper(lastDeeper);
    }

    /**
     * Joined to a wifi network: go straight to location access. Wifi enabled but not joined: ask
     * the manager to reassociate first. Wifi off: request location access anyway. No WifiManager:
     * stop here.
     */
    private void connectViaWifi() {
        if (ConnectionUtils.INSTANCE.isWifiNetworkOn(getApplicationContext())) {
            requestLocationAccess();
            return;
        }
        WifiManager wifiManager = (WifiManager) getApplicationContext().
                getSystemService(WIFI_SERVICE);
        if (wifiManager == null) {
            return;
        }
        if (wifiManager.isWifiEnabled()) {
            wifiManager.reassociate();
            requestLocationAccess();
            return;
        }
        requestLocationAccess();
    }

    /**
     * The location-availability check reports back through onLocationEnabled or
     * requestToTurnOnLocation. Devices without a GPS feature skip it and connect to a known device
     * at once.
     */
    private void requestLocationAccess() {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android M on, the GPS permission is requested at runtime first.
                gpsPermissionService.runWithPermission(this, () -> startLocationAvailability());
            } else {
                startLocationAvailability();
            }
        } else {
            connectToKnownDevice(true);
        }
    }

    /**
     * Result comes back through the LocationDialogListener callbacks of this activity.
     */
    private void startLocationAvailability() {
        locationAvailabilityService.ensureLocationEnabled(getApplicationContext());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are given to sceneView first; unhandled ones go to the default handling.
        return sceneView.handleTouch(event) || super.onTouchEvent(event);
    }

    /**
     * Keeps optionsPanelOpen in step with the options panel, including toggles.
     */
    private Panel.OnPanelListener createPanelListener() {
        return new Panel.OnPanelListener() {
            @Override
            public void onPanelClosed(Panel panel) {
                optionsPanelOpen = false;
            }

            @Override
            public void onPanelOpened(Panel panel) {
                optionsPanelOpen = true;
            }

            @Override
            public void onPanelToggled(Panel panel) {
                optionsPanelOpen = !optionsPanelOpen;
            }
        };
    }

    /**
     * Sizes the ice readouts once the layout exists and offers the review prompt; SKIP is returned
     * from this frame callback.
     */
    public ViewTools.NextFrame nextFrame() {
        updateTextSizes();
        Promo.showReviewPromo(this, app.getUserManager(), getTracker());
        return ViewTools.NextFrame.SKIP;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because later steps such as connectToKnownDevice read getIntent().
        setIntent(intent);
        // A demo intent starts the simulation and stops here; any other intent stops a running
        // simulation first.
        if (intent.getBooleanExtra("DEMO", false)) {
            startSimulation();
            return;
        }
        stopSimulation();
        // Connects when auto-connect is on in the developer options or the intent names a device
        // address.
        if (DevOptions.INSTANCE.isAutoConnect(getApplicationContext()) || !TextUtils.isEmpty(getIntent().getStringExtra("DEVICE_ADDRESS")))
            requestConnection();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The split view is laid out again and the sonar view reset for the new configuration.
        splitView.relayout();
        sceneView.reset();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the menu panel with animation and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            menuPanel.setOpen(!menuPanel.isOpen(), true);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Static so the callback held in defaultBinderCallback does not need the activity.
     */
    private static void disconnectBinder(DeeperBinder binder) {
        binder.disconnect(binder.getConnector());
    }

    private void connectWithBinder(DeeperBinder binder) {

        // Needs a connector chosen beforehand by replaceConnector; without one the callback does
        // nothing.
        if (this.connector == null) {
            return;
        }

        // Search timing ends here and connect timing starts; the connected branch of
        // handleConnectionState reports it.
        flushSearchTime();
        connectTimer.start();
        // Models 4 to 7 read the chirp frequency setting; the others read the standard one.
        boolean chirpModel = (this.connector.getModel() == 4) ||
                (this.connector.getModel() == 5) ||
                (this.connector.getModel() == 7) ||
                (this.connector.getModel() == 6);

        int frequency = SettingsUtils.INSTANCE.getFrequency(getApplicationContext(), chirpModel);
        boolean allowRecovery = DevOptions.INSTANCE.isRecoveryAllowed(getApplicationContext());
        // The connect call receives the recorder, the chosen frequency, the current mode and the
        // developer option that allows recovery.
        binder.connect(this.connector, this.sessionRecorder, frequency, sonarMode, allowRecovery);
    }

    private void flushSearchTime() {
        // Sends the elapsed search time once and resets the timer, so a second call sends nothing.
        if (searchTimer.isRunning()) {
            long time = searchTimer.getElapsedMillis();
            getTracker().send(
                    GaEventBuilder.INSTANCE.buildTimingBuilder("deeper", time, "searching", null)
                            .build()
            );
            XLog.d("EasyTracker: time of searching: " + time);
            searchTimer.reset();
        }
    }

    private void requestConnection() {
        // Queues a disconnect of the binder's current connector before the permission flow leads
        // to a fresh connect through onLocationEnabled.
        connectionFragment.addBinderReadyCallback(defaultBinderCallback);

        locationPermissionService.runWithPermission(this, () -> startLocationAvailability());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Timers reset so time spent paused is not counted.
        searchTimer.reset();
        connectTimer.reset();
        alarmOscillator.stop();
        depthText.setTextColor(Color.WHITE);

        // The sonar view stops drawing; refreshPanels reactivates it on resume.
        sceneView.setActive(false);
        firmwareObserver.setListener(null);

        // Drops a pending status refresh posted by resumeCallback.
        simulationHandler.removeCallbacks(depthRunnable);

        // The recorder stops drawing into the chart while paused; updateChartMode sets it again.
        SessionRecorder.getInstance().setChartRenderer(null);

        if (connector != null) {
            connector.removeStateListener(this);
        }

        // Scan results are not delivered while paused; onResume sets the listener again unless the
        // user disconnected.
        connectionFragment.clearScanResultsListener();

        // Paired with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Broadcasts a disconnect on a different action name from the one disconnectAppReceiver
        // filters on, so this activity's own receiver does not react to it.
        sendDisconnectBroadcast();
        // Paired with the unregister call in onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(dialogReceiver, intentFilter);
        // LocationService may be unavailable; then the location receiver stays stopped.
        LocationService locationService = LocationService.Companion.getInstance(getApplicationContext());
        if (locationService != null) {
            locationReceiver.start(locationService, connector);
        }
        // Subscribes the @Subscribe methods below until onStop.
        EventBusUtils.INSTANCE.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialogReceiver);
        // jsReceiver is registered in onResume; unregistering one that is not registered throws,
        // and that is caught here.
        try {
            unregisterReceiver(jsReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        locationReceiver.stop();
        EventBusUtils.INSTANCE.unregister(this);
    }

    private void replaceConnector(DeeperConnector newConnector) {
        // Precondition: newConnector is not null, because the log line calls its toString.
        DeeperConnector oldConnector = connector;
        connector = newConnector;
        XLog.logLevel(5).d("replaceConnector is called " + newConnector.toString());

        // The old device loses its location and state listeners, and its controller settings are
        // copied to the new one.
        if (oldConnector != null) {
            locationReceiver.stop();
            oldConnector.removeStateListener(this);
            oldConnector.removeStateListener(sessionRecorder);

            if (connector != null) {
                copyControllerState(oldConnector.getController(), connector.getController(),
                        oldConnector.getModel(), sonarMode);
            }
        }

        // The new device reports state changes to this activity and to the session recorder.
        if (connector != null) {
            connector.addStateListener(this);
            connector.addStateListener(sessionRecorder);
        }

        // Restarts the location receiver with the new connector for the map and ice modes.
        updateLocationMode();
    }

    private void updateLocationMode() {
        // Mode 2 also installs this activity as the speed listener; modes 1 and 3 only restart the
        // receiver; mode 0 leaves it as it is.
        if (sonarMode == 2)
            setLocationTracking(true);
        else if (sonarMode == 3 || sonarMode == 1)
            setLocationTracking(false);
    }

    private void setLocationTracking(boolean tracking) {
        LocationService locationService = LocationService.Companion.getInstance(getApplicationContext());
        if (locationService != null) {
            // A speed listener is set only when none exists; passing false does not remove one.
            if (locationService.getSpeedListener() == null && tracking) {
                locationService.setSpeedListener(this);
            }
            // Restarting makes the receiver listen to the current connector.
            locationReceiver.start(locationService, connector);
        }
    }

    /**
     * Copies controller settings from {@code oldController} to
     * {@code newController} so that a newly connected device gets same
     * settings as the previous one.
     * <p>
     * If both controllers are the same, the {@code newController} will not
     * change.
     */
    private static void copyControllerState(DeeperController oldController,
                                            DeeperController newController,
                                            int oldModel,
                                            int oldMode) {
        if (oldController == newController) {
            return;
        }

        // Frequency, imaging, LED and scanning state are copied, in that order.
        newController.setFrequency(oldController.getFrequency());
        newController.setImaging(oldController.getImaging());
        newController.setLed(oldController.getLed());
        newController.setScanning(oldController.isScanning());
    }

    private void updateTextSizes() {
        // Example: a 1000 px tall background and a 100 px reserved unit leave 900 px; 80% is 720,
        // divided by 9 gives 80 px for each ice readout.
        int unit = getResources().getDimensionPixelOffset(2131165484);
        int height = loadingBackground.getHeight();
        // Before layout the height is 0, so 90% of the display height is used instead.
        if (height == 0)
            height = ViewTools.roundToInt(ViewTools.getDisplayHeight(this) * 0.9F);
        int availableHeight = height - unit;
        float textHeight = availableHeight * 0.8F;
        textHeight = ViewTools.roundToInt(ViewTools.roundToInt(textHeight) / 9.0F);
        iceTemperatureText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
        iceDepthText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
    }

    private void updateSonarMode() {
        // Counts as connected only with a descriptor and connector state 2.
        DeeperDescriptor descriptor = connector != null ? connector.getDescriptor() : null;
        boolean connected = descriptor != null &&
                connector.getState() == 2;
        // A connected device whose descriptor lacks ice-fishing support cannot stay in mode 1, so
        // the stored mode is reset to 0.
        boolean connectedV1 = connected && !descriptor.supportsIceFishing();

        int newSonarMode = settingsPrefs.getInt(SettingsConstants.INSTANCE.getSonarModeKey(), 0);
        // update stored mode when the device has no ice fishing support
        if (connectedV1 && newSonarMode == 1) {
            settingsPrefs.edit().putInt(SettingsConstants.INSTANCE.getSonarModeKey(), 0).apply();
            newSonarMode = 0;
        }

        // Any map mode (1, 2 or 3) keeps the map visible; mode 0 hides it and the split handle.
        if (newSonarMode != 0) {
            final boolean isGps = newSonarMode == 3;
            if (isGps) {
                XLog.d("Show deeper GPS icon: " + isGps);
                // Mode 3 shows the device GPS status last seen by locationReceiver, or -1 (hidden)
                // when not connected.
                setGpsIcon(connected ? locationReceiver.gpsStatus : -1);
            }
            // With no renderer yet, the next chart starts over: its first position focuses the
            // map.
            if (chartRenderer == null) {
                chartStarted = false;
                lastFollowTime = System.nanoTime();
            } else {
                chartRenderer.getMapView().setVisibility(View.VISIBLE);
            }
            // The centre-on-me button shows only when the map half is expanded and the mode is not
            // ice.
            if (sonarMode != 1 && splitView.isExpanded()) {
                userLocationLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Mode 0 leaves nothing to split, so the map is hidden, touch state cleared and the
            // GPS icon hidden.
            splitView.setExpandable(false);
            splitView.setHandleVisible(false);
            userLocationLayout.setVisibility(View.GONE);
            if (chartRenderer != null) {
                chartRenderer.getMapView().setVisibility(View.GONE);
                chartRenderer.getMapView().clearTouching();
            }
            setGpsIcon(-1);
        }

        // Locations are tracked in modes 1, 2 and 3.
        boolean trackingLocation = newSonarMode == 2 ||
                newSonarMode == 3 || newSonarMode == 1;
        locationReceiver.setActive(trackingLocation);

        // The sound button is hidden in ice mode.
        soundButton.setVisibility(newSonarMode != 1 ? View.VISIBLE : View.GONE);

        // The following steps run only when the stored mode differs from the one seen last time.
        if (newSonarMode != lastSonarMode) {
            String newModeName = SonarModeUtils.INSTANCE.getModeKey(newSonarMode);

            setIceMode(newSonarMode == 1);

            // No event is sent for the first mode after start (lastSonarMode -1).
            if (lastSonarMode >= 0) {
                boolean connectedNow = connector != null && connector.getState() == 2;
                // While connected, the time in the old mode is logged in seconds; example: a
                // switch 90 s after modeStartTime logs 90 for the old mode and starts timing the
                // new one.
                if (connectedNow && modeStartTime != null) {
                    long now = System.nanoTime();
                    long duration = TimeUnit.NANOSECONDS.toSeconds(now - modeStartTime);
                    Answers.getInstance().logLevelEnd(new LevelEndEvent().putLevelName(SonarModeUtils.INSTANCE.getModeKey(lastSonarMode))
                            .putScore(Long.valueOf(duration)));
                    Answers.getInstance().logLevelStart(new LevelStartEvent().putLevelName(SonarModeUtils.INSTANCE.getModeKey(newSonarMode)));
                    modeStartTime = now;
                }
                getTracker().send(
                        GaEventBuilder.INSTANCE.buildEventBuilder("Research", "change_display_mode", newModeName, Long.valueOf(connectedNow ? 1L : 0L))
                                .build()
                );
            }
            // Custom dimension 3 carries the current mode name on later hits.
            getTracker().set(Fields.INSTANCE.customDimensionKey(3), newModeName);
        }

        // Stored even when nothing changed, so the next call compares against it.
        lastSonarMode = newSonarMode;
    }

    public void ensureMap() {
        // The map and renderer are built once and torn down by setSonarMode.
        if (chartRenderer == null) {
            mapView = new DeeperMapView(this, null);
            ((RelativeLayout) findViewById(R.id.map_container)).addView(mapView);
            MapScaleBarView scalebar = (MapScaleBarView) findViewById(R.id.map_scalebar);
            chartRenderer = new ChartRenderer(this, 0, mapView, sonarMode, scalebar);
            // The listener holds the scale bar only weakly.
            chartRenderer.getMapView().setMapEventListener(new DefaultMapEventListener(mapView, new WeakReference<>(scalebar)));
            // The session recorder draws into this renderer from now on.
            SessionRecorder.getInstance().setChartRenderer(chartRenderer);

            // Centers on the last known location once the GPS permission is granted.
            gpsPermissionService.runWithPermission(this, () -> observeLocation());
        }
    }

    private void observeLocation() {
        LocationService locationService = LocationService.Companion.getInstance(getApplicationContext());
        // Without a location service nothing is centred.
        if (locationService == null) return;
        locationService.requestLastLocation(location -> updateLocationUi(location));
    }

    private void updateLocationUi(Location location) {
        // Skipped when the map was torn down meanwhile or no location is known.
        if (getMapService() == null || location == null) return;
        // The zoom depends on the mode.
        int zoom = getMapService().zoomForScale(sonarMode);
        getMapService().focusOn(Geo.INSTANCE.toMapPos(location), 0.5F, zoom);

        // Mode 2 follows the phone's own location and shows speed, starting at 0; other modes feed
        // the location as GPS and hide speed.
        if (sonarMode == 2) {
            chartRenderer.updateLocation(location);
            boatSpeedText.setVisibility(View.VISIBLE);
            onSpeedUpdated(0.0F);
        } else {
            chartRenderer.updateFromGps(location);
            boatSpeedText.setVisibility(View.GONE);
        }
        // The nearby chart is loaded on a background thread.
        AsyncTask.execute(() -> loadChartForLocation(location));
    }

    private void loadChartForLocation(Location location) {
        // No nearby session means nothing is loaded.
        DocSession session = ChartLoader.findNearbySession(couchbase, location, sonarMode);
        if (session != null)
            ChartingUtils.loadChart(app.getCouchbase(), getContentResolver(), session, 1, chartRenderer, 7, new AtomicBoolean(false), null);
    }

    public void showPosition(MapPos pos) {
        // Only the map modes 2 and 3 with an existing renderer take positions.
        if (chartRenderer == null || sonarMode != 2 && sonarMode != 3)
            return;

        recordPosition(pos);

        long now = System.nanoTime();
        // The chart is rebuilt at most once per 1.7 s (1.7e9 ns). Example: with a rebuild at t, a
        // position at t+1 s does not rebuild and one at t+2 s does.
        if (now - lastRenderTime > TimeUnit.SECONDS.toNanos(1L) * 1.7F) {
            ChartingUtils.buildChart(chartRenderer);
            lastRenderTime = now;
        }

        // Speed is computed from consecutive positions by speedService.
        onSpeedUpdated(speedService.updateSpeed(Geo.INSTANCE.toLocation(pos)));
    }

    public void showPosition(MapPos pos, boolean zoomIn) {
        if (getMapService() == null) return;
        // Zooming in uses 18 for mode 3 and 17 otherwise; mode 3 also turns the map by 180
        // degrees.
        if (zoomIn) {
            int zoom = sonarMode == 3 ? 18 : 17;
            getMapService().focusOn(pos, 0.0F, zoom);
            if (sonarMode == 3)
                getMapService().getMapView().setMapRotation(180.0F, 0.0F);
        }

        showPosition(pos);
    }

    private void recordPosition(MapPos pos) {
        // Normal positions extend the track instead of restarting it.
        updateMapPosition(pos, false);
    }

    private void updateMapPosition(MapPos position, boolean restart) {
        // Positions are buffered until a renderer exists.
        if (chartRenderer == null) {
            mapPositions.addPosition(position);
            return;
        }

        // The first position after a renderer exists hands over the buffered track first.
        if (!mapPositions.isEmpty()) {
            chartRenderer.updateTrack(mapPositions.getPositions());
            mapPositions.clear();
        }

        // restart begins a new track at this position; otherwise the position is appended.
        if (restart)
            chartRenderer.restart(position);
        else
            chartRenderer.extendTrack(position);

        // Precondition for moveMapTo: chartRenderer is not null, so getMapService returns a
        // service; the check above ensures that here.
        moveMapTo(position);
    }

    private void moveMapTo(MapPos position) {
        // The first position focuses the map and marks the chart started; later ones follow from
        // lastFollowTime.
        if (chartStarted) {
            lastFollowTime = getMapService().followLocation(position, lastFollowTime);
        } else {
            getMapService().focusOn(position, 0.5F, 17.0F);
            lastFollowTime = System.nanoTime();
            chartStarted = true;
        }
    }

    /**
     * Required by the page listener; nothing needs hiding here.
     */
    @Override
    public void hidePage2() {
    }

    @Override
    public void showPage2(String url) {
        // Opens the onboarding page for url in its own activity.
        startActivity(OnBoardingActivity.Companion.createIntent(getApplicationContext(), url, languageCode, false));
    }

    private void applyShallowMode(Intent data) {
        // Only models 4 to 7 take the flag from the broadcast; the extra defaults to false.
        if (connector != null && connector.getDescriptor() != null &&
                (connector.getDescriptor().getModel() == 4 ||
                        connector.getDescriptor().getModel() == 5 ||
                        connector.getDescriptor().getModel() == 6 ||
                        connector.getDescriptor().getModel() == 7)) {
            shallowMode = data.getBooleanExtra("isShallowMode", false);
            quickSettingsFragment.setFalconModeActive(this, shallowMode);
        }
    }

    private void runPendingJs() {
        // Only the JS executor runs here, without the content executor used by
        // executeOnboardingJs.
        JsExecutor jsExecutor = new JsExecutor(getApplicationContext(),
                "en",
                preferences,
                onBoardingListener);

        jsExecutor.executeJs();
    }

    @Override
    public void onUpdateFinished() {
        // Closes the firmware progress dialog when the observer reports the end of an update.
        showUpdateProgress(false, 0.0F);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Units may have changed in settings while this screen was away.
        loadUnits();

        // These five actions are the ones dataReceiver dispatches on.
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_DEEPER_DATA_RECEIVED");
        filter.addAction("com.lanreren.deeper.communication.FIRMWARE_UPDATE");
        filter.addAction("com.lanreren.deeper.communication.CHARGER_NEEDED");
        filter.addAction("com.lanreren.deeper.communication.BYTES_RECEIVED");
        filter.addAction("com.lanreren.deeper.communication.REPORT_UPDATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(dataReceiver, filter);

        // Removed again in onPause.
        if (connector != null) connector.addStateListener(this);

        // After a manual disconnect the screen does not resume the old connection or show scan
        // results.
        if (!disconnectedManually) {
            connectionFragment.setScanResultsListener(this);
            connectionFragment.addBinderReadyCallback(resumeCallback);
        }

        // Registered with the system, not locally; onStop unregisters it.
        IntentFilter jsFilter = new IntentFilter(BaseService.Companion.getName2());
        registerReceiver(jsReceiver, jsFilter);

        // Checks the stored mode against the current device before using it.
        int newMode = settingsPrefs.getInt(SettingsConstants.INSTANCE.getSonarModeKey(), 0);
        DeeperDescriptor descriptor = connector != null ? connector.getDescriptor() : null;
        // A mode the device cannot run (mode 3 without GPS support) is replaced by the current one
        // in storage.
        if (!isSonarModeAllowed(newMode, descriptor)) {
            settingsPrefs.edit().putInt(SettingsConstants.INSTANCE.getSonarModeKey(), sonarMode).apply();
            newMode = sonarMode;
        }
        // Model 3 stores the current mode back but runs mode 0; example: sonarMode 2 gives stored
        // 2 and newMode 0, so the screen switches to sonar only.
        if (descriptor != null && descriptor.getModel() == 3) {
            settingsPrefs.edit().putInt(SettingsConstants.INSTANCE.getSonarModeKey(), sonarMode).apply();
            newMode = 0;
        }
        // Models 6 and 7 with a stored mode 3 are reset to mode 0 in storage as well.
        if (descriptor != null && (descriptor.getModel() == 6 || descriptor.getModel() == 7)
                && settingsPrefs.getInt(SettingsConstants.INSTANCE.getSonarModeKey(), 0) == 3) {
            settingsPrefs.edit().putInt(SettingsConstants.INSTANCE.getSonarModeKey(), 0).apply();
            newMode = 0;
        }

        // A changed mode rebuilds session and chart; with location on, the GPS accuracy dialog may
        // also appear.
        final boolean modeNeedsRefresh = (sonarMode != newMode);
        if (modeNeedsRefresh) {
            applySonarModeChange(newMode, true);

            if (isLocationEnabled()) {
                showGpsModeDialog();
            }
        }
        // force is true only when the mode changed, so an unchanged mode keeps the split position.
        refreshPanels(modeNeedsRefresh);

        // Cleared again in onPause.
        firmwareObserver.setListener(this);

        // While a migration runs without error, the blocking dialog shows and the device
        // connection is dropped.
        if (MigrateDialog.isMigrationRunning() &&
                TextUtils.isEmpty(SettingsUtils.INSTANCE.getMigrationError(getApplicationContext()))) {
            MigrateDialog.showBlocking(getFragmentManager(), true);
            resetConnection();
        }
        // A stored migration error is shown once per activity instance and skipped under Espresso
        // tests.
        if (!migrationErrorShown && !Admin.isRunningOnEspressoTest() &&
                !TextUtils.isEmpty(SettingsUtils.INSTANCE.getMigrationError(getApplicationContext()))) {
            showMigrationError();
            migrationErrorShown = true;
        }

        // update dev options overlays
        updateDevOptionsViews();

        // Marks the first launch as done.
        SettingsUtils.INSTANCE.setFirstLaunch(this, false);

        // Restarts location tracking for the current mode.
        updateLocationMode();

        // A disconnected fragment is replaced by a new one, then wifi and location checks start a
        // connection again.
        try {
            if (connectionFragment.isDisconnected()) {
                connectionFragment = new DeeperConnectionSupportFragment();
                getSupportFragmentManager().beginTransaction().add(connectionFragment, "DeeperFragment").commit();
                connectViaWifi();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void sendDisconnectBroadcast() {
        Intent intent = new Intent();
        // A different action from the one disconnectAppReceiver listens for.
        intent.setAction("smart_sonar.action.DISCONNECT_FROM_DEEPER");
        XLog.d("sendBroadcast with intent = [" + intent + "]");
        sendBroadcast(intent);
    }

    private void applySonarModeChange(int newMode, boolean manualGainEnabled) {
        // Session and renderer are rebuilt for the new mode.
        setSonarMode(newMode);

        // A running simulation is restarted so it plays a recording for the new mode.
        if (SonarSession.getInstance().isSimulation()) {
            stopSimulation();
            startSimulation();
        }
    }

    private void refreshPanels(boolean force) {
        // Mode 0 has no map, so the split handle is hidden.
        splitView.setHandleVisible(sonarMode != 0);
        // Ice mode re-applies the current expanded or collapsed state, and on a forced refresh
        // also switches the ice readouts on and collapses.
        if (sonarMode == 1) {
            if (splitView.isExpanded())
                splitView.expand();
            else
                splitView.collapse();
            if (force) {
                setIceMode(true);
                splitView.collapse();
            }
        } else if (force) {
            setIceMode(false);
            if (sonarMode != 0)
                splitView.expand();
            else
                splitView.collapse();
        }
        // Layout is recalculated once after the expand or collapse calls above.
        splitView.relayout();

        // Map modes need a renderer before updateSonarMode and updateChartMode use it.
        if (sonarMode != 0)
            ensureMap();

        // Visibility and location listening come first, then the renderer's mode.
        updateSonarMode();
        updateChartMode(sonarMode);

        // Controller settings are sent again and the readouts redrawn with the sonar view
        // reactivated.
        applySonarSettings();
        if (sceneView != null) {
            sceneView.setActive(true);
            sceneView.refresh();
            updateDepthReadout(connector);
            updateTemperatureReadout(connector);
        }
    }

    private void startSimulation() {
        // The simulation type limits the mode: type 0 cannot run mode 3, types 1 and 2 cannot run
        // ice mode, and type 3 runs sonar only.
        final int type = SonarSession.getInstance().getSimulationType();

        // Each reset also writes mode 0 to storage so the next resume does not restore the
        // rejected mode.
        if (type == 0 && this.sonarMode == 3) {
            settingsPrefs.edit().putInt(SettingsConstants.INSTANCE.getSonarModeKey(), 0).apply();
            this.sonarMode = 0;
        } else if ((type == 1 || type == 2) && this.sonarMode == 1) {
            settingsPrefs.edit().putInt(SettingsConstants.INSTANCE.getSonarModeKey(), 0).apply();
            this.sonarMode = 0;
            setIceMode(false);
        } else if (type == 3) {
            settingsPrefs.edit().putInt(SettingsConstants.INSTANCE.getSonarModeKey(), 0).apply();
            this.sonarMode = 0;
        }

        // Mode 3 shows the GPS icon in status 0 during a demo.
        if (this.sonarMode == 3)
            setGpsIcon(0);

        // The recording restarts only when the file for this type and mode differs from the one
        // playing; speed and chart start afresh with it.
        if (!TextUtils.equals(SimulationManager.getFileName(type, sonarMode),
                app.getSimulationManager().getFilePath())) {
            speedService = new SpeedService();
            resetChart();
            app.getSimulationManager().start(this, simulationHandler, type, sonarMode);
        }

        // The real device connection is dropped while the demo runs.
        resetConnection();
        updateDemoTitle();
        updateTemperatureVisibility(type);
        quickSettingsFragment.onSessionStateChanged(type);
    }

    public void resetChart() {
        // Clears the stored chart, buffered positions and the renderer, and shows speed 0.
        ChartingUtils.clearChart(0);
        mapPositions.clear();
        if (chartRenderer != null)
            chartRenderer.clearAll();
        onSpeedUpdated(0.0F);
    }

    private void stopSimulation() {
        // Does nothing outside a simulation.
        if (!SonarSession.getInstance().isSimulation())
            return;

        int mode = -1;
        setGpsIcon(-1);
        app.getSimulationManager().stop();

        resetChart();
        statusText.setText(getString(R.string.deeper_disconnected));

        // Quick settings get the connected device's model, or -1 without one.
        if (connector != null && connector.getDescriptor() != null)
            mode = connector.getDescriptor().getModel();
        if (quickSettingsFragment != null)
            quickSettingsFragment.onSessionStateChanged(mode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 512 comes from requestToTurnOnLocation and openLocationSettings; 15 is the
        // camera and 16 the history screen.
        if (requestCode != 512) {
            switch (requestCode) {
                case 15: {
                    if (resultCode == RESULT_OK) {
                        // With an OK result and a prepared file, the photo goes into the editor.
                        if (photoFile != null) {
                            // Tablets add the photo to the inline editor and show it; phones open
                            // LogActivity with the photo path.
                            if (tablet) {
                                logEditFragment.addPhoto(photoFile.getAbsolutePath());
                                showLogEdit();
                                break;
                            }
                            Intent intent = new Intent(getBaseContext(), LogActivity.class);
                            intent.putExtra("sterted_by", 1);
                            intent.putExtra("new_photo", photoFile.getAbsolutePath());
                            startActivity(intent);
                        }
                        break;
                    }
                    // A cancelled or failed capture deletes the file prepared by takePicture.
                    if (photoFile != null) {
                        photoFile.delete();
                        photoFile = null;
                    }
                    break;
                }
                case 16: {
                    // Leaving history by cancel restores the track that was shown before.
                    if (resultCode == RESULT_CANCELED && chartRenderer != null) {
                        mapPositions.clear();
                        chartRenderer.restoreTrack();
                        // In ice mode the hole is reset and the device GPS turned off.
                        if (sonarMode == 1) {
                            chartRenderer.resetIceHole();
                            if (connector != null) {
                                connector.getController().setGpsEnabled(false);
                            }
                        }
                    }
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else if (!locationAvailabilityService.isLocationEnabled(getApplicationContext()) && resultCode != RESULT_OK) {
            // Location is still off and the user did not confirm, so the location message is
            // shown.
            showLocationMessage();
        } else {
            // Otherwise location is treated as enabled and the connect flow continues.
            onLocationEnabled();
        }
        // A result carrying DEMO=false ends a running demo.
        if (data != null && data.hasExtra("DEMO") && !data.getBooleanExtra("DEMO", false)) {
            stopSimulation();
        }
    }

    private void setSonarMode(int mode) {
        // Changing mode closes the current session and starts a new recording for it.
        this.sonarMode = mode;
        SessionRecorder.getInstance().closeSession();
        HistoryActivity.startSessionRecording(mode, true);

        // Without a renderer there is no map to tear down and no GPS state to change.
        if (chartRenderer == null)
            return;

        // The renderer and map view are destroyed; ensureMap builds new ones for the new mode.
        chartRenderer.clearAll();
        chartRenderer.setSonarMode(mode);
        chartRenderer.release();
        chartRenderer.destroy();
        chartRenderer = null;
        ((RelativeLayout) findViewById(R.id.map_container)).removeView(mapView);
        mapView = null;
        // Modes 1 and 3 keep the GPS icon visible; others hide it.
        if (mode != 3 && mode != 1) {
            setGpsIcon(-1);
        } else {
            gpsIcon.setVisibility(View.VISIBLE);
        }

        // Device GPS is on in mode 3 and off otherwise, when the device allows this mode.
        if (connector != null && isSonarModeAllowed(sonarMode, connector.getDescriptor())) {
            DeeperController controller = connector.getController();
            if (sonarMode == 3) {
                if (!controller.isGpsEnabled())
                    controller.setGpsEnabled(true);
            } else if (controller.isGpsEnabled()) {
                controller.setGpsEnabled(false);
            }
        }

        // The stored chart is cleared once a last location is known.
        LocationService locationService = LocationService.Companion.getInstance(getApplicationContext());
        if (locationService == null) return;
        locationService.requestLastLocation(location -> clearChartIfLocated(location));
    }

    private static void clearChartIfLocated(Location location) {
        // A null location leaves the chart as it is.
        if (location != null) {
            ChartingUtils.clearChart(0);
        }
    }

    public void setGpsIcon(int status) {
        // Keep the green icon while the temporary indicator is shown
        if (gpsFlashActive) return;

        // Cancels running and blinking animations before the new status is shown.
        gpsIcon.animate().cancel();
        gpsIcon.clearAnimation();
        // In modes 0 and 2 the icon is hidden whatever the status.
        if (sonarMode != 0 && sonarMode != 2) {
            // Statuses -1, 1 and 4 hide the icon; 0, 2 and 3 show different images, and 3 also
            // blinks. Any other value throws IllegalArgumentException.
            switch (status) {
                case -1:
                case 1:
                case 4:
                    gpsIcon.setVisibility(View.INVISIBLE);
                    break;
                case 0:
                    gpsIcon.setVisibility(View.VISIBLE);
                    gpsIcon.setImageResource(2131231010);
                    break;
                case 2:
                    gpsIcon.setVisibility(View.VISIBLE);
                    gpsIcon.setImageResource(2131231011);
                    break;
                case 3:
                    gpsIcon.setVisibility(View.VISIBLE);
                    gpsIcon.setImageResource(2131231012);
                    gpsIcon.setAnimation(AnimationUtils.loadAnimation(this, R.anim.gps_blink));
                    break;
                default:
                    throw new IllegalArgumentException("ERROR: unknown GPS status: " + status);
            }
            return;
        }
        gpsIcon.setVisibility(View.INVISIBLE);
    }

    public void setBatteryIcon(ImageView imageView, int level) {
        // Example: level 60 is below 75, so the third charging image is picked and animated; 100
        // or more picks the last image, which is not animated.
        int resId = batteryIconRes(level);
        boolean animated = resId != 2131230828;

        // The same animated background is not set again, so its animation is not restarted on
        // every update.
        if (lastBackgroundRes == resId) {
            return;
        }

        imageView.setBackgroundResource(resId);

        // lastBackgroundRes is set only for animated images; a static one resets it to 0.
        if (animated) {
            lastBackgroundRes = resId;

            AnimationDrawable background = (AnimationDrawable) imageView.getBackground();
            background.start();
        } else
            lastBackgroundRes = 0;
    }

    public void updateBattery(int model, int level, boolean charging) {
        // The battery views are looked up on each call.
        LinearLayout batteryLayout = (LinearLayout) findViewById(R.id.main_battery_layout);
        ImageView batteryBar = (ImageView) findViewById(R.id.img_batteryIcon);
        TextView batteryNum = (TextView) findViewById(R.id.batteryLevel);
        // Integer.MIN_VALUE means no battery information: the views are hidden and the text
        // cleared.
        if (level == Integer.MIN_VALUE) {
            batteryBar.clearAnimation();
            batteryLayout.setVisibility(View.INVISIBLE);
            batteryBar.setVisibility(View.INVISIBLE);
            batteryNum.setText("");
            return;
        }
        batteryLayout.setVisibility(View.VISIBLE);
        batteryBar.setVisibility(View.VISIBLE);

        // Charging shows the charging image and an animated background; otherwise the background
        // is cleared and lastBackgroundRes reset so charging can animate again later.
        if (charging) {
            batteryBar.setImageResource(2131230838);
            setBatteryIcon(batteryBar, level);
        } else {
            lastBackgroundRes = 0;
            batteryBar.setBackgroundResource(0);
            batteryBar.setImageResource(2131230846);
        }

        batteryBar.setImageLevel(level);
        // Model 3 shows no percentage; others show e.g. "42%".
        String batteryLevel =
                model == 3 ? "" : String.format(Locale.US, "%d%%", Integer.valueOf(level));
        batteryNum.setText(batteryLevel);
        // The text turns to warningColor at 15% or less when not charging.
        batteryNum.setTextColor(!charging && level <= 15 ? warningColor : Color.WHITE);
        // From 1 to 10% while not charging the icon blinks; the animation starts only if none
        // runs.
        if (!charging && level <= 10 && level > 0) {
            if (batteryBar.getAnimation() == null)
                batteryBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.battery_blink));
        } else {
            batteryBar.clearAnimation();
        }
    }

    public boolean isDepthAlarm(float depth) {
        // With alarms off no depth alarms.
        if (settingsPrefs.getInt("depth_alarms", 0) == 0)
            return false;
        // The limits are compared with the raw session depth, before unit conversion. With the
        // defaults (both limits on, 5 and 25): depth 3 alarms, 12 does not, 30 does.
        if (settingsPrefs.getInt("min_depth_alarm", 1) == 1 && depth <= settingsPrefs.getInt("min_depth_alarm_value", 5))
            return true;
        // The maximum is checked only when the minimum did not already alarm.
        if (settingsPrefs.getInt("max_depth_alarm", 1) == 1)
            return depth >= settingsPrefs.getInt("max_depth_alarm_value", 25);
        return false;
    }

    /**
     * Updates depth readout of the currently connected Deeper.
     */
    public void updateDepthReadout(DeeperConnector connector) {
        // The builder is reused, so text and spans are cleared first.
        depthBuilder.clear();
        depthBuilder.clearSpans();

        float depth = Float.NaN;
        // A connector present but not connected gives no depth; no connector shows the session
        // depth, as in a demo.
        float sessionDepth = connector != null && connector.getState() != 2 ? Float.NaN : SonarSession.getInstance().getDepth();
        // Out of water also gives NaN and so "---".
        if (connector == null || connector.getDescriptor() == null || !connector.getDescriptor().isOutOfWater()) {
            depth = sessionDepth;
        }

        boolean alarm = false;
        int decimalPosition;
        int unitPosition;
        // Example: a converted 12.34 formats as "12.3"; the separator is at 2 and the unit starts
        // at 4, so ".3" is drawn smaller.
        if (!Float.isNaN(depth)) {
            alarm = isDepthAlarm(depth);
            double depthConverted = UnitUtils.INSTANCE.convertDepth(depth, unitSystem);
            String depthStr = depthFormat.format(depthConverted);
            // The separator depends on the default locale; with no separator in the text, the
            // smaller span is empty.
            decimalPosition = depthStr.indexOf(depthFormat.getDecimalFormatSymbols().getDecimalSeparator());
            if (decimalPosition < 0) decimalPosition = depthStr.length();
            depthBuilder.append(depthStr);
            unitPosition = depthBuilder.length();
        } else {
            // "---" places both span starts at 3, so only the unit span is set.
            depthBuilder.append("---");
            decimalPosition = 3;
            unitPosition = 3;
        }
        depthBuilder.append(depthUnitLabel);
        // The decimal span is set only when there are digits after the separator.
        if (decimalPosition != unitPosition)
            depthBuilder.setSpan(decimalSpan, decimalPosition, unitPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The unit label is always drawn at 60%.
        depthBuilder.setSpan(unitSpan, unitPosition, depthBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // The red flashing starts once and keeps running while the alarm lasts.
        if (alarm) {
            if (!alarmOscillator.isRunning()) {
                alarmOscillator.start(simulationHandler, depthText);
            }

            // The alarm sound plays outside ice mode and sleep, at most once per 8 seconds, and
            // only when the session has a sound manager.
            if (sonarMode != 1 && !sleepOn &&
                    System.currentTimeMillis() > TimeUnit.SECONDS.toMillis(8L) + lastAlarmTime) {
                if (SonarSession.getInstance().getSoundWarningManager() != null) {
                    SonarSession.getInstance().getSoundWarningManager().play(this, 2131689496);
                }
                lastAlarmTime = System.currentTimeMillis();
            }
        } else if (alarmOscillator.isRunning()) {
            // Once the depth leaves the alarm range, the flashing stops and the text turns white
            // again.
            alarmOscillator.stop();
            depthText.setTextColor(Color.WHITE);
        }

        // Both depth views share the same spans and text.
        depthText.setText(depthBuilder);
        iceDepthText.setText(depthBuilder);
    }

    private void updateTemperatureReadout(DeeperConnector connector) {
        // df stays null for models 5 and 7, which leaves the text empty.
        DecimalFormat df = null;
        DeeperDescriptor descriptor = connector == null ? null : connector.getDescriptor();
        float temperature;
        // A simulation value comes first, then the descriptor; Float.MIN_VALUE marks a missing
        // value.
        if (SonarSession.getInstance().isSimulation()) {
            // Simulation overrides Deeper readings
            temperature = app.getSimulationManager().getTemperature();
        } else if (descriptor != null) {
            temperature = descriptor.getTemperature();
        } else {
            temperature = Float.MIN_VALUE;
        }

        // The builder is reused, so text and spans are cleared first.
        temperatureBuilder.clear();
        temperatureBuilder.clearSpans();
        // Model 3 shows no temperature at all.
        if (descriptor != null && descriptor.getModel() == 3) {
            temperatureText.setText("");
            return;
        }

        // A missing value shows "---".
        if (temperature == Float.MIN_VALUE) {
            temperatureBuilder.append("---");
        } else {
            // Models other than 5 and 7, and a missing descriptor, use whole degrees; models 4 and
            // 6 then switch to one decimal.
            if (descriptor == null || descriptor.getModel() != 5 && descriptor.getModel() != 7)
                df = wholeFormat;

            if (descriptor != null && (descriptor.getModel() == 4 || descriptor.getModel() == 6))
                df = decimalFormat;

            // A value is appended only when a format was picked.
            if (df != null) {
                double temperatureConverted = UnitUtils.INSTANCE.convertTemperature(temperature, unitSystem);
                temperatureBuilder.append(df.format(temperatureConverted));
            } else {
                temperatureText.setText("");
            }
        }

        // The views are updated only through updateDepthLabels: for a descriptor whose model is
        // neither 5 nor 7, or in a simulation.
        if (descriptor != null && descriptor.getModel() != 5 && descriptor.getModel() != 7)
            updateDepthLabels();

        // In a simulation the text is rebuilt with whole degrees from the simulation value.
        if (SonarSession.getInstance().isSimulation()) {
            float simulatedTemperature = app.getSimulationManager().getTemperature();
            temperatureBuilder.clear();
            temperatureBuilder.append(wholeFormat.format(UnitUtils.INSTANCE.convertTemperature(simulatedTemperature, unitSystem)));
            updateDepthLabels();
        }
    }

    private void updateDepthLabels() {
        // Appends the temperature unit label at 60% size and sets the same text on both
        // temperature views.
        int unitPosition = temperatureBuilder.length();
        temperatureBuilder.append(temperatureUnitLabel);
        temperatureBuilder.setSpan(unitSpan, unitPosition, temperatureBuilder.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        temperatureText.setText(temperatureBuilder);
        iceTemperatureText.setText(temperatureBuilder);
    }

    private void applySoundSetting() {
        // "sounds_main" defaults to 1, which means sound on.
        boolean on = settingsPrefs.getInt("sounds_main", 1) == 1;
        setSoundEnabled(on);
    }

    private void wakeSonar() {
        // Waking restores the button image, hides the curtains and resumes scanning.
        sleepOn = false;
        sleepButton.setBackgroundResource(2131231063);
        findViewById(R.id.sleep_curtains).setVisibility(View.GONE);
        if (connector != null) {
            connector.getController().setScanning(true);
        }
    }

    private void sleepSonar() {
        // Curtains show only while connected (state 2); scanning is switched off whenever a
        // connector exists.
        sleepOn = true;
        sleepButton.setBackgroundResource(2131231064);
        if (connector != null) {
            // When not connected the curtains wait for the connected branch of
            // handleConnectionState, which checks curtainsChecked.
            if (connector.getState() == 2) {
                findViewById(R.id.sleep_curtains).setVisibility(View.VISIBLE);
            }
            connector.getController().setScanning(false);
        }
    }

    private void setSoundEnabled(boolean on) {
        soundOn = on;
        soundButton.setBackgroundResource(on ? 2131231071 : 2131231072);
        // A null sound manager silences alarm sounds in updateDepthReadout.
        SonarSession.getInstance().setSoundManager(on ? app.getSoundWarningManager() : null, app);
    }

    private void loadUnits() {
        String key = SettingsConstants.INSTANCE.getUnitsKey();
        // A US locale with no stored units gets 1 written; other locales fall back to 0.
        if (Locale.getDefault().equals(Locale.US) && !settingsPrefs.contains(key)) {
            settingsPrefs.edit().putInt(key, 1).apply();
        }
        // The labels are read again on each call so a changed unit system shows at once.
        unitSystem = settingsPrefs.getInt(key, 0);
        depthUnitLabel = UnitLabels.Companion.distanceLabel(this, unitSystem);
        temperatureUnitLabel = UnitLabels.Companion.temperatureLabel(this, unitSystem);
    }

    private void updateChartMode(int mode) {
        // Without a renderer there is nothing to update; with one the recorder is pointed at it
        // again.
        if (chartRenderer != null) {
            chartRenderer.setSonarMode(mode);
            SessionRecorder.getInstance().setChartRenderer(chartRenderer);
        }
    }

    @Override
    public void onClick(View v) {
        // Menu items go through the id switch; the buttons below are matched by reference.
        switch (v.getId()) {
            case R.id.menu_camera:
                cameraPermissionService.runWithPermission(this, () -> takePictureIfStorage());
                break;
            case R.id.menu_sharing:
                openHistory();
                break;
            case R.id.menu_calendar:
                gpsPermissionService.runWithPermission(this, () -> openCalendar());
                break;
            case R.id.menu_settings:
                openSettings();
                break;
            case R.id.menu_weather:
                gpsPermissionService.runWithPermission(this, () -> openWeather());
                break;
            case R.id.menu_notes:
                openLog();
                break;
            case R.id.menu_maps:
                gpsPermissionService.runWithPermission(this, () -> openMap());
                break;
            default:
                break;
        }

        // The sound and sleep events record the new state, not the old one.
        if (v == soundButton) {
            // Example: sound on now, so the event says "off" and sound is turned off.
            String soundState = soundOn ? "off" : "on";
            setSoundEnabled(!soundOn);
            getTracker().send(
                    GaEventBuilder.INSTANCE.buildEventBuilder("Sonar", "change_sound", soundState, null)
                            .build()
            );
        }

        // Sleep toggles scanning; the event records "off" when going to sleep.
        if (v == sleepButton) {
            String sleepState;
            if (!sleepOn) {
                sleepSonar();
                sleepState = "off";
            } else {
                wakeSonar();
                sleepState = "on";
            }
            getTracker().send(
                    GaEventBuilder.INSTANCE.buildEventBuilder("Sonar", "change_sleep", sleepState, null)
                            .build()
            );
        }

        if (v == reconnectButton) {
            reconnect();
        }

        // Centers the map on the phone's last location at the current zoom.
        if (v == userLocationIcon) {
            LocationService locationService = LocationService.Companion.getInstance(getApplicationContext());
            if (locationService != null) {
                locationService.requestLastLocation(location -> centerOnLocation(location));
            }
        }
    }

    private void takePictureIfStorage() {
        // Without mounted storage there is nowhere to put the photo, so a toast shows instead.
        if (FileUtils.isStorageMounted()) {
            takePicture();
            getTracker().send(
                    GaEventBuilder.INSTANCE.buildEventBuilder("Sonar", "take_picture", null, null)
                            .build()
            );
        } else {
            showToast(R.string.no_sdcard);
        }
    }

    private void centerOnLocation(Location location) {
        // Does nothing without a location or a map.
        if (location != null && getMapService() != null) {
            getMapService().focusOn(Geo.INSTANCE.toMapPos(location), 0.5F, getMapService().getMapView().getZoom());
        }
    }

    /**
     * Clears extras used for previous device connection and requests
     * location access again.
     */
    private void reconnect() {
        // Without these extras connectToKnownDevice falls back to the joined wifi device or a
        // search.
        getIntent().removeExtra("DEVICE_ADDRESS");
        getIntent().removeExtra("DEVICE_NAME");
        getIntent().removeExtra("DEVICE_TYPE");
        requestLocationAccess();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a panel animation runs.
        if (panelAnimating) return;
        // An open options panel is closed first; then an open log editor is hidden.
        if (optionsPanelOpen) {
            optionsPanel.setOpen(false, true);
            return;
        }
        // Only when nothing was closed does back leave the screen.
        if (!hideLogEdit()) {
            super.onBackPressed();
            // Clears the app's connector and marks the exit so onDestroy clears the session.
            app.setConnector(null, false);
            exitedApp = true;
            // The activity is not finished while a migration runs.
            if (!MigrateDialog.isMigrationRunning())
                finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The order here: release the sonar view, close the session and remove the resume
        // coordinator before the rest.
        if (sceneView != null) sceneView.release();
        sessionRecorder.closeSession();
        sessionRecorder.removeResumeCoordinator(chartLoader);

        // A real exit also stops the demo, resets the session and clears the chart.
        if (exitedApp) {
            app.getSimulationManager().stop();
            SonarSession.getInstance().reset();
            ChartingUtils.clearChart(0);
            if (chartRenderer != null && chartRenderer.getMapView() != null) {
                chartRenderer.getMapView().setMapEventListener(null);
            }
        }

        // The firmware observer is disposed only when finishing; on recreation onCreate gets it
        // back from saved state.
        if (isFinishing())
            firmwareObserver.dispose();

        // Pairs with registration in onCreate.
        settingsPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);

        // Same instance as registered, through getDisconnectReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getDisconnectReceiver());
        unregisterReceiver(disconnectAppReceiver);

        super.onDestroy();
    }

    private void openCalendar() {
        // Opened after the GPS permission is granted through onClick.
        Intent calendar = new Intent(this, CalendarTabletActivity.class);
        startActivity(calendar);
    }

    private void takePicture() {
        // Cleared first so a missing camera app leaves it null and the toast below shows.
        photoFile = null;
        Intent Cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (Cameraintent.resolveActivity(getPackageManager()) != null) {
            new Time().setToNow();
            // Create the File where the photo should go
            File storageDir = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The file gets a random UUID name in the app's pictures folder and is shared with the
            // camera through PhotoFilesUriCreator.
            photoFile = new File(storageDir, UUID.randomUUID().toString());
            Cameraintent.addFlags(524288);
            Cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
                    PhotoFilesUriCreator.getUriForFile(getApplicationContext(), photoFile));
            // Tablets open the log popup before the camera so the photo can be added to it.
            if (tablet) {
                // Open popup right away
                showLogEditPopup(R.id.log_edit_popup, true, new GregorianCalendar(), null);
            }

            // The result arrives in onActivityResult with request 15.
            startActivityForResult(Cameraintent, 15);
        }
        // Null here means no activity could take the camera intent.
        if (photoFile == null) {
            Toast.makeText(this, R.string.no_camera, Toast.LENGTH_LONG).show();
        }
    }

    private void openWeather() {
        Intent weatherIntent = new Intent(this, WeatherActivity.class);
        startActivity(weatherIntent);
    }

    private void openLog() {
        Intent logIntent = new Intent(this, LogActivity.class);
        startActivity(logIntent);
    }

    private void openMap() {
        Intent mapIntent = new Intent(this, DeeperMapActivity.class);
        startActivity(mapIntent);
    }

    private void openHistory() {
        Intent historyIntent = HistoryActivity.newIntent(this);
        // Request 16 lets onActivityResult restore the track when history is cancelled.
        startActivityForResult(historyIntent, 16);
    }

    private void openSettings() {
        // Request 6 has no case in onActivityResult, so its result goes to the default branch and
        // to super.
        startActivityForResult(SettingsActivity.newIntent(this,
                connector != null ? connector.getDescriptor() : null,
                newVersionAvailable,
                onBoardingListener.getPrevConnectedDeeper(),
                onBoardingListener.getConnectedDeeper(), languageCode, shallowMode), 6);
    }

    @Override
    public void onLogEditClosed() {
        // Hides the editor only when it is shown.
        if (logEditVisible)
            hideLogEdit();
    }

    private void sizePopup() {
        // Example: a 2000×1200 display with 292 dp coming to 876 px gives a height of max(952,
        // 876) = 952, a width of 800 and top padding (1000 − 952) / 1.5 = 32.
        int height = ViewTools.getDisplayHeight(this);
        int width = ViewTools.getDisplayWidth(this);
        int requestedHeight = (int) (height / 2.1);
        int absoluteHeight = DisplayUtils.dpToPx(this, 292);
        int finalHeight = Math.max(requestedHeight, absoluteHeight);

        // Half the display height minus the popup height, turned into top padding below.
        int requestedMargin = height / 2 - finalHeight;
        int sidesMargin = (int) (width / 1.5);
        int topMargin = (int) (requestedMargin / 1.5);

        // sidesMargin is used as the popup width.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (sidesMargin, finalHeight);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        logEditPopup.setLayoutParams(params);
        logEditPopup.setPadding(0, topMargin, 0, 0);
    }

    private Animation createPanelAnimation(final int direction, final int viewId) {
        // Slides by 1.3 times the display height, so the panel starts or ends off screen.
        final int estimatedHeight = (int) (ViewTools.getDisplayHeight(this) * 1.3);
        Animation a;
        // Direction 1 slides up in 500 ms; any other value slides down in 600 ms.
        if (direction == 1) {
            a = new TranslateAnimation(0.0F, 0.0F, estimatedHeight, 0.0F);
            a.setDuration(500L);
        } else {
            a = new TranslateAnimation(0.0F, 0.0F, 0.0F, estimatedHeight);
            a.setDuration(600L);
        }

        // Only directions 1 and -1 get a listener.
        if (direction == 1) {
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    panelAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // At the end of the slide in, the log popup counts as visible and the soft
                    // keyboard is toggled.
                    panelAnimating = false;
                    if (viewId == R.id.log_edit_popup) {
                        logEditVisible = true;
                    }
                    toggleKeyboard();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        // At the end of the slide out, the popup and background are hidden and notes observers
        // told.
        if (direction == -1) {
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    panelAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    panelAnimating = false;
                    if (viewId == R.id.log_edit_popup) {
                        logEditPopup.setVisibility(View.GONE);
                        logEditVisible = false;
                    }
                    loadingBackground.setVisibility(View.INVISIBLE);
                    notesObserver.notifyChanged();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        return a;
    }

    private void showLogEdit() {
        // Calling it while shown does nothing.
        if (!logEditVisible) {
            loadingBackground.setVisibility(View.VISIBLE);
            logEditPopup.setVisibility(View.VISIBLE);
            Animation in = createPanelAnimation(1, R.id.log_edit_popup);
            logEditPopup.startAnimation(in);
        }
    }

    private boolean hideLogEdit() {
        // Returns true when hiding started, so onBackPressed does not leave the screen.
        if (logEditVisible && !panelAnimating) {
            // Set at once so a second call before the animation starts does nothing.
            panelAnimating = true;
            // Hide keyboard
            ViewExtKt.hideKeyboard(logEditFragment.getTitleEdit());

            // The listener from createPanelAnimation hides the popup at the end.
            Animation out = createPanelAnimation(-1, R.id.log_edit_popup);
            logEditPopup.startAnimation(out);
            return true;
        }
        return false;
    }

    private void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(2, 2);
    }

    private void showLogEditPopup(int bookId, boolean addToBackStack,
                                  GregorianCalendar gc, String photoPath) {
        // A new fragment is created for each popup.
        logEditFragment = new LogEditFragment();
        boolean searchForLocation;
        // With addToBackStack the time is moved on by 1 ms and the fragment is asked to look up a
        // location.
        if (addToBackStack) {
            gc.add(Calendar.MILLISECOND, 1);
            searchForLocation = true;
        } else {
            searchForLocation = false;
        }
        Bundle b = new Bundle();
        b.putBoolean("search_for_location", searchForLocation);
        // A photo path is passed only when longer than one character.
        if (photoPath != null && photoPath.length() > 1)
            b.putString("new_photo", photoPath);
        logEditFragment.setArguments(b);
        // Shown in container bookId under logEditTag.
        showFragment(bookId, logEditFragment, true, true, logEditTag);
    }

    @Override
    public void onLogSaved(DocNote log, boolean reset_text, GregorianCalendar created) {
        // Saving closes the editor and refreshes note observers.
        hideLogEdit();
        notesObserver.notifyChanged();
    }

    @Override
    public void onLogError(String error) {
        hideLogEdit();
    }

    public void handleLogEdit() {
        EditText titleEdit;
        // Adds a picture only when the editor is shown and storage is mounted; the keyboard is
        // hidden in each case, with null when no editor is open.
        if (logEditVisible && logEditFragment != null) {
            titleEdit = logEditFragment.getTitleEdit();
            if (FileUtils.isStorageMounted()) {
                logEditFragment.addPicture();
            } else {
                showToast(R.string.no_sdcard);
            }
        } else {
            titleEdit = null;
        }
        ViewExtKt.hideKeyboard(titleEdit);
    }

    @Override
    public void onLogEditAction(Object object) {
        if (logEditFragment != null) ViewExtKt.hideKeyboard(logEditFragment.getTitleEdit());
    }

    private void showUpdateAvailable(boolean show) {
        // Does nothing unless asked to show.
        if (!show)
            return;
        // No update offer while a progress or message dialog is already shown.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("progress") != null)
            return;
        if (fm.findFragmentByTag("message") != null)
            return;
        MessageDialogFragment dialog = MessageDialogFragment.newInstance(getString(R.string.deeper_update_available),
                getString(R.string.deeper_connect_to_charger_to_begin),
                getString(R.string.deeper_remind_later));
        dialog.show(fm, "message");
        // Runs the add at once so a repeated call finds the "message" tag and does not show a
        // second dialog.
        fm.executePendingTransactions();
    }

    @Override
    public void onRemindLater() {
        // Stores the dismissal time read by the 4-hour check in dataReceiver.
        settingsPrefs.edit().putLong("lastUsbDismissedTimestamp", System.currentTimeMillis()).apply();
        // Tells listeners no charger is available.
        Intent intent = new Intent().setAction("com.lanreren.deeper.communication.CHARGER_UNAVAILABLE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void showUpdateProgress(boolean show, float progress) {
        // Showing progress dismisses the update offer and the connector dialog first.
        FragmentManager fm = getSupportFragmentManager();
        if (show) {
            Fragment messageDialog = fm.findFragmentByTag("message");
            if (messageDialog != null) {
                ((MessageDialogFragment) messageDialog).dismiss();
            }
            Fragment fragment = fm.findFragmentByTag("connection");
            if (fragment != null) {
                ((DialogFragment) fragment).dismiss();
            }
        }
        // The progress dialog is created once and reused for later progress values.
        ProgressDialogFragment dialog = (ProgressDialogFragment) fm.findFragmentByTag("progress");
        if (dialog == null && show) {
            dialog = ProgressDialogFragment.newInstance(getString(R.string.deeper_updating));
            dialog.show(fm, "progress");
            fm.executePendingTransactions();
        }
        // Shows the new progress, or dismisses the dialog when show is false.
        if (dialog != null) {
            if (show)
                dialog.setProgress(progress);
            else
                dialog.dismiss();
        }
    }

    private void showDeepersDialog(List<DeeperConnector> connectors, boolean automatically) {
        // No dialog during a migration or for an empty list.
        if (!MigrateToCouchbaseService.Companion.isMigrating() && !connectors.isEmpty()) {
            // Do not show dialog while another dialog is visible
            FragmentManager fm = getSupportFragmentManager();
            Fragment progress = fm.findFragmentByTag("progress");
            Fragment dialog = fm.findFragmentByTag("message");
            if (progress != null || dialog != null) return;

            // One dialog is reused; new scan results replace its list.
            if (deepersDialog == null) deepersDialog = new DeepersDialog();
            deepersDialog.setConnectors(connectors, automatically);
            // It is shown only when not already added.
            if (!deepersDialog.isAdded()) {
                deepersDialog.showSafely(fm);
            }
        }
    }

    private void dismissDeepersDialog() {
        if (deepersDialog != null) deepersDialog.dismiss();
    }

    @Override
    public void onConnectorSelected(DeeperConnector connector) {
        // The chosen device becomes the connector, then a connect is queued for when the binder is
        // ready.
        replaceConnector(connector);
        connectionFragment.addBinderReadyCallback(connectCallback);
    }

    @Override
    public void onDialogCancelled() {
        // Cancelling the dialog stops scan results and drops the connection.
        connectionFragment.clearScanResultsListener();
        resetConnection();
    }

    private void applySonarSettings() {
        // In a simulation only the imaging mode is passed to the simulation manager.
        if (SonarSession.getInstance().isSimulation()) {
            app.getSimulationManager().setImaging(imagingMode());
            return;
        }

        // No connector, nothing to send.
        if (connector == null) return;
        DeeperController controller = connector.getController();

        // LED setting 1 flashes; others turn the LED off.
        int ledMode = SettingsUtils.INSTANCE.getLedMode(this);
        DeeperController.LED led = ledMode == 1 ? DeeperController.LED.Flashing : DeeperController.LED.Off;
        DeeperController.Frequency frequency;

        int newModel = connector.getModel();
        DeeperController.Imaging newImaging;

        // Ice mode (stored mode 1) uses IceHole imaging at kHz290; other modes take imaging from
        // the colour scheme and frequency from settings.
        if (settingsPrefs.getInt(SettingsConstants.INSTANCE.getSonarModeKey(), 0) == 1) {
            newImaging = DeeperController.Imaging.IceHole;
            frequency = DeeperController.Frequency.kHz290;
        } else {
            newImaging = imagingMode();
            boolean chirpModel = newModel == 4 || newModel == 5 || newModel == 6 || newModel == 7;

            // Models 4 to 7 read the chirp frequency setting.
            frequency = resolveFrequency(SettingsUtils.INSTANCE.getFrequency(this, chirpModel), newModel);
        }

        // Models 4 to 7 in ice mode keep their current frequency; all other combinations get the
        // new one.
        if ((newModel != 4 || sonarMode != 1) && (newModel != 5 || sonarMode != 1) &&
                (newModel != 6 || sonarMode != 1) && (newModel != 7 || sonarMode != 1)) {
            controller.setFrequency(frequency);
        }

        // Imaging and LED are sent for each model; device GPS is on only in mode 3.
        controller.setImaging(newImaging);
        controller.setLed(led);
        controller.setGpsEnabled(sonarMode == 3);
    }

    private DeeperController.Frequency resolveFrequency(final int frequency, final int model) {
        // Models 4 to 7 map settings 4, 5 and 6 to Low, Med and High, anything else to High; other
        // models map 1, 2 and 3 to kHz90, kHz290 and kHz120, anything else to kHz90. Example:
        // model 1 with setting 3 gives kHz120.
        switch (model) {
            case 4:
            case 5:
            case 6:
            case 7:
                switch (frequency) {
                    case 4:
                        return DeeperController.Frequency.Low;
                    case 5:
                        return DeeperController.Frequency.Med;
                    case 6:
                        return DeeperController.Frequency.High;
                    default:
                        return DeeperController.Frequency.High;
                }
            default:
                switch (frequency) {
                    case 1:
                        return DeeperController.Frequency.kHz90;
                    case 2:
                        return DeeperController.Frequency.kHz290;
                    case 3:
                        return DeeperController.Frequency.kHz120;
                    default:
                        return DeeperController.Frequency.kHz90;
                }
        }
    }

    private DeeperController.Imaging imagingMode() {
        // Colour scheme 0 gives Detailed imaging; any other scheme gives Basic.
        return DrawSettingsUtils.INSTANCE.getColorScheme(this) == 0 ?
                DeeperController.Imaging.Detailed :
                DeeperController.Imaging.Basic;
    }

    /**
     * @see DeeperConnectionSupportFragment
     */
    @Override
    public void onConnectionStateChanged(DeeperConnector connector) {
        // Called by connectors this activity listens to.
        onConnectorConnected(connector);
    }

    private void onConnectorConnected(DeeperConnector connector) {
        // Connector state is ignored during a simulation.
        if (SonarSession.getInstance().isSimulation()) return;

        // The state read here decides the one-time setup below.
        int state = connector.getState();
        // Temperature and status are refreshed on each call, even when the state did not change.
        updateSonarFromDescriptor(connector);
        handleConnectionState(connector.getState(), connector, -1.0F);

        // Setup runs only when the state changes.
        if (state == lastConnectionState)
            return;

        // The connected setup needs the current connector's descriptor; without it only the status
        // is refreshed.
        if (state == 2) {

            DeeperDescriptor descriptor = this.connector != null ? this.connector.getDescriptor() : null;

            if (descriptor == null) {
                handleConnectionState(connector.getState(), connector, -1.0F);
                return;
            }

            // Starts scanning on the controller as soon as the device is connected.
            startControllerScanning();
            // Model 3 cannot run map modes, so mode 0 is stored and applied with a forced panel
            // refresh.
            if (sonarMode != 0 && descriptor.getModel() == 3) {
                settingsPrefs.edit().putInt(SettingsConstants.INSTANCE.getSonarModeKey(), 0).apply();
                sonarMode = 0;
                applySonarModeChange(0, true);
                refreshPanels(true);
            }

            // Settings go to the controller and the sonar view gets the model.
            applySonarSettings();
            sceneView.setModel(descriptor.getModel());
            // Registers the device with the phone's last location, or without one.
            requestLocationForUpload(connector);

            // Device GPS is on only in mode 3.
            connector.getController().setGpsEnabled(sonarMode == 3);

            if (sonarMode == 1 || sonarMode == 2) {
                ConnectionUtils.INSTANCE.isNetworkAvailable(this);
            }

            // The firmware version is stored in settings and reported to the tracker.
            String connectorVersion = descriptor.getFirmwareVersion();
            settingsPrefs.edit().putString("deeper_version", connectorVersion).apply();

            GaTracker tracker = getTracker();

            // Custom dimensions: 1 connected, 2 firmware version, 4 model name.
            tracker.set(Fields.INSTANCE.customDimensionKey(1), "y");
            tracker.set(Fields.INSTANCE.customDimensionKey(2), connectorVersion);
            tracker.set(Fields.INSTANCE.customDimensionKey(4), connector.getModelName());
            tracker.send(GaEventBuilder.INSTANCE.buildEventBuilder("Hardware", "firmware", connectorVersion, null)
                    .build()
            );

            // Saves the connector for later reconnects.
            if (this.connector != null) {
                SettingsUtils.INSTANCE.saveConnector(this, this.connector);
            }

            // The recorder gets the stored mode and the device's details for its sessions.
            int newMode = settingsPrefs.getInt(SettingsConstants.INSTANCE.getSonarModeKey(), 0);
            sessionRecorder.setSonarMode(newMode);

            sessionRecorder.setDeviceInfo(descriptor.getFirmwareVersion(),
                    descriptor.getHardwareVersion(),
                    descriptor.getSerialNumber(),
                    connector.getAddress(),
                    descriptor.getModel(),
                    descriptor.getBatteryLevel());

            // Mode timing starts now, for the mode seen last by updateSonarMode.
            Answers.getInstance().logLevelStart(new LevelStartEvent().putLevelName(SonarModeUtils.INSTANCE.getModeKey(lastSonarMode)));

            modeStartTime = System.nanoTime();

            // A set of connector strings counts distinct devices; a new one is added and stored.
            Set<String> deepers = settingsPrefs.getStringSet("unique-deepers", null);
            if (deepers == null || !deepers.contains(connector.toString())) {
                Set<String> newDeepers = Sets.plus(deepers, connector.toString());
                settingsPrefs.edit().putStringSet("unique-deepers", newDeepers).apply();

                XLog.d("New Deeper connected: " + connector);
            }
        } else if (modeStartTime != null) {
            // Leaving the connected state ends mode timing, logging the time spent in seconds.
            long duration = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - modeStartTime);
            Answers.getInstance().logLevelEnd(new LevelEndEvent().putLevelName(SonarModeUtils.INSTANCE.getModeKey(lastSonarMode))
                    .putScore(Long.valueOf(duration)));
            modeStartTime = null;
        }
        // Stored so the next call can tell whether the state changed.
        lastConnectionState = state;
    }

    private void requestLocationForUpload(DeeperConnector connector) {

        // No connector, nothing to register.
        if (connector == null) return;
        // With a location service the last location is used, which may be null; without one the
        // tracker is told and the device is registered without location.
        LocationService locationService = LocationService.Companion.getInstance(getApplicationContext());
        if (locationService != null) {
            locationService.requestLastLocation(location -> uploadWithLocation(connector, location));
        } else {
            getTracker().send(
                    GaEventBuilder.INSTANCE.buildEventBuilder("Research", "upload", "no-location-permissions-granted", null)
                            .build()
            );

            registerLocation(null, connector);
        }
    }

    private void uploadWithLocation(DeeperConnector connector, Location location) {
        // A missing location is reported before registering.
        if (location == null) {
            getTracker().send(
                    GaEventBuilder.INSTANCE.buildEventBuilder("Research", "upload", "no-location", null)
                            .build()
            );
        }

        registerLocation(location, connector);
    }

    private void registerLocation(Location location, DeeperConnector connector) {
        // A descriptor is needed for the serial number.
        if (connector == null || connector.getDescriptor() == null) return;

        // The user id is null when no user is logged in.
        Long id = app.getUserManager().getUser() != null ? Long.valueOf(app.getUserManager().getUser().getId()) : null;

        // Runs through executeSerial.
        new DeeperLocationRegistrationTask(getApplicationContext(), app.getDatabase(),
                connector.getAddress(), connector.getDescriptor().getSerialNumber(),
                connector.getModelName(), location,
                id).executeSerial();
    }

    private void updateSonarFromDescriptor(final DeeperConnector connector) {
        // Temperature is taken from the descriptor only while connected; no descriptor stores
        // Float.MIN_VALUE.
        if (connector.getState() == 2) {
            DeeperDescriptor descriptor = connector.getDescriptor();
            float temperature = descriptor != null ? descriptor.getTemperature() : Float.MIN_VALUE;
            SonarSession.getInstance().setTemperature(temperature);
        }
    }

    @Override
    public void onScanComplete() {
    }

    @Override
    public void onScanCancelled() {
    }

    @Override
    public void onScanResults(List<DeeperConnector> connectors, boolean idle) {
        // Counts as connected when a connector with an address exists.
        boolean connected = connector != null && !TextUtils.isEmpty(connector.getAddress());

        // The dialog is updated with the results first.
        showDeepersDialog(connectors, false);
        // An idle scan that found one device while none was chosen connects to it at once.
        if (idle && !connected && connectors.size() == 1) {
            onConnectorSelected(connectors.get(0));
            return;
        }
        // While scanning, a reconnect to the saved address happens automatically unless the user
        // disconnected; otherwise the dialog stays up.
        if (!idle) {
            if (connected && !disconnectedManually && reconnecting) {
                for (final DeeperConnector found : connectors) {
                    if (found.getAddress().equals(connector.getAddress())) {
                        onConnectorSelected(found);
                        return;
                    }
                }
            }
            // No match yet, so the user can still pick from the dialog.
            showDeepersDialog(connectors, false);
            return;
        }
        // An idle scan leaves the status disconnected.
        handleConnectionState(0, connector, -4.0F);

        // Example: one device found connects at once; three found open the dialog as shown
        // automatically; none found leaves just the status.
        if (connectors.size() == 1) {
            onConnectorSelected(connectors.get(0));
            return;
        }
        if (connectors.size() != 0) {
            showDeepersDialog(connectors, true);
        }
    }

    private void updateSpeedText(float speed) {
        // Example: speed 2.0 in unit system 0 shows the converted value with one decimal followed
        // by the label for that unit system.
        boatSpeedText.setText(String.format(Locale.US, "%.1f %s",
                Double.valueOf(UnitUtils.INSTANCE.convertSpeed(speed, unitSystem)),
                SettingsConstants.INSTANCE.getUnitLabels().get(Integer.valueOf(unitSystem))));
    }

    @Override
    public void onSpeedUpdated(float speed) {
        // The text is set on the UI thread, so callers from other threads are covered.
        runOnUiThread(() -> updateSpeedText(speed));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fragments are saved under the keys onCreate restores from.
        outState.putBoolean("firstLoad", false);

        getSupportFragmentManager().putFragment(outState, "DeeperFragment",
                connectionFragment);
        firmwareObserver.saveState(outState);
        infoDialogHost.save(outState);
        // The device dialog is saved only while added.
        if (deepersDialog != null && deepersDialog.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "connection", deepersDialog);
        }
    }

    private void checkSonarPreset(final int newModel) {
        // Models 4 to 7 get their default preset once, on a background thread.
        if (newModel == 4 || newModel == 5 || newModel == 6 || newModel == 7) {
            AsyncTask.execute(() -> applyDefaultPreset());
        }
    }

    private void applyDefaultPreset() {
        // Skipped after the first chirp connection has been recorded.
        boolean chirpConnected = settingsPrefs.getBoolean(SettingsConstants.INSTANCE.getChirpConnectedKey(), false);
        if (!chirpConnected) {
            applySonarDefaults();
        }
    }

    private void applySonarDefaults() {
        // Writes colour scheme 1 and chirp frequency 5, then marks the chirp connection so this
        // runs once.
        settingsPrefs.edit().putInt(SettingsConstants.INSTANCE.getColorSchemeKey(), 1).apply();
        settingsPrefs.edit().putInt("frequency_chirp", 5).apply();
        settingsPrefs.edit().putBoolean(SettingsConstants.INSTANCE.getChirpConnectedKey(), true).apply();
    }

    private void handleConnectionState(int connectionState, DeeperConnector connector,
                                       float value) {

        // Status handling starts after this notification hook.
        notifyConnectionChanged(connectionState, connector, value);

        boolean showLoading = false;
        boolean updateAvailable = false;

        // Reset for each call; only a normal connected reading clears it.
        bottomLostState = true;
        DeeperDescriptor descriptor = connector == null ? null : connector.getDescriptor();

        // -4 means disconnected: status text, ice hole reload and hidden GPS icon; in a demo the
        // title is restored and wifi released.
        if (value == -4.0F) {
            statusText.setText(R.string.deeper_disconnected);
            if (sonarMode == 1 && chartRenderer != null) {
                chartRenderer.getIceHoleService().reload();
            }
            setGpsIcon(-1);
            if (SonarSession.getInstance().isSimulation()) {
                updateDemoTitle();
                connectionFragment.connectTo(null);
            }
        }

        // States: 1 connecting, 2 connected, 3 restoring, 5 not found, 7 and 8 reported as
        // disconnected and lost, 9 handled by another app; anything else falls to default.
        switch (connectionState) {
            case 1:
                // A connecting device ends the manual-disconnect state and closes the device
                // dialog.
                disconnectedManually = false;
                dismissDeepersDialog();
                statusText.setText(getString(R.string.deeper_connecting) + " "
                        + (connector == null ? "" : connector.getDisplayName()));
                showLoading = true;
                break;
            case 2: {
                // Connected: scanning starts and later searches reconnect to this device.
                startControllerScanning();
                reconnecting = true;

                // The fragment is told which device to keep connected.
                connectionFragment.connectTo(connector);

                bottomLostState = false;

                // Warns once about mobile data for models other than 0.
                showMobileDataWarning(descriptor);

                // showName decides whether the device name replaces the status text.
                boolean showName;
                // Checks run in this order: charger needed (-2), firmware progress, too cold,
                // charging, out of water, empty battery, then depth.
                if (value == -2.0F) {
                    showName = true;
                    updateAvailable = true;
                } else {
                    // Progress above 0 opens the progress dialog and pauses scanning during the
                    // update.
                    if (value > 0.0F) {
                        showUpdateProgress(true, value);
                        if (this.connector != null) this.connector.getController().setScanning(false);
                        showName = true;
                    } else if (descriptor != null && descriptor.getTemperatureState() == 1) {
                        statusText.setText(R.string.deeper_to_cold);
                        setGpsIcon(-1);
                        showName = false;
                    } else if (descriptor != null && descriptor.isCharging()) {
                        statusText.setText(R.string.deeper_charging);
                        setGpsIcon(-1);
                        showName = false;
                    } else if (descriptor != null && descriptor.isOutOfWater()) {
                        statusText.setText(R.string.deeper_out_of_water);
                        setGpsIcon(-1);
                        updateDepthReadout(connector);

                        // Out of water in ice mode clears the hole's groups.
                        if (sonarMode == 1 && chartRenderer != null) {
                            chartRenderer.getIceHoleService().clearGroups();
                        }
                        showName = false;
                    } else if (descriptor != null && descriptor.getBatteryLevel() == 0) {
                        statusText.setText(R.string.deeper_battery_empty);
                        // An empty battery shows level 0 at once.
                        updateBattery(descriptor.getModel(), 0, false);
                        showName = false;
                    } else if (!SonarSession.getInstance().isTooShallow()) {
                        // Normal reading: the name is shown; too shallow shows its own text and
                        // keeps bottomLostState true.
                        showName = true;
                    } else {
                        statusText.setText(R.string.deeper_too_shallow_water);
                        bottomLostState = true;
                        showName = false;
                    }
                    updateAvailable = false;
                }

                // The device name replaces the status text when chosen above.
                if (showName && connector != null)
                    statusText.setText(connector.getDisplayName());
                // Connect time is reported once per connect, with the model name as dimension 4.
                if (connectTimer.isRunning() && descriptor != null) {
                    long time = connectTimer.getElapsedMillis();
                    GaTracker tracker = getTracker();
                    tracker.set(Fields.INSTANCE.customDimensionKey(4), connector.getModelName());
                    tracker.send(
                            GaEventBuilder.INSTANCE.buildTimingBuilder("deeper", time, "connected", null)
                                    .build()
                    );
                    XLog.d("EasyTracker: time of connected: " + time);
                    connectTimer.reset();
                }
                // Re-applies sleep once after a reconnect.
                if (!curtainsChecked) {
                    if (sleepOn && this.connector != null) {
                        this.connector.getController().setScanning(false);
                        findViewById(R.id.sleep_curtains).setVisibility(View.VISIBLE);
                    }
                    curtainsChecked = true;
                }
                // Stores the model and applies chirp defaults in the background.
                int newModel = descriptor == null ? -1 : descriptor.getModel();
                loadDeeperModelAsync(newModel);
                checkSonarPreset(newModel);
                // Runs onboarding JS that arrived while not connected.
                if (jsPending) {
                    runPendingJs();
                    jsPending = false;
                }

                // A mode the device cannot run is reset to 0 and applied.
                if (!isSonarModeAllowed(sonarMode, descriptor)) {
                    settingsPrefs.edit().putInt(SettingsConstants.INSTANCE.getSonarModeKey(), 0).apply();
                    setSonarMode(0);
                    updateSonarMode();
                }

                // Model 3 stores the current mode and updates views.
                if (this.connector != null && this.connector.getDescriptor() != null
                        && this.connector.getDescriptor().getModel() == 3) {
                    settingsPrefs.edit().putInt(SettingsConstants.INSTANCE.getSonarModeKey(), sonarMode).apply();
                    updateSonarMode();
                }
                // A connection-failed dialog left open is closed.
                if (connectionFailedDialog != null && connectionFailedDialog.isVisible())
                    connectionFailedDialog.dismiss();
                break;
            }
            case 3:
                // Restoring closes the progress dialog and shows the spinner.
                statusText.setText(R.string.deeper_restoring_connection);
                showUpdateProgress(false, 0.0F);
                showLoading = true;
                break;
            case 5:
                // Not found: the search time is reported once and the timer reset.
                statusText.setText(R.string.not_found);
                if (searchTimer.isRunning()) {
                    getTracker().send(
                            GaEventBuilder.INSTANCE.buildTimingBuilder("deeper", searchTimer.getElapsedMillis(), "not found", null)
                                    .build()
                    );
                    searchTimer.reset();
                }
                break;
            case 7:
                // State 7 is reported to the tracker and shown as disconnected.
                getTracker().send(
                        GaEventBuilder.INSTANCE.buildEventBuilder("Research", "Unpossible", "UnfinishedUpdate status", null)
                                .build()
                );
                statusText.setText(R.string.deeper_disconnected);
                setGpsIcon(-1);
                showUpdateProgress(false, 0.0F);
                if (sonarMode == 1 && chartRenderer != null) {
                    chartRenderer.getIceHoleService().reload();
                }
                break;
            case 8:
                getTracker().send(
                        GaEventBuilder.INSTANCE.buildEventBuilder("Research", "connection_failed", null, null)
                                .build()
                );
                // Lost connection: status, ice hole reload and progress closed.
                statusText.setText(R.string.deeper_connection_is_lost);
                if (sonarMode == 1 && chartRenderer != null) {
                    chartRenderer.getIceHoleService().reload();
                }
                showUpdateProgress(false, 0.0F);
                break;
            case 9:
                // Shows the connection-failed dialog once, only when the package named in the
                // check is installed.
                if (!newAppDialogShown) {
                    newAppDialogShown = true;
                    if (isPackageInstalled("eu.eldenia.fishdeeper", getPackageManager())) {
                        connectionFailedDialog = new ConnectionBecauseOfNewAppFailed();
                        Bundle arguments = new Bundle();
                        // Falls back to a generic name when no connector exists.
                        arguments.putString("deeper",
                                connector != null ? connector.getDisplayName() : "Device ");
                        connectionFailedDialog.setArguments(arguments);
                        connectionFailedDialog.showImmediately(getFragmentManager());
                    }
                }
                break;
            default:
                // A connector the app already holds as enabled shows the empty-battery text.
                if (app.isSameConnector(connector) && app.isConnectorEnabled()) {
                    statusText.setText(R.string.deeper_battery_empty);
                    break;
                }
                // State 4 with -1 means disconnected, and search timing starts.
                if (value == -1.0F && connectionState == 4) {
                    statusText.setText(R.string.deeper_disconnected);
                    searchTimer.start();
                    break;
                }
                // Other states not reporting -3 end as disconnected: wifi is released unless
                // doNotDisableWifi was set, which is cleared here. Example: state 0 with -4 lands
                // here; state 0 or 4 with -3 falls through to searching.
                if (value != -3.0F && connectionState != 4) {
                    statusText.setText(R.string.deeper_disconnected);
                    if (sonarMode == 1 && chartRenderer != null) {
                        chartRenderer.getIceHoleService().reload();
                    }

                    if (!doNotDisableWifi) {
                        connectionFragment.connectTo(null);
                    }
                    doNotDisableWifi = false;
                    setGpsIcon(-1);
                    showUpdateProgress(false, 0.0F);
                    break;
                }

                // Searching: spinner shown and search timing started.
                statusText.setText(R.string.deeper_searching);
                searchTimer.start();
                showLoading = true;
                break;
        }

        // With a connector the mode views are refreshed.
        if (connector != null) {
            updateSonarMode();
        }

        updateQuickSettings(connector);

        // Not connected hides the battery and makes the next connect re-check sleep curtains.
        if (connectionState != 2) {
            updateBattery(-1, Integer.MIN_VALUE, false);
            curtainsChecked = false;
        } else if (descriptor == null) {
            // Connected without a descriptor shows a fixed level 68 with model -1.
            updateBattery(-1, 68, false);
        } else {
            int level = descriptor.getBatteryLevel();
            boolean charging = descriptor.isCharging();
            updateBattery(descriptor.getModel(), level, charging);

            // Low battery is not charging and 2% or less; the app receives the connector with that
            // flag.
            boolean batteryLow = !charging && level <= 2 && level != Integer.MIN_VALUE;
            app.setConnector(connector, batteryLow);
        }

        // The spinner and reconnect button are shown one at a time.
        if (showLoading) {
            loadingProgressBar.setVisibility(View.VISIBLE);
            reconnectButton.setVisibility(View.INVISIBLE);
        } else {
            loadingProgressBar.setVisibility(View.INVISIBLE);
            reconnectButton.setVisibility(View.VISIBLE);
        }
        // Redraws and refreshes the readouts, then offers the update when flagged.
        sceneView.refresh();
        if (connector != null) {
            updateDepthReadout(connector);
            updateTemperatureReadout(connector);
        }
        showUpdateAvailable(updateAvailable);
    }

    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        // NameNotFoundException means the package is not installed.
        try {
            packageManager.getPackageInfo(packageName, 0);

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void startControllerScanning() {
        // Null connector or controller: nothing is started.
        if (connector != null) {
            DeeperController controller = connector.getController();
            if (controller != null) {
                controller.startScanning();
            }
        }
    }

    private void showMobileDataWarning(DeeperDescriptor descriptor) {
        // No descriptor means no model to check.
        if (descriptor == null) return;

        // Shown once, only for models other than 0 while mobile data is on.
        if (descriptor.getModel() != 0 &&
                !mobileDataWarned && MobileDataUtils.INSTANCE.isMobileDataEnabled(this)) {
            // Showing after state was saved throws IllegalStateException; mobileDataWarned stays
            // false then, so a later call tries again.
            try {
                new MobileDataWarningDialog().show(getFragmentManager(),
                        MobileDataWarningDialog.class.getName());
                mobileDataWarned = true;
            } catch (IllegalStateException exception) {
                // ignored
            }
        }
    }

    private boolean isSonarModeAllowed(final int sonarMode, final DeeperDescriptor descriptor) {
        // Only mode 3 is limited: it needs GPS support unless simulating or no descriptor is
        // known. Example: mode 3 on a device without GPS gives false; mode 1 gives true.
        return SonarSession.getInstance().isSimulation() ||
                descriptor == null ||
                sonarMode != 3 || descriptor.supportsGps();
    }

    private void updateDemoTitle() {
        StringBuilder sb = new StringBuilder();
        // Compares the playing file with entry 1 of the list for key 0.
        boolean normalSpeed = SimulationManager.recordingFiles.get(Integer.valueOf(0)).get(1).toString().equals(app.getSimulationManager().getFilePath());
        // When they differ the title gets a "×2" speed suffix.
        if (!normalSpeed)
            sb.append(getString(R.string.deeper_demo)).
                    append(" (").append(getString(R.string.simulation_speed)).append(" \u00d72)");
        else
            sb.append(getString(R.string.deeper_demo));

        statusText.setText(sb.toString());
    }

    /**
     * Refresh some of the buttons based on connection status.
     *
     * @param connector currently active connector
     */
    private void updateQuickSettings(final DeeperConnector connector) {
        // In a simulation the model is the simulation type and ice mode is off.
        boolean simMode = SonarSession.getInstance().isSimulation();
        final boolean iceMode;
        final boolean isSimReady;
        int mode;
        if (simMode) {
            mode = SonarSession.getInstance().getSimulationType();
            isSimReady = SonarSession.getInstance().isSimulationReady();
            sceneView.setModel(mode);
            iceMode = false;
        } else {
            // Otherwise the model comes from the descriptor, or -1, and ice mode from the stored
            // mode.
            DeeperDescriptor descriptor = connector != null ? connector.getDescriptor() : null;
            mode = descriptor != null ? descriptor.getModel() : -1;
            iceMode = settingsPrefs.getInt(SettingsConstants.INSTANCE.getSonarModeKey(), 0) == 1;
            // Ready when no connector exists, the connector is not ready, or the descriptor has
            // settings.
            isSimReady = connector == null || !connector.isReady() ||
                    (descriptor != null && descriptor.isSettingsAvailable());
        }
        // 0 not ready, 1 normal, 2 ice.
        final int visualizationMode;
        if (isSimReady)
            visualizationMode = iceMode ? 2 : 1;
        else
            visualizationMode = 0;
        // Applied only when it changed.
        if (visualizationMode != lastQuickState) {
            this.lastQuickState = visualizationMode;
            quickSettingsFragment.applyVisualizationMode(visualizationMode);
        }
        updateTemperatureVisibility(mode);
        // A ready connector reports its model; otherwise the simulation type, or -1.
        final int descriptorMode = connector != null && connector.isReady() ? mode :
                SonarSession.getInstance().isSimulation() ? SonarSession.getInstance().getSimulationType() : -1;
        quickSettingsFragment.onSessionStateChanged(descriptorMode);
    }

    private void updateTemperatureVisibility(final int newModel) {
        // Model 3 hides the temperature.
        temperatureText.setVisibility(newModel == 3 ? View.GONE : View.VISIBLE);
    }

    public MapService getMapService() {
        // Null until ensureMap creates a renderer and after setSonarMode destroys it.
        return chartRenderer == null ? null : chartRenderer.getMapService();
    }

    private BroadcastReceiver getDisconnectReceiver() {
        // Created once and reused.
        if (disconnectReceiver != null)
            return disconnectReceiver;
        disconnectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra decides whether the following reset keeps wifi.
                doNotDisableWifi = intent.getBooleanExtra("doNotDisableWifi", false);
                resetConnection();
            }
        };
        return disconnectReceiver;
    }

    private void resetConnection() {
        // Marks a manual disconnect so resume and scan results do not reconnect.
        disconnectedManually = true;
        dismissDeepersDialog();
        // The binder disconnects its current connector when ready.
        connectionFragment.addBinderReadyCallback(defaultBinderCallback);

        // disable wifi
        if (!doNotDisableWifi)
            connectionFragment.connectTo(null);

        // No connector counts as state 0.
        int connectionState = connector != null ? connector.getState() : 0;

        // Status and readouts are refreshed with the current state.
        handleConnectionState(connectionState, connector, -1.0F);
        // Runs the redraw directly, not posted.
        refreshRunnable.run();
    }

    private SplitView.OnSplitViewListener createSplitViewListener() {
        // Hides the centre-on-me button when the map half closes and shows it on open in map
        // modes.
        return new SplitView.OnSplitViewListener() {
            @Override
            public void onPrimaryPanelClosed() {
                if (userLocationLayout != null)
                    userLocationLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPrimaryPanelOpened() {
                if (userLocationLayout != null && sonarMode != 0) {
                    userLocationLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHandleMoved(int position) {
            }
        };
    }

    private void setIceMode(boolean iceMode) {
        // The large ice readouts show only in ice mode.
        iceDepthText.setVisibility(iceMode ? View.VISIBLE : View.GONE);
        iceTemperatureText.setVisibility(iceMode ? View.VISIBLE : View.GONE);
        // The sonar view redraws and lays out again for the new mode.
        sceneView.getRenderOptions().setIceMode(iceMode);
        sceneView.refresh();
        sceneView.requestLayout();
    }

    @Subscribe
    public void onMigrationScriptFinishedEvent(MigrationScriptFinishedEvent event) {
        // The migration dialog closes; a logged-in user's metadata is cleared and files synced.
        MigrateDialog.dismissLater();
        User user = app.getUserManager().getUser();
        if (user != null) {
            MetaDataTable.Companion.clearMetaData(this, user.getId());
            app.getFileSyncService().sync();
        }

        // The completion dialog shows only when the event asks for it.
        if (event.isDisplayFinishDialog())
            MigrationCompleteDialog.newInstance().show(getSupportFragmentManager(), "MigrationCompleteDialog");

        // EventBus delivers on the posting thread by default, so the connection request is moved
        // to the UI thread.
        runOnUiThread(() -> requestConnection());
    }

    @Subscribe
    public void onSessionImportProgressEvent(SessionImportProgressEvent event) {
        // Moved to the UI thread, since it touches dialogs and views.
        runOnUiThread(() -> updateMigrationProgress(event));
    }

    private void updateMigrationProgress(SessionImportProgressEvent event) {
        MigrateDialog.onProgressEvent(event);
        // Progress events also drop the device connection.
        resetConnection();
    }

    private void showMigrationError() {
        // No dialog on a finishing or destroyed activity.
        if (isFinishing() || isDestroyed()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, 2131820713));
        builder.setTitle(getString(eu.eldenia.data.R.string.error_migrating))
                .setMessage(getString(eu.eldenia.data.R.string.error_steps))
                .setCancelable(true)
                .setPositiveButton(getString(android.R.string.yes), MainDeeperActivity::cancelDialog);
        builder.create().show();
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        // The positive button only closes the dialog.
        dialog.cancel();
    }

    private void updateDevOptionsViews() {
        // The developer options decide whether signal strength and GPS accuracy are shown.
        if (DevOptions.INSTANCE.isSignalStrengthShown(this)) {
            signalStrengthText.setVisibility(View.VISIBLE);
            signalStrengthText.setOnClickListener(v -> showSignalHint(v));
            // Starts the once-per-second signal refresh.
            scheduleWifiRssi(signalStrengthText);
        } else {
            signalStrengthText.setVisibility(View.GONE);
        }

        if (DevOptions.INSTANCE.isGpsAccuracyShown(this)) {
            gpsAccuracyText.setVisibility(View.VISIBLE);
        } else {
            gpsAccuracyText.setVisibility(View.GONE);
        }
    }

    private void showSignalHint(View view) {
        // The bands match signalColor below.
        Toast.makeText(this,
                "Excellent >-50 dBm (green)\nGood -50 to -60 dBm (white)\nFair -60 to -70 dBm (orange)\nWeak < -70 dBm (red)",
                Toast.LENGTH_SHORT).show();
    }

    private void scheduleWifiRssi(TextView rssiText) {
        // Updates after one second.
        rssiText.postDelayed(() -> updateWifiRssi(rssiText), 1000L);
    }

    private void updateWifiRssi(TextView rssiText) {
        // Reads the connected network's RSSI.
        WifiManager wifiManager = (WifiManager) getApplicationContext().
                getSystemService(WIFI_SERVICE);
        if (wifiManager != null) {
            // Example: -55 dBm is above -60, so the second colour is used.
            int rssi = wifiManager.getConnectionInfo().getRssi();
            rssiText.setTextColor(ContextCompat.getColor(this, signalColor(rssi)));
            rssiText.setText(String.format(Locale.US, "%d dBm", Integer.valueOf(rssi)));
        }
        // Reschedules until the activity finishes.
        if (!isFinishing())
            scheduleWifiRssi(rssiText);
    }

    @Override
    public void updateView() {
        // A null connector makes updateDepthReadout show the session depth.
        updateDepthReadout(null);
    }

    @Override
    public SceneView getSceneView() {
        return sceneView;
    }

    @Override
    public void setPosition(MapPos pos) {
        // Simulated positions are buffered like early real ones.
        mapPositions.addPosition(pos);
    }

    @Override
    public void setPositionAnimated(MapPos pos, boolean initial) {
        // Simulated positions go through showPosition, zooming on the first one.
        showPosition(pos, initial);
    }

    @Override
    public int getCurrentMode() {
        // Reads the extra set by demoIntent; defaults to 0.
        return getIntent().getIntExtra("SIMULATION_DEVICE", 0);
    }

    @Override
    public void onReset() {
        // The simulation resets the chart and speed.
        resetChart();
    }

    private void checkGdprAgreements() {
        // GDPR is checked only with a logged-in user token.
        String token = getUserToken();
        if (!TextUtils.isEmpty(token)) {
            // The result arrives through the gdpr callbacks of this activity.
            new GdprServiceImpl(OkHttpClientBuilder.INSTANCE.build(app), NetworkUrls.INSTANCE.getBaseUrl(app))
                    .shouldShowAgreements(getApplicationContext(), token, this);
        }
    }

    @Override
    public void gdprOnHasBlankAgreements() {
        XLog.d("GDPR show agreements, because user has blank agreements");
        showGdprAgreements();
    }

    @Override
    public void gdprOnHasRejectedMandatoryAgreements() {
        XLog.d("GDPR show agreements, because user has rejected mandatory agreements");
        showGdprAgreements();
    }

    @Override
    public void gdprOnHasNotBlankAgreements() {
        XLog.d("GDPR user has no any blank agreement");
    }

    @Override
    public void gdprCouldNotGetAgreements(String reason) {
        XLog.d("GDPR couldn't get agreements, because: " + reason);
    }

    private String getUserToken() {
        // No user means no token.
        if (app.getUserManager().getUser() == null) {
            return null;
        }
        return app.getUserManager().getUser().getToken();
    }

    private void showGdprAgreements() {
        String token = getUserToken();
        // Opens the agreements screen only with a token.
        if (!TextUtils.isEmpty(token)) {
            startActivity(GdprActivity.Companion.createIntent(this, token));
        }
    }

    @Subscribe
    public void onTakePhotoActivity(OnTakePictureClickEvent event) {
        // Without a photo path the add-picture dialog opens.
        if (event.getPhotoPath() == null) {
            AddPictureDialog.showDialog(getFragmentManager());
        }
    }

    @Override
    public void onCameraRequested() {
        // Without storage a toast is shown.
        if (FileUtils.isStorageMounted()) {
            handleLogEdit();
        } else {
            showToast(R.string.no_sdcard);
        }
    }

    @Override
    public void onLibraryRequested() {
        // Precondition: logEditFragment exists.
        logEditFragment.pickPicture();
    }

    @Override
    public void requestToTurnOnLocation(ResolvableApiException exception) {
        // A resolvable exception opens the system dialog with request 512; otherwise an alert
        // offers the location settings.
        if (exception != null) {
            try {
                // The result arrives in onActivityResult with request 512.
                exception.startResolutionForResult(this, 512);
            } catch (IntentSender.SendIntentException sendException) {
                sendException.printStackTrace();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, 2131820713));
            // OK opens location settings with request 512; cancel shows the location message.
            builder.setMessage(getString(R.string.turn_off_mobile_data_message))
                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> openLocationSettings(dialog, which))
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> onLocationSettingsCanceled(dialog, which));
            builder.create().show();
        }
    }

    private void openLocationSettings(DialogInterface dialog, int which) {
        // The settings result also arrives with request 512.
        startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 512);
    }

    private void onLocationSettingsCanceled(DialogInterface dialog, int which) {
        showLocationMessage();
        dialog.cancel();
    }

    private void showLocationMessage() {
        Toast.makeText(getApplicationContext(), getString(R.string.permission_location_message), Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onLocationEnabled() {
        // Starts the download once, offers the GPS dialog and connects to a known device or
        // searches.
        startDownloadService();
        showGpsModeDialog();
        connectToKnownDevice(true);
    }

    private void showGpsModeDialog() {
        // Offered only in map modes when location is not in high-accuracy mode.
        if (settingsPrefs.getInt(SettingsConstants.INSTANCE.getSonarModeKey(), 0) != 0 && isNotHighAccuracyMode()) {
            gpsChangeModeDialog = new GpsChangeModeDialog();
            gpsChangeModeDialog.showImmediately(getFragmentManager());
        }
    }

    private boolean isNotHighAccuracyMode() {
        // A missing setting counts as high accuracy, so no dialog.
        try {
            // 3 is the high accuracy location mode
            return 3 != Settings.Secure.getInt(getContentResolver(), "location_mode");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void connectToKnownDevice(boolean search) {
        // The intent's device comes first, with type 1 by default.
        String address = getIntent().getStringExtra("DEVICE_ADDRESS");
        if (address != null) {
            connectTo(address, getIntent().getStringExtra("DEVICE_NAME"), getIntent().getIntExtra("DEVICE_TYPE", 1));
            return;
        }
        // Next is the device behind the joined wifi, when its address and name are known, with
        // type 2.
        if (ConnectionUtils.INSTANCE.isWifiNetworkOn(getApplicationContext())) {
            String wifiAddress = ConnectionUtils.INSTANCE.getConnectedDeeperAddress(this);
            String wifiName = ConnectionUtils.INSTANCE.getConnectedDeeperName(this);
            if (!TextUtils.isEmpty(wifiAddress) && !TextUtils.isEmpty(wifiName)) {
                connectTo(wifiAddress, wifiName, 2);
                return;
            }
        }
        if (search) {
            // Otherwise a search starts if asked.
            restartSearch();
        }
    }

    private void connectTo(String address, String name, int type) {
        // A connector is built from type, address and name, then a connect is queued.
        replaceConnector(DeeperConnector.create(type, address, name));
        connectionFragment.addBinderReadyCallback(connectCallback);
    }

    private void restartSearch() {
        // The restart keeps wifi on, wakes sonar and stops any demo.
        doNotDisableWifi = true;
        wakeSonar();
        stopSimulation();
        // A connected device is released from the app first, and the disconnect is reported.
        if (connector != null && connector.getState() == 2) {
            XLog.w("Terminate connection - reconnect");
            app.setConnector(null, false);
            getTracker().send(
                    GaEventBuilder.INSTANCE.buildEventBuilder("Hardware", "disconnect", "Reconnect", null)
                            .build()
            );
        }
        // The search starts once location permission is granted.
        locationPermissionService.runWithPermission(this, () -> startSearch());
    }

    private void startSearch() {
        // Search timing starts, then the search callback and scan listener are set.
        searchTimer.start();
        connectionFragment.addBinderReadyCallback(searchCallback);
        connectionFragment.setScanResultsListener(this);
    }

    private boolean isLocationEnabled() {
        // Both the availability service and the system setting must report location on.
        return locationAvailabilityService.isLocationEnabled(getApplicationContext()) && LocationUtils.isLocationEnabled(this);
    }

    private void startDownloadService() {
        // Starts once per activity instance.
        if (downloadStarted) {
            return;
        }
        downloadStarted = true;
        // Tells the download service whether a network was available when it started.
        boolean networkAvailable = ConnectionUtils.INSTANCE.isNetworkAvailable(getApplicationContext());
        Intent intent = new Intent(getApplicationContext(), DownloadFileService.class);
        intent.putExtra("networkAvailable", networkAvailable);
        intent.putExtra("languageCode", "en");
        startService(intent);
    }

    private void notifyConnectionChanged(int connectionState, DeeperConnector connector, float value) {
    }

    private int batteryIconRes(int level) {
        // Below 25, 50, 75 and 100 give four charging images; 100 or more gives the last image,
        // which setBatteryIcon treats as not animated.
        if (level < 25) {
            return 2131230839;
        }
        if (level < 50) {
            return 2131230840;
        }
        if (level < 75) {
            return 2131230841;
        }
        if (level < 100) {
            return 2131230842;
        }
        return 2131230828;
    }

    private int signalColor(int rssi) {
        // Above -50, -60 and -70 dBm give three colours; -70 or below gives the fourth.
        return rssi > -50
                ? 2131099797 :
                rssi > -60
                        ? 2131099799 :
                        rssi > -70
                                ? 2131099798 :
                                2131099800;
    }

    @Override
    public void onMessageShown() {
    }

    @Override
    public void onMessageClosed() {
    }

    @Override
    public void onLogEditFinished(Object trigger) {
    }

    public void onSimulationEnd() {
    }

    /**
     * Connects the phone location service and the device's location and GPS callbacks to the
     * activity through a WeakReference. Device listeners are set only while active and the
     * connector is in an enabled state.
     */
    private static class LocationReceiver implements DeeperConnectionStateListener,
            DeeperGpsStatusChangeListener,
            DeeperLocationListener,
            LocationService.LocationObserver {

        /**
         * Application context and database captured on the first start.
         */
        private Context context;
        private LocationService locationService;
        private DeeperConnector connector;
        private DeeperCouchbase couchbase;
        /**
         * True when the last mode 2 location was less accurate than 50 m.
         */
        private boolean lowAccuracy = false;
        /**
         * States 1 to 4 enable device listening; missing states read as false.
         */
        private final SparseBooleanArray enabledStates = new SparseBooleanArray(4);
        /**
         * Last device GPS status, -1 until one arrives; updateSonarMode reads it.
         */
        private int gpsStatus = -1;
        /**
         * Weak, so the receiver does not keep the activity alive.
         */
        private final WeakReference<MainDeeperActivity> activityRef;
        /**
         * Whether the current mode wants locations, set by setActive.
         */
        private boolean active;
        /**
         * Whether this receiver is a location service observer.
         */
        private boolean started;
        /**
         * Whether device location and GPS listeners are set.
         */
        private boolean listening;

        LocationReceiver(MainDeeperActivity activity) {
            activityRef = new WeakReference<>(activity);
            active = false;
            started = false;
            listening = false;
            // These four states allow listening; the rest default to false.
            enabledStates.put(2, true);
            enabledStates.put(1, true);
            enabledStates.put(3, true);
            enabledStates.put(4, true);
        }

        public final void start(LocationService locationService, DeeperConnector connector) {
            // Context and database are taken once; a collected activity stops the start.
            if (this.context == null) {
                MainDeeperActivity activity = this.activityRef.get();
                if (activity == null) return;
                this.context = activity.getApplicationContext();
                couchbase = ((DeeperApplication) activity.getApplication()).getCouchbase();
            }
            this.locationService = locationService;
            this.connector = connector;
            // A null connector is allowed; only the phone observer is added then.
            if (this.connector != null)
                this.connector.addStateListener((DeeperConnectionStateListener) this);
            // The service reports phone locations to onLocationUpdated.
            this.locationService.addObserver(this);
            started = true;
            // Device listeners follow the current active flag and state.
            updateListeners();
        }

        public final void stop() {
            // Reverses start: the observer is removed only if added, device listeners only if set.
            if (started) {
                locationService.removeObserver(this);
                started = false;
            }
            if (listening) {
                if (connector != null) {
                    connector.setLocationListener(null);
                    connector.setGpsListener(null);
                }
                listening = false;
            }
            // The state listener is removed and references dropped.
            if (connector != null)
                connector.removeStateListener(this);
            locationService = null;
            connector = null;
        }

        /**
         * Enables location and GPS listeners on the current Deeper if
         * location is relevant to what the user wants to see and the Deeper
         * is in one of the enabled connection states.
         */
        public final void setActive(boolean active) {
            // Re-evaluates device listeners for the new flag.
            this.active = active;
            updateListeners();
        }

        private void updateListeners() {
            // No connector, nothing to set.
            if (connector == null) return;

            // Example: active in state 2 listens; in state 0 it does not.
            boolean shouldListen = active && enabledStates.get(connector.getState(), false);
            // Listeners change only when the decision changes.
            if (shouldListen != listening) {
                if (shouldListen) {
                    connector.setLocationListener(this);
                    connector.setGpsListener(this);
                } else {
                    connector.setLocationListener(null);
                    connector.setGpsListener(null);
                }
                listening = shouldListen;
            }
        }

        /**
         * Processes location received from the phone location services.
         * Inaccurate locations are still used for the session when it has no
         * location yet.
         */
        @Override
        public void onLocationUpdated(Location location) {
            // Logged before the simulation and null checks.
            CrashlyticsTracker.INSTANCE.logLocation(location);
            // Phone locations are ignored during a simulation.
            if (SonarSession.getInstance().isSimulation() || location == null) {
                return;
            }

            // The first fix accurate to 20 m or better becomes the session's location.
            DocSession session = couchbase.getCurrentSession();
            if (location.hasAccuracy() && location.getAccuracy() <= 20.0F &&
                    session != null && session.getLocation() == null) {
                session.setLocation(location);
            }

            // Fixes within 20 m go to the recorder; Location reports 0 when it has no accuracy, so
            // such fixes pass.
            if (location.getAccuracy() <= 20.0F) {
                SessionRecorder.getInstance().updateLocation(location);
            }

            // A collected activity or missing renderer ends here.
            MainDeeperActivity activity = activityRef.get();
            if (activity == null) return;
            if (activity.chartRenderer == null) return;

            // Shows accuracy in whole metres.
            if (activity.gpsAccuracyText != null) {
                activity.gpsAccuracyText.setText(
                        String.format(Locale.US, "%.0fm", Float.valueOf(location.getAccuracy())));
            }

            // Modes 3 and 1 feed the fix as GPS; ice mode also updates the GPS indicator.
            if (activity.sonarMode == 3) {
                activity.chartRenderer.updateFromGps(location);
            } else if (activity.sonarMode == 1) {
                // Ice mode updates the renderer before the indicator.
                activity.chartRenderer.updateFromGps(location);
                // The indicator shows only while device listeners are set.
                updateGpsIndicator(location, activity);
            } else if (activity.sonarMode == 2) {

                // Mode 2 follows the phone.
                DeeperDescriptor descriptor = activity.connector != null ?
                        activity.connector.getDescriptor() : null;

                // A charging device ignores phone locations.
                if (descriptor != null && descriptor.isCharging()) {
                    return;
                }
                // Without device listeners only the renderer's location is updated.
                if (!listening) {
                    activity.chartRenderer.updateLocation(location);
                    return;
                }
                // Descriptor required before charting.
                if (descriptor == null) {
                    return;
                }
                // Accuracy of 50 m or better charts the fix.
                boolean isAccurate = location.hasAccuracy() && location.getAccuracy() <= 50.0F;
                if (isAccurate) {
                    ChartingUtils.updateLocation(activity.chartRenderer,
                            activity.sessionRecorder,
                            activity.couchbase,
                            location);
                }

                // Inside the accurate branch lowAccuracy is false, so the track is extended, not
                // restarted.
                lowAccuracy = !isAccurate;
                if (isAccurate) {
                    // The map moves with the position.
                    activity.updateMapPosition(Geo.INSTANCE.toMapPos(location), lowAccuracy);
                }

                // The renderer and map follow the accurate fix.
                if (isAccurate && activity.chartRenderer != null) {
                    activity.chartRenderer.updateLocation(location);
                    activity.moveMapTo(Geo.INSTANCE.toMapPos(location));
                }
            }
        }

        private void updateGpsIndicator(Location location, MainDeeperActivity activity) {
            // Only while listening to the device.
            if (!listening) {
                return;
            }
            if (activity.chartRenderer == null)
                return;

            ChartRenderer chartRenderer = activity.chartRenderer;
            // A location accepted by the renderer flashes the green indicator for 5 seconds.
            if (chartRenderer.addSonarLocation(activity.connector, location)) {
                showTemporaryIndicator(activity);
            } else if (!chartRenderer.getIceHoleService().isEnabled() && activity.connector != null
                    && isConnectedDeeper(activity.connector)) {
                // Otherwise a connected device in water, not charging, with the hole service off
                // shows blinking status 3.
                activity.setGpsIcon(3);
            }
        }

        private boolean isConnectedDeeper(DeeperConnector connector) {
            // Connected, with a descriptor, not charging and in water.
            return connector.getState() == 2 &&
                    connector.getDescriptor() != null &&
                    !connector.getDescriptor().isCharging() && !connector.getDescriptor().isOutOfWater();
        }

        /**
         * Displays GPS as on for few seconds (in order to avoid
         * on-off-on-off-on flashing).
         */
        private void showTemporaryIndicator(MainDeeperActivity activity) {
            // Runs on the UI thread.
            activity.runOnUiThread(() -> showIndicator(activity));
        }

        /**
         * Shows status 0 first, then sets the flag that blocks other status changes.
         */
        private static void showIndicator(MainDeeperActivity activity) {
            XLog.i("Show temporary green GPS indicator");
            activity.setGpsIcon(0);
            activity.gpsFlashActive = true;
            // The Handler is created on the UI thread, so the hide runs there 5 seconds later.
            new Handler().postDelayed(() -> hideIndicator(activity), 5000L);
        }

        private static void hideIndicator(MainDeeperActivity activity) {
            XLog.i("Hide temporary green GPS indicator");
            // The flag is cleared before setGpsIcon, which would otherwise return early; status 4
            // hides the icon.
            activity.gpsFlashActive = false;
            activity.setGpsIcon(4);
        }

        @Override
        public void onConnectionStateChanged(DeeperConnector connector) {
            // State changes re-evaluate device listeners.
            updateListeners();
        }

        @Override
        public void onGpsStatusChanged(final int gpsStatusReceived) {

            XLog.d("onDeeperGpsStatusReceived: " + gpsStatusReceived);

            // A collected activity ends here.
            MainDeeperActivity activity = activityRef.get();
            if (activity == null) return;

            // Only a changed status is handled.
            if (this.gpsStatus != gpsStatusReceived) {
                this.gpsStatus = gpsStatusReceived;
                // Mode 3 shows the status on the UI thread; modes 0, 1 and 2 turn device GPS off.
                if (activity.sonarMode != 1 && activity.sonarMode != 2 && activity.sonarMode != 0) {
                    if (activity.sonarMode == 3) {
                        activity.runOnUiThread(() -> applyGpsStatus(activity, gpsStatusReceived));
                    }
                } else {
                    disableGps(activity.connector);
                }
            }
        }

        /**
         * Static helper run on the UI thread.
         */
        private static void applyGpsStatus(MainDeeperActivity activity, int gpsStatus) {
            activity.setGpsIcon(gpsStatus);
        }

        /**
         * Device GPS off when a connector exists.
         */
        private void disableGps(DeeperConnector connector) {
            if (connector != null)
                connector.getController().setGpsEnabled(false);
        }

        @Override
        public void onLocationChanged(Location location) {

            XLog.d("Deeper location received: " + location + "; GPS status: " + gpsStatus);

            // Device location needs an activity and descriptor.
            MainDeeperActivity activity = activityRef.get();
            if (activity == null) return;

            DeeperDescriptor descriptor = activity.connector != null ?
                    activity.connector.getDescriptor() : null;

            if (descriptor == null) return;
            // Mode 3 only; other modes turn device GPS off.
            if (activity.sonarMode != 2 && activity.sonarMode != 1 && activity.sonarMode != 0) {
                // In water, not too shallow, not charging and GPS status 0 charts the location and
                // extends the track; this branch is also taken whenever chartRenderer is null.
                if (!SonarSession.getInstance().isTooShallow() && !descriptor.isOutOfWater()
                        && !descriptor.isCharging() && gpsStatus == 0 || activity.chartRenderer == null) {
                    ChartingUtils.updateLocation(activity.chartRenderer, activity.sessionRecorder, activity.couchbase, location);
                    activity.recordPosition(Geo.INSTANCE.toMapPos(location));
                } else {
                    // Otherwise the renderer's location is updated without charting.
                    activity.chartRenderer.updateLocation(location);
                }
                return;
            }
            disableGps(activity.connector);
        }
    }

    /**
     * Linear interpolator that, while animating, tells sceneView the menu's current height.
     */
    private class MenuAnimator extends LinearInterpolator implements Panel.OnPanelListener {
        private boolean opening = true;
        private boolean animating = false;
        /**
         * Menu height when collapsed.
         */
        private int collapsedHeight;

        MenuAnimator(Resources resources) {
            collapsedHeight = resources.getDimensionPixelOffset(2131165382);
        }

        @Override
        public float getInterpolation(float input) {
            // The timing stays linear; height is a side effect.
            float parameter = super.getInterpolation(input);
            // Nothing is sent outside an animation.
            if (!animating) return parameter;

            // Opening uses t, closing 1 − t.
            final float ratio = opening ? parameter : 1.0F - parameter;
            int expandedHeight = menuPanel.getContent().getHeight();

            // Example: collapsed 100, expanded 300, opening at t 0.2 gives 100 − 60 = 40.
            float height = collapsedHeight - expandedHeight * ratio;
            sceneView.setMenuHeight(height);
            return parameter;
        }

        @Override
        public void onPanelClosed(Panel panel) {
            // Closed sets menu height 0; opened sets the collapsed height.
            animating = false;
            opening = false;
            sceneView.setMenuHeight(0.0F);
        }

        @Override
        public void onPanelOpened(Panel panel) {
            // Animation ends when the panel is fully open.
            animating = false;
            opening = true;
            sceneView.setMenuHeight(collapsedHeight);
        }

        @Override
        public void onPanelToggled(Panel panel) {
            // A toggle starts the animation.
            animating = true;
        }
    }

    /**
     * When the recorder resumes a session, existing chart data is loaded into the renderer; the
     * returned flag turns true once loading finishes.
     */
    private static class ResumedChartLoader implements SessionRecorder.SessionResumeCoordinator {
        private WeakReference<MainDeeperActivity> activityRef;

        ResumedChartLoader(MainDeeperActivity context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        public AtomicBoolean acquireWriteFlag(DocSession session) {
            MainDeeperActivity activity = activityRef.get();
            // With an activity and renderer the chart is loaded.
            if (activity != null && activity.chartRenderer != null) {
                DeeperCouchbase couchbase = ((DeeperApplication) activity.getApplication()).getCouchbase();
                // Set by markLoaded after the load finishes.
                AtomicBoolean chartFlag = new AtomicBoolean(false);

                // Load existing chart data
                ChartingUtils.loadChart(couchbase,
                        activity.getContentResolver(),
                        session,
                        0,
                        activity.chartRenderer,
                        2,
                        new AtomicBoolean(false),
                        () -> markLoaded(chartFlag));
                // Handed to the recorder before the load ends.
                return chartFlag;
            }
            // Without an activity or renderer the flag is already true.
            return new AtomicBoolean(true);
        }

        /**
         * Called when the load finishes.
         */
        private static void markLoaded(AtomicBoolean chartLoaded) {
            chartLoaded.set(true);
        }
    }
}

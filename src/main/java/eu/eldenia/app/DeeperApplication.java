/*
 * Boots the app's shared services when the process starts and hands them to screens and services
 * through getters and the Ref interfaces it implements. onCreate runs a fixed order: logging,
 * crash reporting and push setup, storage, the user manager, one-time database repairs, analytics,
 * visibility and connectivity listeners, then a version ping. Network backends, the file-sync
 * service and the offline maps manager are built on first request and kept in fields, so later
 * calls get the same instance until logout drops the sync service. Connectivity and visibility
 * callbacks drive Couchbase replication by resuming, pausing or resetting the file-sync service.
 */
package eu.eldenia.app;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.rallevia.ui.MapView;
import com.crashlytics.android.Crashlytics;
import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.lanreren.deeper.communication.AdminHooks;
import com.lanreren.deeper.communication.DeeperConnector;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.onesignal.OneSignal;

import eu.eldenia.app.integration.User;
import eu.eldenia.app.integration.UserManager;
import eu.eldenia.app.integration.UserManagerRef;
import eu.eldenia.app.map.offline.OfflineMapsManager;
import eu.eldenia.app.map.offline.OfflineMapsManagerImpl;
import eu.eldenia.app.map.offline.OfflineMapsManagerRef;
import eu.eldenia.app.map.view.DeeperMapView;
import eu.eldenia.app.mautic.MauticBackend;
import eu.eldenia.app.mautic.UpdateMauticUserData;
import eu.eldenia.app.model.SettingsConstants;
import eu.eldenia.app.service.ConnectivityReceiver;
import eu.eldenia.app.service.NewVersionChecker;
import eu.eldenia.app.service.PeriodicUploadService;
import eu.eldenia.app.service.SimulationManager;
import eu.eldenia.app.service.StarterService;
import eu.eldenia.app.service.onesignal.PushNotificationOpenedHandler;
import eu.eldenia.app.service.onesignal.PushNotificationReceivedHandler;
import eu.eldenia.app.service.task.UpdateUserOperation;
import eu.eldenia.app.util.TagManagerUtils;
import eu.eldenia.app.util.UserManagerImpl;
import eu.eldenia.common.BuildFlavor;
import eu.eldenia.common.CommonConfig;
import eu.eldenia.common.service.AppVisibilityDetector;
import eu.eldenia.common.service.DeeperXLogPrinter;
import eu.eldenia.common.service.MobileNetworkBinder;
import eu.eldenia.common.service.OkHttpClientBuilder;
import eu.eldenia.common.utils.AndroidUtils;
import eu.eldenia.common.utils.DeviceUtils;
import eu.eldenia.common.utils.ServiceUtils;
import eu.eldenia.data.R;
import eu.eldenia.data.couchbase.DeeperCouchbase;
import eu.eldenia.data.couchbase.DeeperCouchbaseSingleton;
import eu.eldenia.data.couchbase.entity.CouchbaseUser;
import eu.eldenia.data.couchbase.migration.MigrateToCouchbaseService;
import eu.eldenia.data.network.synchronization.CouchbaseBackend;
import eu.eldenia.data.network.synchronization.FileSyncService;
import eu.eldenia.data.network.synchronization.FileSyncServiceImpl;
import eu.eldenia.data.network.synchronization.FileSyncServiceRef;
import eu.eldenia.data.network.synchronization.ProgressResponseBody;
import eu.eldenia.data.preferencies.NetworkUrls;
import eu.eldenia.data.preferencies.SettingsUtils;
import eu.eldenia.data.service.SoundWarningManager;
import eu.eldenia.data.service.analytics.AnalyticsService;
import eu.eldenia.data.service.analytics.CrashlyticsTracker;
import eu.eldenia.data.service.analytics.Fields;
import eu.eldenia.data.service.analytics.GaEventBuilder;
import eu.eldenia.data.service.analytics.GaTracker;
import eu.eldenia.data.sql.DeeperDatabase;
import eu.eldenia.data.sql.session.SonarSession;
import eu.eldenia.data.utils.ConnectionUtils;
import eu.eldenia.registration.DeeperContextWrapper;
import eu.eldenia.registration.OnLoginListener;
import eu.eldenia.registration.RegistrationModule;
import eu.eldenia.registration.network.UserBackend;
import eu.eldenia.registration.util.LoginUserDataTokenMigrationManager;
import eu.eldenia.sdk.firmware.FirmwareBackend;
import eu.eldenia.sdk.firmware.FirmwareBackendRef;
import eu.eldenia.sdk.firmware.FirmwareDownloadService;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DeeperApplication extends MultiDexApplication implements UserManagerRef, OfflineMapsManagerRef,
        ConnectivityReceiver.ConnectivityReceiverListener, FileSyncServiceRef, OnLoginListener, RegistrationModule,
        FirmwareBackendRef {

    /**
     * Rewrites every request with FORCE_NETWORK cache control, so answers come from the server
     * even though the Couchbase client attaches a disk cache; it is static so it exists before any
     * instance.
     */
    public static final Interceptor forceNetworkInterceptor;

    static {
        // Runs once when the class loads, before onCreate: debug mode is turned off, and because
        // the constant "Prod" is compared, prod becomes true and dev becomes false.
        CommonConfig.INSTANCE.setDebug(false);
        BuildFlavor.INSTANCE.setProd("Prod".equals("Prod"));
        BuildFlavor.INSTANCE.setDev("Prod".equals("Dev"));
        forceNetworkInterceptor = chain -> chain.proceed(
                chain.request().newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build());
    }

    /**
     * Flags kept in the default shared preferences; each is written only after its repair call
     * returns, so a repair that throws runs again on the next start.
     */
    private static final String KEY_WAS_SESSION_DB_DATA_BASE_CORRUPTION_FIXED = "wasCorruptionDbFixWasExecuted";
    private static final String KEY_WAS_DATABASE_JUNK_FILES_FIXED = "wasJunkDatabaseFilesWasExecuted";

    private static void initEarlyHooks() {
    }

    private static void initLateHooks() {
    }


    private DeeperDatabase database;
    private DeeperCouchbase couchbase;
    private boolean tablet;
    private SoundWarningManager soundWarningManager;
    private SimulationManager simulationManager;
    private DeeperConnector connector;
    /**
     * Holds the isSimulation argument of setConnector, which is what isConnectorEnabled reports.
     */
    private boolean connectorEnabled;

    private OfflineMapsManager offlineMapsManager;

    private UserManager userManager;
    private UserBackend userBackend;
    private CouchbaseBackend couchbaseBackend;
    private FirmwareBackend firmwareBackend;
    private MauticBackend mMauticBackend;
    private boolean mapLicenseRegistered;
    /**
     * Starts true and is flipped by the visibility detector callbacks registered in
     * startAppVisibilityDetector.
     */
    private boolean appVisible = true;
    private SharedPreferences defaultPreferences;
    /**
     * Stays null until onCreate assigns it, so readers must not run before application start.
     */
    public SharedPreferences appSettings;
    private LoginUserDataTokenMigrationManager loginMigrationManager;
    /**
     * Built lazily by getFileSyncService once a user with a token exists, and set back to null by
     * logout.
     */
    private FileSyncService fileSyncService;

    private ConnectivityReceiver connectivityReceiver;
    private boolean started = false;
    /**
     * Last connectivity state seen; it starts false, so the first connected broadcast triggers a
     * sync and repeats of the same state are ignored.
     */
    private boolean connected = false;

    @Override
    public void onCreate() {
        initEarlyHooks();
        super.onCreate();
        // Logging is set up before later steps can write through XLog.
        configureLogging();
        initLateHooks();
        NewVersionChecker.getInstance().checkForUpdate(getApplicationContext());
        Fabric.with(this, new Crashlytics());

        initOneSignal();

        tablet = DeviceUtils.INSTANCE.isTablet(this);
        // Couchbase must be assigned before trackSettings and the tracker getters, which read
        // getCouchbase().getAnalytics().
        couchbase = DeeperCouchbaseSingleton.INSTANCE.get(this);
        this.database = DeeperDatabase.Companion.getInstance(this);
        simulationManager = new SimulationManager();
        // This also assigns defaultPreferences, which the repair checks just below read, so it
        // must come first.
        initUserManager();

        // Both repairs run only while their flag is absent or false; with no stored value the
        // default false makes them run on the first start.
        if (!defaultPreferences.getBoolean(KEY_WAS_SESSION_DB_DATA_BASE_CORRUPTION_FIXED, false)) {
            SessionDbCorruptionHandler.removeCorruptedColumnAnomalyAndReinstallDatabase(this);
            defaultPreferences.edit().putBoolean(KEY_WAS_SESSION_DB_DATA_BASE_CORRUPTION_FIXED, true).apply();
        }
        if (!defaultPreferences.getBoolean(KEY_WAS_DATABASE_JUNK_FILES_FIXED, false)) {
            SessionDbCorruptionHandler.fixJunkFiles(this);
            defaultPreferences.edit().putBoolean(KEY_WAS_DATABASE_JUNK_FILES_FIXED, true).apply();
        }

        trackSettings();
        initAdminHooks();
        setSoundWarningManager(new SoundWarningManager(this));

        appSettings = SettingsUtils.INSTANCE.getAppSharedPreferences(this);

        // With no stored "history" value the sonar session window is 15 minutes; a stored 30 gives
        // a 30-minute window.
        int history = appSettings.getInt("history", 15);
        SonarSession.getInstance().setWindowMinutes(history);
        TagManagerUtils.setSelectedTenant(this);
        // AsyncTask is loaded here on the main thread before the upload service starts; if loading
        // or setup fails the error goes to Crashlytics and startup continues.
        try {
            Class.forName("android.os.AsyncTask");
            PeriodicUploadService.initializeUploadService(this);
        } catch (ClassNotFoundException e) {
            XLog.e("cannot load AsyncTask",e);
            Crashlytics.logException(e);
        }catch (IllegalArgumentException e){
            Crashlytics.logException(e);
        }
        // The analytics service gets both trackers and a fixed version string; its receiver is
        // then registered with LocalBroadcastManager, so only in-process broadcasts reach it.
        AnalyticsService analyticsService = AnalyticsService.Companion.create(this, getGaTracker(), getCrashlyticsTracker(), "02.025.000.26");


        LocalBroadcastManager mLoBrcMgr = LocalBroadcastManager.getInstance(this);
        mLoBrcMgr.registerReceiver(analyticsService.getReceiver(), analyticsService.getIntentFilter());

        // The StarterService is built with the application and no reference to it is kept.
        new StarterService(DeeperApplication.this);

        startAppVisibilityDetector();

        // The mobile network binder is only created on API 21 (Lollipop) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MobileNetworkBinder mobileNetworkBinder = new MobileNetworkBinder();
            mobileNetworkBinder.bind(DeeperApplication.this);
        }

        // The receiver reports back to this object through onConnectivityChanged.
        connectivityReceiver = new ConnectivityReceiver(this);
        registerConnectivityReceiver();

        // The version ping runs only with a data connection and when the stored version is missing
        // or differs from the installed one.
        if (ConnectionUtils.INSTANCE.isAnyDataConnected(getApplicationContext()) && isAppVersionChanged()) {
            reportVersionAsync();
        }
    }

    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    /**
     * Privacy consent is required, so OneSignal holds back user data until updateUserNotifications
     * calls provideUserConsent(true); the device is unsubscribed when the user turns notifications
     * off.
     */
    private void initOneSignal() {
        OneSignal.setRequiresUserPrivacyConsent(true);
        OneSignal.startInit(this)
                .setNotificationReceivedHandler(new PushNotificationReceivedHandler())
                .setNotificationOpenedHandler(new PushNotificationOpenedHandler())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }


    /**
     * Public so it can be called again; it also reloads defaultPreferences and replaces the
     * userManager instance.
     */
    public void initUserManager() {
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        userManager = new UserManagerImpl(this, defaultPreferences);
        User user = userManager.getUser();
        if (user != null && user.getId() == -404) {// clear the placeholder user with id -404
            userManager.setUser(null);
        }
        loginMigrationManager = new LoginUserDataTokenMigrationManager(defaultPreferences, userManager);
        // Login data is migrated before the token refresh, so the refresh sees the migrated user.
        loginMigrationManager.migrateUserLoginData();
        if (userManager.getUser() != null) UpdateUserOperation.refreshUserToken(this);
    }


    /**
     * Going to the background pauses replication only when a sync service exists, no Couchbase
     * migration is running and a Couchbase user is stored; coming to the foreground resets the
     * sync state.
     */
    private void startAppVisibilityDetector() {
        new AppVisibilityDetector(this, new AppVisibilityDetector.AppVisibilityCallback() {
            @Override
            public void onBackground() {
                appVisible = false;
                if (fileSyncService != null && !MigrateToCouchbaseService.Companion.isMigrating()) {
                    if (fileSyncService.getPreferences().getCouchbaseUser() != null) {
                        fileSyncService.pauseReplication();
                    }
                }
            }

            @Override
            public void onForeground() {
                appVisible = true;
                if (fileSyncService != null) {
                    fileSyncService.resetState();
                }
            }
        });
    }

    private static void onMauticUpdated(boolean success) {
    }


    /**
     * Sets custom dimensions 1, 2 and 5 on the tracker: visibility setting as "y"/"n", the user
     * group, and Play Services presence as "y"/"n".
     */
    private void trackSettings() {
        getGaTracker().set(Fields.INSTANCE.customDimensionKey(1), SettingsUtils.INSTANCE.isAppVisibilityEnabled(this) ? "y" : "n");
        getGaTracker().set(Fields.INSTANCE.customDimensionKey(2), SettingsUtils.INSTANCE.getUserGroup(this));
        getGaTracker().set(Fields.INSTANCE.customDimensionKey(5), isPlayServicesAvailable() ? "y" : "n");
    }

    /**
     * Only a missing or invalid service counts as unavailable; any other status, including one
     * that needs an update, counts as available.
     */
    public final boolean isPlayServicesAvailable() {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        return status != ConnectionResult.SERVICE_MISSING && status != ConnectionResult.SERVICE_INVALID;
    }

    public void setConnector(DeeperConnector connector, boolean isSimulation) {
        this.connector = connector;
        this.connectorEnabled = isSimulation;
    }

    /**
     * Two connectors match when both are non-null, share a type and have equal addresses;
     * TextUtils.equals also treats two null addresses as equal.
     */
    public boolean isSameConnector(DeeperConnector connector) {
        return connector != null && this.connector != null && connector.getType() == this.connector.getType()
                && TextUtils.equals(connector.getAddress(), this.connector.getAddress());
    }

    public boolean isConnectorEnabled() {
        return connectorEnabled;
    }

    public DeeperDatabase getDeeperDatabase() {
        return this.database;
    }

    // the names the screens use
    public DeeperDatabase getDatabase() {
        return getDeeperDatabase();
    }

    public DeeperCouchbase getSessionRepository() {
        return getCouchbase();
    }

    /**
     * Same as setConnector, under the name the screens call.
     */
    public void setDevice(DeeperConnector connector, boolean isSimulation) {
        setConnector(connector, isSimulation);
    }

    public boolean isTablet() {
        return tablet;
    }

    public SimulationManager getSimulationManager() {
        return simulationManager;
    }

    public SoundWarningManager getSoundWarningManager() {
        return soundWarningManager;
    }

    @Override
    public UserManager getUserManager() {
        return userManager;
    }

    public void setSoundWarningManager(SoundWarningManager manager) {
        this.soundWarningManager = manager;
    }

    /**
     * Installs a process-wide AdminHooks instance that reports events to analytics and exceptions
     * to Crashlytics.
     */
    private void initAdminHooks() {
        AdminHooks.setInstance(new AdminHooks() {

            // getStringRes maps position 0, 1 and 2 to these three strings; any other position
            // throws ArrayIndexOutOfBoundsException.
            private final int[] resourceIds = new int[]{com.lanreren.deeper.R.string.destination, com.lanreren.deeper.R.string.message, com.lanreren.deeper.R.string.message_sms};

            @Override
            public void sendEvent(String event) {
                // Each event is sent with category "Research", action "Errors" and the event text
                // as label.
                getGaTracker().send(GaEventBuilder.INSTANCE
                        .buildEventBuilder("Research", "Errors", event, null)
                        .build());
            }

            @Override
            public void logException(Throwable exception) {
                Crashlytics.logException(exception);
            }

            @Override
            public int getStringRes(int position) {
                return resourceIds[position];
            }
        });
    }


    /**
     * Asks the tracker factory on every call, using the Couchbase analytics store, so it needs
     * couchbase to be assigned.
     */
    public GaTracker getGaTracker() {
        return GaTracker.Companion.getInstance(this, getCouchbase().getAnalytics(), com.lanreren.deeper.R.xml.universal_tracker);
    }

    public CrashlyticsTracker getCrashlyticsTracker() {
        // The tracker is obtained with whatever user is signed in at the time of the call.
        return CrashlyticsTracker.Companion.getInstance(this, getUserManager().getUser(),getCouchbase().getAnalytics());
    }

    /**
     * Built on first call against the API base URL and reused afterwards.
     */
    @Override
    public UserBackend getUserBackend() {
        if (userBackend == null) {
            userBackend = createRetrofit(NetworkUrls.INSTANCE.getApiUrl(this)).create(UserBackend.class);
        }
        return userBackend;
    }

    public CouchbaseBackend getCouchbaseBackend() {
        if (couchbaseBackend == null) {
            couchbaseBackend = createCouchbaseRetrofit(NetworkUrls.INSTANCE.getCouchbaseUrl(this)).create(CouchbaseBackend.class);
        }
        return couchbaseBackend;
    }

    @Override
    public FirmwareBackend getFirmwareBackend() {
        if (firmwareBackend == null) {
            firmwareBackend = createRetrofit(NetworkUrls.INSTANCE.getFirmwareUrl(this)).create(FirmwareBackend.class);
        }
        return firmwareBackend;
    }

    /**
     * Each call builds a fresh OkHttp client from the shared builder, with Gson conversion.
     */
    private Retrofit createRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .client(OkHttpClientBuilder.INSTANCE.create(this).build())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    private MauticBackend getMauticBackend() {
        if (mMauticBackend == null) {
            mMauticBackend = createRetrofit(NetworkUrls.INSTANCE.getMauticUrl()).create(MauticBackend.class);
        }
        return mMauticBackend;
    }

    /**
     * 10 * 1024 * 1024 gives a 10,485,760-byte cache in the app cache directory; requests still go
     * to the network, timeouts are five minutes each, and a network interceptor wraps bodies for
     * progress tracking.
     */
    private Retrofit createCouchbaseRetrofit(String baseUrl) {
        int cacheSize = 10 * 1024 * 1024;
        Cache cache = new Cache(getCacheDir(), cacheSize);
        OkHttpClient.Builder client = OkHttpClientBuilder.INSTANCE.create(this);
        client.addInterceptor(forceNetworkInterceptor);
        client.cache(cache);
        client.connectTimeout(5, TimeUnit.MINUTES);
        client.readTimeout(5, TimeUnit.MINUTES);
        client.writeTimeout(5, TimeUnit.MINUTES);
        client.addNetworkInterceptor(DeeperApplication::trackDownloadProgress);
        return new Retrofit.Builder()
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    /**
     * Running as a network interceptor, it swaps each response body for a ProgressResponseBody
     * wrapping the original body.
     */
    private static Response trackDownloadProgress(Interceptor.Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        return originalResponse.newBuilder()
                .body(new ProgressResponseBody(originalResponse.body()))
                .build();
    }

    /**
     * Registers the map license at most once; on a refusal the error goes to Crashlytics and the
     * flag stays false, so the next call tries again.
     */
    public void registerMapLicense() {
        if (mapLicenseRegistered) {
            return;
        }
        try {
            final DeeperContextWrapper contextWrapper = new DeeperContextWrapper(getBaseContext());
            if (MapView.registerLicense(getString(R.string.carto_map_key), contextWrapper)) {
                mapLicenseRegistered = true;
            } else {
                Crashlytics.logException(new GeneralSecurityException("license error"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the log tag to "#SONARAPP" and turns on thread info, a one-level stack trace and
     * borders, printing through DeeperXLogPrinter.
     */
    private void configureLogging() {
        LogConfiguration config = new LogConfiguration.Builder()
                .logLevel(Integer.MAX_VALUE)
                .tag("#SONARAPP")
                .t()
                .st(1)
                .b()
                .build();

        XLog.init(config, new DeeperXLogPrinter());
    }


    public DeeperCouchbase getCouchbase() {
        return couchbase;
    }

    /**
     * Returns null while no user or no token is present; once built, the service is cached and
     * registered with Couchbase, and it keeps the first token until logout clears it.
     */
    @Override
    public FileSyncService getFileSyncService() {
        User user = getUserManager().getUser();
        if (fileSyncService == null) {
            if (user != null && !TextUtils.isEmpty(user.getToken())) {
                fileSyncService = new FileSyncServiceImpl(this, getCouchbase(), getCouchbaseBackend(),
                        user.getToken());
                getCouchbase().setFileSyncService(fileSyncService);
            }
        }
        return fileSyncService;
    }

    /**
     * The sync reference is dropped before the user, so the next getFileSyncService call builds a
     * service for whoever signs in next.
     */
    public void logout() {
        fileSyncService = null;
        getUserManager().setUser(null);
    }

    public DeeperConnector getConnector() {
        return connector;
    }

    public boolean isAppVisible() {
        return appVisible;
    }

    /**
     * The license is registered before the manager is created, and legacy packages are migrated
     * once, when the manager is first built.
     */
    @Override
    public OfflineMapsManager getOfflineMapsManager() {
        if (offlineMapsManager == null) {
            registerMapLicense();
            offlineMapsManager = new OfflineMapsManagerImpl(this);
            ((OfflineMapsManagerImpl) offlineMapsManager).migrateLegacyPackages();
        }
        return offlineMapsManager;
    }

    @Override
    public void onLogin() {
        // Runs on AsyncTask's shared executor, keeping network and OneSignal calls off the calling
        // thread.
        AsyncTask.execute(this::updateUserNotifications);
    }

    /** Fetches the newest device firmware with the signed-in user's token (at start and when a login stores the token). */
    public void downloadFirmware() {
        User user = getUserManager().getUser();
        if (user != null && !TextUtils.isEmpty(user.getToken())) {
            ServiceUtils.INSTANCE.startService(this, FirmwareDownloadService.createIntent(this, user.getToken()));
        }
    }

    /**
     * Needs a data connection and a user with an email; consent, subscription and email are set
     * for any such user, but only validated users go on to the id lookup and Mautic update.
     */
    public void updateUserNotifications() {
        if (!ConnectionUtils.INSTANCE.isAnyDataConnected(getApplicationContext())) {
            return;
        }
        User user = getUserManager().getUser();
        if (user == null || TextUtils.isEmpty(user.getEmail())) {
            return;
        }
        OneSignal.provideUserConsent(true);
        OneSignal.setSubscription(true);
        OneSignal.setEmail(user.getEmail());
        if (!user.isValidated()) {
            return;
        }
        initOneSignalIds(Collections.singletonList(user.getEmail()));
    }

    private void initOneSignalIds(List<String> tags) {
        // OneSignal calls back with its user id and push registration id once they are known.
        OneSignal.idsAvailable((userId, registrationId) ->
                updateMauticUser(tags, userId, registrationId));
    }

    private void updateMauticUser(List<String> tags, String userId, String registrationId) {
        // The update result reaches onMauticUpdated, which has an empty body.
        UpdateMauticUserData.INSTANCE.updateUsers(getMauticBackend(),  tags, userId, registrationId,
                (success) ->
                        onMauticUpdated(success));
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // A repeat of the same state returns early, so only real changes trigger sync and map
        // refresh.
        if (connected == isConnected) {
            return;
        }
        connected = isConnected;
        syncFilesIfConnected();
        DeeperMapView.Companion.onConnectivityChanged(getApplicationContext());
    }

    private void syncFilesIfConnected() {
        // The state is checked again here rather than trusting the broadcast; the sync service can
        // still be null when the user has no token.
        if (ConnectionUtils.INSTANCE.isAnyDataConnected(getApplicationContext())) {
            if (getUserManager().getUser() == null) {
                return;
            }
            FileSyncService fileSyncService = getFileSyncService();
            if (fileSyncService != null) {
                startFileSync(fileSyncService);
            }
        }
    }

    private void startFileSync(FileSyncService service) {
        XLog.i("Start file sync service");
        // Without a replication yet, credentials come from the stored Couchbase user, if any;
        // otherwise the existing replication is resumed.
        if (service.getReplication() == null) {
            CouchbaseUser couchbaseUser = service.getPreferences().getCouchbaseUser();
            if(couchbaseUser !=null){
                service.setCredentials(couchbaseUser);
            }
        } else {
            service.resumeReplication();
        }
        // On mobile data, sync stays paused unless the mobile sync mode is exactly 1; for example
        // mode 0 pauses it, and any other network unpauses it.
        boolean isMobileData = ConnectionUtils.INSTANCE.getActiveNetworkType(getApplicationContext()) == ConnectivityManager.TYPE_MOBILE;
        if (isMobileData) {
            service.setPaused(SettingsUtils.INSTANCE.getMobileDataSyncMode(getApplicationContext()) != 1);
        } else {
            service.setPaused(false);
        }
    }


    /**
     * With no stored version this returns true; with "1.0" stored and "1.1" installed it returns
     * true; it returns false only when they match or the preferences are null.
     */
    public boolean isAppVersionChanged() {
        SharedPreferences sharedPreferences = getApplicationContext()
                .getSharedPreferences(SettingsConstants.INSTANCE.getPreferencesName(), Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            String storedOldVersion = sharedPreferences
                    .getString(SettingsConstants.INSTANCE.getOldAppVersionKey(), null);

            if (storedOldVersion != null) {
                return !AndroidUtils.INSTANCE.getAppVersion(this)
                        .equals(storedOldVersion);
            } else {
                return true;
            }
        }
        return false;
    }

    private void reportVersionAsync() {
        AsyncTask.execute(this::pingServerAndStoreVersion);
    }

    /**
     * Sends GET to the API base URL plus "deeper/hello" and stores the current version only on a
     * 200, so a failed ping is retried on a later start; any exception is printed.
     */
    private void pingServerAndStoreVersion() {
        try {
            OkHttpClient client = OkHttpClientBuilder.INSTANCE.create(this).build();
            final String baseUrl = NetworkUrls.INSTANCE.getApiUrl(this);
            Request request = new Request.Builder().url(baseUrl + "deeper/hello").get().build();
            Call call = client.newCall(request);
            final Response execute = call.execute();
            if (execute.code() == 200) {
                final String version = AndroidUtils.INSTANCE.getAppVersion(this);
                getApplicationContext()
                        .getSharedPreferences(SettingsConstants.INSTANCE.getPreferencesName(), Context.MODE_PRIVATE)
                        .edit()
                        .putString(SettingsConstants.INSTANCE.getOldAppVersionKey(), version)
                        .apply();
            }
            execute.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Records a sonar session by turning sonar frames, bathymetry points, ice holes and device info
 * into rows that are inserted through a ContentResolver under a per-session Uri. Rows that arrive
 * before a session Uri exists, or while writing is disabled, are held in pendingWrites. A signal
 * row written while no session exists and firstWrite is still set triggers resumeOrStart, which
 * either reopens a recent matching open session from Couchbase or creates a new one. startWriting
 * then flushes the queue. Mutable session state is changed under the single lock object. Listeners
 * are told about start, stop and depth changes on the main thread.
 */
package eu.eldenia.data.sql.session;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.elvishew.xlog.XLog;
import com.lanreren.deeper.communication.DataCompressionNative;
import com.lanreren.deeper.communication.DeeperConnectionStateListener;
import com.lanreren.deeper.communication.DeeperConnector;
import com.lanreren.deeper.presentation.SonarDataCharacteristic;
import com.lanreren.deeper.presentation.SonarDataListener;
import com.lanreren.deeper.presentation.SonarSignal;

import eu.eldenia.app.integration.User;
import eu.eldenia.app.integration.UserManagerRef;
import eu.eldenia.common.BuildFlavor;
import eu.eldenia.common.utils.adapter.ThreadUtils;
import eu.eldenia.data.couchbase.DeeperCouchbase;
import eu.eldenia.data.couchbase.DeeperCouchbaseSingleton;
import eu.eldenia.data.couchbase.document.DocFactory;
import eu.eldenia.data.couchbase.document.DocGeneral;
import eu.eldenia.data.couchbase.document.DocSession;
import eu.eldenia.data.map.bathimetry.ChartRenderer;
import eu.eldenia.data.map.bathimetry.ChartingUtils;
import eu.eldenia.data.map.bathimetry.SessionRecorderJniCallbacks;
import eu.eldenia.data.preferencies.SettingsUtils;
import eu.eldenia.data.room.DeeperDb;
import eu.eldenia.data.room.DeeperRoom;
import eu.eldenia.data.room.table.PendingDocsTable;
import eu.eldenia.data.service.UpdateSessionTitleService;
import eu.eldenia.data.service.analytics.CrashlyticsTracker;
import eu.eldenia.data.service.location.locationProvider.LocationService;
import eu.eldenia.data.sql.model.IceHoleEntity;
import eu.eldenia.data.sql.session.fish.FishEncodeDecodeUtils;
import eu.eldenia.data.sql.session.fish.FishEntity;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SessionRecorder implements DeeperConnectionStateListener, SonarDataListener, SessionRecorderJniCallbacks {
    /**
     * Placeholder for frames without a depth: its depth is NaN, and the same instance is handed to
     * SonarSession for every such frame.
     */
    private static final SonarSignal EMPTY_SIGNAL = new SonarSignal(null, Float.NaN, 0.0f, null, null, null, 0L, 0L, 0.0f, Float.NaN);

    @SuppressLint("StaticFieldLeak")
    private static final SessionRecorder INSTANCE = new SessionRecorder();

    public static SessionRecorder getInstance() {
        return INSTANCE;
    }

    public interface SessionRecordingStateListener {
        void onRecordingStarted();

        void onRecordingStopped();

        void onDepthChanged(float depth);
    }

    /**
     * Supplies the write flag used when an existing session is resumed; while that flag is false,
     * writeValues queues rows instead of inserting them.
     */
    public interface SessionResumeCoordinator {
        AtomicBoolean acquireWriteFlag(DocSession session);
    }

    private final Object lock = new Object();
    private Context context;
    private ContentResolver contentResolver;
    private DeeperCouchbase couchbase;
    private DocSession currentSession;
    /**
     * This field is replaced in startWriting: new sessions get a fresh true flag, and resumed
     * sessions get the coordinator's flag.
     */
    private AtomicBoolean isWriteEnabled = new AtomicBoolean(true);
    private HashMap<String, Uri> uriCache = new HashMap<>();
    private Uri sessionUri;
    private Uri resumedSessionUri;
    private MetaDataTable metaDataTable;
    /**
     * Pairs of resource name and row, inserted in queue order before the next direct insert or in
     * startWriting.
     */
    private ArrayList<Map.Entry<String, ContentValues>> pendingWrites = new ArrayList<>();
    /**
     * Set in startWriting; set to -1 once the startup delay has been logged after a signal row.
     */
    private long sessionStartTime;
    private Location fallbackLocation = null;
    private Location userLocation;
    private boolean hasData = false;
    private int sessionType = 0;
    private DataCompressionNative compressionNative;
    private ChartRenderer chartRenderer;
    private final Intent broadcastIntent = new Intent("BROADCAST_DEEPER_DATA_RECEIVED");
    private LocalBroadcastManager broadcastManager;
    private AtomicReference<SessionResumeCoordinator> resumeCoordinator = new AtomicReference<>();
    private List<SessionRecordingStateListener> stateListeners = new CopyOnWriteArrayList<>();
    /**
     * Lets resumeOrStart run only once per session; cleared when a start is requested and set
     * again by closeCurrentSession.
     */
    private boolean firstWrite = true;
    private boolean suspended;

    /**
     * Must run before anything that uses context, contentResolver, broadcastManager or couchbase.
     */
    public final void init(Context context) {
        this.context = context;

        contentResolver = this.context.getContentResolver();
        broadcastManager = LocalBroadcastManager.getInstance(this.context);
        couchbase = DeeperCouchbaseSingleton.Companion.getInstance(context);
    }

    /**
     * Sets the session type and closes the running session. Unless {@code shouldRecord} is set,
     * a new session is started afterwards.
     */
    public void setModeAndRecord(int sessionType, boolean shouldRecord) {
        this.sessionType = sessionType;

        // The scan mode is updated outside the lock, before any session is closed.
        if (metaDataTable != null) {
            metaDataTable.setScanMode(this.sessionType);
        }

        synchronized (lock) {
            // With no running session nothing is closed or started; the new type applies only to
            // the next session that is created.
            if (sessionUri == null) {
                return;
            }

            if (shouldRecord) {
                closeCurrentSession();
                return;
            }

            closeCurrentSession();
            // requestLocationAndStart takes the same lock again, which the reentrant monitor
            // allows.
            requestLocationAndStart();
        }
    }

    public void setUserLocation(Location location) {
        this.userLocation = location;
    }

    public void updateLocation(Location location) {
        setUserLocation(location);
    }

    /**
     * Used for sonar data. Data is written synchronously.
     */
    private void writeSignalData(long time, SonarSignal signal, byte[] compressedData, int sonarAlgorithm, float waterTemperature) {
        // metaDataTable is only set by setDeviceInfo, so until device info arrives every signal
        // row is dropped and no session is started from sonar data.
        if (metaDataTable == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("data", compressedData);
        values.put("algorithm", sonarAlgorithm);
        values.put("colorMatrix", signal.getColorMatrix());
        values.put("depth", signal.getDepth());
        values.put("gain", waterTemperature);
        // Temperatures above 80 are stored as null; for example, 80.0 is kept while 80.5 becomes
        // null.
        values.put("temperature", signal.temperature <= 80 ? signal.temperature : null);
        values.put("mode", sessionType);

        values.put("weedHeight", signal.getWeedHeight());
        // All fish of the frame are encoded into the single fishes column, with one FishEntity of
        // size and depth per detected fish.
        List<FishEntity> fishValues = new ArrayList<>(signal.getFishCount());

        for (int i = 0, fishCount = signal.getFishCount(); i < fishCount; i++) {
            fishValues.add(new FishEntity(signal.getFishSize(i), signal.getFishDepth(i)));
        }

        values.put("fishes", FishEncodeDecodeUtils.INSTANCE.encode(fishValues));

        synchronized (lock) {
            // hasData is set before writeValues runs, so the first signal row is already marked as
            // data when writeValues checks whether to resume or start a session.
            hasData = true;

            writeValues("data", values);

            // A value other than -1 means the delay since startWriting has not been logged yet;
            // setting -1 afterwards limits the log to once per startWriting.
            if (sessionStartTime != -1L) {
                XLog.e("Session initial newIntent time is %d",
                        System.currentTimeMillis() - sessionStartTime);
                sessionStartTime = -1L;
            }
        }
    }

    /**
     * Writes one row per array index, with _id equal to the index; for example, an array holding 7
     * and 9 gives rows (0, 7) and (1, 9). Each row goes through writeValues, so rows are queued
     * when no session Uri is set.
     */
    private void writeCompressionData(int[] compressionData) {
        synchronized (lock) {
            for (int i = 0, len = compressionData.length; i < len; i++) {
                ContentValues values = new ContentValues();
                values.put("_id", i);
                values.put("uncompressed", compressionData[i]);
                writeValues("compressionData", values);
            }
        }
    }

    public void addBathimetryData(double latitude, double longitude, float depth,
                                  byte frequency, float gain, boolean isClosedArea, float accuracy) {

        // Session types 0 and 1 record no bathymetry. Only type 3 also stores the last user
        // position, and only when one was set.
        if (sessionType == 1 || sessionType == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("time", System.currentTimeMillis());
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("depth", depth);
        values.put("frequency", (long) frequency);
        values.put("accuracy", accuracy);

        // A NaN gain is stored as SQL NULL in the weedHeight column instead of as NaN.
        if (Float.isNaN(gain)) {
            values.putNull("weedHeight");
        } else {
            values.put("weedHeight", gain);
        }

        values.put("fish", isClosedArea);

        if (sessionType == 3 && userLocation != null) {
            values.put("userLatitude", userLocation.getLatitude());
            values.put("userLongitude", userLocation.getLongitude());
        }

        synchronized (lock) {
            writeValues("bathymentry", values);
        }
    }

    /**
     * Ice holes take the same queued path as other rows and may therefore start or resume a
     * session.
     */
    public void writeIceHole(IceHoleEntity hole) {
        final ContentValues values = hole.toContentValues();

        synchronized (lock) {
            writeValues("iceHoles", values);
        }
    }

    /**
     * Unlike inserts, this update is not queued: with no session it is dropped.
     */
    public void updateIceHoleLocation(IceHoleEntity hole) {
        final ContentValues values = hole.toContentValues();

        synchronized (lock) {
            if (sessionUri == null) {
                return;
            }

            // This Uri is built on every call and does not go through uriCache.
            final Uri uri = sessionUri.buildUpon().appendPath("iceHoleUpdateLocation").build();
            getContentResolver().update(uri, values, null, null);
        }
    }

    public final void setDeviceInfo(
            String firmwareVersion,
            String hardwareVersion,
            String mcuId,
            String mac,
            int model,
            int daemonVersion
    ) {
        XLog.i("Set Deeper Info( firmware: %s, hardware: %s,  mcuID: %s, mac: %s)",
                firmwareVersion, hardwareVersion, mcuId, mac);

        // If any identifier is null, the method returns without replacing metaDataTable, so
        // earlier device info stays in use.
        if (firmwareVersion == null || hardwareVersion == null || mcuId == null || mac == null) {
            return;
        }

        // The table is built outside the lock and only published under it.
        MetaDataTable metaDataTable = MetaDataTable.Companion.create(context);
        metaDataTable.setScanMode(sessionType);
        metaDataTable.setDeeperFw(firmwareVersion);
        metaDataTable.setDeeperHw(hardwareVersion);
        metaDataTable.setDeeperMcu(mcuId);
        metaDataTable.setDeeperMac(mac);
        metaDataTable.setDeeperModel(model);

        synchronized (lock) {
            this.metaDataTable = metaDataTable;
        }

        // sessionUri is read without the lock here; when it is null, updateMetaData returns
        // immediately.
        updateMetaDataAsync(sessionUri);

        CrashlyticsTracker.INSTANCE.setSessionType(sessionType);
        CrashlyticsTracker.INSTANCE.setDeviceInfo(
                model,
                mac,
                firmwareVersion,
                String.valueOf(daemonVersion)
        );
    }

    public final void setResumeCoordinator(SessionResumeCoordinator resumeCoordinator) {
        this.resumeCoordinator.set(resumeCoordinator);
    }

    /**
     * The coordinator is cleared only if it is still the registered one, so removing an old
     * coordinator does not unset one that was registered later.
     */
    public final void removeResumeCoordinator(SessionResumeCoordinator resumeCoordinator) {
        this.resumeCoordinator.compareAndSet(resumeCoordinator, null);
    }


    public final void closeSession() {
        synchronized (lock) {
            if (sessionUri == null) {
                return;
            }

            closeCurrentSession();
        }
    }

    public ContentResolver getContentResolver() {
        return contentResolver;
    }

    /**
     * Callers hold the lock. The session document is updated before the references are dropped.
     * pendingWrites is not cleared, so rows still queued are inserted into whichever session
     * writes next.
     */
    private void closeCurrentSession() {
        DocSession.Companion.updateSession(context, couchbase, currentSession);
        couchbase.setCurrentSession(null);

        currentSession = null;
        sessionUri = null;
        uriCache.clear();
        hasData = false;
        // Setting firstWrite again lets the next signal row resume or start a session.
        firstWrite = true;

        notifyRecordingStopped();

        CrashlyticsTracker.INSTANCE.setRecording(false);
        CrashlyticsTracker.INSTANCE.setSessionId(null);
    }

    public void setChartRenderer(ChartRenderer chartRenderer) {
        this.chartRenderer = chartRenderer;
    }

    @Override
    public void onSonarData(long arrivalTimestamp, byte[] image, byte[] compressedData,
                            SonarDataCharacteristic characteristic,
                            float depth, float weedHeight, float[] fishDepths, byte[] falseColorMatrix,
                            long sonarTimestamp, byte frequency, float surfaceDepth, int sonarAlgorithm,
                            boolean shallowMode) {

        // In session type 1, frames using algorithm 6 are dropped entirely: no signal is kept, no
        // broadcast is sent and no depth is reported.
        if (sessionType == 1) {
            if (sonarAlgorithm == 6) {
                return;
            }
        }

        ThreadUtils.prepareLooper();
        SonarSession sonarSession = SonarSession.getInstance();
        // For a real depth, createSignal both builds the signal and records it in SonarSession's
        // history.
        SonarSignal signal = Float.isNaN(depth) ? EMPTY_SIGNAL : sonarSession.createSignal(
                characteristic, depth, weedHeight, fishDepths, falseColorMatrix, image, sonarTimestamp, arrivalTimestamp, surfaceDepth);

        // Frames with a NaN depth are neither charted nor written to the session; SonarSession
        // only counts them towards bottom loss.
        if (Float.isNaN(depth)) {
            if (BuildFlavor.INSTANCE.isDebug() && compressedData != null) {
                XLog.w("unneeded compressed data was provided");
            }
            sonarSession.addSignal(EMPTY_SIGNAL);

        } else {
            ChartingUtils.updateSonar(chartRenderer, this, arrivalTimestamp, depth, frequency, surfaceDepth, signal.getFishCount() > 0);
            writeSignalData(arrivalTimestamp, signal, compressedData, sonarAlgorithm, weedHeight);
        }

        // One Intent is reused for every frame, including NaN-depth frames, and its extra is
        // overwritten each time.
        broadcastIntent.putExtra("isShallowMode", shallowMode);
        broadcastManager.sendBroadcast(broadcastIntent);

        // NaN depths are also passed on to listeners.
        notifyDepth(depth);
    }

    @Override
    public void onConnectionStateChanged(DeeperConnector connector) {
        synchronized (lock) {
            if (sessionUri == null) {
                return;
            }

            // Any connector state other than 2 closes the running session.
            if (connector.getState() != 2) {
                closeCurrentSession();
            }
        }
    }

    /**
     * Requires a non-null sessionUri. The cache is cleared whenever a session closes, so Uris from
     * an old session are not reused.
     */
    private Uri getResourceUri(String resourceName) {
        Uri uri = uriCache.get(resourceName);
        if (uri == null) {
            uri = sessionUri.buildUpon().appendPath(resourceName).build();
            uriCache.put(resourceName, uri);
        }

        return uri;
    }

    /**
     * Callers hold the lock.
     */
    private void writeValues(String name, ContentValues values) {
        // Trace: with no session, firstWrite set and hasData true (set by writeSignalData),
        // resumeOrStart runs once. If it resumes, sessionUri is set synchronously and this same
        // row is inserted below. If a location is requested first, sessionUri may still be null
        // and the row is queued.
        if (firstWrite && sessionUri == null && hasData) {
            firstWrite = false;
            resumeOrStart();
        }

        if (sessionUri != null && isWriteEnabled.get()) {
            if (!pendingWrites.isEmpty()) {
                // Queued rows are inserted before the current one, so rows keep their arrival
                // order.
                flushPendingWrites();
            }

            try {
                contentResolver.insert(getResourceUri(name), values);
            } catch (SQLiteReadOnlyDatabaseException ignore) {
                sessionUri = null;
                resumedSessionUri = null;
                uriCache.clear();
                hasData = false;
                closeCurrentSession();
            }
        } else if (sessionUri != null || pendingWrites.size() != 1) {
            pendingWrites.add(new AbstractMap.SimpleEntry<>(name, values));
        } else {
            pendingWrites.set(0, new AbstractMap.SimpleEntry<>(name, values));
        }
    }

    /**
     * Requires sessionUri to be set; null entries are skipped and the queue is emptied afterwards.
     */
    private void flushPendingWrites() {
        for (Map.Entry<String, ContentValues> write : pendingWrites) {
            if (write != null) {
                contentResolver.insert(getResourceUri(write.getKey()), write.getValue());
            }
        }
        pendingWrites.clear();
    }

    private void startWriting(Uri sessionUri, AtomicBoolean isWriteEnabled) {
        XLog.d("Writing data to " + sessionUri);

        sessionStartTime = System.currentTimeMillis();
        this.sessionUri = sessionUri;
        this.isWriteEnabled = isWriteEnabled;

        // When the coordinator's flag is false, queued rows stay queued until a later write finds
        // writing enabled.
        if (this.isWriteEnabled.get()) {
            flushPendingWrites();
        }

        // currentSession is only published to Couchbase and Crashlytics when one exists.
        if (currentSession != null) {
            couchbase.setCurrentSession(currentSession);
            CrashlyticsTracker.INSTANCE.setSessionId(currentSession.getId());
        }

        notifyRecordingStarted();

        CrashlyticsTracker.INSTANCE.setRecording(true);
        updateMetaDataAsync(this.sessionUri);
    }

    private void requestLocationAndStart() {
        synchronized (lock) {
            // Clearing firstWrite keeps further writes from triggering another resumeOrStart while
            // the location request is pending.
            firstWrite = false;
            LocationService locationService = LocationService.Companion.getInstance(context);

            if (locationService != null) {
                // The callback takes the lock itself so startNewSession stays guarded however
                // requestLastLocation invokes it.
                locationService.requestLastLocation(location -> {
                    synchronized (lock) {
                        startNewSession(location);
                    }
                });
                return;
            }

            // Without a LocationService, the session is created with a null location.
            startNewSession(null);
        }
    }

    /**
     * Callers hold the lock. metaDataTable must be set, because its MAC is read here.
     */
    private void startNewSession(Location location) {
        String name = SettingsUtils.INSTANCE.getSessionName(context);
        currentSession = DocFactory.INSTANCE.createSession(sessionType, name, metaDataTable.getDeeperMac(), location);
        // When the save completes, savePendingDoc records the document id in the Room pending-docs
        // table.
        couchbase.saveAsync(currentSession, this::savePendingDoc);

        if (currentSession != null) {
            if (compressionNative == null) {
                compressionNative = new DataCompressionNative();
            }

            // startWriting flushes queued rows first, and the compression table rows follow them.
            final int[] compressionData = this.compressionNative.getCompressionData();
            sessionUri = currentSession.getDbUri();

            startWriting(sessionUri, new AtomicBoolean(true));
            writeCompressionData(compressionData);

            new UpdateSessionTitleService(context, currentSession, fallbackLocation).updateSessionTitle();
        }

        XLog.i("Created new session: %s", currentSession);
    }

    private void savePendingDoc(DocGeneral docSession) {
        DeeperRoom database = DeeperDb.Companion.getDatabase(context);
        database.pendingDocsDao().insert(new PendingDocsTable(docSession.getId()));
    }

    /**
     * AsyncTask.execute runs the update on AsyncTask's serial background executor, so metadata
     * writes do not block the caller.
     */
    private void updateMetaDataAsync(Uri metaDataUri) {
        AsyncTask.execute(() -> updateMetaData(metaDataUri));
    }

    /**
     * The update is skipped when there is no Uri, no device metadata, or no metadata yet at that
     * Uri; otherwise the current user id is added before writing.
     */
    private void updateMetaData(Uri metaDataUri) {
        if (metaDataUri == null) {
            return;
        }

        if (metaDataTable == null) {
            return;
        }

        if (!MetaDataTable.Companion.exists(context, metaDataUri)) {
            return;
        }

        metaDataTable.setUserId(getCurrentUserId(context));

        MetaDataTable.Companion.writeTo(context, metaDataUri, metaDataTable);
    }

    /**
     * Returns the match found nearest the end of the list. A match must be open, have a non-null
     * file id with no UUID-shaped part, the current session type, creation within the last 24
     * hours and the same device MAC.
     */
    private DocSession findSessionToAppend() {
        long yesterday = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);
        final List<DocSession> sessions = couchbase.getAllSessions();

        for (int i = sessions.size() - 1; i >= 0; --i) {
            final DocSession session = sessions.get(i);

            if (session.isOpen(context)
                    && isInvalidFileId(session.data.getFileId())
                    && session.getSessionType() == sessionType
                    && session.getCreated() > yesterday
                    && session.getMac().equals(metaDataTable.getDeeperMac())) {

                XLog.i("Found session for appending: %s", session);

                return session;
            }
        }

        return null;
    }

    /**
     * Null gives false, while any id without a lowercase UUID-shaped substring gives true. For
     * example, "abc" gives true, "0123abcd-0000-1111-2222-333344445555" gives false, and the same
     * id in uppercase gives true because the pattern only accepts lowercase hex.
     */
    private boolean isInvalidFileId(String id) {
        if (id == null) {
            return false;
        }

        String defaultUuidRegex = "[a-f0-9]{8}(-[a-f0-9]{4}){3}-[a-f0-9]{12}";
        Pattern defaultUuidPattern = Pattern.compile(defaultUuidRegex);
        Matcher matcher = defaultUuidPattern.matcher(id);

        return !matcher.find();
    }

    /**
     * Callers hold the lock. Without a matching session a new one is requested; otherwise its Uri
     * is kept for resumeSession.
     */
    private void resumeOrStart() {
        currentSession = findSessionToAppend();

        if (currentSession == null) {
            requestLocationAndStart();
            return;
        }

        resumedSessionUri = currentSession.getDbUri();
        resumeSession();
    }

    private void resumeSession() {
        try {
            // A missing version key or a non-numeric value throws, and the catch below then starts
            // a new session.
            String version = MetaDataTable.Companion.readMetaData(context, resumedSessionUri).get("version");

            final int currentVersion = Integer.parseInt(version);

            // Only metadata version 4 or higher is resumed; for example, version "3" leads to a
            // new session.
            if (currentVersion >= 4 && currentSession != null) {
                final File sessionFile = currentSession.getFile(context);
                MetaDataTable.Companion.load(sessionFile);

                AtomicBoolean isWriteEnabled = getWriteFlag(resumeCoordinator.get());
                startWriting(resumedSessionUri, isWriteEnabled);
            } else {
                requestLocationAndStart();
            }
        } catch (Exception ignore) {
            requestLocationAndStart();
        }
    }

    /**
     * Without a registered coordinator, writing to the resumed session is enabled.
     */
    private AtomicBoolean getWriteFlag(SessionResumeCoordinator coordinator) {
        return coordinator != null ? coordinator.acquireWriteFlag(currentSession) : new AtomicBoolean(true);
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;

        if (metaDataTable != null) {
            metaDataTable.setScanMode(this.sessionType);
        }
    }

    public void setSonarMode(int sonarMode) {
        setSessionType(sonarMode);
    }

    /**
     * True whenever a session Uri is set, even while its writes are disabled and rows are only
     * queued.
     */
    public boolean isRecording() {
        return sessionUri != null;
    }

    public DocSession getCurrentSession() {
        return currentSession;
    }

    public void addStateListener(SessionRecordingStateListener l) {
        stateListeners.add(l);
    }

    public void removeStateListener(SessionRecordingStateListener l) {
        stateListeners.remove(l);
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * The Context passed to init must implement UserManagerRef, or this cast throws
     * ClassCastException; with no user logged in the id is null.
     */
    private Long getCurrentUserId(Context context) {
        final User user = ((UserManagerRef) context).getUserManager().getUser();
        return user != null ? user.getId() : null;
    }

    /**
     * Each listener is posted separately to the main thread. The copy-on-write list lets listeners
     * be added or removed while this loop runs.
     */
    private void notifyRecordingStarted() {
        for (SessionRecordingStateListener l : stateListeners) {
            ThreadUtils.runOnMainThread(l::onRecordingStarted);
        }
    }

    private void notifyRecordingStopped() {
        for (SessionRecordingStateListener l : stateListeners) {
            ThreadUtils.runOnMainThread(l::onRecordingStopped);
        }
    }

    private void notifyDepth(float value) {
        for (SessionRecordingStateListener l : stateListeners) {
            // Each posted task captures this call's depth value, so later calls do not change what
            // an earlier task reports.
            ThreadUtils.runOnMainThread(() -> notifyListenerDepth(l, value));
        }
    }

    private static void notifyListenerDepth(SessionRecordingStateListener listener, float depth) {
        listener.onDepthChanged(depth);
    }
}

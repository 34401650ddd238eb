/*
 * Records sonar readings, location fixes and measurement rows into per-trip tables through a
 * ContentResolver, as a singleton shared by the app. Each public add builds ContentValues and
 * hands them, under one lock, to the private add, which either inserts into a child URI of the
 * current trip or buffers them in pendingData. A trip is chosen only after sonar data has arrived:
 * chooseDatabase resumes a trip with data from the last 30 minutes, asks the TripManager about an
 * older same-day nearby trip, or inserts a new trip row built from the device info. init must run
 * before anything is recorded, and setDeeperInfo must have supplied device info before any trip
 * can be opened. As a SonarDataFactory it also wraps raw readings into RecordableSonarData.
 */
package com.lanreren.deeper;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;

import com.lanreren.deeper.db.TripContentProvider;
import com.lanreren.deeper.presentation.SonarData;
import com.lanreren.deeper.presentation.SonarDataFactory;
import com.lanreren.util.TimeSpan;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SessionRecorder extends SonarDataFactory {
    /**
     * chooseDatabase consults this while a candidate trip is pending; a null answer leaves no trip
     * open, so data keeps buffering and the question is asked again on the next add.
     */
    public interface TripManager {
        /**
         *
         * @return null, if current trip should just continue, TRUE if ongoing trip should be resumed
         *         (if there is no one) or FALSE if new trip should be started
         */
        Boolean decide();
    }

    /**
     * The flag returned for a resumed trip gates inserts: while it reads false, the private add
     * appends to pendingData, which is flushed by the first add after it turns true.
     */
    public interface ResumeCoordinator {
        AtomicBoolean obtainFlag(Uri dbDescriptor);
    }

    /**
     * Created eagerly when the class loads, so every caller shares this one recorder.
     */
    private static SessionRecorder instance = new SessionRecorder();

    /**
     * Guards dbDescriptor, pendingData, targets, tripData and sonarDataAdded; the private helpers
     * assume the caller already holds it.
     */
    private final Object lock = new Object();

    private Context context;
    private ContentResolver resolver;

    /**
     * Replaced by startRecording with the flag for each trip; trips created by startNewRecording
     * get a flag that is already true.
     */
    private AtomicBoolean dbIsReady = new AtomicBoolean(true);
    private Uri dbDescriptor;
    /**
     * Candidate trip remembered between adds while the TripManager has not yet given an answer, so
     * the trip query is not repeated.
     */
    private Uri dbForPotentialAppending;
    /**
     * Per-table URIs built from dbDescriptor; they belong to one trip and are cleared by
     * endRecording.
     */
    private HashMap<String, Uri> targets = new HashMap<String, Uri>();

    /**
     * Buffered (table, values) pairs written in order once a ready trip exists. With no trip open
     * and exactly one entry buffered, a new entry replaces it instead of being appended.
     */
    private ArrayList<Map.Entry<String, ContentValues>> pendingData =
            new ArrayList<Map.Entry<String, ContentValues>>();
    private Location lastAddedLocation = null;
    /**
     * Only a sonar reading sets this, so location or measurement rows alone never open a trip;
     * endRecording resets it so the next trip also waits for sonar data.
     */
    private boolean sonarDataAdded = false;

    /**
     * Device info used as the new trip row; startNewRecording adds a start time to it, and while
     * it is null chooseDatabase does nothing.
     */
    private ContentValues tripData;

    private AtomicReference<TripManager> manager = new AtomicReference<TripManager>();
    private AtomicReference<ResumeCoordinator> resumeCoordinator =
            new AtomicReference<ResumeCoordinator>();

    public static SessionRecorder getInstance() {
        return instance;
    }

    /**
     * The application context outlives activities, so the resolver taken from it stays usable for
     * the recorder's lifetime.
     */
    public final void init(Application application) {
        context = application;
        resolver = context.getContentResolver();
    }

    /**
     * Without an open trip this does nothing; otherwise the trip is ended with state 2 and a new
     * trip row is inserted at once, without waiting for further sonar data.
     */
    public void split() {
        synchronized (lock) {
            if (dbDescriptor != null) {
                endRecording(2);
                startNewRecording();
            }
        }
    }

    /**
     * getStorageData returns assignedData itself or a trimmed copy of the detailed data, so the
     * reference comparison sets kind 1 for bytes stored as given and 0 for trimmed detailed data.
     * When both are null the references match too, giving kind 1 and matrix 0.
     */
    public final void add(long timestamp, SonarData data, byte[] assignedData) {
        byte[] detailed = getStorageData(data, assignedData);
        ContentValues values = new ContentValues();
        values.put("time", timestamp);
        values.put("data", detailed);
        values.put("kind", detailed != assignedData ? 0L : 1L);
        values.put("matrix", detailed != null ? data.getColorMatrix() : 0L);
        values.put("depth", data.getDepth());
        values.put("prey", preyJson(data));

        synchronized (lock) {
            // Set before the private add so the first sonar reading can itself trigger
            // chooseDatabase.
            sonarDataAdded = true;
            add("data", values);
        }
    }

    public final void add(long timestamp, Location location) {
        ContentValues values = new ContentValues();
        values.put("time", timestamp);
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        values.put("accuracy", location.getAccuracy());

        // One Location with an empty provider is reused and only its coordinates are copied;
        // isNearby reads it.
        if (lastAddedLocation == null) {
            lastAddedLocation = new Location("");
        }
        lastAddedLocation.setLatitude(location.getLatitude());
        lastAddedLocation.setLongitude(location.getLongitude());

        synchronized (lock) {
            add("location", values);
        }
    }

    public final void add(double latitude, double longitude, float depth, byte frequency,
             float weed, boolean hasFish) {
        ContentValues values = new ContentValues();
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("depth", depth);
        values.put("frequency", (long) frequency);
        // A NaN weed value is stored as SQL null rather than as a float.
        if (Float.isNaN(weed)) {
            values.putNull("weed");
        } else {
            values.put("weed", weed);
        }
        values.put("fish", hasFish);

        synchronized (lock) {
            add("measurements", values);
        }
    }

    public final void setDeeperInfo(String fw, String hw, String deeperId) {
        // Any null argument leaves the previous tripData in place; a full set replaces it,
        // dropping a start time put there earlier.
        if (fw != null && hw != null && deeperId != null) {
            ContentValues info = new ContentValues();
            info.put("deeper_fw", fw);
            info.put("deeper_hw", hw);
            info.put("deeper_id", deeperId);

            synchronized (lock) {
                tripData = info;
            }
        }
    }

    public final void setManager(TripManager tm) {
        manager.set(tm);
    }

    public final void registerResumeCoordinator(ResumeCoordinator coordinator) {
        resumeCoordinator.set(coordinator);
    }

    public final void unregisterResumeCoordinator(ResumeCoordinator coordinator) {
        // compareAndSet clears the slot only if it still holds this coordinator, so a stale
        // unregister cannot remove a newer registration.
        resumeCoordinator.compareAndSet(coordinator, null);
    }

    public final void close() {
        synchronized (lock) {
            if (dbDescriptor != null) {
                // State 0 marks a trip closed normally, as opposed to the state 2 that split uses.
                endRecording(0);
            }
        }
    }

    public ContentResolver getContentResolver() {
        return resolver;
    }

    /**
     * The selection updates the row only while its state is still 1, so a trip already marked
     * finished keeps its state. The caller must hold the lock and have a non-null dbDescriptor;
     * cached URIs are cleared because they point into the old trip.
     */
    private void endRecording(int status) {
        ContentValues values = new ContentValues();
        values.put("state", status);
        context.getContentResolver().update(dbDescriptor,
                values, "state = ?", new String[] {String.valueOf(1)});
        dbDescriptor = null;
        targets.clear();
        sonarDataAdded = false;
    }

    @Override
    public SonarData make(float depth, float[] freqencies, byte[] detailedData, byte[] data,
                             long time) {
        // A NaN depth short-circuits to the shared error object, so no timestamp or
        // RecordableSonarData is produced.
        if (Float.isNaN(depth)) {
            return SonarData.PROCESSING_ERROR;
        } else {
            final long timestamp = System.currentTimeMillis();
            // The frequency array holds one entry per detailed sample, then the frequency, then an
            // optional weed value. With 3 detailed bytes and 5 floats, frequency is element 3,
            // weed element 4, and the array is cut to 3; with 4 floats weed is NaN.
            final int offset = detailedData != null ? detailedData.length : 0;
            float weed;
            byte frequency;
            // An array too short to hold the frequency slot falls back to frequency 2 and NaN
            // weed, and is passed on uncut.
            if (freqencies == null || freqencies.length <= offset) {
                frequency = 2;
                weed = Float.NaN;
            } else {
                frequency = (byte) freqencies[offset];
                weed = freqencies.length == offset + 2 ? freqencies[freqencies.length - 1] :
                        Float.NaN;
                // Without detailed data the per-sample part is empty, so null is passed instead of
                // a zero-length copy.
                freqencies = detailedData != null ? Arrays.copyOf(freqencies,
                        detailedData.length) : null;
            }
            return new RecordableSonarData(timestamp, frequency, depth, weed,
                    freqencies, detailedData, data, time, this);
        }
    }

    // assigned data is stored as is, detailed data gets its trailing zeros trimmed
    private static byte[] getStorageData(SonarData data, byte[] assignedData) {
        // Example: detailed bytes {5,0,7,0,0} stop the scan at 3 and store {5,0,7}; all-zero data
        // yields an empty array, not null.
        byte[] detailed = assignedData;
        if (detailed == null) {
            detailed = data.getDetailedData();
            if (detailed != null) {
                int i;
                for (i = detailed.length; i > 0 && detailed[i - 1] == 0; -- i) {
                    ;
                }
                detailed = Arrays.copyOf(detailed, i);
            }
        }
        return detailed;
    }

    private static String preyJson(SonarData data) {
        String prey = null;
        // Stays null when there are no fish or the JSON cannot be built; otherwise a JSON array of
        // {size, depth} objects in fish order, which SonarSignalBuilder parses back.
        if (data.getFishCount() > 0) {
            try {
                JSONArray list = new JSONArray();
                for (int i = 0, n = data.getFishCount(); i < n; ++i) {
                    JSONObject fish = new JSONObject();
                    fish.put("size", data.getFishSize(i));
                    fish.put("depth", data.getFishDepth(i));
                    list.put(i, fish);
                }
                prey = list.toString();
            } catch (JSONException e) {
                // prey stays null
            }
        }
        return prey;
    }

    private boolean wasRecentlyModified(Bundle trip) {
        // 1800000 ms is 30 minutes measured from the trip's last data time.
        return System.currentTimeMillis() -
                trip.getLong("_last_data_time") < 1800000L;
    }

    private boolean isNearby(Bundle trip) {
        // With no location recorded yet or no stored coordinates for the trip, the trip counts as
        // nearby.
        if (lastAddedLocation == null) {
            return true;
        }
        if (!(trip.containsKey("_first_latitude") &&
                trip.containsKey("_first_longitude") &&
                trip.containsKey("_last_latitude") &&
                trip.containsKey("_last_longitude"))) {
            return true;
        }

        float[] results = new float[1];
        // Checks the trip's first point, then its last; distanceBetween writes metres into
        // results[0], so being within 10 km of either point is enough.
        for (int i = 0; i < 2; ++ i) {
            String latitudeKey = i == 0 ? "_first_latitude" :
                    "_last_latitude";
            String longitudeKey = i == 0 ? "_first_longitude" :
                    "_last_longitude";
            Location.distanceBetween(lastAddedLocation.getLatitude(),
                    lastAddedLocation.getLongitude(), trip.getDouble(latitudeKey),
                    trip.getDouble(longitudeKey), results);
            if (results[0] < 10000) {
                return true;
            }
        }
        return false;
    }

    private Uri targetUri(String target) {
        // Built lazily as dbDescriptor/target and cached, so dbDescriptor must be set before this
        // is called.
        Uri targetUri = targets.get(target);
        if (targetUri == null) {
            targetUri = dbDescriptor.buildUpon().appendPath(target).build();
            targets.put(target, targetUri);
        }
        return targetUri;
    }

    private void add(String source, ContentValues data) {
        // A trip is picked only on the first add after sonar data arrives with none open;
        // chooseDatabase may still leave dbDescriptor null.
        if (dbDescriptor == null && sonarDataAdded) {
            chooseDatabase();
        }

        // With a ready trip the backlog is written first so rows keep their arrival order.
        if (dbDescriptor != null && dbIsReady.get()) {
            if (!pendingData.isEmpty()) {
                writePendingData();
            }
            resolver.insert(targetUri(source), data);
        } else if (dbDescriptor == null && pendingData.size() == 1) {
            pendingData.set(0, new AbstractMap.SimpleEntry<String, ContentValues>(source, data));
        } else {
            pendingData.add(new AbstractMap.SimpleEntry<String, ContentValues>(source, data));
        }
    }

    private void writePendingData() {
        // Inserts in buffer order into the current trip, then empties the buffer; needs
        // dbDescriptor set.
        for (Map.Entry<String, ContentValues> entry : pendingData) {
            String source = entry.getKey();
            ContentValues values = entry.getValue();

            resolver.insert(targetUri(source), values);
        }
        pendingData.clear();
    }

    private void startRecording(Uri dbDescriptor, AtomicBoolean dbIsReady) {
        this.dbDescriptor = dbDescriptor;

        ContentValues values = new ContentValues();
        values.put("state", 1);
        // The update has no selection, so the whole trip URI is set to state 1, which endRecording
        // later matches.
        context.getContentResolver().update(this.dbDescriptor, values, null, null);
        this.dbIsReady = dbIsReady;

        // When the flag is false the backlog stays buffered until an add sees it turn true.
        if (this.dbIsReady.get()) {
            writePendingData();
        }
    }

    private void startNewRecording() {
        // Mutates the shared tripData, so each new trip overwrites the previous start value.
        tripData.put("start", System.currentTimeMillis());
        Uri dbDescriptor = context.getContentResolver().insert(TripContentProvider.tripDataUri,
                tripData);
        startRecording(dbDescriptor, new AtomicBoolean(true));
    }

    private Bundle findDbForAppending() {
        Bundle result = null;
        // Only the cursor's first row is read; columns are used by index, so they must follow
        // tripColumns in this order.
        Cursor cursor = resolver.query(TripContentProvider.tripDataUri, TripContentProvider.tripColumns,
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = new Bundle();
                result.putLong("_id", cursor.getLong(0));
                result.putLong("start", cursor.getLong(1));
                result.putLong("_last_data_time", cursor.getLong(2));

                // Coordinates are copied only when all four are non-null, which isNearby relies on
                // through containsKey.
                if (!cursor.isNull(3) && !cursor.isNull(4) && !cursor.isNull(5) && !cursor.isNull(6)) {
                    result.putDouble("_first_latitude", cursor.getDouble(3));
                    result.putDouble("_first_longitude", cursor.getDouble(4));
                    result.putDouble("_last_latitude", cursor.getDouble(5));
                    result.putDouble("_last_longitude", cursor.getDouble(6));
                }
            }
            cursor.close();
        }
        return result;
    }

    private Boolean getManagerDecision() {
        TripManager tm = manager.get();
        // With no manager registered the candidate trip is resumed.
        return tm != null ? tm.decide() : Boolean.TRUE;
    }

    /**
     * Example: a trip whose last data is 10 minutes old is resumed at once; one two hours old,
     * within 10 km and with a start that TimeSpan.DAY.isSame puts in the same day as now becomes
     * the candidate for the manager; any other case opens a new trip.
     */
    private void chooseDatabase() {
        if (tripData != null) {
            // if there is a recently modified db (less than 30 min) - pick it
            if (dbForPotentialAppending == null) {
                // Skipped while a candidate is pending, so the query runs once per candidate
                // rather than on every add.
                final Bundle trip = findDbForAppending();
                if (trip != null) {
                    if (wasRecentlyModified(trip)) {
                        final Uri dbDescriptor =
                                TripContentProvider.buildTripUri(trip.getLong("_id"));
                        ResumeCoordinator coordinator = resumeCoordinator.get();
                        AtomicBoolean isReady = coordinator != null ?
                                coordinator.obtainFlag(dbDescriptor) : new AtomicBoolean(true);
                        startRecording(dbDescriptor, isReady);
                        return;
                    } else {
                        final long now = System.currentTimeMillis();
                        final long start = trip.getLong("start");
                        if (isNearby(trip) && TimeSpan.DAY.isSame(now, start)) {
                            dbForPotentialAppending =
                                    TripContentProvider.buildTripUri(trip.getLong("_id"));
                        }
                    }
                }
            }

            // otherwise - let the manager decide whether to append to the candidate db
            if (dbForPotentialAppending != null) {
                Boolean userDecision = getManagerDecision();
                // Null returns with nothing opened and the candidate kept, so the next add asks
                // again.
                if (userDecision == null) {
                    return;
                } else if (userDecision == Boolean.TRUE) {
                    ResumeCoordinator coordinator = resumeCoordinator.get();
                    AtomicBoolean isReady = coordinator != null ?
                            coordinator.obtainFlag(dbForPotentialAppending) : new AtomicBoolean(true);
                    startRecording(dbForPotentialAppending, isReady);
                    dbForPotentialAppending = null;
                    return;
                } else {
                    // FALSE discards the candidate and falls through to start a new trip.
                    dbForPotentialAppending = null;
                }
            }

            startNewRecording();
        }
    }
}

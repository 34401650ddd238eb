/*
 * Buffers locations and sonar measurements in one time-keyed SparseArray and replays them into
 * Charting at index 0, either through flush or as a Callable. Each key is an offset from the time
 * of the first buffered entry, and flush adds baseTime back so every entry reaches Charting with a
 * time. The recorder comes from the latest add call and couchbase from the latest addLocation.
 * When a location is replayed, the flush may first suspend the recorder and load a nearby saved
 * chart.
 */
package eu.eldenia.data.map.bathimetry;

import android.content.ContentResolver;
import android.location.Location;
import android.util.SparseArray;

import eu.eldenia.data.couchbase.DeeperCouchbase;
import eu.eldenia.data.couchbase.document.DocSession;
import eu.eldenia.data.sql.session.SessionRecorder;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Collects locations and sonar measurements, keyed by time,
 * and applies them to the chart when called.
 */
public class ChartAlteration implements Callable {

    private DeeperCouchbase couchbase;

    private long baseTime;

    /**
     * Holds only Location and SonarMeasurements values; flush treats every non-Location value as
     * SonarMeasurements.
     */
    private SparseArray<Object> pending = new SparseArray<>();

    private SessionRecorder recorder;

    public final void addLocation(SessionRecorder recorder, DeeperCouchbase couchbase, Location location) {
        pending.put(allocateKey(location.getTime()), location);
        this.recorder = recorder;
        this.couchbase = couchbase;
    }

    public final void addMeasurements(SessionRecorder recorder, long wallClockMicroSec,
                                      SonarMeasurements measurements) {
        pending.put(allocateKey(wallClockMicroSec), measurements);
        this.recorder = recorder;
    }

    /**
     * Discards pending data without applying.
     */
    public void clear() {
        pending.clear();
    }

    public final boolean isEmpty() {
        return pending.size() == 0;
    }

    /**
     * Example: the first entry, at time 1000, gets key 0 and sets baseTime to 1000; a later 1005
     * gets key 5, and a second 1005 finds 5 taken and gets 6. Times before the base give negative
     * keys.
     */
    private int allocateKey(long time) {
        int key;
        // An empty buffer, after flush or clear, resets the base to the incoming entry's time.
        if (pending.size() == 0) {
            key = 0;
            baseTime = time;
        } else {
            // offset from the first entry, moved forward past taken keys
            key = (int) (time - baseTime);
            while (pending.get(key) != null) {
                key++;
            }
        }
        return key;
    }

    public final Boolean flush() {
        boolean modified = false;

        final int size = pending.size();
        // SparseArray keeps its keys sorted, so entries are applied in ascending offset order
        // whatever order they were added in.
        for (int i = 0; i < size; i++) {
            final int key = pending.keyAt(i);
            final Object value = pending.valueAt(i);
            if (value instanceof Location) {
                final Location location = (Location) value;
                // Suspending first means later locations skip the chart load until the recorder's
                // suspended flag is cleared again.
                if (!recorder.isSuspended() && recorder.getCurrentSession() != null) {
                    recorder.setSuspended(true);
                    loadChart(location, recorder.getCurrentSession().getSessionType());
                }

                // A key bumped past a collision yields a time one unit after the entry's real
                // time.
                if (Charting.addLocation(0, recorder, baseTime + key, location.getLatitude(),
                        location.getLongitude(), location.getAccuracy()))
                    modified = true;
            } else {
                final SonarMeasurements measurements = (SonarMeasurements) value;
                if (Charting.addSonarData(0, recorder, baseTime + key, measurements.depth,
                                            measurements.kind, measurements.intensity, measurements.valid))
                    modified = true;
            }
        }
        pending.clear();
        return modified;
    }

    /**
     * Does nothing without a content resolver or without a same-type session in range. Otherwise
     * it loads that session's bathymetry synchronously into chart 0 with a fresh false cancel flag
     * and rethrows any failure as RuntimeException.
     */
    private void loadChart(Location location, int sessionType) {
        ContentResolver resolver = recorder.getContentResolver();
        if (resolver == null) {
            return;
        }


        DocSession nearbySession = ChartLoader.findNearbySession(couchbase, location, sessionType);
        if (nearbySession != null) {
            ChartLoader loader = new ChartLoader(couchbase, resolver,
                    nearbySession,
                    ChartLoader.FLAG_BATHYMETRY, new AtomicBoolean(false),
                    0);

            try {
                loader.load();
            } catch (Exception e) {
                throw new RuntimeException("Chart loader error", e);
            }
        }
    }


    @Override
    public Object call() throws Exception {
        return flush();
    }
}

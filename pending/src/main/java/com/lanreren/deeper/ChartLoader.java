/*
 * Callable that feeds trip data into one native chart slot and reports whether the chart changed;
 * loadChart uses it as a ChartBuilder's alteration. Flag bits choose the work. Bit 4 loads the
 * time-stamped travel path of the given trip. Bit 2 collects that trip and every trip reachable
 * through the content provider's neighbors query, then replays their measurements into the native
 * chart. Bit 1 makes that collection replace the slot's trip set instead of extending it. A shared
 * AtomicBoolean is polled between rows so a load can be abandoned; a cancelled load clears the
 * slot and returns false.
 */
package com.lanreren.deeper;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.lanreren.deeper.db.TripContentProvider;
import com.lanreren.util.Geo;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChartLoader implements Callable {

    private ContentResolver resolver;
    private int flags;
    private Uri uri;
    private AtomicBoolean cancelled;
    private TravelPath travelPath;
    private final int chartIndex;

    @Override
    public Object call() {
        return load();
    }

    public ChartLoader(ContentResolver resolver, Uri uri, int flags, AtomicBoolean cancelled, int chartIndex) {
        this.travelPath = new TravelPath();
        this.resolver = resolver;
        this.flags = flags;
        this.uri = uri;
        this.cancelled = cancelled;
        this.chartIndex = chartIndex;
    }

    /**
     * Returning true makes ChartBuilder rebuild. After a cancellation the native slot and its trip
     * set are wiped and false is returned, even if partial data was already written.
     */
    public Boolean load() {
        loadTrips();

        if (cancelled.get()) {
            Charting.clear(chartIndex);
            Charting.chartTrips[chartIndex].clear();
            return false;
        }

        return true;
    }

    public TravelPath getTravelPath() {
        return travelPath;
    }

    private void loadTrips() {
        if ((flags & 4) != 0) {
            loadTravel();
        }

        if ((flags & 2) != 0) {
            final HashSet<Uri> newTrips = new HashSet<Uri>();

            final ArrayDeque<Uri> queue = new ArrayDeque<Uri>();

            final String[] projection = {"_id"};
            final String[] selectionArgs = {"300"};
            queue.add(uri);

            // Breadth-first walk from the starting trip: each dequeued trip is recorded, then its
            // neighbors that are not yet recorded are queued.
            while (queue.size() > 0) {
                final Uri top = queue.removeFirst();
                newTrips.add(top);

                // Scan neighbor trips.
                final Uri neighborsUri = top.buildUpon().appendPath("neighbors").build();
                final Cursor neighbors = resolver.query(neighborsUri, projection, "__distance__", selectionArgs, null);

                if (neighbors != null) {
                    for (boolean r = neighbors.moveToFirst(); r; r = neighbors.moveToNext()) {
                        final Uri neighbor = TripContentProvider.buildTripUri(neighbors.getLong(0));

                        if (!newTrips.contains(neighbor)) {
                            queue.add(neighbor);
                        }
                    }

                    neighbors.close();
                }
            }

            // When the reachable set equals the slot's current trips, nothing is reloaded. With
            // bit 1 the native chart is cleared and every reachable trip is replayed. Otherwise
            // only trips not yet charted are replayed and added to the existing set; for example,
            // existing {A,B} and reachable {B,C} replay only C and leave {A,B,C}.
            if (!Charting.chartTrips[chartIndex].equals(newTrips)) {
                if ((flags & 1) != 0) {
                    Charting.clear(chartIndex);
                    Charting.chartTrips[chartIndex] = newTrips;
                } else {
                    newTrips.removeAll(Charting.chartTrips[chartIndex]);
                    Charting.chartTrips[chartIndex].addAll(newTrips);
                }

                for (Uri tripUri : newTrips) {
                    loadMeasurements(tripUri.buildUpon().appendPath("measurements").build());
                }
            }
        }
    }

    /**
     * Replays rows in order, reading lat, lng, gain, channel, a nullable depth and an area flag; a
     * null depth becomes NaN.
     */
    private void loadMeasurements(Uri measurementsUri) {
        if (cancelled.get()) {
            return;
        }

        Cursor cursor = resolver.query(measurementsUri, null, null, null, null);

        if (cursor != null) {
            try {
                boolean hasNext = cursor.moveToFirst();
                int count = 0;

                while (hasNext) {
                    double lat = cursor.getDouble(0);
                    double lng = cursor.getDouble(1);
                    float gain = cursor.getFloat(2);
                    byte channel = (byte) cursor.getInt(3);
                    float depth = !cursor.isNull(4) ? cursor.getFloat(4) : Float.NaN;
                    boolean area = cursor.getInt(5) != 0;
                    Charting.alterChart(chartIndex, lat, lng, gain, channel, depth, area);
                    count++;

                    // Cancellation is checked every 50 rows; returning here still closes the
                    // cursor through finally.
                    if (count % 50 == 0 && cancelled.get()) {
                        return;
                    }

                    hasNext = cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Appends each row's lat, lng and time to travelPath, which loadChart's listener draws for
     * slot 1.
     */
    private void loadTravel() {
        if (cancelled.get()) {
            return;
        }

        Uri travelUri = uri.buildUpon().appendPath("travel").build();

        Cursor cursor = resolver.query(travelUri, null, null, null, null);

        if (cursor != null) {
            try {
                boolean hasNext = cursor.moveToFirst();
                int count = 0;

                while (hasNext) {
                    double lat = cursor.getDouble(0);
                    double lng = cursor.getDouble(1);
                    long time = cursor.getLong(2);
                    travelPath.addTimed(Geo.fromLatLng(lat, lng), time);
                    count++;

                    if (count % 50 == 0 && cancelled.get()) {
                        return;
                    }

                    hasNext = cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        }
    }
}

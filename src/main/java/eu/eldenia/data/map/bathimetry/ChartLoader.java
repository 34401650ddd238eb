/*
 * Fills native chart slot chartIndex through Charting from rows read with a ContentResolver, using
 * URIs built from each session's db URI. For bathymetry it loads the session plus every same-type
 * session within 7000 m. It records the loaded URIs per chart in ChartingUtils.loadedUriSets, so a
 * load without FLAG_DEPTH reads only new sources. The travel path comes from the session's own
 * rows, and sessions of type 1 load only ice holes, grouped by distance. The shared cancel flag is
 * polled before each source and every 50 rows, and a cancelled load clears the chart and its URI
 * record.
 */
package eu.eldenia.data.map.bathimetry;

import android.content.ContentResolver;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;

import com.rallevia.core.MapPos;
import com.elvishew.xlog.XLog;

import eu.eldenia.common.BuildFlavor;
import eu.eldenia.common.utils.adapter.LocationUtils;
import eu.eldenia.data.couchbase.DeeperCouchbase;
import eu.eldenia.data.couchbase.document.DocSession;
import eu.eldenia.data.map.IceHoleServiceImpl;
import eu.eldenia.data.sql.model.IceHoleEntity;
import eu.eldenia.data.sql.model.IceHolesGroup;
import eu.eldenia.data.sql.session.SonarModeUtils;
import eu.eldenia.data.utils.Geo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads the chart data, travel path and ice holes of a session
 * and of the sessions near it.
 */


public class ChartLoader implements Callable {

    /**
     * Bit flags combined with OR; for example, FLAG_BATHYMETRY | FLAG_TRAVEL_PATH is 6. FLAG_DEPTH
     * starts a fresh chart: it clears the slot and replaces its loaded-URI set instead of adding
     * to it.
     */
    public static final int FLAG_DEPTH = 1;
    public static final int FLAG_BATHYMETRY = 2;
    public static final int FLAG_TRAVEL_PATH = 4;

    /**
     * Compared strictly with Location.distanceTo, which measures in meters.
     */
    private static final float NEARBY_CHART_IN_METERS = 7000.0f;

    /**
     * Filled during load and read through the getters afterwards.
     */
    private TravelPath travelPath = new TravelPath();

    private List<IceHolesGroup> iceHoleGroups = new ArrayList<>();

    private final DeeperCouchbase couchbase;

    private final ContentResolver resolver;

    private final int flags;
    /**
     * Data source
     */
    private final Uri dbUri;
    private final Location location;
    private final int sessionType;
    private final int chartIndex;

    /**
     * Owned by the caller, who may set it to stop loading; it is never cleared here.
     */
    private final AtomicBoolean cancelled;

    /**
     * True only for a session whose id is exactly SIMULATION; such sessions skip the
     * nearby-session search.
     */
    private final boolean simulation;

    private DocSession session;

    /**
     * session must be non-null; its db URI, location and type are captured once here.
     */
    public ChartLoader(DeeperCouchbase couchbase, ContentResolver resolver, DocSession session, int flags,
                       AtomicBoolean cancelled, int chartIndex) {
        this.couchbase = couchbase;
        this.resolver = resolver;
        this.flags = flags;
        this.session = session;
        this.dbUri = session.getDbUri();
        this.location = session.getLocation();
        this.cancelled = cancelled;
        this.chartIndex = chartIndex;
        this.sessionType = session.getSessionType();
        this.simulation = session.getId() != null && session.getId().equals("SIMULATION");
    }

    @Override
    public Object call() throws Exception {
        return load();
    }

    /**
     * Returns true even when nothing was read, as for session type 0. It returns false only when
     * cancelled, after the chart slot and its loaded-URI set are emptied so a partial chart is not
     * treated as loaded.
     */
    public Boolean load() {
        long time = System.nanoTime();

        loadSources();

        XLog.e("Chart loaded in " + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - time) + "ms "
                + travelPath.size());

        if (cancelled.get()) {
            Charting.clear(chartIndex);
            ChartingUtils.loadedUriSets[chartIndex].clear();
            return false;
        }

        return true;
    }

    public TravelPath getTravelPath() {
        return travelPath;
    }

    public List<IceHolesGroup> getIceHoleGroups() {
        return iceHoleGroups;
    }

    private void loadSources() {
        // Type 0 loads nothing and type 1 loads only ice holes, whatever the flags say.
        if (sessionType == 0) {
            return;
        }

        // Ice fishing session: only ice holes are loaded
        if (sessionType == 1) {
            loadIceHoles(dbUri.buildUpon().appendPath("iceHoles").build());
            return;
        }

        if ((flags & FLAG_TRAVEL_PATH) != 0) {
            loadTravelPath();
        }

        if ((flags & FLAG_BATHYMETRY) == 0) {
            return;
        }

        // Starts with the session's own source; the nearby search adds to this same set and
        // returns it.
        HashSet<Uri> uriSet = new HashSet<>();
        if (session != null) {
            uriSet.add(session.getDbUri());
            // check surrounding documents (except simulated)
            if (!"SIMULATION".equals(session.getId())) {
                uriSet = collectNearbySessions(couchbase, location, sessionType, uriSet);
            }
        }

        if (simulation && !uriSet.contains(dbUri)) {
            uriSet.add(dbUri);
        }
        // brand new chart
        if ((flags & FLAG_DEPTH) != 0) {
            Charting.clear(chartIndex);
            // The same set object is stored and then iterated, so the record holds exactly the
            // sources about to be loaded.
            ChartingUtils.loadedUriSets[chartIndex] = uriSet;
        } else {
            uriSet.removeAll(ChartingUtils.loadedUriSets[chartIndex]);
            ChartingUtils.loadedUriSets[chartIndex].addAll(uriSet);
        }

        for (Uri uri : uriSet) {
            loadBathymetry(uri);
        }
    }

    /**
     * Each parsed entity joins the first group within the accuracy threshold or starts a new one.
     * Null entities are skipped, and one Location object is reused as the probe for every row.
     */
    private void loadIceHoles(final Uri uri) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor == null) {
                return;
            }
            final Location location = new Location("CenterLocation");
            while (cursor.moveToNext()) {
                final IceHoleEntity entity = IceHoleEntity.companion.fromCursor(cursor);
                if (entity != null) {
                    location.setLatitude(entity.getLatitude());
                    location.setLongitude(entity.getLongitude());
                    final float maxDiff = IceHoleServiceImpl.companion.getAccuracyThreshold();
                    // The first match in list order wins, not the nearest group.
                    final int index = findGroup(location, maxDiff);
                    addToGroup(index, entity);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void addToGroup(int index, IceHoleEntity entity) {
        if (index >= 0) {
            final IceHolesGroup group = iceHoleGroups.get(index);
            group.addEntry(entity);
            iceHoleGroups.set(index, group);
        } else {
            final IceHolesGroup newGroup = new IceHolesGroup();
            newGroup.addEntry(entity);
            iceHoleGroups.add(newGroup);
        }
    }

    /**
     * Returns -1 when no group center is strictly closer than maxDiff, including when there are no
     * groups yet.
     */
    private int findGroup(Location location, float maxDiff) {
        for (int i = 0; i < iceHoleGroups.size(); i++) {
            final IceHolesGroup group = iceHoleGroups.get(i);
            final double diff = LocationUtils.distanceBetween(
                    location.getLatitude(), location.getLongitude(),
                    group.getCenterLocation().getLatitude(), group.getCenterLocation().getLongitude());
            if (diff < maxDiff) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Mutates and returns the given set; a null store or location leaves it unchanged, and
     * sessions without a location are skipped.
     */
    private HashSet<Uri> collectNearbySessions(DeeperCouchbase couchbase, Location location, int sessionType,
                                               HashSet<Uri> uriSet) {
        if (couchbase == null || location == null) {
            return uriSet;
        }

        for (DocSession doc : couchbase.getSessionsByType(sessionType)) {
            if (doc.getLocation() == null) {
                continue;
            }
            if (doc.getLocation().distanceTo(location) < NEARBY_CHART_IN_METERS) {
                if (!uriSet.contains(doc.getDbUri())) {
                    uriSet.add(doc.getDbUri());
                }
            }
        }
        
        return uriSet;
    }

    /**
     * Returns the first same-type session within range in getSessionsByType order, not the nearest
     * one; returns null when none is found or when either argument is null.
     */
    public static DocSession findNearbySession(DeeperCouchbase couchbase, Location location, int sessionType) {
        if (couchbase == null || location == null) {
            return null;
        }

        for (DocSession session : couchbase.getSessionsByType(sessionType)) {
            if (session.getLocation() == null) {
                continue;
            }

            if (session.getLocation().distanceTo(location) < NEARBY_CHART_IN_METERS) {
                return session;
            }
        }
        return null;
    }

    private void loadBathymetry(Uri uri) {
        if (cancelled.get()) {
            return;
        }
        // The grid size follows the maximum depth for this session type and is set again before
        // every source.
        int max_depth = SonarModeUtils.INSTANCE.getMaxDepthForMode(sessionType);
        Charting.setGridSize(chartIndex, max_depth);

        uri = uri.buildUpon().appendPath("bathymentry").build();
        final Cursor cursor = resolver.query(uri, null, null, null, null);
        try {
            if (cursor == null) {
                return;
            }

            int latIndex = cursor.getColumnIndex("latitude");
            int lonIndex = cursor.getColumnIndex("longitude");
            int depthIndex = cursor.getColumnIndex("depth");
            int freqIndex =  cursor.getColumnIndex("frequency");
            int weedIndex = cursor.getColumnIndex("weedHeight");
            int fishIndex = cursor.getColumnIndex("fish");

            int count = 0;
            // moveToFirst starts the loop, so an empty cursor reads nothing.
            for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) {

                final float depth = cursor.getFloat(depthIndex);

                // Skip records without depth
                if (depth == 0.0f) {
                    // continue skips the counter, so cancellation is checked after every 50th row
                    // actually applied.
                    continue;
                }

                double latitude =  cursor.getDouble(latIndex);
                double longitude =  cursor.getDouble(lonIndex);
                byte frequency = (byte) cursor.getInt(freqIndex);
                // NaN stands for a NULL weed height column.
                float weedHeight = Float.NaN;

                if (!cursor.isNull(weedIndex)) {
                    weedHeight = cursor.getFloat(weedIndex);
                }

                // Any non-zero fish value counts as true.
                boolean fish = cursor.getInt(fishIndex) != 0;

                Charting.alterChart(chartIndex, latitude, longitude,
                        depth, frequency, weedHeight, fish);

                // Check for cancellation every 50 records
                if (++count % 50 == 0 && cancelled.get()) {
                    return;
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Reads only the session's own rows; unlike loadBathymetry it keeps rows with zero depth, and
     * each point carries its row time.
     */
    private void loadTravelPath() {

        if (cancelled.get()) {
            return;
        }

        final Uri uri = dbUri.buildUpon().appendPath("bathymentry").build();

        final Cursor cursor = resolver.query(uri, null, null, null, null);
        try {
            if (cursor == null) {
                return;
            }

            final int latIndex = cursor.getColumnIndex("latitude");
            final int lonIndex = cursor.getColumnIndex("longitude");
            final int timeIndex = cursor.getColumnIndex("time");

            int count = 0;

            for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) {

                final double latitude =  cursor.getDouble(latIndex);
                final double longitude =  cursor.getDouble(lonIndex);
                final long time = cursor.getLong(timeIndex);

                final MapPos mapPos = Geo.instance.createMapPos(latitude, longitude);

                travelPath.addTimed(mapPos, time);

                // Check for cancellation every 50 records
                if (++count % 50 == 0 && cancelled.get()) {
                    return;
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

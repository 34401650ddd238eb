/*
 * Serves trip records from a shared "trip" table and, for each trip, sensor data kept in a
 * separate SQLite file named from the trip id, all through content URIs that a UriMatcher maps to
 * integer codes. Queries on the trip table go through SQLiteQueryBuilder. Per-trip queries and
 * inserts open or reuse a SessionDbManager from a list guarded by its own lock, and each lookup
 * also flushes other trips' managers and closes the idle ones. Proximity queries are answered from
 * a lazily built cache of trip rings keyed by trip id. Trip inserts, trip deletes and updates that
 * set ring_id reset this cache to null, so the next proximity query rebuilds it.
 */
package com.lanreren.deeper.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TripContentProvider extends ContentProvider {
    /**
     * Base URI for the trip table. buildTripUri appends an id to it, and the per-trip paths sit
     * below that id.
     */
    public static final Uri tripDataUri = Uri.parse("content://com.lanreren.deeper.trip/data");
    /**
     * Column layout of the synthesized latest-trip row. A query on the base URI with exactly this
     * projection, in this order, is answered by queryLatestTrip instead of by the table.
     */
    public static final String[] tripColumns = {"_id", "start",
            "_last_data_time", "_first_latitude", "_first_longitude",
            "_last_latitude", "_last_longitude"};

    /**
     * Maps each path pattern to the code that query, insert, delete and update switch on. "#"
     * matches only a numeric segment, which is the trip id.
     */
    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.lanreren.deeper.trip", "data", 10);
        uriMatcher.addURI("com.lanreren.deeper.trip", "data/nearby", 11);
        uriMatcher.addURI("com.lanreren.deeper.trip", "data/#", 20);
        uriMatcher.addURI("com.lanreren.deeper.trip", "data/#/travel", 21);
        uriMatcher.addURI("com.lanreren.deeper.trip", "data/#/measurements", 22);
        uriMatcher.addURI("com.lanreren.deeper.trip", "data/#/data", 23);
        uriMatcher.addURI("com.lanreren.deeper.trip", "data/#/data/count", 24);
        uriMatcher.addURI("com.lanreren.deeper.trip", "data/#/duration", 25);
        uriMatcher.addURI("com.lanreren.deeper.trip", "data/#/bounds", 26);
        uriMatcher.addURI("com.lanreren.deeper.trip", "data/#/location", 27);
        uriMatcher.addURI("com.lanreren.deeper.trip", "data/#/profile", 28);
        uriMatcher.addURI("com.lanreren.deeper.trip", "data/#/file", 29);
        uriMatcher.addURI("com.lanreren.deeper.trip", "data/#/neighbors", 30);
    }

    public static Uri buildTripUri(long tripId) {
        return tripDataUri.buildUpon().appendPath(String.valueOf(tripId)).build();
    }

    private TripDatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        databaseHelper = new TripDatabaseHelper(getContext());
        return false;
    }

    /**
     * Per-trip and proximity codes return their own cursors at once. Code 10 (unless the
     * projection is the latest-trip one) and code 20 fall through to a query on the trip table.
     * That cursor gets the URI as its notification URI, so it hears the notifyChange calls made by
     * insert, delete and update. Unknown URIs throw IllegalArgumentException.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        checkProjection(projection);
        queryBuilder.setTables("trip");

        // Codes match the URIs registered in the static block.
        switch (uriMatcher.match(uri)) {
            case 10:
                // Special case for getting the latest trip.
                if (columnsEqual(projection, tripColumns)) {
                    return queryLatestTrip();
                }
                break;

            case 11:
                return queryRingsWithinRange(selection, selectionArgs);

            case 20:
                // The "#" in the pattern guarantees the last segment is numeric before it is
                // joined into the where clause.
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;

            case 21:
                // pathSegmentFromEnd(uri, 1) is the id just before the trailing word, e.g. "7" for
                // data/7/travel.
                return queryLocations(pathSegmentFromEnd(uri, 1));
            case 22:
                return queryMeasurements(pathSegmentFromEnd(uri, 1));
            case 23:
                return querySonar(pathSegmentFromEnd(uri, 1));
            case 24:
                // The count URI has two segments after the id, so index 2 is used:
                // data/7/data/count yields "7".
                return countSonar(pathSegmentFromEnd(uri, 2));
            case 25:
                return sonarDuration(pathSegmentFromEnd(uri, 1));
            case 26:
                return queryMeasurementBounds(pathSegmentFromEnd(uri, 1));
            case 27:
                return queryFirstMeasurement(pathSegmentFromEnd(uri, 1));
            case 28:
                return queryDepths(pathSegmentFromEnd(uri, 1));
            case 29:
                return queryFileInfo(pathSegmentFromEnd(uri, 1));
            case 30:
                return queryRingsNear(pathSegmentFromEnd(uri, 1), selection, selectionArgs);

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Make the query.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        Context appContext = getContext();
        if (appContext != null) {
            cursor.setNotificationUri(appContext.getContentResolver(), uri);
        }
        return cursor;
    }

    /** Returns the latest trip with its last data time and first and last location, if its state is at most 1. */
    private Cursor queryLatestTrip() {
        // Reads the trip table's state column only to filter; the returned row uses the
        // tripColumns layout instead.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("trip");

        // The row starts all null and only the fill methods write slots 2 to 6, so any value they
        // cannot find stays null in the returned row.
        final Object[] tripRow = new Object[tripColumns.length];
        final MatrixCursor matrixCursor = new MatrixCursor(tripColumns, 1);
        final String[] projection = new String[] {"_id", "start", "state"};
        // Takes only the newest trip by _id. Its state (index 2) decides whether a row is added or
        // the cursor stays empty.
        Cursor cursor = queryBuilder.query(db, projection, null, null, null, null, "_id DESC", "1");
        try {
            if (cursor.moveToFirst() && cursor.getInt(2) <= 1) {
                tripRow[0] = cursor.getLong(0);
                tripRow[1] = cursor.getLong(1);
                // The id read as text names the trip's own database file via dbFileName.
                String dbName = cursor.getString(0);
                fillLastDataTime(dbName, tripRow);
                fillFirstAndLastLocation(dbName, tripRow);
                matrixCursor.addRow(tripRow);
            }
        } finally {
            cursor.close();
        }
        return matrixCursor;
    }

    /**
     * Puts the newest Sonar time into slot 2. With no Sonar rows the slot stays null.
     */
    private void fillLastDataTime(String name, Object[] tripRow) {
        SessionDbManager sessionDb = getSessionManager(dbFileName(name), true);
        Cursor cursor = sessionDb.queryTable("Sonar", new String[] {"time"}, "time DESC", "1");
        if (cursor.moveToFirst()) {
            tripRow[2] = cursor.getLong(0);
        }
        cursor.close();
    }

    private void fillFirstAndLastLocation(String name, Object[] tripRow) {
        SessionDbManager sessionDb = getSessionManager(dbFileName(name), true);
        // Matches the rows with the lowest and highest Measurement _id. When the table holds a
        // single row, both subqueries point to it and only one row comes back.
        String statement = "SELECT latitude, longitude FROM Measurement" +
                " WHERE _id=(SELECT MIN(_id) FROM Measurement) OR _id=(SELECT MAX(_id) FROM Measurement)";
        Cursor cursor = sessionDb.rawQuery(statement);
        // Slots 3 and 4 take the first returned row's latitude and longitude, and slots 5 and 6
        // take the second's. i reaching 7 stops the loop, so nothing is written past the
        // seven-slot row. With a single measurement, slots 5 and 6 stay null.
        int i = 3;
        for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext()) {
            tripRow[i] = cursor.getDouble(0);
            tripRow[i + 1] = cursor.getDouble(1);
            i += 2;
            if (i == 7) {
                break;
            }
        }
        cursor.close();
    }

    private Cursor queryLocations(String name) {
        SessionDbManager sessionDb = getSessionManager(dbFileName(name), true);
        // Rows come back in time order, and the cursor is passed through the manager's trackCursor
        // before it is returned.
        Cursor cursor = sessionDb.rawQuery("SELECT latitude, longitude, time FROM Location ORDER BY time");
        return sessionDb.trackCursor(cursor);
    }

    private Cursor queryMeasurements(String name) {
        SessionDbManager sessionDb = getSessionManager(dbFileName(name), true);
        Cursor cursor = sessionDb.rawQuery("SELECT latitude, longitude, depth, frequency, weed, fish FROM Measurement");
        return sessionDb.trackCursor(cursor);
    }

    private Cursor querySonar(String name) {
        SessionDbManager sessionDb = getSessionManager(dbFileName(name), true);
        String[] columns = new String[] { "_id", "depth", "data", "kind", "matrix", "prey", "time" };
        Cursor cursor = sessionDb.queryTable("Sonar", columns, "_id", null);
        return sessionDb.trackCursor(cursor);
    }

    private Cursor countSonar(String name) {
        SessionDbManager sessionDb = getSessionManager(dbFileName(name), true);
        long count = sessionDb.compileStatement("select count(*) from Sonar").simpleQueryForLong();
        // Wraps the count in a one-row cursor whose only column is "count".
        return singleLongCursor("count", count);
    }

    private Cursor sonarDuration(String name) {
        SessionDbManager sessionDb = getSessionManager(dbFileName(name), true);
        long millis = sessionDb.compileStatement("SELECT MAX(time) - MIN(time) FROM Sonar").simpleQueryForLong();
        // Integer division drops the fraction: 125900 ms between the first and last Sonar time
        // becomes 125 seconds.
        return singleLongCursor("seconds", (millis / 1000));
    }

    private Cursor queryMeasurementBounds(String name) {
        SessionDbManager sessionDb = getSessionManager(dbFileName(name), true);
        // Yields one aggregate row: the number of measurements and the minimum and maximum
        // latitude and longitude.
        String statement = "SELECT COUNT(_id), MIN(latitude), MAX(latitude), MIN(longitude), MAX(longitude) FROM Measurement";
        Cursor boundsCursor = sessionDb.rawQuery(statement);
        return sessionDb.trackCursor(boundsCursor);
    }

    private Cursor queryFirstMeasurement(String name) {
        SessionDbManager sessionDb = getSessionManager(dbFileName(name), true);
        Cursor location = sessionDb.rawQuery("SELECT latitude, longitude FROM Measurement ORDER BY _id LIMIT 1");
        return sessionDb.trackCursor(location);
    }

    private Cursor queryDepths(String name) {
        SessionDbManager sessionDb = getSessionManager(dbFileName(name), true);
        // Returns at most the first 1000 Sonar depths, in _id order.
        Cursor location = sessionDb.rawQuery("SELECT depth FROM Sonar ORDER BY _id LIMIT 1000");
        return sessionDb.trackCursor(location);
    }

    /**
     * Reports the trip database's size in bytes and its path as one row. File.length() gives 0
     * when no file exists at that path.
     */
    private Cursor queryFileInfo(String name) {
        SessionDbManager sessionDb = getSessionManager(dbFileName(name), true);
        String path = sessionDb.getDatabasePath();
        File file = new File(path);
        long size = file.length();
        MatrixCursor cursor = new MatrixCursor(new String[] { "size", "path" }, 1);
        cursor.addRow(new Object[] { size, path });
        return cursor;
    }

    /**
     * Answers data/nearby. The selection must be the literal "__distance__" with three arguments
     * (radius, latitude, longitude); otherwise the cursor comes back empty. Each cached trip is
     * listed by id when its distance to a ring at the given point with radius 1.0 is below the
     * radius.
     */
    private Cursor queryRingsWithinRange(String selection, String[] selectionArgs) {
        final MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id"});
        if (selection != null && selectionArgs != null) {
            if (selection.equals("__distance__") && selectionArgs.length == 3) {
                double radius = Double.valueOf(selectionArgs[0]);
                double latitude = Double.valueOf(selectionArgs[1]);
                double longitude = Double.valueOf(selectionArgs[2]);
                SparseArray<TripRing> rings = ringCache;
                // loadRingCache assigns a non-null map in its finally block. If ringCache has been
                // set back to null before it is read, the load simply repeats. The local copy
                // keeps the loop below from seeing a later reset.
                while (rings == null) {
                    loadRingCache();
                    rings = ringCache;
                }
                TripRing otherRing, compareRing = new TripRing();
                compareRing.set(latitude, longitude, 1.0f);
                float[] distance = new float[1];
                for (int i = 0, size = rings.size(); i < size; i++) {
                    otherRing = rings.valueAt(i);
                    // distanceTo writes its result into distance[0], and a NaN result never counts
                    // as a match.
                    compareRing.distanceTo(otherRing, distance);
                    if (!Float.isNaN(distance[0]) && distance[0] < radius) {
                        matrixCursor.addRow(new Object[]{rings.keyAt(i)});
                    }
                }
            }
        }
        return matrixCursor;
    }

    /**
     * Uses the same distance test as queryRingsWithinRange, but the reference is the cached ring
     * of the trip in the URI, and a single argument gives the radius. The trip itself is skipped.
     * A trip with no cached ring gets an empty cursor.
     */
    private Cursor queryRingsNear(String tripId, String selection, String[] selectionArgs) {
        final MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id"});
        if (selection != null && selectionArgs != null) {
            if (selection.equals("__distance__") && selectionArgs.length == 1) {
                double radius = Double.valueOf(selectionArgs[0]);
                SparseArray<TripRing> rings = ringCache;
                while (rings == null) {
                    loadRingCache();
                    rings = ringCache;
                }
                int tripIdInt = Integer.valueOf(tripId);
                TripRing referenceRing = rings.get(tripIdInt);
                TripRing otherRing;
                if (referenceRing != null) {
                    float[] distance = new float[1];
                    for (int i = 0, size = rings.size(); i < size; i++) {
                        if (rings.keyAt(i) == tripIdInt) {
                            continue;
                        }
                        otherRing = rings.valueAt(i);
                        referenceRing.distanceTo(otherRing, distance);
                        if (!Float.isNaN(distance[0]) && distance[0] < radius) {
                            matrixCursor.addRow(new Object[]{rings.keyAt(i)});
                        }
                    }
                }
            }
        }
        return matrixCursor;
    }

    /**
     * Maps trip id to ring; null means the map must be rebuilt before the next proximity query.
     * Only loadRingCache assigns a map; insert, delete and update reset it to null.
     */
    private SparseArray<TripRing> ringCache;

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private void loadRingCache() {
        SparseArray<TripRing> ringArray = new SparseArray<TripRing>();
        ArrayList<String> statementList = new ArrayList<String>();
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("trip");
            String[] columns = new String[]{"_id", "state",
                    "ring_latitude", "ring_longitude", "ring_id"};
            Cursor cursor = queryBuilder.query(db, columns, null, null, null, null, "_id DESC");
            // The ring of the latest trip is not persisted.
            boolean first = true;
            for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext()) {
                int tripId = cursor.getInt(0);
                TripRing tripRing = null;
                if (cursor.isNull(4)) {
                    tripRing = buildRing(String.valueOf(tripId));
                    // first is true only for the newest row, so that trip's freshly built ring is
                    // cached but kept out of statementList.
                    if (!first) {
                        String statement;
                        if (tripRing.isInvalid()) {
                            // Storing 0 marks the ring as computed. Because no coordinates are
                            // stored with it, later loads skip the trip instead of rebuilding its
                            // ring.
                            statement = "UPDATE trip SET ring_id=0 WHERE _id=" + tripId;
                        } else {
                            // The ring's radius goes into ring_id, next to its latitude and
                            // longitude.
                            statement = "UPDATE trip SET " +
                                    "ring_id" + "=" + tripRing.getRadius() + ", " +
                                    "ring_latitude" + "=" + tripRing.getLatitude() + ", " +
                                    "ring_longitude" + "=" + tripRing.getLongitude() + " WHERE _id=" + tripId;
                        }
                        statementList.add(statement);
                    }
                } else if (!cursor.isNull(2) && !cursor.isNull(3)) {
                    double latitude = cursor.getDouble(2);
                    double longitude = cursor.getDouble(3);
                    float radius = cursor.getFloat(4);
                    tripRing = new TripRing();
                    tripRing.set(latitude, longitude, radius);
                }
                if (tripRing != null && !tripRing.isInvalid()) {
                    ringArray.put(tripId, tripRing);
                }
                first = false;
            }
            cursor.close();
            // The updates run after the cursor is closed and inside one transaction, so if an
            // execSQL throws, none of the computed rings are stored.
            if (!statementList.isEmpty()) {
                db.beginTransaction();
                try {
                    for (String statement : statementList) {
                        db.execSQL(statement);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } finally {
            // Runs even when reading or updating throws, so ringCache is set to the map built so
            // far, which may be partial.
            ringCache = ringArray;
        }
    }

    /**
     * Uses the trip's manager if the list already holds one, without adding a new one. Otherwise
     * it opens a temporary manager, which is closed in finally and never joins sessionManagers.
     * Every Measurement latitude and longitude is passed to TripRing.enclose.
     */
    private TripRing buildRing(String tripId) {
        String name = dbFileName(tripId);
        SessionDbManager manager = getSessionManager(name, false);
        boolean didCreate = false;
        if (manager == null) {
            manager = new SessionDbManager(name, new SessionDb(getContext(), name));
            didCreate = true;
        }
        TripRing tripRing = new TripRing();
        Cursor measurements = null;
        try {
            measurements = manager.rawQuery("SELECT latitude, longitude FROM Measurement");
            tripRing.enclose(measurements);
        } finally {
            if (measurements != null) {
                measurements.close();
            }
            if (didCreate) {
                manager.close();
            }
        }
        return tripRing;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Codes 27, 22 and 23 add a location, measurement or sonar row to the trip's own database and
     * return null. Only code 10 inserts a trip row: it resets the ring cache, notifies observers
     * and returns the new row's URI.
     */
    @Override
    public Uri insert(Uri uri, ContentValues object) {
        long tripId;
        Uri resultUri = null;
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        String name;
        SessionDbManager sessionDb;
        switch (uriType) {
            case 27:
                name = dbFileName(pathSegmentFromEnd(uri, 1));
                sessionDb = getSessionManager(name, true);
                sessionDb.addLocation(object);
                break;

            case 22:
                name = dbFileName(pathSegmentFromEnd(uri, 1));
                sessionDb = getSessionManager(name, true);
                sessionDb.addMeasurement(object);
                break;

            case 23:
                name = dbFileName(pathSegmentFromEnd(uri, 1));
                sessionDb = getSessionManager(name, true);
                sessionDb.addSonar(object);
                break;

            case 10:
                tripId = sqlDB.insert("trip", null, object);
                // The cache has no ring for the new trip, so it is dropped and rebuilt on the next
                // proximity query.
                ringCache = null;
                Context context = getContext();
                if (context != null) {
                    context.getContentResolver().notifyChange(uri, null);
                }
                // SQLiteDatabase.insert returns -1 on failure, which would yield a URI ending in
                // /-1.
                resultUri = Uri.parse("content://com.lanreren.deeper.trip/data/" + tripId);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return resultUri;
    }

    /**
     * Code 10 deletes trips matching the selection, and code 20 deletes by id plus an optional
     * selection; both reset the ring cache only when rows were removed. Code 29 deletes the trip's
     * database. Every handled code notifies observers of the URI.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        String id, name;
        SessionDbManager sessionDb;
        int deletedRows;
        switch (uriType) {
            case 10:
                deletedRows = sqlDB.delete("trip", selection, selectionArgs);
                if (deletedRows > 0) {
                    ringCache = null;
                }
                break;

            case 20:
                id = uri.getLastPathSegment();
                // An empty selection deletes just the trip with this id. Otherwise the caller's
                // selection is ANDed with the id and its arguments are passed on.
                if (TextUtils.isEmpty(selection)) {
                    deletedRows = sqlDB.delete("trip", "_id=" + id, null);
                } else {
                    deletedRows = sqlDB.delete("trip", "_id=" + id + " and " + selection, selectionArgs);
                }
                if (deletedRows > 0) {
                    ringCache = null;
                }
                break;

            case 29:
                name = dbFileName(pathSegmentFromEnd(uri, 1));
                sessionDb = getSessionManager(name, false);
                // Removing the manager from the list before closing it keeps later lookups from
                // handing it out. The file is then removed through Context.deleteDatabase.
                if (sessionDb != null) {
                    synchronized (sessionManagers) {
                        sessionManagers.remove(sessionDb);
                    }
                    sessionDb.close();
                }
                Context context = getContext();
                if (context != null) {
                    context.deleteDatabase(name);
                }
                // Reports one row whether or not a manager or file existed.
                deletedRows = 1;
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
        return deletedRows;
    }

    /**
     * Handles the selection the same way delete does for codes 10 and 20. loadRingCache reads
     * rings from ring_id and the ring coordinates, so the cache is dropped only when the new
     * values include ring_id.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsUpdated;
        int nUriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        String id;
        switch (nUriType) {
            case 10:
                rowsUpdated = sqlDB.update("trip", values, selection, selectionArgs);
                break;

            case 20:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("trip", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("trip", values, "_id=" + id + " and " + selection, selectionArgs);
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if (values.containsKey("ring_id")) {
            ringCache = null;
        }
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    /**
     * Example: id "42" gives "trip_42.db", the same name used for the manager lookup and for
     * deleteDatabase.
     */
    private static String dbFileName(String id) {
        return "trip_" + id + ".db";
    }

    /**
     * Opens one trip's database at version 1 and creates its Sonar, Location and Measurement
     * tables on first creation.
     */
    public static class SessionDb extends SQLiteOpenHelper {
        SessionDb(Context context, String name) {
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table Sonar( _id integer primary key autoincrement, time integer, data blob, kind integer, matrix integer, depth real, prey text, note text, tag integer);");
            db.execSQL("create table Location( _id integer primary key autoincrement, time integer, latitude real, longitude real, accuracy real);");
            db.execSQL("create table Measurement( _id integer primary key autoincrement, latitude real, longitude real, depth real, frequency integer, weed real, fish integer);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Index 0 is the last segment and index 1 the one before it. Example: for data/42/bounds the
     * segments are [data, 42, bounds], so index 1 gives "42".
     */
    private static String pathSegmentFromEnd(Uri uri, int index) {
        List<String> segments = uri.getPathSegments();
        return segments.get(segments.size() - 1 - index);
    }

    /**
     * Builds a one-row, one-column cursor holding value under columnName.
     */
    private Cursor singleLongCursor(String columnName, long value) {
        MatrixCursor cursor = new MatrixCursor(new String[]{columnName}, 1);
        cursor.addRow(new Object[] { value });
        return cursor;
    }

    /**
     * Compares element by element, in order. The same array reference counts as equal, and a null
     * actual that is not that same reference counts as unequal.
     */
    private static boolean columnsEqual(String[] actual, String[] expected) {
        if (actual == expected) {
            return true;
        }
        if (actual == null || actual.length != expected.length) {
            return false;
        }
        int i = 0, len = actual.length;
        for (; i < len; i++) {
            if (!actual[i].equals(expected[i])) {
                return false;
            }
        }
        return true;
    }

    private void checkProjection(String[] projection) {
    }

    /**
     * Holds the open per-trip database managers. The list itself is the lock for every access to
     * it.
     */
    private final ArrayList<SessionDbManager> sessionManagers = new ArrayList<SessionDbManager>();

    /**
     * Scans from the end, so removing index i never shifts entries not yet visited. The manager
     * whose name matches is returned. Every other manager is flushed, and closed and dropped if
     * idle. When no manager matches, create false yields null and create true makes one and
     * appends it.
     */
    private SessionDbManager getSessionManager(String name, boolean create) {
        SessionDbManager result = null;
        synchronized (sessionManagers) {
            for (int i = sessionManagers.size() - 1; i >= 0; i--) {
                SessionDbManager manager = sessionManagers.get(i);
                if (name.equals(manager.getName())) {
                    result = manager;
                } else {
                    manager.flush();
                    if (manager.isIdle()) {
                        manager.close();
                        sessionManagers.remove(i);
                    }
                }
            }
            if (result == null && create) {
                result = new SessionDbManager(name, new SessionDb(getContext(), name));
                sessionManagers.add(result);
            }
        }
        return result;
    }
}

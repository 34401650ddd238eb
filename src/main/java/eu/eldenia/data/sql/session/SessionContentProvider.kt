/*
 * Serves session data through an Android content provider: a shared "trip" table reached through
 * SessionsDbHelper, plus one SQLite file per session reached through SessionDbManager instances.
 * Each call goes through the static uriMatcher, which maps a URI to a code that picks a private
 * query helper or an insert, update or delete branch. Per-session helpers turn the id segment into
 * a file name with toDbFileName and get a manager from getManager, which reuses or opens managers
 * and closes idle ones under a lock on managers. Proximity queries read a lazily built rings
 * cache, which trip inserts, deletes and ring_id updates reset to null so the next lookup rebuilds
 * it.
 */
package eu.eldenia.data.sql.session

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import com.elvishew.xlog.XLog
import eu.eldenia.common.CommonConfig
import eu.eldenia.common.utils.adapter.FileUtils
import eu.eldenia.data.sql.sessions.SessionsDbHelper
import java.io.File
import java.util.Arrays
import java.util.Locale

class SessionContentProvider : ContentProvider() {

    /**
     * Opened in onCreate and used for every access to the trip table; it stays null if there is no
     * context.
     */
    private var dbHelper: SessionsDbHelper? = null
    /**
     * Open per-session managers; every read or change of this list happens inside
     * synchronized(managers), and getManager prunes idle entries from it.
     */
    private val managers = ArrayList<SessionDbManager?>()
    /**
     * Cache of session rings keyed by trip _id; null means stale, and refreshRings rebuilds it on
     * the next proximity query.
     */
    private var rings: SparseArray<SessionRing>? = null

    override fun onCreate(): Boolean {
        dbHelper = context?.let { SessionsDbHelper(it) }
        return false
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * Routes by URI code; most codes return a cursor from a per-session helper, and only the
     * SESSIONS and SESSION_ID codes fall through to the builder query on the trip table below.
     */
    override fun query(uri: Uri, columns: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        XLog.e("Query %s; values: %s; projection: %s; selectionArgs: %s",
                uri, columns, selection, selectionArgs)

        val qb = SQLiteQueryBuilder()
        // Throws only in debug builds, when the projection holds a column outside the allowed
        // list.
        validateProjection(columns)


        qb.tables = "trip"
        when (uriMatcher.match(uri)) {
            // Only a projection equal to tripColumns, with the same names in the same order, gets
            // the synthesized list; any other projection on this URI falls through to a plain trip
            // query.
            SESSIONS -> if (columnsMatch(columns, tripColumns)) {
                return queryTripList()
            }
            SESSION_ID -> qb.appendWhere("_id=" + uri.lastPathSegment)
            LOCATION -> return queryIceLocations(pathSegmentFromEnd(uri, 1))
            BATHYMETRY -> return queryBathymetry(pathSegmentFromEnd(uri, 1))
            SONAR -> return querySonarData(pathSegmentFromEnd(uri, 1))
            // The count URI ends in "data/count", so the session id sits two segments before the
            // end rather than one.
            SONAR_COUNT -> return querySonarCount(pathSegmentFromEnd(uri, 2))
            DURATION -> return queryDurationMillis(pathSegmentFromEnd(uri, 1))
            BATHYMETRY_BOUNDS -> return queryBathymetryBounds(pathSegmentFromEnd(uri, 1))
            DEPRECATED_LOCATION -> return queryLocationByMode(pathSegmentFromEnd(uri, 1))
            DEPTHS -> return queryDepths(pathSegmentFromEnd(uri, 1))
            FILE -> return queryFileInfo(pathSegmentFromEnd(uri, 1))
            NEARBY -> return queryNearby(selection, selectionArgs)
            NEIGHBORS -> return queryNeighbors(pathSegmentFromEnd(uri, 1), selection, selectionArgs)
            ICE_HOLES -> return queryIceHoles(pathSegmentFromEnd(uri, 1))
            META_DATA -> return queryMetaData(pathSegmentFromEnd(uri, 1), selection, selectionArgs)
            META_DATA_COUNT -> return queryMetaDataCount(pathSegmentFromEnd(uri, 1))
            COMPRESSION_DATA -> return queryCompressionData(pathSegmentFromEnd(uri, 1))
            LAST_ICEHOLE_ID -> return queryLastIceHoleId(pathSegmentFromEnd(uri, 1))
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }

        // Only cursors from this builder path get a notification URI; the per-session helpers
        // above return without one.
        val cursor = qb.query(dbHelper?.writableDatabase, columns, selection, selectionArgs, null, null, sortOrder)

        val context = context
        if (context != null) {
            cursor.setNotificationUri(context.contentResolver, uri)
        }

        return cursor
    }

    /**
     * Returns a one-row cursor with the highest ice-hole _id, or null when the session file does
     * not exist, since the manager is not created here.
     */
    private fun queryLastIceHoleId(sessionId: String): Cursor? {
        val manager = getManager(toDbFileName(sessionId), false)
        if (manager == null) {
            return null
        }

        val cursor = manager.rawQuery("SELECT max(_id) FROM ICEFISHING_HOLES")
        return manager.trackCursor(cursor)
    }


    /**
     * Builds one row per trip with state 0 or 1, newest first: _id, start, time of the last sonar
     * sample, then first and last bathymetry coordinates read from that trip's own database.
     */
    private fun queryTripList(): Cursor? {
        XLog.e("WARNING: Your are using deprecated API")

        val db = dbHelper?.writableDatabase
        val qb = SQLiteQueryBuilder()
        qb.tables = "trip"
        val list = MatrixCursor(tripColumns)

        qb.query(db,
                arrayOf("_id", "start", "state", "sonar_mode"),
                null, null, null, null, "_id DESC")
                .use { c ->
                    var haveItem = c.moveToFirst()
                    while (haveItem) {
                        // Column 2 is state; rows with state above 1 are skipped and get no entry.
                        if (c.getInt(2) > 1) {
                            haveItem = c.moveToNext()
                            continue
                        }
                        val row = arrayOfNulls<Any>(tripColumns.size)
                        row[0] = c.getLong(0)
                        row[1] = c.getLong(1)
                        // The _id is read again as text so it can become a file name; for example
                        // 42 gives trip_42.db.
                        val sessionId = c.getString(0)
                        fillLastDataTime(sessionId, row)
                        fillBathymetryBounds(sessionId, row)
                        list.addRow(row)
                        haveItem = c.moveToNext()
                    }
                }
        return list
    }

    /**
     * Writes the newest SONAR_DATA time into column 2 of row; if there are no samples, that column
     * stays null.
     */
    private fun fillLastDataTime(path: String, row: Array<Any?>?) {
        // createIfNeeded is true, so a missing session file still yields a manager instead of an
        // early return.
        val session = getManager(toDbFileName(path), true) ?: return
        val cursor = session.queryTable("SONAR_DATA", arrayOf("time"), "time DESC", "1")
        if (cursor.moveToFirst() && row != null) {
            row[2] = cursor.getLong(0)
        }
        cursor.close()
    }

    /**
     * Fills columns 3 and 4 from the lowest-_id bathymetry row and columns 5 and 6 from the
     * highest-_id row.
     */
    private fun fillBathymetryBounds(path: String, row: Array<Any?>?) {
        val session = getManager(toDbFileName(path), true) ?: return
        val cursor = session.rawQuery(
                "SELECT latitude, longitude FROM BATHYMETRY_DATA" +
                        " WHERE _id=(SELECT MIN(_id) FROM BATHYMETRY_DATA)" +
                        " OR _id=(SELECT MAX(_id) FROM BATHYMETRY_DATA)")
        if (cursor != null) {
            var haveItem = cursor.moveToFirst()
            var i = 3
            while (haveItem) {
                row?.set(i, cursor.getDouble(0))
                row?.set(i + 1, cursor.getDouble(1))
                i += 2
                // After two rows i is 7 and the loop stops. If the table has one row, MIN and MAX
                // select the same row, so only columns 3 and 4 are set and 5 and 6 stay null.
                if (i == 7) break
                haveItem = cursor.moveToNext()
            }
            cursor.close()
        }
    }

    /**
     * Returns latitude, longitude and time from Location rows with accuracy 50 or less, oldest
     * first; null if the session file is absent.
     */
    private fun queryIceLocations(path: String): Cursor? {
        XLog.e("WARNING: Your are using deprecated API")

        val manager = getManager(toDbFileName(path), false) ?: return null
        val cursor = manager.rawQuery("SELECT latitude, longitude, time"
                + " FROM Location WHERE accuracy <= 50 ORDER BY time")
        if (cursor != null) {
            return manager.trackCursor(cursor)
        }
        return null;
    }

    /**
     * The caller's selection is added as a WHERE clause only when it is non-empty and
     * selectionArgs is non-null; a selection without args is ignored and all key/value pairs are
     * returned.
     */
    private fun queryMetaData(path: String, selection: String?, selectionArgs: Array<String>?): Cursor? {
        val manager = getManager(toDbFileName(path), true) ?: return null
        var query = "SELECT key, value FROM META_DATA"
        var args: Array<String>? = null
        if (!TextUtils.isEmpty(selection) && selectionArgs != null) {
            query = query + " WHERE " + selection
            args = selectionArgs
        }
        val cursor = manager.rawQuery(query, args)
        return manager.trackCursor(cursor)
    }

    /**
     * Returns every COMPRESSION_DATA _id with its uncompressed value in _id order; the session
     * database is created if it is missing.
     */
    private fun queryCompressionData(path: String) : Cursor? {
        val manager = getManager(toDbFileName(path), true)
        if (manager == null) {
            return null
        }

        val compressionQuery = "SELECT _id, uncompressed FROM COMPRESSION_DATA ORDER BY _id"
        val cursor = manager.rawQuery(compressionQuery)
        return manager.trackCursor(cursor)
    }

    /**
     * Rows with time 0 or less are left out, and so are rows whose accuracy is set and above 50; a
     * null accuracy is kept.
     */
    private fun queryBathymetry(path: String): Cursor? {
        val session = getManager(toDbFileName(path), true) ?: return null
        return session.trackCursor(session.rawQuery(("SELECT "
                + "time, latitude, longitude, depth, frequency, weedHeight, fish"
                + " FROM BATHYMETRY_DATA"
                + " WHERE time > 0"
                + " AND (accuracy is NULL OR accuracy <= 50)"
                + " ORDER BY time")))
    }

    /**
     * Returns the full sonar sample columns in _id order, or null when the session file does not
     * exist.
     */
    private fun querySonarData(path: String): Cursor? {
        val session = getManager(toDbFileName(path), false) ?: return null
        val cursor = session.queryTable("SONAR_DATA", arrayOf("_id", "depth", "data", "algorithm", "colorMatrix", "time", "gain", "temperature", "fishes", "weedHeight"), "_id", null)
        return session.trackCursor(cursor)
    }

    /**
     * Answers with a one-row "count" cursor built from a compiled statement instead of a tracked
     * query cursor.
     */
    private fun querySonarCount(path: String): Cursor? {
        val session = getManager(toDbFileName(path), true) ?: return null

        val cursorCount = session.compileStatement("select count(*) from SONAR_DATA")
                ?: return null
        return singleValueCursor("count", cursorCount.simpleQueryForLong())
    }

    /**
     * Prefers the summed gaps between consecutive samples (distanceQuery) and falls back to the
     * span MAX(time) - MIN(time) when that sum is zero or negative.
     */
    private fun queryDurationMillis(path: String): Cursor? {
        val session = getManager(toDbFileName(path), true) ?: return null

        val distanceStatement = session.compileStatement(distanceQuery) ?: return null
        val distanceCursor = singleValueCursor("millis", distanceStatement.simpleQueryForLong())
        // The MatrixCursor only serves to read the sum back; the else branch runs
        // distanceStatement a second time to build the returned cursor.
        if (distanceCursor.moveToFirst() && distanceCursor.getLong(0) <= 0) {
            val durationStatement = session.compileStatement(durationQuery) ?: return null
            return singleValueCursor("millis", durationStatement.simpleQueryForLong())
        } else {
            return singleValueCursor("millis", distanceStatement.simpleQueryForLong())
        }
    }

    /**
     * One row: number of bathymetry points, then min/max latitude and min/max longitude.
     */
    private fun queryBathymetryBounds(path: String): Cursor? {
        val session = getManager(toDbFileName(path), false) ?: return null
        return session.trackCursor(session.rawQuery(("SELECT COUNT(_id), MIN(latitude), MAX(latitude), MIN(longitude), MAX(longitude)"
                + " FROM BATHYMETRY_DATA")))
    }

    /**
     * Asks this provider for the trip's sonar_mode through the content resolver; mode 1 gives the
     * first ice hole's position, and any other mode gives the first bathymetry point.
     */
    private fun queryLocationByMode(path: String): Cursor? {
        XLog.e("WARNING: Your are using deprecated API")

        // This URI is data/<path>, which matches the numeric SESSION_ID pattern only when path is
        // all digits.
        val databaseUri = buildUriForFile(path)
        val resolver = context?.contentResolver ?: return null
        val mode = querySonarMode(resolver, databaseUri)
        val manager = getManager(toDbFileName(path), false) ?: return null
        val locationCursor = manager.rawQuery(buildLocationQuery(mode))
        return manager.trackCursor(locationCursor)
    }

    /**
     * Returns at most the first 1000 depths by _id.
     */
    private fun queryDepths(path: String): Cursor? {
        val manager = getManager(toDbFileName(path), false) ?: return null
        val cursor = manager.rawQuery("SELECT depth"
                + " FROM SONAR_DATA"
                + " ORDER BY _id"
                + " LIMIT 1000")
        return manager.trackCursor(cursor)
    }

    /**
     * Reports the session database path and its length in bytes; File.length gives 0 when the file
     * does not exist.
     */
    private fun queryFileInfo(path: String): Cursor? {
        val session = getManager(toDbFileName(path), true) ?: return null
        val name = session.dbPath
        val length = File(name).length()
        val cursor = MatrixCursor(arrayOf("size", "path"), 1)
        cursor.addRow(arrayOf<Any>(length, name))
        return cursor
    }

    private fun queryIceHoles(path: String): Cursor? {
        val manager = getManager(toDbFileName(path), true) ?: return null
        val cursor = manager.rawQuery(
                "SELECT _id, startTime, latitude, longitude, depth, endTime"
                + " FROM ICEFISHING_HOLES ORDER BY _id")
        return manager.trackCursor(cursor)
    }

    /**
     * Returns the _id of every cached ring closer than the given distance to a point; any
     * selection other than "__distance__", or a number of args other than three, gives an empty
     * cursor.
     */
    private fun queryNearby(selection: String?, selectionArgs: Array<String>?): Cursor {
        val list = MatrixCursor(arrayOf("_id"))

        if (selection == null || selectionArgs == null) {
            return list
        }

        when (selection) {
            "__distance__" -> {
                if (selectionArgs.size != 3) {
                    return list
                }
                // Args are distance, latitude and longitude in that order; a non-numeric value
                // throws NumberFormatException.
                val distance = java.lang.Double.valueOf(selectionArgs[0])
                val lat = java.lang.Double.valueOf(selectionArgs[1])
                val lng = java.lang.Double.valueOf(selectionArgs[2])
                refreshRings()

                // The query point becomes a ring of radius 1 so that it can be measured with
                // distanceToRing against the cached rings.
                val tmpRing = SessionRing()
                tmpRing.setCircle(lat, lng, 1f)

                val tmpDistance = FloatArray(1)
                // Read into a local once, because the field can be reset to null by insert, delete
                // or update while the loop runs.
                val snapshot = rings
                val size = snapshot?.size()
                if (size != null) {
                    for (i in 0 until size) {
                        val ring = snapshot.valueAt(i) ?: continue
                        tmpRing.distanceToRing(ring, tmpDistance)
                        // NaN distances are skipped; a NaN compared with < is false anyway, so
                        // this only makes the rule explicit.
                        if (tmpDistance[0].isNaN()) continue
                        if (tmpDistance[0] < distance) list.addRow(arrayOf<Any?>(snapshot.keyAt(i)))
                    }
                }

            }
        }
        return list
    }

    /**
     * Like queryNearby, but the reference is the cached ring of session path, which must parse as
     * an integer, and that session is left out of the result.
     */
    private fun queryNeighbors(path: String, selection: String?, selectionArgs: Array<String>?): Cursor {
        val columns = arrayOf("_id")
        val cursor = MatrixCursor(columns)

        if (selection == null || selectionArgs == null) {
            return cursor
        }

        when (selection) {
            "__distance__" -> {
                if (selectionArgs.size != 1) {
                    return cursor
                }
                val distance = java.lang.Double.valueOf(selectionArgs[0])
                refreshRings()
                val tmpId = Integer.valueOf(path)
                val rings = this.rings // another thread may replace or null the field meanwhile

                // A session with no cached ring, for example one whose ring is unset, yields an
                // empty cursor.
                val tmpRing = rings?.get(tmpId) ?: return cursor

                val tmpDistance = FloatArray(1)
                val size = rings?.size()
                if (size != null) {
                    for (i in 0 until size) {
                        if (rings?.keyAt(i) == tmpId)
                            continue

                        val ring = rings?.valueAt(i) ?: continue
                        tmpRing.distanceToRing(ring, tmpDistance)
                        if (tmpDistance[0].isNaN()) continue
                        if (tmpDistance[0] < distance) cursor.addRow(arrayOf<Any?>(rings?.keyAt(i)))
                    }
                }
            }
        }
        return cursor
    }

    /**
     * Rebuilds the rings cache only when it is null; each trip row either reuses the ring stored
     * in its ring_* columns or computes one from the session database and writes it back.
     */
    private fun refreshRings() {
        XLog.e("WARNING: Your are using deprecated API")

        if (rings != null) {
            return
        }

        val updatedRings = SparseArray<SessionRing>()
        val updatedStatements = ArrayList<String>()

        try {
            val db = dbHelper?.writableDatabase
            val qb = SQLiteQueryBuilder()
            qb.tables = "trip"
            val c = qb.query(db,
                    arrayOf("_id", "state", "ring_latitude", "ring_longitude", "ring_id"), null, null, null, null, "_id DESC")
            var haveItem = c.moveToFirst()
            while (haveItem) {
                val id = c.getInt(0)
                val ring: SessionRing

                // Column 4 is ring_id and column 1 is state: a missing ring_id or a state below 3
                // makes the ring be computed from the session's bathymetry each time rings are
                // rebuilt.
                if (c.isNull(4) || c.getInt(1) < 3) {
                    ring = loadRing(id.toString())
                    val statementForUpdate: String
                    if (ring.isUnset)
                        // ring_id 0 marks a session with no usable ring; otherwise ring_id stores
                        // the radius next to the centre.
                        statementForUpdate = "UPDATE trip SET ring_id=0 WHERE _id=" + id
                    else
                        statementForUpdate = ("UPDATE trip SET "
                                + "ring_id=" + ring.radius + ", "
                                + "ring_latitude=" + ring.latitude + ", "
                                + "ring_longitude=" + ring.longitude
                                + " WHERE _id=" + id)
                    updatedStatements.add(statementForUpdate)
                } else {
                    // Stored rings with a null centre are skipped and are not recomputed.
                    if (c.isNull(2) || c.isNull(3)) {
                        haveItem = c.moveToNext()
                        continue
                    }
                    ring = SessionRing()
                    ring.setCircle(c.getDouble(2), c.getDouble(3), c.getFloat(4))
                }

                if (ring.isUnset) {
                    haveItem = c.moveToNext()
                    continue
                }

                updatedRings.put(id, ring)
                haveItem = c.moveToNext()
            }
            // The cursor is closed before the queued UPDATEs run, and all UPDATEs are applied in
            // one transaction, so either all of them are written or none are.
            c.close()

            if (!updatedStatements.isEmpty()) {
                db?.beginTransaction()
                try {
                    for (statement in updatedStatements) {
                        db?.execSQL(statement)
                    }
                    db?.setTransactionSuccessful()
                } finally {
                    db?.endTransaction()
                }
            }
        } finally {
            // In finally, so even after an exception the cache holds the rings gathered so far and
            // is not rebuilt until something resets it to null.
            rings = updatedRings
        }
    }

    /**
     * Computes a ring from the distinct bathymetry positions of one session.
     */
    private fun loadRing(path: String): SessionRing {
        val name = toDbFileName(path)
        var created = false
        var manager: SessionDbManager? = getManager(name, false)
        // When no open manager comes back, a temporary one is built here, kept out of managers,
        // and closed in the finally block.
        if (manager == null) {
            created = true
            manager = context?.let { SessionDbManager(it, name) }
        }

        val ring = SessionRing()

        var cursor: Cursor? = null
        try {
            cursor = manager?.rawQuery("SELECT DISTINCT latitude, longitude"
                    + " FROM BATHYMETRY_DATA")
            if (cursor != null) {
                ring.computeFromCursor(cursor)
            }
        } finally {
            cursor?.close()
            if (created) {
                manager?.close()
            }
        }
        return ring
    }

    /**
     * Trip rows go into the shared table and return a row URI; per-session rows go to that
     * session's manager and return null.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val match = uriMatcher.match(uri)
        // Sonar inserts are left out of the debug log.
        if (CommonConfig.DEBUG && match != SONAR) {
            XLog.e("Insert %s; values: %s", uri, values)
        }

        val db = dbHelper?.writableDatabase ?: return null
        val rowId: Long
        when (match) {
            SESSIONS -> {
                rowId = db.insert("trip", null, values)
                // A new trip makes the ring cache stale.
                rings = null
                context?.contentResolver?.notifyChange(uri, null)
                // For example, row id 7 gives baseUriString + "/7".
                return Uri.parse(baseUriString + "/" + rowId)
            }
            BATHYMETRY, SONAR, DEPRECATED_LOCATION, ICE_HOLES, META_DATA, COMPRESSION_DATA -> {
                // The session id is the segment before the last, for example "42" in
                // data/42/bathymentry; the session file is created if missing.
                val manager = getManager(toDbFileName(pathSegmentFromEnd(uri, 1)), true)
                // In release builds a null manager is not an error: the insert does nothing and
                // null is returned.
                if (manager == null && CommonConfig.DEBUG) {
                    throw IllegalStateException("Can't insert data!")
                }

                if (values != null) {
                    when (match) {
                        BATHYMETRY -> manager?.insertBathymetryData(values)
                        META_DATA -> manager?.insertMetaData(values)
                        COMPRESSION_DATA -> manager?.insertCompressionData(values)
                        SONAR -> {
                            // Sonar values without an integer "mode" are dropped; with one, the
                            // depth mode is updated before the sample is inserted.
                            val mode = values.getAsInteger("mode")
                            if (mode != null) {
                                manager?.updateDepthMode(values, mode)
                                manager?.insertSonarData(values)
                            }
                        }
                        DEPRECATED_LOCATION -> manager?.insertLocation(values)
                        ICE_HOLES -> manager?.insertIceHoleData(values)
                    }
                }
                return null
            }
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    /**
     * Deletes trips from the shared table or whole session files; the change is broadcast for the
     * URI even when nothing was deleted.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        XLog.e("Query %s; values: %s; selectionArgs: %s", uri, selection, selectionArgs)

        var deleteCount = 0
        val match = uriMatcher.match(uri)
        val db = dbHelper?.writableDatabase
        if (db != null) {
            when (match) {
                SESSIONS -> {
                    deleteCount = db.delete("trip", selection, selectionArgs)
                    if (deleteCount > 0) {
                        rings = null
                    }
                }
                SESSION_ID -> {
                    val id = uri.lastPathSegment
                    if (TextUtils.isEmpty(selection)) {
                        deleteCount = db.delete("trip", "_id=" + id, null)
                    } else {
                        // The caller's selection is combined with the id by AND, so it can only
                        // narrow the single-row delete.
                        deleteCount = db.delete("trip", "_id=" + id + " and " + selection, selectionArgs)
                    }
                    if (deleteCount > 0) {
                        rings = null
                    }
                }
                FILE -> {
                    val fileName = toDbFileName(pathSegmentFromEnd(uri, 1))
                    // The manager is taken out of the list and closed before the file is deleted,
                    // so no open manager keeps pointing at a removed database.
                    val manager: SessionDbManager? = getManager(fileName, false)
                    if (manager != null) {
                        synchronized(managers) {
                            managers.remove(manager)
                        }
                        manager.close()
                    }
                    context?.deleteDatabase(fileName)
                    // Reported as 1 whatever deleteDatabase did, including when the file did not
                    // exist.
                    deleteCount = 1
                }
                else -> throw IllegalArgumentException("Unknown URI: $uri")
            }
        }
        context?.contentResolver?.notifyChange(uri, null)
        return deleteCount
    }

    /**
     * Returns a row count only for SESSIONS; file renames and ice-hole location updates return 0
     * even when they change data.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        XLog.e("Update %s; values: %s; selection: %s; selectionArgs: %s", uri, values, selection, selectionArgs)

        // For URIs with more than one path segment, the session manager is fetched and created if
        // needed before the URI is matched, even when the branch taken does not use it.
        val manager = if (uri.pathSegments.size > 1) getManager(toDbFileName(pathSegmentFromEnd(uri, 1)), true) else null
        if (manager == null && uri.pathSegments.size > 1 && CommonConfig.DEBUG) {
            throw IllegalStateException("Can't insert data!")
        }

        val match = uriMatcher.match(uri)
        var updated = 0
        val db = dbHelper?.writableDatabase
        if (db != null && values != null) {
            when (match) {
                SESSIONS -> updated = db.update("trip", values, selection, selectionArgs)
                FILE_RENAME -> {
                    synchronized(managers) {
                        var found = false
                        // Reads "path", "oldName" and "newName" from values; old and new files are
                        // path + separator + name.
                        val path = values.get("path") as String + File.separator + values.get("oldName")
                        val oldDb = File(path)
                        val newPath = values.get("path") as String + File.separator + values.get("newName")
                        val newDb = File(newPath)
                        // Iterates backwards so that removeAt(i) does not shift entries not yet
                        // visited.
                        for (i in managers.indices.reversed()) {
                            val manager1 = managers[i]
                            if (values.get("oldName") == manager1?.getDbFileName()) {
                                // Pending data is flushed and the manager closed before the file
                                // is renamed; when the rename succeeds, a fresh manager is opened
                                // under the new name.
                                manager1?.flushPending()
                                manager1?.close()
                                managers.removeAt(i)
                                if (oldDb.renameTo(newDb)) {
                                    val name = newDb.name
                                    val manager2 = context?.let { SessionDbManager(it, name) }
                                    managers.add(manager2)
                                }
                                found = true
                            }
                        }
                        // With no open manager for the old name, the file is renamed directly.
                        if (!found)
                            oldDb.renameTo(newDb)
                    }
                }
                ICEHOLE_LOCATION -> {
                    manager?.insertIceHoleLocation(values)
                }
                else -> throw IllegalArgumentException("Unknown URI: $uri")
            }

            // Any update that carries ring_id makes the cached rings stale.
            if (values.containsKey("ring_id")) {
                rings = null
            }
            context?.contentResolver?.notifyChange(uri, null)
        }
        return updated
    }


    /**
     * One-column, one-row cursor, for example column "count" with value 1234.
     */
    private fun singleValueCursor(valueName: String, valueNumber: Long): Cursor {
        val cursor = MatrixCursor(arrayOf(valueName), 1)
        cursor.addRow(arrayOf<Any>(valueNumber))
        return cursor
    }

    /**
     * Debug-only check that every requested column appears in a fixed allow-list covering trip,
     * sonar and ice-hole columns; the exact tripColumns projection skips the check.
     */
    private fun validateProjection(projection: Array<String>?) {
        if (CommonConfig.DEBUG && projection != null && !columnsMatch(projection, tripColumns)) {
            val sessions = arrayOf("_id",
                    "title",
                    "start",
                    "size",
                    "duration",
                    "state",
                    "thumbnail",
                    "bounds",
                    "sync",
                    "sync_data",
                    "deeper_hw",
                    "deeper_fw",
                    "deeper_id",
                    "sonar_mode",
                    "data_owner",
                    "_id",
                    "time",
                    "startTime",
                    "latitude",
                    "longitude",
                    "depth")
            val projectionSet = HashSet(Arrays.asList(*projection))
            if (!HashSet(Arrays.asList(*sessions)).containsAll(projectionSet)) {
                throw IllegalArgumentException("Unknown columns in projection")
            }
        }
    }

    /**
     * Returns the open manager for the db file name path, or creates one when createIfNeeded is
     * set; null when the file is missing and creation is not allowed.
     */
    private fun getManager(path: String, createIfNeeded: Boolean): SessionDbManager? {
        // The existence check runs only when there is a context; without one the method goes on to
        // the list search.
        if (context != null && !FileUtils.getFile(context, path).exists() && !createIfNeeded) {
            XLog.logLevel(Log.WARN).d("Database not exists: %s", path)
            return null
        }

        var manager: SessionDbManager? = null
        synchronized(managers) {
            // search opened managers
            for (i in managers.indices.reversed()) {
                val manager1 = managers[i]
                if (path == manager1?.getDbFileName())
                    manager = manager1
                else if (manager1 != null) {
                    manager1.flushPending()
                    if (manager1.isIdle) {
                        manager1.close()
                        managers.removeAt(i)
                    }
                }
            }
            // need to add new manager?
            if (manager == null && createIfNeeded) {
                // The new manager is added to the list inside the lock, so later lookups for the
                // same file reuse it.
                manager = context?.let { SessionDbManager(it, path) }
                managers.add(manager)
            }
        }
        return manager
    }

    /**
     * One-row count of META_DATA entries, or null when the session file does not exist.
     */
    private fun queryMetaDataCount(path: String): Cursor? {
        val manager = getManager(toDbFileName(path), false) ?: return null
        val cursor = manager.rawQuery("SELECT COUNT(*) FROM META_DATA")
        return manager.trackCursor(cursor)
    }

    companion object {
        private val baseUriString = "content://com.lanreren.deeper.trip/data"
        /**
         * Column order that queryTripList fills by index: 0 _id, 1 start, 2 last data time, 3 and
         * 4 first latitude and longitude, 5 and 6 last latitude and longitude.
         */
        private val tripColumns = arrayOf("_id", "start", "_last_data_time", "_first_latitude", "_first_longitude", "_last_latitude", "_last_longitude")
        /**
         * Total span between the first and last sonar sample times, used when the gap sum is not
         * positive.
         */
        val durationQuery = ("SELECT MAX(time) - MIN(time) FROM SONAR_DATA")
        /**
         * Joins each sample to the one with the previous _id and sums only positive gaps below
         * SessionDbHelper.getLimit(). Unmatched rows give a NULL difference that SUM ignores. For
         * example, with a limit of 5000, times 0, 1000, 2000, 60000 sum to 2000, since the 58000
         * gap is dropped.
         */
        val distanceQuery = ("SELECT SUM(difference) FROM \n"
                + "(\n"
                + "\tSELECT A.time - B.time AS difference \n"
                + "\tFROM SONAR_DATA AS A \n"
                + "\tLEFT OUTER JOIN SONAR_DATA AS B \n"
                + "\tON A._id - 1= B._id AND A.time - B.time > 0 AND A.time - B.time < " + SessionDbHelper.getLimit()
                + "\n)")

        val contentUri = Uri.parse(baseUriString)

        /**
         * Appends a numeric trip id to contentUri; it also logs a warning at debug level.
         */
        fun buildUriForId(id: Long): Uri {
            XLog.logLevel(Log.DEBUG).d("WARNING: Your are using deprecated API")
            return contentUri.buildUpon().appendPath(id.toString()).build()
        }

        fun buildUriForFile(fileId: String): Uri {
            return contentUri.buildUpon().appendPath(fileId).build()
        }

        /**
         * Counts from the end of the path: fromEnd 1 on data/42/duration gives "42", and fromEnd 2
         * on data/42/data/count gives "42".
         */
        private fun pathSegmentFromEnd(uri: Uri, fromEnd: Int): String {
            val segments = uri.pathSegments
            return segments[segments.size - 1 - fromEnd]
        }

        /**
         * Mode 1 reads from ICEFISHING_HOLES and any other mode from BATHYMETRY_DATA; in both
         * cases it is the single lowest-_id position.
         */
        fun buildLocationQuery(mode: Int): String {
            val table = if (mode == 1) "ICEFISHING_HOLES" else "BATHYMETRY_DATA"
            return ("SELECT latitude"
                    + ", longitude"
                    + " FROM " + table
                    + " ORDER BY _id"
                    + " LIMIT 1")
        }

        fun getLocationQuery(mode: Int) = buildLocationQuery(mode)

        /**
         * Despite its name, this only builds the session URI for fileId and runs no query.
         */
        fun queryLastIceHoleId(fileId: String) = buildUriForFile(fileId)

        /**
         * Despite its name, this only maps the id to a database file name.
         */
        fun queryLocations(id: String) = toDbFileName(id)

        fun getDbName(id: Long) = toDbFileName(id.toString())

        fun buildSessionUri(fileId: String) = buildUriForFile(fileId)

        /**
         * Bare ids of up to 20 characters are wrapped, for example "42" becomes "trip_42.db";
         * names already containing ".db", or longer than 20 characters, are returned unchanged.
         */
        fun toDbFileName(id: String): String {
            if (id.contains(".db")) {
                return id
            } else {
                if (id.length <= 20) {
                    return String.format(Locale.UK, "trip_%s.db", id)
                } else {
                    return id
                }
            }
        }

        /**
         * True only when left is non-null and has the same strings as right in the same order; a
         * null left is never a match.
         */
        private fun columnsMatch(left: Array<String>?, right: Array<String>): Boolean {
            if (left != null && left.contentEquals(right)) {
                return true
            }
            if (left == null || left.size != right.size) {
                return false
            }
            for (i in left.indices) {
                if (left[i] != right[i]) {
                    return false
                }
            }
            return true
        }

        /**
         * Synchronized on the companion, so concurrent callers query one at a time; it returns 0
         * when the cursor is null, empty, or holds a null sonar_mode.
         */
        @Synchronized
        fun querySonarMode(resolver: ContentResolver, databaseUri: Uri): Int {
            var mode = 0
            val cursor = resolver.query(databaseUri, arrayOf("sonar_mode"), null, null, null)
            if (cursor != null && cursor.moveToFirst() && cursor.count >= 1 && !cursor.isNull(0)) {
                mode = cursor.getInt(0)
                cursor.close()
            } else {
                cursor?.close()
            }
            return mode
        }


        /**
         * Match codes returned by uriMatcher and switched on in query, insert, delete and update.
         */
        private val SESSIONS = 10
        private val NEARBY = 11
        private val SESSION_ID = 20
        private val LOCATION = 21
        private val BATHYMETRY = 22
        private val SONAR = 23
        private val SONAR_COUNT = 24
        private val DURATION = 25
        private val BATHYMETRY_BOUNDS = 26
        private val DEPRECATED_LOCATION = 27
        private val DEPTHS = 28
        private val FILE = 29
        private val NEIGHBORS = 30
        private val ICE_HOLES = 31
        private val META_DATA = 32
        private val FILE_RENAME = 33
        private val LAST_ICEHOLE_ID = 34
        private val META_DATA_COUNT = 35
        private val ICEHOLE_LOCATION = 36
        private val COMPRESSION_DATA = 37

        private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

        /**
         * Most per-session paths are registered with both "*" and "#" for the id segment; "#"
         * matches only digits, so numeric-only routes such as data/#/bounds reject non-numeric
         * ids.
         */
        init {
            uriMatcher.addURI("com.lanreren.deeper.trip", "data", SESSIONS)
            // Registered before data/#; a "#" segment matches only digits, so "nearby" cannot be
            // read as a session id anyway.
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/nearby", NEARBY)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/#", SESSION_ID)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/*/travel", LOCATION)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/#/travel", LOCATION)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/*/bathymentry", BATHYMETRY)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/#/bathymentry", BATHYMETRY)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/*/data", SONAR)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/#/data", SONAR)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/*/data/count", SONAR_COUNT)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/*/duration", DURATION)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/#/duration", DURATION)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/#/bounds", BATHYMETRY_BOUNDS)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/*/location", DEPRECATED_LOCATION)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/#/location", DEPRECATED_LOCATION)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/*/profile", DEPTHS)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/*/file", FILE)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/*/fileRename", FILE_RENAME)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/#/file", FILE)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/*/neighbors", NEIGHBORS)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/*/iceHoles", ICE_HOLES)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/#/iceHoles", ICE_HOLES)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/*/iceHoleUpdateLocation", ICEHOLE_LOCATION)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/*/metaData", META_DATA)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/#/metaData", META_DATA)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/*/compressionData", COMPRESSION_DATA)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/#/compressionData", COMPRESSION_DATA)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/*/metaData/count", META_DATA_COUNT)
            uriMatcher.addURI("com.lanreren.deeper.trip", "data/*/lastIceHoleId", LAST_ICEHOLE_ID)
        }
    }
}

/*
 * Creates, upgrades and imports per-session SQLite files, and routes file-level requests to the
 * session content provider. A new file gets its sonar, bathymetry, ice-hole, metadata and
 * compression tables in onCreate. An older file goes through onUpgrade: the private resolveVersion
 * may raise the old version to 14 based on a META_DATA createdBy entry, then upgradeSchema runs
 * each version-gated step in ascending order, so later renames and migrations find the columns
 * earlier steps made. Several steps look up the trip row whose _id matches the number parsed from
 * the file name, and pass the resulting DocSession to a background save. The remaining companion
 * functions build provider URIs for import, delete, rename, duration and count requests.
 */
package eu.eldenia.data.sql.session

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.location.Location
import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils

import com.crashlytics.android.Crashlytics
import com.elvishew.xlog.XLog

import eu.eldenia.common.utils.copyAssetToFile
import eu.eldenia.common.utils.adapter.FileUtils
import eu.eldenia.common.utils.adapter.TimeAccumulator
import eu.eldenia.data.R
import eu.eldenia.data.couchbase.DeeperCouchbaseSingleton
import eu.eldenia.data.couchbase.document.DocFactory
import eu.eldenia.data.couchbase.document.DocSession
import eu.eldenia.data.events.SessionImportProgressEvent
import eu.eldenia.data.sql.services.SessionImportExportService
import eu.eldenia.data.sql.session.fish.FishEncodeDecodeUtils
import eu.eldenia.data.sql.session.fish.FishEntity
import eu.eldenia.data.sql.sessions.SessionsTable
import eu.eldenia.data.sql.utils.SqlUtils

import java.io.File
import java.io.IOException
import java.util.HashMap
import java.util.TreeMap
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

/**
 * Schema version 14 is passed to SQLiteOpenHelper, so opening a file with a lower user_version
 * runs onUpgrade and a fresh file runs onCreate; the context is kept for upgrade steps that query
 * content providers and start background saves.
 */
class SessionDbHelper(private val context: Context, name: String) :
    SQLiteOpenHelper(context, name, null, 14) {

    companion object {
        /**
         * Held in the companion and exposed read-only through getLimit; nothing in this class
         * changes it from 3000.
         */
        private var limit = 3000

        fun getLimit() = limit

        /** Opens (and so creates or upgrades) the session database, then closes it. */
        fun openDatabase(context: Context, name: String) = SessionDbHelper(context, name).run {
            // The returned handle is discarded; only the side effect of opening matters, and close
            // releases it again so the caller keeps no open connection.
            writableDatabase
            close()
        }

        /**
         * Builds a fresh helper only to close it; that helper has opened no connection of its own,
         * so close releases nothing another helper instance holds.
         */
        fun closeDatabase(context: Context, name: String) = SessionDbHelper(context, name).close()

        // names the callers use
        fun deleteByFileId(context: Context, fileId: String) = deleteImportedSession(context, fileId)
        fun deleteSessionDb(context: Context, fileName: String) = deleteImportedSession(context, fileName)
        /**
         * Returns the session Location for the given mode through readLocation; onUpgrade does not
         * call this, because inside the helper instance the private Int-returning resolveVersion
         * takes precedence.
         */
        fun resolveVersion(sessionDb: SQLiteDatabase, mode: Int) = readLocation(sessionDb, mode)
        fun getSessionDuration(context: Context, sessionDbUri: Uri) = queryDuration(context, sessionDbUri)

        /**
         * Upgrades the schema of database according to diff between oldVersion and the current version.
         *
         * @param database database
         * @param oldVersion old version of schema
         */
        internal fun upgradeSchema(context: Context, database: SQLiteDatabase, oldVersion: Int) {
            XLog.i("Upgrade SQL DB oldVersion: %d path: %s", oldVersion, database.path)

            // Each block runs when the resolved old version is below its threshold, so a version-0
            // or version-1 file passes through every block in order, while for example oldVersion
            // 8 starts at the version-9 renames and continues to the end.
            if (oldVersion <= 1) {
                SqlUtils.addColumn(database, "Sonar", "gain", "real", "0")
            }
            if (oldVersion <= 3) {
                SqlUtils.addColumn(database, "Location", "newTripPoint", "integer", "0")
            }
            if (oldVersion < 4) {
                createIceHolesTable(database)
            }
            if (oldVersion < 5) {
                SqlUtils.addColumn(database, "IceHoles", "weed", "real", "0")
                SqlUtils.addColumn(database, "IceHoles", "fish", "integer", "0")
                SqlUtils.addColumn(database, "IceHoles", "parentIceHole", "integer", "-1")
            }
            if (oldVersion < 7) {
                SqlUtils.addColumn(database, "Sonar", "temperature", "integer", "NULL")
            }
            if (oldVersion < 8) {
                SqlUtils.addColumn(database, "Sonar", "diff", "integer", "0")
            }
            // The version-9 block renames the legacy tables and columns first, because the fixes
            // and migrations at the end of the block address the new names such as
            // ICEFISHING_HOLES.startTime, SONAR_DATA.fishes and BATHYMETRY_DATA.depth.
            if (oldVersion < 9) {
                SqlUtils
                    .renameTable(database, "Sonar", "SONAR_DATA")
                SqlUtils
                    .renameTable(database, "IceHoles", "ICEFISHING_HOLES")
                SqlUtils
                    .renameTable(database, "Location", "BATHYMETRY_DATA")
                SqlUtils
                    .addColumn(
                        database,
                        "BATHYMETRY_DATA",
                        "depth",
                        "REAL",
                        null
                    )
                SqlUtils
                    .addColumn(
                        database,
                        "BATHYMETRY_DATA",
                        "frequency",
                        "INTEGER",
                        null
                    )
                SqlUtils
                    .addColumn(
                        database,
                        "BATHYMETRY_DATA",
                        "weedHeight",
                        "REAL",
                        null
                    )
                SqlUtils
                    .addColumn(
                        database,
                        "BATHYMETRY_DATA",
                        "fish",
                        "INTEGER",
                        null
                    )
                SqlUtils
                    .renameColumn(
                        database,
                        "SONAR_DATA",
                        "matrix",
                        "colorMatrix",
                        "INTEGER",
                        null
                    )
                SqlUtils
                    .renameColumn(
                        database,
                        "SONAR_DATA",
                        "kind",
                        "algorithm",
                        "INTEGER",
                        null
                    )
                SqlUtils
                    .renameColumn(
                        database,
                        "SONAR_DATA",
                        "prey",
                        "fishes",
                        "TEXT",
                        null
                    )
                // parentIceHole, added by the version-5 step with default -1, becomes endTime
                // here; fixIceHoleTimes then fills it from the start times of the holes.
                SqlUtils
                    .renameColumn(
                        database,
                        "ICEFISHING_HOLES",
                        "parentIceHole",
                        "endTime",
                        "INTEGER",
                        "-1"
                    )
                SqlUtils
                    .renameColumn(
                        database,
                        "ICEFISHING_HOLES",
                        "time",
                        "startTime",
                        "INTEGER",
                        "-1"
                    )
                // These run after the renames and column additions above because they read and
                // write only the new table and column names.
                fixIceHoleTimes(database)
                migrateFishData(database)
                migrateGpsData(context, database)
                createMetaDataTable(database)
                // Metadata is written only in this version-9 step; readMetaData fills device
                // details from the sessions provider when a trip row matches the file's id, and
                // otherwise leaves the defaults.
                writeMetaData(database, readMetaData(context, database))
            }
            // Outside any version check, so every upgrade, whatever the old version, loads a
            // DocSession from the sessions provider and queues it for saving; loadDocSession
            // yields null when the path gives no numeric trip id or no row matches.
            saveDocSession(context, loadDocSession(context, database))

            if (oldVersion < 10) {
                fixSonarAlgorithm(database)
            }

            if (oldVersion < 11) {
                SqlUtils.addColumn(database, "SONAR_DATA", "weedHeight", "REAL", null)
            }

            // Anything below 14 gets the two user coordinate columns; versions 12 and 13 have no
            // steps of their own.
            if (oldVersion < 14) {
                addUserLocationColumns(database)
            }

        }

        /**
         * Sets algorithm 6 on sonar rows that have no data
         */
        private fun fixSonarAlgorithm(database: SQLiteDatabase) {
            // Guarded by tableExists so a file without SONAR_DATA is left alone; only rows whose
            // data is NULL get algorithm 6, every other row keeps its value.
            if (SqlUtils.tableExists(database, "SONAR_DATA")) {
                val contentValues = ContentValues()
                contentValues.put("algorithm", 6)
                database.update(
                    "SONAR_DATA",
                    contentValues,
                    "data is null",
                    null
                )
            }
        }

        /**
         * Existing rows get NULL in both new columns because no default is passed; the pair
         * matches the columns onCreate gives a fresh BATHYMETRY_DATA.
         */
        private fun addUserLocationColumns(database: SQLiteDatabase) {
            SqlUtils
                .addColumn(
                    database,
                    "BATHYMETRY_DATA",
                    "userLatitude",
                    "REAL",
                    null
                )
            SqlUtils
                .addColumn(
                    database,
                    "BATHYMETRY_DATA",
                    "userLongitude",
                    "REAL",
                    null
                )

        }

        /**
         * Copies depth, weed height, fish and frequency from the old Measurement table
         * into the matching BATHYMETRY_DATA points.
         */
        private fun migrateGpsData(context: Context, database: SQLiteDatabase) {
            // The trip key is the text between the first underscore and the last dot of the file
            // name, for example trip_12.db gives 12.
            val dbFileName = File(database.path).name
            val startIndex = dbFileName.indexOf("_") + 1
            val endIndex = dbFileName.lastIndexOf(".")
            // A name with no dot, or whose last dot comes before the first underscore, ends the
            // migration without touching any row.
            if (startIndex < 0 || endIndex < 0 || startIndex > endIndex) return
            val filename = dbFileName.substring(startIndex, endIndex)

            var matchedPathPoints = 0
            var pointIndex = 0
            var oldProgress = 0
            var ctxGps: SQLiteDatabase? = null
            try {
                // Failure to open the trips database is tolerated: ctxGps stays null, so the title
                // falls back to the file name and the trip list to a single placeholder entry.
                ctxGps = SqlUtils.openTripsDatabase(context)
            } catch (e: SQLiteCantOpenDatabaseException) {
                // continue without the trips database
            }

            val sessionTitle = ctxGps?.let {
                SessionsTable.resolveTripName(database, it)
            } ?: dbFileName
            val tripIds = ctxGps?.let {
                SessionsTable.getTripIds(it)
            } ?: listOf(-1)
            val tripsCount = tripIds.size
            // The key's position in tripIds, counted from 1, becomes the trip number in progress
            // events; when the key is not found it is reported as trip 1.
            val tripNumber =
                if (tripIds.indexOf(filename) == -1) 1 else tripIds.indexOf(filename) + 1
            database.beginTransaction()
            // Reads every Measurement row in _id order; the single projection string names all six
            // columns, which the loop reads by position 0 to 5.
            database.query(
                "Measurement",
                arrayOf("latitude, longitude, depth, weed, fish, frequency"),
                null,
                null,
                null,
                null,
                "_id"
            )?.use { path ->
                val pathPointsCount = path.count
                val startTime = TimeAccumulator.startNew()
                try {
                    var hasNext = path.moveToFirst()
                    while (hasNext) {
                        val latitude = path.getDouble(0)
                        val longitude = path.getDouble(1)
                        val altitude = path.getFloat(2)
                        val weedHeight = path.getFloat(3)
                        val fish = path.getInt(4)
                        val frequency = path.getInt(5)

                        // update the point with the same coordinates
                        val values = ContentValues()
                        // Measurement depth goes into the renamed depth column, and weed into
                        // weedHeight.
                        values.put("depth", altitude)
                        values.put("weedHeight", weedHeight)
                        values.put("fish", fish)
                        values.put("frequency", frequency)
                        // Points are matched by equal latitude and longitude, so one measurement
                        // can update several bathymetry points or none, and the affected count is
                        // added to matchedPathPoints.
                        val affected = database.update(
                            "BATHYMETRY_DATA",
                            values,
                            "latitude = ? AND longitude = ?",
                            arrayOf<String>(latitude.toString(), longitude.toString())
                        )
                        matchedPathPoints += affected
                        // Progress is taken before pointIndex is incremented, so it runs from 0 up
                        // to just under 100; with 200 points the 51st row gives 50 / 200 * 100 =
                        // 25, and an event is posted only when that whole percentage changes.
                        val progress = (pointIndex.toFloat() / pathPointsCount * 100).toInt()
                        pointIndex++
                        if (oldProgress != progress) {
                            EventBus.getDefault().post(
                                SessionImportProgressEvent(
                                    sessionTitle,
                                    progress,
                                    tripsCount,
                                    tripNumber
                                )
                            )
                            oldProgress = progress
                        }
                        hasNext = path.moveToNext()
                    }
                    // An exception before this line leaves the transaction unmarked, so none of
                    // this migration's updates are committed.
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                // The ratio is matched points over all points, for example 150 matched of 200 logs
                // 75%; with no points the float division gives NaN, which toInt turns into 0.
                XLog.i("Migration script GPS_DATA to BATHIMETRY_DATA \n\t\t - Total path points: %d; Matched path points: %d; Ratio: %d%%, operation duration: %d",
                    pathPointsCount, matchedPathPoints,
                    (matchedPathPoints.toFloat() / pathPointsCount * 100).toInt(), startTime.stop()
                )
            }
            // Closed only after the migration has finished; ctxGps is null when opening failed.
            ctxGps?.close()
        }

        /**
         * Sets each ice hole's end time to the start time of the following hole
         */
        private fun fixIceHoleTimes(database: SQLiteDatabase) {
            // TreeMap keeps the holes sorted by _id, which the loop below relies on to pair each
            // hole with the one that follows it.
            val endTimes = TreeMap<Int, Long>()
            val depth = TreeMap<Int, Double>()
            database.query(
                "ICEFISHING_HOLES",
                arrayOf(
                    "_id",
                    "startTime",
                    "depth"
                ), null, null, null, null, "_id"
            ).use { holes ->
                while (holes.moveToNext()) {
                    val idx = holes.getInt(0)
                    val time = holes.getLong(1)
                    val currentDepth = holes.getDouble(2)
                    endTimes[idx] = time
                    depth[idx] = currentDepth
                }
            }

            // With no holes nothing is written and no transaction is opened.
            if (endTimes.isNotEmpty()) {
                val count = endTimes.size
                database.beginTransaction()
                try {
                    var index = 0
                    for ((holeId, endTime) in endTimes) {
                        index++
                        var id = holeId - 1
                        val contentValues = ContentValues()
                        contentValues.put("endTime", endTime)
                        database.update(
                            "ICEFISHING_HOLES",
                            contentValues,
                            "_id = ?",
                            arrayOf(
                                "" + id
                            )
                        )

                        // the last hole has no following hole
                        if (index == count) {
                            contentValues.put("endTime", -1)
                            id++
                            database.update(
                                "ICEFISHING_HOLES",
                                contentValues,
                                "_id = ?",
                                arrayOf(
                                    "" + id
                                )
                            )
                        }
                    }

                    // Writes each hole's depth back to its row, using the values read in the first
                    // query.
                    depth.forEach {
                        val contentValues = ContentValues()
                        contentValues.put("depth", it.value)
                        database.update(
                            "ICEFISHING_HOLES",
                            contentValues,
                            "_id = ?",
                            arrayOf(
                                "" + it.key
                            )
                        )
                    }

                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
            }
        }

        /**
         * Re-encodes fish data stored as JSON in SONAR_DATA
         */
        @SuppressLint("UseSparseArrays")
        private fun migrateFishData(database: SQLiteDatabase) {
            // All ids and their new bytes are collected first and written afterwards, so the
            // reading cursor is closed before any update runs.
            val values = HashMap<Long, ByteArray>()

            // load values from sonar
            database.query(
                "SONAR_DATA",
                arrayOf(
                    "_id",
                    "fishes"
                ), "fishes IS NOT NULL", null, null, null,
                "_id"
            ).use { data ->
                while (data.moveToNext()) {
                    val id = data.getLong(0)
                    try {
                        // Text that decodes as a JSON fish list is re-encoded with
                        // FishEncodeDecodeUtils.encode; on any decoding failure the stored bytes
                        // are kept, so every non-null row is rewritten, converted or not.
                        val fishes: List<FishEntity> = FishEncodeDecodeUtils.decodeJson(data.getString(1))
                        values[id] = FishEncodeDecodeUtils.encode(fishes)
                    } catch (ex: Exception) {
                        // keep the stored bytes as they are
                        values[id] = data.getBlob(1)
                    }

                }
            }

            // there is nothing to migrate...
            if (values.isEmpty()) {
                return
            }

            database.beginTransaction()
            try {
                for ((key, value) in values) {
                    val contentValues = ContentValues()
                    contentValues.put("fishes", value)
                    database.update(
                        "SONAR_DATA",
                        contentValues,
                        "_id = ?",
                        arrayOf("" + key)
                    )
                }

                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        }

        private fun saveDocSession(context: Context, docSession: DocSession?) {
            // AsyncTask.execute queues the work on AsyncTask's serial executor, so the caller,
            // including an upgrade in progress, returns before the document is stored and does not
            // wait for it.
            AsyncTask.execute(SessionDbHelperCompanionSaveDocSessionClosure(context, docSession))
        }

        /**
         * create IceHole table
         *
         * @param db database object
         */
        internal fun createIceHolesTable(db: SQLiteDatabase) {
            if (SqlUtils
                    .tableExists(db, "ICEFISHING_HOLES")
            ) {
                // don't recreate if table already exists
                return
            }

            // depth is declared NOT NULL, so any insert into this table must supply a depth.
            db.execSQL("create table ICEFISHING_HOLES( _id integer primary key autoincrement, startTime integer, latitude real, longitude real, depth real not null, endTime integer);")
        }

        /**
         * create META_DATA table holding key/value pairs of the session
         *
         * @param db database object
         */
        internal fun createMetaDataTable(db: SQLiteDatabase) {
            if (SqlUtils
                    .tableExists(db, "META_DATA")
            ) {
                return
            }

            // The backtick-quoted key and value columns form a text key/value store; key is the
            // primary key, and resolveVersion reads the createdBy entry from here.
            db.execSQL("CREATE TABLE `META_DATA` (  `key`\tTEXT NOT NULL,  `value`\tTEXT,  PRIMARY KEY( key ) );")
        }

        /**
         * Creates COMPRESSION_DATA table
         */
        internal fun createCompressionTable(db: SQLiteDatabase) {
            // Like the other create helpers it returns early when the table exists, so onCreate
            // may call it on a file that already has it.
            if (SqlUtils
                    .tableExists(db, "COMPRESSION_DATA")
            ) {
                return
            }

            db.execSQL("create table COMPRESSION_DATA( _id integer primary key, uncompressed integer);")
        }

        private fun writeMetaData(db: SQLiteDatabase, metaData: MetaDataTable) {
            // Each entry becomes one row, and an empty or null value is stored as an empty string
            // rather than NULL.
            val data = metaData.entries
            for (key in data.keys) {
                val values = ContentValues()
                values.put("key", key)
                values.put(
                    "value",
                    if (TextUtils.isEmpty(data[key])) "" else data[key].toString()
                )
                // key is the primary key, so an entry whose key already exists makes insert return
                // -1 for that row instead of replacing the stored value.
                db.insert("META_DATA", null, values)
            }
        }

        private fun readMetaData(context: Context, sessionDb: SQLiteDatabase): MetaDataTable {
            val metaData = MetaDataTable.create(context)

            // default values
            metaData.setDeeperMac("UN:KN:OW:N1:23:45")
            metaData.setVersion("0")

            // load values from the sessions provider
            querySessions(context)?.let { trips ->
                trips.use {
                    val tripId = getTripId(sessionDb)
                    // When the trip id is -1 or no row matches, control leaves the use block and
                    // the scan mode is taken from SessionImportExportService.getSessionType on the
                    // file path.
                    if (tripId != -1L) {
                        while (trips.moveToNext()) {
                            // Rows are scanned in order until _id equals the file's trip id; the
                            // first match fills firmware, hardware, device id and scan mode, and
                            // the return inside use closes the cursor.
                            if (trips.getLong(trips.getColumnIndex("_id")) == tripId) {
                                val fw =
                                    trips.getString(trips.getColumnIndex("deeper_fw"))
                                val hw =
                                    trips.getString(trips.getColumnIndex("deeper_hw"))
                                val id =
                                    trips.getString(trips.getColumnIndex("deeper_id"))
                                val sonarMode =
                                    trips.getInt(trips.getColumnIndex("sonar_mode"))

                                metaData.setDeeperFw(fw)
                                metaData.setDeeperHw(hw)
                                metaData.setDeeperMcu(id)
                                metaData.setScanMode(sonarMode)
                                return metaData
                            }
                        }
                    }
                }

                // load session type from path
                metaData.setScanMode(SessionImportExportService.getSessionType(sessionDb.path))
            }

            return metaData
        }

        private fun loadDocSession(context: Context, database: SQLiteDatabase): DocSession? {
            // Returns null when the provider gives no cursor, the path gives no trip id, no row
            // matches, or reading the row throws any exception, which is printed and logged.
            querySessions(context)?.use { trips ->
                val tripId = getTripId(database)
                if (tripId == -1L) {
                    return null
                }
                try {
                    while (trips.moveToNext()) {
                        if (trips.getLong(trips.getColumnIndex("_id")) == tripId) {
                            // read all properties from old session
                            val mode =
                                trips.getInt(trips.getColumnIndex("sonar_mode"))
                            val startTime =
                                trips.getLong(trips.getColumnIndex("start"))
                            val title =
                                trips.getString(trips.getColumnIndex("title"))
                            // Duration and location lookups swallow SQLiteException, so the
                            // document is still built, with duration 0 or a null location.
                            var duration: Long = 0

                            try {
                                // readDuration gets the provider cursor already positioned on the
                                // matching row and closes it through use; nothing reads trips
                                // afterwards because this branch returns.
                                duration =
                                    readDuration(database, trips, false)
                            } catch (e: SQLiteException) {
                            }

                            // Only the file name, not the full path, goes into the document.
                            val fileName = File(database.path).name

                            var location: Location? = null
                            try {
                                location =
                                    readLocation(
                                        database,
                                        mode
                                    )
                            } catch (e: SQLiteException) {
                            }

                            return DocFactory.createTripSession(
                                startTime,
                                title,
                                mode,
                                duration,
                                location,
                                fileName,
                                context
                            )
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    XLog.w(ex.message)
                    return null
                }
            }
            return null
        }

        private fun getTripId(sessionDb: SQLiteDatabase): Long {
            // Parses the text between the first underscore of the full path and its last dot as a
            // Long, for example /files/trip_42.db gives 42; text that is not a number gives -1.
            val startIDdx = sessionDb.path.indexOf("_") + 1
            if (startIDdx == -1) {
                return -1L
            }
            val tripIdAsString = sessionDb.path.substring(startIDdx, sessionDb.path.lastIndexOf("."))
            return try {
                java.lang.Long.valueOf(tripIdAsString)
            } catch (e: NumberFormatException) {
                -1L
            }

        }

        /**
         * Reads duration from session
         * <p>
         * If cursor does not contain a positive duration,
         * the duration is read with queries on the session database
         *
         * @param database session database
         * @param cursor cursor positioned on the session row
         * @param skipFirstTable read the second row of the cursor
         */
        private fun readDuration(
            database: SQLiteDatabase,
            cursor: Cursor,
            skipFirstTable: Boolean
        ): Long {
            // Tries three sources in order: the cursor's duration column, then distanceQuery, then
            // durationQuery; the first two are used only when positive.
            var duration = 0L
            // use closes the caller's cursor here, even when the result comes from the queries
            // below.
            cursor.use { data ->
                val idx = data.getColumnIndex("duration")
                // Reads the cursor only when it has a duration column, is positioned on a row and
                // is still open.
                if (idx != -1 && data.position != -1 && data.count > 0 && data.count > idx && !data.isClosed) {
                    if (skipFirstTable) {
                        data.moveToPosition(1)
                    }
                    duration = data.getLong(idx)
                    if (duration > 0) {
                        // The cursor value is taken as seconds, so 90 becomes 90000 milliseconds;
                        // values from the two queries below are returned without this conversion.
                        return TimeUnit.SECONDS.toMillis(duration)
                    }
                }
            }

            database.rawQuery(SessionContentProvider.distanceQuery, null)?.let { cursor ->
                cursor.use { data ->
                    if (data.moveToFirst()) {
                        duration = data.getLong(0)
                        if (duration > 0) {
                            return duration
                        }
                    }
                }
            }

            database.rawQuery(SessionContentProvider.durationQuery, null)?.let { data ->
                data.use {
                    if (it.moveToFirst()) {
                        duration = it.getLong(0)
                        // A first row from durationQuery is returned even when its value is zero
                        // or negative; only an empty result, or no cursor at all, reaches the
                        // final 0.
                        return duration
                    }
                }
            }

            return 0L
        }

        /**
         * reads the location of the session for the given mode
         *
         * @param sessionDb session database
         * @return location of the session, null if none was found
         */
        fun readLocation(sessionDb: SQLiteDatabase, curMode: Int): Location? {
            // Reads the first row of the mode-specific query as latitude then longitude into a
            // Location with an empty provider name; no cursor or no row gives null.
            sessionDb.rawQuery(SessionContentProvider.getLocationQuery(curMode), null)?.also { loc ->
                loc.use {
                    if (it.moveToFirst()) {
                        val lat = it.getDouble(0)
                        val lon = it.getDouble(1)

                        val result = Location("")
                        result.latitude = lat
                        result.longitude = lon

                        return result
                    }
                }
            } ?: return null

            return null
        }

        /**
         * Asks the sessions content provider for the trip columns that readMetaData and
         * loadDocSession read by name.
         */
        private fun querySessions(context: Context): Cursor? {
            val projection = arrayOf(
                "_id",
                "title",
                "start",
                "duration",
                "deeper_fw",
                "deeper_hw",
                "deeper_id",
                "sonar_mode"
            )
            // Any exception from the resolver is logged and turned into null, so callers treat an
            // unavailable provider like a provider with no trips.
            try {
                return context.contentResolver.query(
                    SessionContentProvider.contentUri,
                    projection,
                    null,
                    null,
                    null
                )
            } catch (e: Exception) {
                XLog.e(e)
                return null
            }
        }

        fun queryDuration(context: Context, sessionDbUri: Uri): Long {
            // Appends a duration segment to the session URI; the provider's first column of the
            // first row is returned, and no cursor or no row gives 0.
            val uri = sessionDbUri.buildUpon().appendPath("duration").build()
            context.contentResolver.query(uri, null, null, null, null)?.let { cursor ->
                cursor.use { data ->
                    if (data.moveToFirst()) {
                        return data.getLong(0)
                    }
                }
            }
            return 0L
        }

        fun importSession(context: Context, dbName: String) {
            val db = SqlUtils.openDatabase(context, dbName)
            // Files below version 14 are handed to the provider by querying its file path, with
            // the cursor closed at once; newer files get their DocSession built and queued for
            // saving here.
            if (db.version < 14) {
                // The URI from queryLastIceHoleId(dbName) serves as the base for the provider's
                // file path.
                val importedDbUri = SessionContentProvider.queryLastIceHoleId(dbName)
                val uri = importedDbUri.buildUpon().appendPath("file").build()
                val dbLoader = context.contentResolver.query(uri, null, null, null, null)
                dbLoader?.close()
            } else {
                saveDocSession(context, loadDocSession(context, db))
            }

            db.close()
        }

        fun deleteImportedSession(context: Context, dbName: String) {
            // Deletion is delegated to the provider through the file path built from the same base
            // URI as importSession.
            val importedDbUri = SessionContentProvider.queryLastIceHoleId(dbName)
            val uri = importedDbUri.buildUpon().appendPath("file").build()
            context.contentResolver.delete(uri, null, null)
        }

        fun renameImportedFile(context: Context, fileName: String, fileId: String) {
            val contentValues = ContentValues()
            val path = FileUtils.getFilesDirPath(context)
            // The old name, the new name and the app files directory are passed to the provider's
            // fileRename path, which is built from the old name.
            contentValues.put("oldName", fileName)
            contentValues.put("newName", fileId)
            contentValues.put("path", path)
            val importedDbUri = SessionContentProvider.queryLastIceHoleId(fileName)
            val uri = importedDbUri.buildUpon().appendPath("fileRename").build()
            context.contentResolver.update(uri, contentValues, null, null)
        }

        fun installDemoSession(context: Context) {
            val databasesDir = FileUtils.getFilesDirPath(context)
            // add demo session
            try {
                val demoSessionName = "trip_1.db"
                val demoFile = File(databasesDir + File.separator + demoSessionName)
                // The bundled asset is copied only when the file is missing, so an existing demo
                // file is kept; copy failures go to Crashlytics and the document check below still
                // runs.
                if (!demoFile.exists()) {
                    copyAssetToFile(
                        context,
                        demoSessionName,
                        databasesDir,
                        demoSessionName
                    )
                }
            } catch (e: IOException) {
                Crashlytics.logException(e)
            }

            // prevent to add demo session multiple times
            if (!DeeperCouchbaseSingleton.getInstanceFor(context)
                    .hasDocument("SIMULATION")
            ) {
                val demoName = context.getString(R.string.deeper_demo)
                saveDocSession(
                    context,
                    DocFactory.createSimulationSession(databasesDir, demoName, context)
                )
            }
        }

        fun isSessionEmpty(context: Context, docSession: DocSession): Boolean {
            // A missing file counts as empty.
            if (!docSession.getFile(context).exists()) {
                return true
            }

            try {
                val uri = docSession.dbUri.buildUpon().appendPath("data")

                // Queries the provider's data/count path; a count of 0 or less, a null cursor or a
                // cursor with no row gives true, for example a count of 12 gives false.
                val uriCount = uri.appendPath("count").build()
                context.contentResolver.query(uriCount, null, null, null, null)?.let {
                    it.use { data ->
                        if (data.moveToFirst()) {
                            return data.getLong(0) <= 0
                        }
                    }
                } ?: return true
            } catch (e: SQLiteException) {
                // On a database error the session is treated as empty, and every file in the same
                // directory whose name begins with the session file's name is deleted, such as
                // trip_3.db together with trip_3.db-journal.
                Crashlytics.logException(e)

                val parent = docSession.getFile(context).parentFile
                if (parent != null) {
                    val files = parent.listFiles()
                    if (files != null) {
                        files.filter { it.name.startsWith(docSession.getFile(context).name) }
                            .forEach { it.delete() }
                    }
                }
            }

            return true
        }
    }

    override fun onOpen(db: SQLiteDatabase?) {
        super.onOpen(db)
        XLog.i("Open database: ".plus(db?.path).plus(", version: ").plus(db?.version))
    }

    override
    fun onCreate(db: SQLiteDatabase) {
        // For a fresh file whose name is neither UUID-shaped nor trip_ followed by two or more
        // digits, the upgrade path from version 9 runs first; trip_12.db skips it, while trip_5.db
        // or demo.db run it.
        XLog.i("Created database: ".plus(db.path).plus(", version: ").plus(db.version))

        // databases not named by UUID or trip_NN are upgraded from version 9
        val filename = File(db.path).name
        val sourceIsAndroid =
            !filename.matches("([0-9a-f]{8}-[0-9a-f]{4}-[1-5][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12})|(trip_\\d{2,}(\\.db)?)".toRegex())

        if (sourceIsAndroid && db.version == 0) {
            // This goes through resolveVersion, so a createdBy value containing 8. without ios
            // gives 14 and no version-gated step; otherwise the steps for versions 9 and above
            // run, and the tableExists checks below keep any tables the file already has.
            onUpgrade(db, 9, 14)
        }

        if (!SqlUtils
                .tableExists(db, "SONAR_DATA"
                )
        ) {
            db.execSQL("create table SONAR_DATA( _id integer primary key autoincrement, time integer, data blob, algorithm integer, colorMatrix integer, depth real, gain real, temperature real, fishes blob, weedHeight real);")
        }
        if (!SqlUtils
                .tableExists(db, "BATHYMETRY_DATA")
        ) {
            db.execSQL("create table BATHYMETRY_DATA( _id integer primary key autoincrement, time integer, latitude real, longitude real, accuracy real, depth real, frequency integer, weedHeight real, fish integer, userLatitude real, userLongitude real);")
        }

        createIceHolesTable(db)

        // meta data
        createMetaDataTable(db)

        // compression data
        createCompressionTable(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // The private instance resolveVersion is the one called here, and newVersion is not passed
        // on; the steps in upgradeSchema end at version 14.
        val resolvedVersion = resolveVersion(db, oldVersion)
        upgradeSchema(context, db, resolvedVersion)
    }

    /**
     * Scans META_DATA for a createdBy row; a value that contains 8. but not ios, for example
     * android-8.2, returns 14, while ios 8.1 keeps the given version; any error, such as a missing
     * META_DATA table, is printed and the given version returned.
     */
    private fun resolveVersion(database: SQLiteDatabase, version: Int): Int {
        try {
            database.rawQuery("SELECT * FROM `META_DATA`", null)?.use { trips ->
                while (trips.moveToNext()) {
                    val key = trips.getColumnIndex("key")
                    val value = trips.getColumnIndex("value")
                    if (key == -1 || value == -1) {
                        continue
                    }
                    val readKey = trips.getString(key)
                    if (readKey == "createdBy") {
                        val createdByValue = trips.getString(value)
                        if (!createdByValue.contains("ios") && createdByValue.contains("8.")) {
                            return 14
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return version
    }

    override fun onDowngrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Replaces SQLiteOpenHelper's default, which throws on a downgrade, so a file with a newer
        // version still opens, with no schema changes.
        db?.version = oldVersion
    }
}

/*
 * Defines the trip table and migrates both that table and the separate per-trip database files.
 * upgrade applies each schema step the old version has not yet reached, in ascending order, so a
 * version 2 database runs all four steps. upgradeTrips is a separate entry point. It gathers trip
 * ids from the caller or from the trip table, checks free space, and can copy each trip's database
 * file under an extra extension. It then queries each trip's duration URI through the content
 * resolver. Other helpers read trip ids, count trips and resolve a trip's title from its database
 * file name.
 */
package eu.eldenia.data.sql.sessions

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.text.TextUtils
import com.crashlytics.android.Crashlytics
import com.elvishew.xlog.XLog
import eu.eldenia.common.utils.DeviceUtils
import eu.eldenia.common.utils.adapter.FileUtils
import eu.eldenia.data.sql.session.SessionContentProvider
import eu.eldenia.data.sql.utils.SqlUtils
import java.io.File
import java.io.IOException
import java.util.regex.Pattern

/**
 * Contains table definition and migration process for Sessions table
 */
internal object SessionsTable {

    /**
     * Exposes the object to Java callers as a static field.
     */
    @JvmField val instance = this

    fun createTable(database: SQLiteDatabase) {
        database.execSQL(createTableSql)
    }

    /**
     * Each guard tests only oldVersion, so the steps are cumulative, and an oldVersion of 6 or
     * more runs none of them.
     */
    fun upgrade(context: Context, database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

        if (oldVersion < 3) {
            addRingColumns(database)
        }
        if (oldVersion < 4) {
            // The new column defaults to 0, and the next call then sets rows with non-empty bounds
            // to mode 2.
            SqlUtils.addColumn(database, "trip", "sonar_mode", "integer", 0.toString())
            setSonarModeForBounds(database)
        }
        if (oldVersion < 5) {
            // Runs after sonar_mode exists, because it updates that column.
            migrateLegacyTrips(context, database)
        }
        if (oldVersion < 6) {
            addDataOwnerColumn(database)
            markSyncState(database)
        }
    }

    /**
     * Returns 0 when there are no trips, -1 when free space is short or a backup fails, and 1
     * otherwise. A null tripIds means all trips in the table and also skips the free-space check.
     */
    fun upgradeTrips(
        extension: String,
        context: Context,
        backup: Boolean,
        tripIds: ArrayList<String>?,
        assumeExportMb: Int
    ): Int {
        countStartedTrips(context)

        var wasUpgradeAll = false
        val tripsDbPath = context.getDatabasePath(SessionsDbHelper.DATABASE_NAME).absolutePath
        // Opened only to read the ids and closed again before any file work starts.
        val tripsDbTmp = SQLiteDatabase.openDatabase(tripsDbPath, null, SQLiteDatabase.OPEN_READWRITE)

        var tripIdsList: List<String>? = tripIds
        if (tripIdsList == null) {
            wasUpgradeAll = true
            tripIdsList = getTripIds(tripsDbTmp)
        }
        tripsDbTmp.close()
        if (tripIdsList != null) {
            if (tripIdsList.isEmpty()) {
                return 0
            }
            val dirPath = FileUtils.getFilesDirPath(context)
            // The size measured is that of the whole files directory, not only of the listed
            // trips.
            val toMigrateSize = FileUtils.getFileSize(File(dirPath))

            val freeSpace = DeviceUtils.getDataAvailableBytes()
            // Example: with a 100-byte directory and an assumeExportMb of 50, fewer than 250
            // available bytes returns -1.
            if (!wasUpgradeAll && freeSpace < (2 * toMigrateSize + assumeExportMb)) {
                return -1
            }

            if (backup) {
                val backupSuccess =
                    backupTripFiles(tripIdsList, dirPath, extension)
                if (!backupSuccess) {
                    return -1
                }
            }
            // Only the first run of digits in each entry is passed on, so entries with no digits
            // are dropped.
            queryTripDurations(context, extractTripIds(tripIdsList))
        }
        return 1
    }

    //region Private methods

    private const val countQuery = "SELECT COUNT(*) FROM `trip`"

    private fun addRingColumns(db: SQLiteDatabase) {
        // The columns are added without a declared type.
        db.execSQL("ALTER TABLE trip ADD COLUMN ring_latitude")
        db.execSQL("ALTER TABLE trip ADD COLUMN ring_longitude")
        db.execSQL("ALTER TABLE trip ADD COLUMN ring_id")
    }

    private fun addDataOwnerColumn(db: SQLiteDatabase) {
        db.execSQL("ALTER TABLE trip ADD COLUMN data_owner")
    }

    private fun markSyncState(db: SQLiteDatabase) {
        val values = ContentValues()
        values.put("sync", 6)

        // Only rows whose start equals this exact value get sync set to 6.
        db.update("trip", values, "start=1436355892789", null)
    }

    private fun setSonarModeForBounds(db: SQLiteDatabase) {
        // A NULL bounds does not compare as unequal, so those rows keep the default mode 0.
        val sql = "UPDATE trip" +
            "  SET sonar_mode = 2" +
            "  WHERE bounds != \"\" "
        db.execSQL(sql)
    }

    private fun migrateLegacyTrips(context: Context, db: SQLiteDatabase) {
        val tripsIds = getTripIds(db)
        // For each trip whose own database holds located rows, every other trip is set to mode 2.
        // Trips with no database file are skipped, and failures to open one are only logged.
        for (tripId in tripsIds) {
            val sessionDb = context.getDatabasePath(SessionContentProvider.toDbFileName(tripId))
            val sessionDbPath = sessionDb.absolutePath
            if (!File(sessionDbPath).exists()) {
                // Skip a trip without its own database file
                continue
            }
            try {
                val sessionSqLite = SQLiteDatabase.openDatabase(sessionDbPath, null, SQLiteDatabase.OPEN_READWRITE)
                // If the count query fails, the trip counts as having no location data, so this
                // trip changes nothing.
                if (!hasNoLocationData(sessionSqLite)) {
                    // set sonar mode 2 on all other trips
                    setSonarModeExcept(db, tripId)
                }
                sessionSqLite.close()
            } catch (e: SQLiteCantOpenDatabaseException) {
                Crashlytics.logException(e)
            }
        }
    }

    /**
     * Example: an entry "abc42x7" yields "42".
     */
    private fun extractTripIds(pathsTripIdsToUpgrade: List<String>): ArrayList<String> {
        val ids = ArrayList<String>()
        val p = Pattern.compile("\\d+")

        for (tripIdPath in pathsTripIdsToUpgrade) {
            val m = p.matcher(tripIdPath)
            if (m.find()) {
                ids.add(m.group())
            }
        }
        return ids
    }

    //Returns true if success and false otherwise
    private fun backupTripFiles(
        tripIds: List<String>,
        savePath: String,
        timestampExtension: String
    ): Boolean {
        // The first IOException stops the loop and returns false, and any copies already written
        // are left in place.
        try {
            for (tripId in tripIds) {
                val tripFile = File(savePath + File.separator + SessionContentProvider.toDbFileName(tripId))
                // A file is copied only when no copy with this extension exists yet, and a file
                // named trip_1.db is never copied.
                if (!File(tripFile.path + timestampExtension).exists() && "trip_1.db" != tripFile.name) {
                    FileUtils.writeFile(tripFile, savePath + File.separator, tripFile.name + timestampExtension)
                }
            }
        } catch (e: IOException) {
            XLog.tag(SessionsTable::class.java.name).d("exception-> " + e.message)
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Each cursor is closed at once, so the only effect is whatever the provider does for the
     * duration path. Failures, including ids that are not numbers, are logged per trip and do not
     * stop the loop.
     */
    private fun queryTripDurations(context: Context, pathsTripIdsToUpgrade: List<String>) {
        XLog.i("Upgrading add trips")

        for (tripIdPath in pathsTripIdsToUpgrade) {
            try {
                val uri = SessionContentProvider.buildUriForId(tripIdPath.toLong()).buildUpon()
                    .appendPath("duration").build()
                context.contentResolver.query(uri, arrayOf("_id"), null, null, null)?.close()
            } catch (e: Exception) {
                Crashlytics.logException(e)
            }
        }
    }

    /**
     * Returns the ids as strings in query order, or an empty list when the table has no rows.
     */
    fun getTripIds(tripsDb: SQLiteDatabase): List<String> {
        val pathsTripIdsToUpgrade = ArrayList<String>()
        val query = "SELECT _id FROM trip"
        val cursor = tripsDb.rawQuery(query, null)

        if (cursor.moveToFirst()) {
            do {
                pathsTripIdsToUpgrade.add(cursor.getString(cursor.getColumnIndex("_id")))
            } while (cursor.moveToNext())
        }

        cursor.close()
        return pathsTripIdsToUpgrade
    }

    /**
     * Every row except this id gets mode 2, including rows that already have it.
     */
    private fun setSonarModeExcept(db: SQLiteDatabase, tripId: String) {
        val sql = "UPDATE trip" +
            "  SET sonar_mode = 2" +
            "  WHERE _id != $tripId"
        db.execSQL(sql)
    }

    private fun hasNoLocationData(backupDb: SQLiteDatabase): Boolean {
        try {
            val cursor = backupDb.rawQuery("SELECT COUNT (*) FROM Location WHERE latitude IS NOT NULL", null)
            cursor.moveToFirst()
            val latlong = cursor.getInt(0)
            cursor.close()
            // Example: a count of 0 returns true, and a count of 3 returns false.
            return (latlong <= 0)
        } catch (e: SQLiteException) {
            Crashlytics.logException(e)
            return true
        }
    }

    /**
     * Counts, through the content provider, the rows whose start differs from this value.
     */
    private fun countStartedTrips(context: Context): Int {
        return countTrips(context, "start <> 1436355892789")
    }

    private fun countTrips(context: Context, selection: String): Int {
        val c = context.contentResolver.query(
            SessionContentProvider.contentUri, arrayOf("_id"), selection, null, null
        )

        var count = 0
        if (c != null) {
            count = c.count
            c.close()
        }
        return count
    }

    /**
     * Example: a session file named trip_15.db gives the id 15, and that row's title is returned
     * when it is not empty. Otherwise, or when the query throws, the file name is returned.
     */
    fun resolveTripName(sessionDb: SQLiteDatabase, tripsDb: SQLiteDatabase): String {
        val filename = File(sessionDb.path).name
        val tripIdStart = filename.indexOf("_") + 1
        val tripIdEnd = filename.lastIndexOf(".")
        val tripId = filename.substring(tripIdStart, tripIdEnd)

        try {
            val actualTitleQuery = tripsDb.rawQuery("SELECT title FROM trip WHERE _id = ?", arrayOf(tripId))
            if (actualTitleQuery != null) {
                if (actualTitleQuery.moveToFirst()) {
                    val actualTitle = actualTitleQuery.getString(0)
                    if (!TextUtils.isEmpty(actualTitle)) {
                        actualTitleQuery.close()
                        return actualTitle
                    }
                }
                actualTitleQuery.close()
            }
        } catch (e: Exception) {
        }
        return filename
    }

    /**
     * Already includes the ring, data_owner and sonar_mode columns that the upgrade steps add to
     * older tables.
     */
    private const val createTableSql = "create table trip(" +
            "_id integer primary key autoincrement, " +
            "title text, " +
            "start int, " +
            "size text, " +
            "duration int, " +
            "state int, " +
            "thumbnail text, " +
            "bounds text, " +
            "sync int, " +
            "sync_data text, " +
            "deeper_hw text, " +
            "deeper_fw text, " +
            "deeper_id text, " +
            "ring_latitude real, " +
            "ring_longitude real, " +
            "ring_id real, " +
            "data_owner integer, " +
            "sonar_mode integer " +
            ");"

    //endregion
}

/*
 * Keeps session metadata as string key/value pairs in memory and moves it to and from storage in
 * two ways. One way is the content provider path formed by appending "metaData" to a session Uri.
 * The other is the META_DATA table inside session database files, opened directly. create seeds
 * version "4", device id, creator tag and the current user id, the setters add the remaining
 * values, and saveMetaData bulk-inserts one provider row per entry. The key readers return 0 or -1
 * when a row is missing. updateUserId and updateDbVersion patch META_DATA in existing session
 * files in place.
 */
package eu.eldenia.data.sql.session

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDiskIOException
import android.net.Uri
import android.text.TextUtils

import com.crashlytics.android.Crashlytics
import com.elvishew.xlog.XLog

import eu.eldenia.app.integration.UserManagerRef
import eu.eldenia.common.utils.AndroidUtils
import eu.eldenia.common.utils.adapter.ThreadUtils
import eu.eldenia.data.couchbase.DeeperCouchbaseSingleton
import eu.eldenia.data.sql.sessions.SessionsTable
import eu.eldenia.data.sql.utils.SqlUtils

import java.io.File

class MetaDataTable private constructor() {
    /**
     * Backing store for every setter; numbers are turned into decimal strings before they are
     * stored, so getScanMode and getDeeperModel read them back with getInt.
     */
    private val metaData = HashMap<String, String>()

    /**
     * Returns the live map rather than a snapshot, so setter calls made after reading it still
     * show up in it.
     */
    val entries: Map<String, String>
        get() = metaData

    /**
     * Throws NullPointerException through the !! assertion unless setDeeperMac has been called on
     * this instance.
     */
    val deeperMac: String
        get() = metaData["deeperMac"]!!

    fun setVersion(version: String) {
        metaData["version"] = version
    }

    fun setUserId(userId: Long?) {
        // A missing user is stored as "-1", which is one of the placeholder values that
        // writeUserId later replaces.
        metaData["userId"] = (userId ?: -1L).toString()
    }

    fun setScanMode(scanMode: Int) {
        metaData["scanMode"] = scanMode.toString()
    }

    fun setDeeperMcu(deeperMcu: String) {
        metaData["deeperMcu"] = deeperMcu
    }

    fun setDeeperMac(deeperMac: String) {
        metaData["deeperMac"] = deeperMac
    }

    fun setDeeperHw(deeperHw: String) {
        metaData["deeperHw"] = deeperHw
    }

    fun setDeeperFw(deeperFw: String) {
        metaData["deeperFw"] = deeperFw
    }

    fun setDeeperModel(deeperModel: Int) {
        metaData["deeperModel"] = deeperModel.toString()
    }

    private fun putDeviceId(deviceId: String) {
        metaData["deviceId"] = deviceId
    }

    private fun putCreatedBy(deviceId: String) {
        // create passes the Android id here, so the stored value reads "deeper_android_" followed
        // by that id.
        metaData["createdBy"] = "deeper_android_$deviceId"
    }

    companion object {
        // names the callers use
        @JvmField val companion = this
        /**
         * True only when the count query returns a row whose first column is above zero.
         */
        fun exists(context: Context, dbUri: Uri) = !isMetaDataEmpty(context, dbUri)
        fun writeTo(context: Context, dbUri: Uri, metaData: MetaDataTable) = saveMetaData(context, dbUri, metaData)
        /**
         * The unchecked cast holds because getMetaData returns either an empty map or a HashMap of
         * String to String.
         */
        @Suppress("UNCHECKED_CAST")
        fun readMetaData(context: Context?, dbUri: Uri) = getMetaData(context, dbUri) as Map<String, String>
        fun load(sessionFile: File) = updateDbVersion(sessionFile)
        fun clearMetaData(context: Context, userId: Long) = updateUserId(context, userId)
        fun getSessionType(context: Context, dbUri: Uri) = getScanMode(context, dbUri)
        fun getMapId(context: Context, dbUri: Uri) = getDeeperModel(context, dbUri)

        /**
         * The application context must implement UserManagerRef, or the cast throws
         * ClassCastException; a null user becomes "-1" through setUserId.
         */
        fun create(context: Context): MetaDataTable {
            val metaDataTable = MetaDataTable()
            metaDataTable.setVersion("4")
            metaDataTable.putDeviceId(AndroidUtils.getDeviceId(context))
            metaDataTable.putCreatedBy(AndroidUtils.getAndroidId(context))

            val userManager = (context.applicationContext as UserManagerRef).getUserManager()

            metaDataTable.setUserId(userManager.getUser()?.id)
            return metaDataTable
        }

        /**
         * Builds one ContentValues row with "key" and "value" columns per entry and passes all of
         * them in a single bulkInsert call; for example, entries {version=4, scanMode=2} become
         * two rows.
         */
        fun saveMetaData(context: Context, dbUri: Uri, metaData: MetaDataTable) {
            ThreadUtils.prepareLooper()
            val metaDataUri = dbUri.buildUpon().appendPath("metaData").build()

            val entries = metaData.entries
            var i = 0
            // The array is sized to the key count, and i fills it in the map's iteration order, so
            // no slot stays null.
            val values = arrayOfNulls<ContentValues>(entries.keys.size)
            for (key in entries.keys) {
                val cv = ContentValues()
                cv.put("key", key)
                val value = entries[key]
                // A null or empty value is written as an empty string, so the provider never
                // receives a null value column.
                cv.put("value", if (TextUtils.isEmpty(value)) "" else entries[key].toString())

                values[i] = cv
                i++
            }

            context.contentResolver.bulkInsert(metaDataUri, values)

            XLog.e("Meta data saved: %s", metaData.entries.toString())
        }

        /**
         * Returns the scanMode row as an integer, or 0 when the provider gives no cursor or no row
         * matches; each path closes the cursor it received.
         */
        fun getScanMode(context: Context, dbUri: Uri): Int {
            ThreadUtils.prepareLooper()
            val uri = dbUri.buildUpon().appendPath("metaData").build()
            val cursor =
                context.contentResolver.query(
                    uri,
                    null,
                    "key = ?",
                    arrayOf("scanMode"),
                    null
                ) ?: return 0
            if (!cursor.moveToFirst()) {
                cursor.close()
                return 0
            }
            val value = cursor.getInt(cursor.getColumnIndex("value"))
            cursor.close()
            return value
        }

        /**
         * Reads the deeperModel row as an integer; -1 stands for every failure case: a disk I/O
         * error during the query, which is also logged to Crashlytics, a null cursor, or an empty
         * result.
         */
        fun getDeeperModel(context: Context, dbUri: Uri): Int {
            ThreadUtils.prepareLooper()
            val uri = dbUri.buildUpon().appendPath("metaData").build()
            val cursor = try {
                context.contentResolver.query(
                    uri,
                    null,
                    "key = ?",
                    arrayOf("deeperModel"),
                    null
                )
            } catch (ex: SQLiteDiskIOException) {
                ex.printStackTrace()
                Crashlytics.logException(ex)
                return -1
            } ?: return -1
            // The result of moveToFirst is not checked here; the count test below handles the
            // empty case before getInt is reached.
            cursor.moveToFirst()

            if (cursor.count == 0) {
                cursor.close()
                return -1
            }

            val value = cursor.getInt(cursor.getColumnIndex("value"))
            cursor.close()
            return value
        }

        /**
         * First patches every trip database listed in trips.db, then every session file known to
         * the Couchbase singleton; inside updateUserIdInDatabase, a failure on one file is logged
         * and the loop moves on.
         */
        fun updateUserId(context: Context, userId: Long) {
            ThreadUtils.prepareLooper()
            updateUserIdInTrips(context, userId)
            val couchbaseManager = DeeperCouchbaseSingleton.getInstance(context)
            couchbaseManager.getSessions().forEach { doc ->
                val file = doc.getFile(context)
                updateUserIdInDatabase(file, userId)
            }
        }

        /**
         * Returns without opening anything when trips.db is absent; otherwise each trip id is
         * mapped to a file name by SessionContentProvider.queryLocations and resolved in the app's
         * database directory.
         */
        private fun updateUserIdInTrips(context: Context, userId: Long) {
            val db = context.getDatabasePath("trips.db")
            if (!File(db.absolutePath).exists()) {
                return
            }
            val database = SqlUtils.openTripsDatabase(context)
            val trips = SessionsTable.getTripIds(database)
            trips.forEach { tripId ->
                val databaseFile = context.getDatabasePath(SessionContentProvider.queryLocations(tripId))
                updateUserIdInDatabase(databaseFile, userId)
            }
            database.close()
        }

        /**
         * Skips files that do not exist, opens the rest read-write and closes them through use;
         * any exception from opening or writing goes to Crashlytics instead of the caller.
         */
        fun updateUserIdInDatabase(tripDbFile: File, userId: Long) {
            ThreadUtils.prepareLooper()
            if (!tripDbFile.exists())
                return
            try {
                SQLiteDatabase.openDatabase(tripDbFile.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)?.use {
                    writeUserId(it, userId)
                }
            } catch (exception: Exception) {
                Crashlytics.logException(exception)
            }
        }

        /**
         * Unlike updateUserIdInDatabase, only SQLiteCantOpenDatabaseException is caught here, so
         * other SQLite errors reach the caller.
         */
        fun updateDbVersion(tripDbFile: File) {
            ThreadUtils.prepareLooper()
            if (!tripDbFile.exists())
                return
            try {
                SQLiteDatabase.openDatabase(tripDbFile.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)?.use {
                    writeDbVersion(it, 4)
                }
            } catch (ex: SQLiteCantOpenDatabaseException) {
                Crashlytics.logException(ex)
            }
        }

        /**
         * Leaves files without a META_DATA table untouched; the update runs in a transaction that
         * commits only if execSQL returns normally.
         */
        private fun writeUserId(database: SQLiteDatabase, userId: Long) {
            XLog.i("Set userId: '%d' on database trip: '%s'", userId, database)
            ThreadUtils.prepareLooper()
            if (!SqlUtils.tableExists(database, "META_DATA")) {
                XLog.d("Table '%s' doesn't exists", "META_DATA")
                return
            }
            database.beginTransaction()
            // For userId 42, a userId row holding '-1' becomes 42, while a row already holding 17
            // is kept as it is.
            try {
                // Only replaces missing or placeholder user ids
                database.execSQL(
                    "UPDATE META_DATA  SET value = $userId  WHERE key == 'userId' AND (value is null OR value == '' OR value == '-1' OR value == '-404')"
                )
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        }

        /**
         * Only the version row whose stored value compares below 4 is changed; the 4 in the
         * condition is fixed, so a version argument other than 4 still uses 4 as the limit.
         */
        private fun writeDbVersion(database: SQLiteDatabase, version: Int) {
            XLog.i("Set db version: '%d' on database trip: '%s'", version, database)
            ThreadUtils.prepareLooper()
            if (!SqlUtils.tableExists(database, "META_DATA")) {
                XLog.d("Table '%s' doesn't exists", "META_DATA")
                return
            }
            database.beginTransaction()
            try {
                database.execSQL(
                    "UPDATE META_DATA  SET value = $version  WHERE key == 'version' AND (value < 4)"
                )
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        }

        /**
         * Returns an empty map when the context, its resolver or the cursor is null; otherwise it
         * copies each row, so a key that repeats keeps the value of its last row.
         */
        fun getMetaData(context: Context?, dbUri: Uri): Map<*, *> {
            ThreadUtils.prepareLooper()
            if (context == null || context.contentResolver == null)
                return emptyMap<Any, Any>()
            val uri = dbUri.buildUpon().appendPath("metaData").build()
            val cursor = context.contentResolver.query(uri, null, null, null, null) ?: return emptyMap<Any, Any>()
            val metaData = HashMap<String, String>()
            var hasNext = cursor.moveToFirst()

            while (hasNext) {
                val key = cursor.getString(cursor.getColumnIndex("key"))
                val value = cursor.getString(cursor.getColumnIndex("value"))
                metaData[key] = value
                hasNext = cursor.moveToNext()
            }
            cursor.close()
            return metaData
        }

        /**
         * Uses the metaData/count path and reads column 0 of the first row as the count; no
         * cursor, no row, or a count of zero or less all mean empty.
         */
        fun isMetaDataEmpty(context: Context, uri: Uri): Boolean {
            val countUri = uri.buildUpon().appendPath("metaData").appendPath(
                "count"
            ).build()
            context.contentResolver.query(countUri, null, null, null, null)?.use {
                if (it.moveToFirst()) {
                    return it.getLong(0) <= 0
                }
            }

            return true
        }
    }
}

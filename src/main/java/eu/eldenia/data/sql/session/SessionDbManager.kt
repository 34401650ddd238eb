/*
 * Opens one session SQLite database through SessionDbHelper and buffers writes to its sonar,
 * bathymetry, ice-hole, metadata and compression tables as PendingInsert objects. Each insert
 * method takes the lock, compiles the statements on first use, queues one or two PendingInserts
 * and takes the whole queue only if 3 seconds have passed since the last flush and the caller is
 * off the main thread. The taken batch then runs in a single transaction. close drains the queue
 * without that threshold before closing the database and helper. Cursors handed out through
 * trackCursor are held weakly so isIdle can check for open cursors, queued writes and two minutes
 * without activity.
 */
package eu.eldenia.data.sql.session

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteStatement
import android.os.Looper
import android.os.SystemClock
import com.crashlytics.android.Crashlytics
import com.elvishew.xlog.XLog
import eu.eldenia.data.sql.IceFishingDepthService
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Implements DepthUpdateListener so the IceFishingDepthService built in init can call back into
 * onDepthUpdate.
 */
class SessionDbManager(private val context: Context, private val dbFileName: String) :
    IceFishingDepthService.DepthUpdateListener {

    private val dbHelper: SessionDbHelper
    val dbPath: String
    /**
     * Weak references let cursors that callers drop without closing be pruned by hasOpenCursors.
     * The list is guarded by its own monitor, not by lock.
     */
    private val externalCursors = ArrayList<WeakReference<Cursor>>()
    /**
     * Guards pendingInserts, lastFlushTime and the compiled statement fields.
     */
    private val lock: Any = Any()
    private val database: SQLiteDatabase
    /**
     * Set at construction and on every trackCursor call. Inserts do not touch it.
     */
    private var lastActivityTime: Long
    /**
     * Asks SessionContentProvider, using a URI built from this database's file name plus a
     * "lastIceHoleId" segment, and reads column 0 of the first row. It gives -1 when the cursor is
     * null or empty, and callers treat only values above 0 as a hole.
     */
    private val lastIceHoleId: Long
        get() {
            var cursor: Cursor? = null
            try {
                val name: String = File(database.getPath()).name
                val idUri =
                    SessionContentProvider.Companion.buildUriForFile(name).buildUpon().appendPath("lastIceHoleId").build()
                cursor = context.getContentResolver().query(idUri, null, null, null, null)
                return if (cursor != null && cursor.moveToFirst()) cursor.getLong(0)
                else -1L
            } finally {
                cursor?.close()
            }
        }
    /**
     * Example: no live cursors, a queue that is empty or not yet created, and the last activity
     * 150000 ms ago (more than 120000) gives true. At exactly 120000 ms it is still false because
     * the comparison is strict.
     */
    val isIdle: Boolean
        get() {
            if (!hasOpenCursors() &&
                (pendingInserts?.isEmpty() ?: true) &&
                SystemClock.elapsedRealtime() - lastActivityTime > TimeUnit.MINUTES.toMillis(2)
            ) {
                return true
            }
            return false
        }
    /**
     * Threads without a Looper get null from myLooper, so they count as background threads.
     */
    private val isMainThread: Boolean
        get() {
            val myLooper = Looper.myLooper()
            return myLooper != null && myLooper === Looper.getMainLooper()
        }

    val getDbFileName: String
        get() = this.dbFileName

    /**
     * A SQLiteException gives null instead of propagating. The returned cursor is not registered
     * with trackCursor.
     */
    fun rawQuery(sql: String, args: Array<String>? = null): Cursor? {
        var cursor: Cursor? = null
        try {
            cursor = database.rawQuery(sql, args)
        } catch (_: SQLiteException) {
        }
        return cursor
    }

    fun getDbFileName() = getDbFileName

    /**
     * Delegates to the deprecated stub, so the values are discarded and nothing is written.
     */
    fun insertLocation(values: ContentValues) = insertDeprecated(values)

    // Deprecated: only logs a warning
    fun insertDeprecated(values: ContentValues) {
        XLog.e("WARNING: Your are using deprecated API")
    }

    /**
     * Enables the depth service before queueing, so depth callbacks can follow the new hole.
     */
    fun insertIceHoleData(values: ContentValues) {
        depthService.setEnabled(true)
        val notify: Array<PendingInsert?>?
        synchronized(lock) {
            prepareStatements()
            val lastIceHoleId = this.lastIceHoleId
            // When an earlier hole exists, its end-time update is queued before the new hole's
            // insert, so within one batch the old row is closed before the new row appears.
            if (lastIceHoleId > 0) {
                iceHoleEndTimeUpdateStatement?.let { statement ->
                    pendingInserts?.add(
                        PendingIceHoleEndTimeUpdate(statement, values, lastIceHoleId)
                    )
                }
            }
            iceHoleInsertStatement?.let { statement ->
                pendingInserts?.add(PendingIceHoleDataInsert(statement, values))
            }
            // A null result leaves both entries queued for a later insert, flushPending or close.
            notify = takePendingInserts(true)
        }
        // The batch runs outside the lock, so other threads can keep queueing while the
        // transaction is open.
        executePendingInserts(notify)
    }

    /**
     * The matching statement selects the hole row by startTime rather than by _id.
     */
    fun insertIceHoleLocation(values: ContentValues) {
        val notify: Array<PendingInsert?>?
        synchronized(lock) {
            prepareStatements()
            iceHoleLocationUpdateStatement?.let { statement ->
                pendingInserts?.add(
                    PendingIceHoleLocationUpdate(statement, values)
                )
            }
            notify = takePendingInserts(true)
        }
        executePendingInserts(notify)
    }

    fun insertMetaData(values: ContentValues) {
        val notify: Array<PendingInsert?>?
        synchronized(lock) {
            prepareStatements()
            // The metadata statement inserts only when no row with that key exists, so a repeated
            // key keeps its first value.
            metaDataInsertStatement?.let { statement ->
                pendingInserts?.add(
                    PendingMetaDataInsert(statement, values)
                )
            }
            notify = takePendingInserts(true)
        }
        executePendingInserts(notify)
    }

    fun insertCompressionData(values: ContentValues) {
        val notify: Array<PendingInsert?>?
        synchronized(lock) {
            prepareStatements()
            // compressionInsertStatement stays null if its compile failed in prepareStatements,
            // and then these values are silently dropped.
            compressionInsertStatement?.let { statement ->
                pendingInserts?.add(
                    CompressionMetaDataInsert(statement, values)
                )
            }
            notify = takePendingInserts(true)
        }
        executePendingInserts(notify)
    }

    fun insertBathymetryData(values: ContentValues) {
        val notify: Array<PendingInsert?>?
        synchronized(lock) {
            prepareStatements()
            bathymetryInsertStatement?.let { statement ->
                pendingInserts?.add(
                    PendingBathymetryDataInsert(statement, values)
                )
            }
            notify = takePendingInserts(true)
        }
        executePendingInserts(notify)
    }

    fun insertSonarData(values: ContentValues) {
        val notify: Array<PendingInsert?>?
        synchronized(lock) {
            prepareStatements()
            sonarInsertStatement?.let { statement ->
                pendingInserts?.add(
                    PendingSonarDataInsert(statement, values)
                )
            }
            notify = takePendingInserts(true)
        }
        executePendingInserts(notify)
    }

    fun updateDepthMode(values: ContentValues, mode: Int) {
        // mode 1 is ice fishing
        if (mode == 1) {
            // Any mode other than 1 stops the depth service, including the boat and onshore modes.
            depthService.start(values)
        } else {
            depthService.stop()
        }
    }

    /**
     * Runs with no selection, orderBy set to sortColumn and limit as a string such as "50". The
     * cursor is not tracked, and SQLite errors propagate to the caller.
     */
    fun queryTable(
        table: String, columns: Array<String>, sortColumn: String,
        limit: String?
    ): Cursor {
        return database.query(table, columns, null, null, null, null, sortColumn, limit)
    }

    /**
     * Only IllegalStateException is caught and turned into null. A SQLiteException from bad SQL
     * propagates.
     */
    fun compileStatement(sql: String): SQLiteStatement? {
        return try {
            database.compileStatement(sql)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            Crashlytics.logException(e)
            null
        }
    }

    fun trackCursor(cursor: Cursor?): Cursor? {
        // Activity is refreshed even when the cursor is null, which postpones isIdle either way.
        lastActivityTime = SystemClock.elapsedRealtime()
        if (cursor == null) {
            return null
        }
        synchronized(externalCursors) { externalCursors.add(WeakReference(cursor)) }
        return cursor
    }

    /**
     * The 3-second and main-thread checks still apply, so a call soon after the last flush or from
     * the UI thread writes nothing.
     */
    fun flushPending() {
        val notify: Array<PendingInsert?>?
        synchronized(lock) { notify = takePendingInserts(true) }
        executePendingInserts(notify)
    }

    /**
     * Passing false skips the threshold, so the queue is written even on the main thread. The
     * database and helper then close whether or not that transaction succeeded.
     */
    fun close() {
        // Try to execute all pending inserts then close database
        val notify: Array<PendingInsert?>?
        synchronized(lock) { notify = takePendingInserts(false) }
        executePendingInserts(notify)
        database.close()
        dbHelper.close()
    }

    private fun elapsedSinceFlush(): Long {
        return SystemClock.elapsedRealtime() - this.lastFlushTime
    }

    /**
     * The caller must hold lock. Example: last flush at 10000 ms and now 12000 ms gives 2000 <
     * 3000, so null is returned. At 13500 ms the whole queue is copied, cleared and returned.
     */
    private fun takePendingInserts(requireThreshold: Boolean): Array<PendingInsert?>? {
        val pendingInserts = this.pendingInserts
        if (pendingInserts != null) {
            if (pendingInserts.isEmpty()) {
                return null
            }
            if (requireThreshold && (elapsedSinceFlush() < TimeUnit.SECONDS.toMillis(3)
                        || isMainThread)
            ) {
                return null
            }
            val notify = pendingInserts.toTypedArray<PendingInsert?>()
            pendingInserts.clear()
            return notify
        }
        return null
    }

    /**
     * lastFlushTime is set before writing, so a failed batch also restarts the 3-second window.
     * Entries were already removed from the queue, so a failed batch is not queued again.
     */
    private fun executePendingInserts(notify: Array<PendingInsert?>?) {
        if (notify == null) {
            return
        }
        lastFlushTime = SystemClock.elapsedRealtime()
        try {
            database.beginTransaction()
            for (pendingInsert in notify) {
                pendingInsert!!.execute()
            }
            // Without this call, endTransaction rolls back every statement in the batch.
            database.setTransactionSuccessful()
        } catch (e: IllegalStateException) {
            // Only IllegalStateException is handled here. Other exceptions, such as
            // SQLiteException, propagate after the finally block ends the transaction.
            Crashlytics.logException(e)
            XLog.e("Failed to write " + notify.size + " pending inserts to database ", e)
        } finally {
            try {
                database.endTransaction()
            } catch (_: Exception) {
            }
        }
    }

    /**
     * A non-null pendingInserts doubles as the "already prepared" flag, so the statements are
     * compiled once per manager. Resetting lastFlushTime here means the first batch waits at least
     * 3 seconds.
     */
    private fun prepareStatements() {
        if (pendingInserts != null) {
            return
        }
        pendingInserts = ArrayList()
        lastFlushTime = SystemClock.elapsedRealtime()
        sonarInsertStatement = database.compileStatement(
            "insert into SONAR_DATA (" + "time, data, algorithm, colorMatrix, " +
                    "depth, gain, temperature, fishes, weedHeight" + ") values (" + "?, ?, ?, ?, ?, ?, ?, ?, ?" + ");"
        )

        bathymetryInsertStatement = database.compileStatement(
            "insert into BATHYMETRY_DATA (" + "latitude, longitude, depth, frequency, " +
                    "weedHeight, fish, time, accuracy, userLatitude, userLongitude" +
                    ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);"
        )

        iceHoleInsertStatement =
            database.compileStatement("insert into ICEFISHING_HOLES (startTime, latitude, longitude, depth, endTime) values (?, ?, ?, ?, ?);")
        // Three placeholders: key and value to insert, then the key again for the NOT EXISTS
        // check.
        metaDataInsertStatement =
            database.compileStatement("insert into META_DATA ( key, value ) SELECT ?, ?  WHERE NOT EXISTS (SELECT 1 FROM META_DATA  WHERE key =? );")
        iceHoleEndTimeUpdateStatement =
            database.compileStatement("update ICEFISHING_HOLES SET endTime=? WHERE _id =?")
        iceHoleDepthUpdateStatement =
            database.compileStatement("update ICEFISHING_HOLES SET depth=? WHERE _id =?")
        iceHoleLocationUpdateStatement =
            database.compileStatement("update ICEFISHING_HOLES SET latitude=?, longitude=? WHERE startTime =?")
        // Any exception here is ignored and compressionInsertStatement stays null, while the other
        // statements remain usable.
        try {
            compressionInsertStatement =
                database.compileStatement("insert into COMPRESSION_DATA ( _id, uncompressed ) values (?, ?);")
        } catch (_: Exception) {
        }
    }

    /**
     * Walks the list from the end so that removeAt does not shift entries not yet visited. It
     * prunes cleared and closed cursors as it goes.
     */
    private fun hasOpenCursors(): Boolean {
        var hasOpen = false
        synchronized(externalCursors) {
            var i = externalCursors.size - 1
            while (i >= 0) {
                val cursor = externalCursors[i].get()
                if (cursor != null && !cursor.isClosed()) {
                    hasOpen = true
                } else {
                    externalCursors.removeAt(i)
                }
                i--
            }
        }
        return hasOpen
    }

    /**
     * Unlike the insert methods, this one executes the batch while still holding lock. It does
     * nothing when there is no hole id above 0.
     */
    override fun onDepthUpdate(values: ContentValues?, depth: Double) {
        synchronized(lock) {
            val iceHoleId: Long = lastIceHoleId
            if (iceHoleId > 0) {
                prepareStatements()
                // Null values queue no depth update, but the flush attempt below still runs for
                // anything already queued.
                if (values != null) {
                    iceHoleDepthUpdateStatement?.let { statement ->
                        pendingInserts?.add(
                            PendingIceHoleDepthUpdate(
                                statement, values, iceHoleId, depth
                            )
                        )
                    }
                }
                val notify = takePendingInserts(true)
                executePendingInserts(notify)
            }
        }
    }

    /**
     * Created in init with this manager as its listener.
     */
    private val depthService: IceFishingDepthService
    private var sonarInsertStatement: SQLiteStatement? = null
    private var bathymetryInsertStatement: SQLiteStatement? = null
    private var iceHoleInsertStatement: SQLiteStatement? = null
    private var metaDataInsertStatement: SQLiteStatement? = null
    private var compressionInsertStatement: SQLiteStatement? = null
    private var iceHoleEndTimeUpdateStatement: SQLiteStatement? = null
    private var iceHoleLocationUpdateStatement: SQLiteStatement? = null
    private var iceHoleDepthUpdateStatement: SQLiteStatement? = null

    /**
     * Null until the first prepareStatements call. isIdle treats null as empty.
     */
    private var pendingInserts: MutableList<PendingInsert?>? = null
    /**
     * Start of the current 3-second batching window, set by prepareStatements and
     * executePendingInserts.
     */
    private var lastFlushTime: Long = 0

    init {
        this.dbHelper = SessionDbHelper(this.context, this.dbFileName)
        var database: SQLiteDatabase? = null
        // Retry opening the database, giving up after the fifth failure
        var startTime = 1
        while (database == null) {
            try {
                database = dbHelper.getWritableDatabase()
            } catch (e: SQLiteException) {
                Crashlytics.logException(e)
                XLog.e("Failed to load history data from database ", e)
                // startTime counts attempts. Failures on attempts 1 to 4 are logged and retried at
                // once with no delay. The fifth failure rethrows, so the constructor throws.
                if (startTime == 5) throw e
            }
            startTime++
        }
        this.database = database
        this.dbPath = database.getPath()
        this.lastActivityTime = SystemClock.elapsedRealtime()
        // Created last, after the database is open, because it receives this manager as its
        // listener.
        depthService = IceFishingDepthService(this)
    }
}

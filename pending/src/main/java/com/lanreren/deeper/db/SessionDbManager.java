/*
 * Owns one writable SQLite database for a session and queues inserts into its Sonar, Location and
 * Measurement tables. Each add method queues a PendingInsert under the lock, then writes the
 * queued batch in one transaction outside the lock. A batch is written only when at least 3
 * seconds have passed since the last one and the caller is off the main thread; close writes
 * whatever is left regardless. Cursors passed through trackCursor are held weakly, so isIdle can
 * report when there are no open cursors, no queued rows and no tracked access for two minutes.
 */
package com.lanreren.deeper.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Looper;
import android.os.SystemClock;

import com.crashlytics.android.Crashlytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/*package*/ class SessionDbManager
{
    private final String name;
    private final TripContentProvider.SessionDb sessionDb;
    private final SQLiteDatabase database;

    /**
     * Updated only on opening and in trackCursor, not by rawQuery or queryTable.
     */
    private long lastAccessTime;
    /**
     * Weak references let cursors that nothing else holds drop out; the list is guarded by its own
     * monitor, separate from lock.
     */
    private final ArrayList<WeakReference<Cursor>> openCursors = new ArrayList<>();
    /**
     * Null until the first add call; guarded by lock together with the statement fields.
     */
    private ArrayList<PendingInsert> pendingInserts;
    private long lastFlushTime;
    private SQLiteStatement insertSonarStatement;
    private SQLiteStatement insertLocationStatement;
    private SQLiteStatement insertMeasurementStatement;

    /**
     * Guards the queue and the statements only; batch writes happen after it is released.
     */
    private final Object lock = new Object();

    public SessionDbManager(String name, TripContentProvider.SessionDb sessionDb)
    {
        this.name = name;
        this.sessionDb = sessionDb;

        SQLiteDatabase db = null;
        // Up to five attempts: failures on attempts 1 to 4 are logged and retried at once, and the
        // fifth is rethrown.
        int tries = 1;
        do {
            try {
                db = this.sessionDb.getWritableDatabase();
            }
            catch (SQLiteException e) {
                Crashlytics.logException(e);
                if (tries == 5) {
                    throw e;
                }
            }
            ++tries;
        } while (db == null);

        database = db;
        lastAccessTime = SystemClock.elapsedRealtime();
    }

    public final String getName()
    {
        return name;
    }

    public final String getDatabasePath()
    {
        return database.getPath();
    }

    public final Cursor rawQuery(String sql)
    {
        return database.rawQuery(sql, null);
    }

    public final void addLocation(final ContentValues values)
    {
        final PendingInsert[] pending;
        synchronized (lock) {
            prepareStatements();
            // Lazy take: the new row usually waits in the queue until a later call finds 3 seconds
            // elapsed on a worker thread.
            pendingInserts.add(new PendingLocationTableInsert(insertLocationStatement, values));
            pending = takePending(true);
        }
        executeBatch(pending);
    }

    public final void addMeasurement(final ContentValues values)
    {
        final PendingInsert[] pending;
        synchronized (lock) {
            prepareStatements();
            pendingInserts.add(new PendingMeasurementInsert(insertMeasurementStatement, values));
            pending = takePending(true);
        }
        executeBatch(pending);
    }

    public final void addSonar(final ContentValues values)
    {
        PendingInsert[] pending;
        synchronized (lock) {
            prepareStatements();
            pendingInserts.add(new PendingSonarTableInsert(insertSonarStatement, values));
            pending = takePending(true);
        }
        executeBatch(pending);
    }

    public final Cursor queryTable(String tableName, String[] projection, String sortOrder, String limit)
    {
        return database.query(tableName, projection, null, null, null, null, sortOrder, limit);
    }

    public final SQLiteStatement compileStatement(String sql)
    {
        return database.compileStatement(sql);
    }

    /**
     * Returns the same cursor after recording it; a null cursor still counts as an access.
     */
    public final Cursor trackCursor(Cursor cursor)
    {
        lastAccessTime = SystemClock.elapsedRealtime();
        if (cursor != null) {
            synchronized (openCursors) {
                openCursors.add(new WeakReference<Cursor>(cursor));
            }
        }
        return cursor;
    }

    public final boolean isIdle()
    {
        // Two minutes, 120000 ms, must pass since the last tracked access, so 90 s after
        // trackCursor the manager stays busy even with every cursor closed.
        return !hasOpenCursors() && (pendingInserts == null || pendingInserts.isEmpty())
                && (SystemClock.elapsedRealtime() - lastAccessTime > 120 * 1000);
    }

    /**
     * Still lazy, so within 3 seconds of the last batch or on the main thread nothing is written.
     */
    public final void flush()
    {
        PendingInsert[] pending;
        synchronized (lock) {
            pending = takePending(true);
        }
        executeBatch(pending);
    }

    /**
     * Writes every queued row, even on the main thread, then closes the statements if they were
     * compiled, followed by the database and the helper.
     */
    public final void close()
    {
        PendingInsert[] pending;
        synchronized (lock) {
            pending = takePending(false);
        }
        executeBatch(pending);
        // All three statements are compiled together, so checking one covers them.
        if (insertSonarStatement != null) {
            insertSonarStatement.close();
            insertLocationStatement.close();
            insertMeasurementStatement.close();
        }
        database.close();
        sessionDb.close();
    }

    private boolean isMainThread()
    {
        final Looper looper = Looper.myLooper();
        return looper != null && looper == Looper.getMainLooper();
    }

    private long timeSinceLastFlush()
    {
        return SystemClock.elapsedRealtime() - lastFlushTime;
    }

    private PendingInsert[] takePending(boolean lazy)
    {
        PendingInsert[] pending;
        // Returns null and leaves rows queued when the queue is empty, or, for a lazy call, when
        // under 3 seconds have passed or the caller is on the main thread. Rows queued 1 s after a
        // batch at 0 s stay until a call at 3 s or later.
        if (pendingInserts == null || pendingInserts.isEmpty() || (lazy && (timeSinceLastFlush() < 3 * 1000 || isMainThread()))) {
            pending = null;
        }
        else {
            // Copying and clearing under the lock hands each row to exactly one batch.
            pending = pendingInserts.toArray(new PendingInsert[pendingInserts.size()]);
            pendingInserts.clear();
            lastFlushTime = SystemClock.elapsedRealtime();
        }
        return pending;
    }

    private void executeBatch(PendingInsert[] pending)
    {
        if (pending != null) {
            // Batches run outside the lock, so two threads may write batches at the same time.
            // One transaction per batch makes the inserts commit together; any exception rolls
            // back all of them, and those rows are lost.
            database.beginTransaction();
            try {
                for (PendingInsert i: pending) {
                    i.insert();
                }
                database.setTransactionSuccessful();
            }
            finally {
                database.endTransaction();
            }
        }
    }

    private void prepareStatements()
    {
        if (pendingInserts == null) {
            pendingInserts = new ArrayList<>();
            // Starting the flush clock here makes the first batch wait 3 seconds.
            lastFlushTime = SystemClock.elapsedRealtime();
            insertSonarStatement = database.compileStatement("insert into Sonar (time, data, kind, matrix, depth, prey) values (?, ?, ?, ?, ?, ?);");
            insertLocationStatement = database.compileStatement("insert into Location (time, latitude, longitude, accuracy) values (?, ?, ?, ?);");
            insertMeasurementStatement = database.compileStatement("insert into Measurement (latitude, longitude, depth, frequency, weed, fish) values (?, ?, ?, ?, ?, ?);");
        }
    }

    private boolean hasOpenCursors()
    {
        synchronized (openCursors) {
            boolean isOpen = false;
            // Walks backwards so removing an entry does not shift the ones still to visit.
            for (int i = openCursors.size() - 1; i >= 0; --i) {
                final Cursor c = openCursors.get(i).get();
                if (c == null || c.isClosed()) {
                    openCursors.remove(i);
                }
                else {
                    isOpen = true;
                }
            }
            return isOpen;
        }
    }
}

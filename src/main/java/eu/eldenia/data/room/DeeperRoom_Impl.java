/*
 * Room database implementation holding one table, PendingDocs, with a single docId text key, at
 * schema version 1. It builds the SQLite open helper, whose delegate creates, drops and checks the
 * table and runs registered callbacks on create and open. It also wires an invalidation tracker
 * for the table, clears all rows on demand and lazily creates one shared DAO instance.
 */
package eu.eldenia.data.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import eu.eldenia.data.room.dao.PendingDocsDao;
import eu.eldenia.data.room.dao.PendingDocsDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class DeeperRoom_Impl extends DeeperRoom {
  private volatile PendingDocsDao _pendingDocsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; the first hash passed after the delegate is the same value that
    // createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // docId is NOT NULL and the primary key, so the table holds at most one row per document
        // id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PendingDocs` (`docId` TEXT NOT NULL, PRIMARY KEY(`docId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the schema identity hash alongside the table on first creation.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e7bf6c0b3a14c54a488998da415dd21c\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only PendingDocs; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `PendingDocs`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // The null check keeps creation working when no callbacks were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker and callbacks run, so they see the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape: a single docId TEXT column, not null, primary key position 1, with no
        // foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsPendingDocs = new HashMap<String, TableInfo.Column>(1);
        _columnsPendingDocs.put("docId", new TableInfo.Column("docId", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPendingDocs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPendingDocs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPendingDocs = new TableInfo("PendingDocs", _columnsPendingDocs, _foreignKeysPendingDocs, _indicesPendingDocs);
        // Reads the actual table, and any difference throws with both shapes in the message, so a
        // migration that changed PendingDocs fails on open.
        final TableInfo _existingPendingDocs = TableInfo.read(_db, "PendingDocs");
        if (! _infoPendingDocs.equals(_existingPendingDocs)) {
          throw new IllegalStateException("Migration didn't properly handle PendingDocs(eu.eldenia.data.room.table.PendingDocsTable).\n"
                  + " Expected:\n" + _infoPendingDocs + "\n"
                  + " Found:\n" + _existingPendingDocs);
        }
      }
    }, "e7bf6c0b3a14c54a488998da415dd21c", "0a1f0ffc75bb26a80e54e73c084a9799");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only PendingDocs is observed for changes.
    return new InvalidationTracker(this, "PendingDocs");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since the delete and VACUUM can take long.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `PendingDocs`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends the WAL is checkpointed; VACUUM runs only when no outer
      // transaction is open, because SQLite forbids VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PendingDocsDao pendingDocsDao() {
    // Double-checked locking on a volatile field: concurrent first calls still build only one
    // PendingDocsDao_Impl.
    if (_pendingDocsDao != null) {
      return _pendingDocsDao;
    } else {
      synchronized(this) {
        if(_pendingDocsDao == null) {
          _pendingDocsDao = new PendingDocsDao_Impl(this);
        }
        return _pendingDocsDao;
      }
    }
  }
}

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
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void b(SupportSQLiteDatabase _db) {
        _db.c("CREATE TABLE IF NOT EXISTS `PendingDocs` (`docId` TEXT NOT NULL, PRIMARY KEY(`docId`))");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e7bf6c0b3a14c54a488998da415dd21c\")");
      }

      @Override
      public void a(SupportSQLiteDatabase _db) {
        _db.c("DROP TABLE IF EXISTS `PendingDocs`");
      }

      @Override
      protected void d(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(_db);
          }
        }
      }

      @Override
      public void c(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void e(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsPendingDocs = new HashMap<String, TableInfo.Column>(1);
        _columnsPendingDocs.put("docId", new TableInfo.Column("docId", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPendingDocs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPendingDocs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPendingDocs = new TableInfo("PendingDocs", _columnsPendingDocs, _foreignKeysPendingDocs, _indicesPendingDocs);
        final TableInfo _existingPendingDocs = TableInfo.a(_db, "PendingDocs");
        if (! _infoPendingDocs.equals(_existingPendingDocs)) {
          throw new IllegalStateException("Migration didn't properly handle PendingDocs(eu.eldenia.data.room.table.PendingDocsTable).\n"
                  + " Expected:\n" + _infoPendingDocs + "\n"
                  + " Found:\n" + _existingPendingDocs);
        }
      }
    }, "e7bf6c0b3a14c54a488998da415dd21c", "0a1f0ffc75bb26a80e54e73c084a9799");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.a(configuration.b)
        .a(configuration.c)
        .a(_openCallback)
        .a();
    final SupportSQLiteOpenHelper _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "PendingDocs");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().a();
    try {
      super.beginTransaction();
      _db.c("DELETE FROM `PendingDocs`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.b("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.d()) {
        _db.c("VACUUM");
      }
    }
  }

  @Override
  public PendingDocsDao pendingDocsDao() {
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

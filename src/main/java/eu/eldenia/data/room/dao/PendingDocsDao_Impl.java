/*
 * Implements the pending-docs DAO over a RoomDatabase with prepared statements. Insert goes
 * through an EntityInsertionAdapter and delete through a shared, reusable statement. Each call
 * runs in its own transaction, which commits only if the statement did not throw.
 */
package eu.eldenia.data.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

import eu.eldenia.data.room.table.PendingDocsTable;

@SuppressWarnings("unchecked")
public class PendingDocsDao_Impl implements PendingDocsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPendingDocsTable;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByDocId;

  public PendingDocsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPendingDocsTable = new EntityInsertionAdapter<PendingDocsTable>(__db) {
      @Override
      protected String createQuery() {
        // OR IGNORE makes inserting an id already present, or a null id against the NOT NULL
        // column, a silent no-op.
        return "INSERT OR IGNORE INTO `PendingDocs`(`docId`) VALUES (?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, PendingDocsTable value) {
        if (value.getDocId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDocId());
        }
      }
    };
    this.__preparedStmtOfDeleteByDocId = new SharedSQLiteStatement(__db) {
      @Override
      protected String createQuery() {
        final String _query = "DELETE FROM PendingDocs WHERE docId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PendingDocsTable pendingDocsTable) {
    // setTransactionSuccessful is reached only if the insert returned, so an exception rolls it
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPendingDocsTable.insert(pendingDocsTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByDocId(final String docId) {
    // Reuses one compiled statement; the release in finally returns it even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByDocId.acquire();
    __db.beginTransaction();
    try {
      // A null id binds NULL, and since docId = NULL matches no row in SQL, nothing is deleted.
      if (docId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, docId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByDocId.release(_stmt);
    }
  }
}

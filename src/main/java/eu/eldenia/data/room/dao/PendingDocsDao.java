/*
 * Two operations on pending document ids: add one, remove one by id.
 */
package eu.eldenia.data.room.dao;

import eu.eldenia.data.room.table.PendingDocsTable;

public interface PendingDocsDao {

  void insert(final PendingDocsTable pendingDocsTable);

  void deleteByDocId(final String docId);
}

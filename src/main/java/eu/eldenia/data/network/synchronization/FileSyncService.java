/*
 * Contract for a service that keeps sessions and their files in sync. It starts, stops, pauses and
 * resumes a Couchbase Lite replication, uploads and downloads files by id, and tracks pending
 * sessions and upload state. Callers can also supply credentials, an expected upload size and
 * backoff settings. Two parameters are nested types of FileSyncServiceImpl, so the contract is
 * tied to that class.
 */
package eu.eldenia.data.network.synchronization;

import com.couchbase.lite.DocumentChange;
import com.couchbase.lite.replicator.Replication;

import eu.eldenia.data.couchbase.CouchbasePreferences;
import eu.eldenia.data.couchbase.document.DocSession;
import eu.eldenia.data.couchbase.entity.CouchbaseUser;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public interface FileSyncService {

  CouchbasePreferences getPreferences();

  void updateSessionStatus(final DocSession session,
                           final int status);

  void onDocumentsChanged(final List<? extends DocumentChange> changes);

  void setCredentials(final CouchbaseUser credentials);

  void setExpectedUploadSize(final long expectedSize);

  void clearSessions();

  List<DocSession> getPendingSessions();

  boolean isUploading();

  boolean isSyncing();

  List<String> getFileIds();

  Replication getReplication();

  void startSync();

  // the name MainDeeperActivity calls it by
  default void sync() {
    // Adds no behaviour of its own and simply starts the sync.
    startSync();
  }

  void stopSync();

  /**
   * One method serves both directions, selected by upload; saveData and the boolean result are
   * left to the implementation.
   */
  boolean startFileTransfer(final String fileId,
                            final boolean upload,
                            final boolean saveData);

  Response<ResponseBody> getFileResponse(final String fileId);

  void cancelUploads();

  void resetState();

  void retryUpload();

  /**
   * Takes a concrete ArrayList and reports completion through a listener defined in
   * FileSyncServiceImpl.
   */
  void uploadSessionFiles(final ArrayList<DocSession> sessions,
                          final long expectedSize,
                          final FileSyncServiceImpl.OnFilesUploadedListener callback);

  boolean hasPendingFiles();

  void setPaused(final boolean paused);

  /**
   * The flag turns backoff on or off, and the amount is passed alongside it.
   */
  void setBackoffDelay(final boolean backoffDelay,
                       final long backoffDelayAmount);

  void resumeReplication();

  void pauseReplication();

  void setReplicationListener(final FileSyncServiceImpl.OnReplicationCreatedListener listener);
}

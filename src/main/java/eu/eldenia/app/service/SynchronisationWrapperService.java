/*
 * Coordinates logout and disconnect with file synchronisation. startSync checks in the background
 * whether the sync service reports syncing and uploading, then either clears local session data or
 * tells the listener there is nothing pending. disconnect and disconnectAndRestart close any
 * recording, broadcast a manual disconnect and start the file sync service, or defer that start
 * while an upload runs. Once both onFileSyncDone and onDocsLoaded have been called, a timer polls
 * every 3000 ms to finish the disconnect; after data clearing, the same kind of loop polls to
 * finish the logout. The boolean flags are shared by the main thread, AsyncTask workers and the
 * timer thread.
 */
package eu.eldenia.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.elvishew.xlog.XLog;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.integration.LoginType;
import eu.eldenia.common.utils.ServiceUtils;
import eu.eldenia.common.utils.adapter.FileUtils;
import eu.eldenia.common.utils.adapter.ThreadUtils;
import eu.eldenia.data.couchbase.DeeperCouchbase;
import eu.eldenia.data.couchbase.document.DocFileStatus;
import eu.eldenia.data.couchbase.document.DocSession;
import eu.eldenia.data.network.synchronization.FileSyncIntentService;
import eu.eldenia.data.network.synchronization.FileSyncService;
import eu.eldenia.data.network.synchronization.FileSyncServiceImpl;
import eu.eldenia.data.sql.session.SessionContentProvider;
import eu.eldenia.data.sql.session.SessionDbHelper;
import eu.eldenia.data.sql.session.SessionRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class SynchronisationWrapperService {

  /**
   * onSyncStarted and onSyncEnded are paired through the syncStarted flag, so an end is only
   * reported after a start has been.
   */
  public interface LogoutServiceListener {
    void onLoggedIn(final LoginType type);

    void onDisconnecting();

    void onDisconnectReady();

    void onNoUnsyncedDocs();

    void onSyncStarted();

    void onSyncEnded();
  }

  /**
   * Only the second constructor sets this, and only disconnectAndRestart calls it.
   */
  public interface StartSyncListener {
    void onReconnect();
  }

  private LogoutServiceListener logoutListener;
  private StartSyncListener startSyncListener;
  private Context context;
  private FileSyncService fileSyncService;
  private DeeperCouchbase couchbase;
  private LoginType loginType;

  /**
   * Written by finishDisconnect and by the background check in ReadForUnsyncedDocsTask.
   */
  private boolean syncReady = false;
  /**
   * fileSyncDone and docsLoaded must both be true before tryStartSync starts the disconnect loop.
   */
  private boolean fileSyncDone = false;
  private boolean docsLoaded = false;
  private boolean disconnectRequested = false;
  private boolean syncStarted = false;
  /**
   * Guards against starting a second polling loop; runSyncLoop does nothing while it is false.
   */
  private boolean syncInProgress = false;
  /**
   * Set when a disconnect arrives during an upload, so the next onFileSyncDone starts the sync
   * service again instead of proceeding.
   */
  private boolean pendingFileSync = false;
  /**
   * Counts timer ticks in retry mode; finishSync resets it to 0.
   */
  private int retryCount = 0;

  private Timer syncTimer;

  /**
   * Logout flow: startSyncListener stays null, so disconnectAndRestart notifies nobody.
   */
  public SynchronisationWrapperService(final Context context,
                                       final FileSyncService fileSyncService,
                                       final DeeperCouchbase couchbase,
                                       final LogoutServiceListener logoutServiceListener) {
    logoutListener = logoutServiceListener;
    this.context = context;
    this.fileSyncService = fileSyncService;
    this.couchbase = couchbase;
  }

  /**
   * Reconnect flow: logoutListener stays null, so every logout callback is skipped.
   */
  public SynchronisationWrapperService(final StartSyncListener startSyncListener,
                                       final Context context,
                                       final FileSyncService fileSyncService,
                                       final DeeperCouchbase couchbase) {
    this.startSyncListener = startSyncListener;
    this.context = context;
    this.fileSyncService = fileSyncService;
    this.couchbase = couchbase;
  }

  public void startSync(final LoginType type) {
    loginType = type;
    // Replaces the injected service with the application's; the context must be a
    // DeeperApplication or the cast throws ClassCastException.
    fileSyncService = ((DeeperApplication) context).getFileSyncService();

    // onSyncStarted fires only on the first call until a finish path resets syncStarted.
    if (!syncStarted) {
      syncStarted = true;
      if (logoutListener != null) {
        logoutListener.onSyncStarted();
      }
    }

    new ReadForUnsyncedDocsTask().execute();
  }

  private void broadcastManualDisconnect() {
    if (SessionRecorder.getInstance().isRecording()) {
      SessionRecorder.getInstance().closeSession();
    }

    // Sent only within the app process through LocalBroadcastManager, with doNotDisableWifi set to
    // true.
    Intent intent = new Intent("deeper_disconnected_manually");
    intent.putExtra("doNotDisableWifi", true);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  public void disconnect() {
    broadcastManualDisconnect();
    // finishDisconnect completes only while this is set, and clears it when it does.
    disconnectRequested = true;

    if (logoutListener != null) {
      logoutListener.onDisconnecting();
    }

    // While an upload is running, the start is deferred to onFileSyncDone through pendingFileSync.
    if (!FileSyncServiceImpl.Companion.isUploading()) {
      ServiceUtils.INSTANCE.startService(context, FileSyncIntentService.Companion.startSyncService(context, 5));
    } else {
      pendingFileSync = true;
    }
  }

  /**
   * Same steps as disconnect, but it notifies startSyncListener rather than calling
   * onDisconnecting.
   */
  public void disconnectAndRestart() {
    broadcastManualDisconnect();
    disconnectRequested = true;

    if (startSyncListener != null) {
      startSyncListener.onReconnect();
    }

    if (!FileSyncServiceImpl.Companion.isUploading()) {
      ServiceUtils.INSTANCE.startService(context, FileSyncIntentService.Companion.startSyncService(context, 5));
    } else {
      pendingFileSync = true;
    }
  }

  /**
   * true keeps pending session documents and runs the later wait loop without retry counting.
   */
  public void clearData(boolean realm) {
    new ClearDataTask(realm).execute();
  }

  /**
   * Synchronized with onDocsLoaded and tryStartSync, so both flags are read under one lock. A
   * deferred start is served first, and the sync is attempted on a later callback.
   */
  public synchronized void onFileSyncDone() {
    fileSyncDone = true;
    if (pendingFileSync) {
      pendingFileSync = false;
      ServiceUtils.INSTANCE.startService(context, FileSyncIntentService.Companion.startSyncService(context, 5));
    } else {
      tryStartSync();
    }
  }

  public synchronized void onDocsLoaded() {
    docsLoaded = true;
    tryStartSync();
  }

  /**
   * Order does not matter: onDocsLoaded alone is a no-op, and a following onFileSyncDone starts
   * the loop. syncInProgress blocks a second timer.
   */
  private synchronized void tryStartSync() {
    if (fileSyncDone && docsLoaded && !syncInProgress) {
      syncInProgress = true;
      runSyncLoop(false, false);
    }
  }

  /**
   * With sync false, each tick calls finishDisconnect; with sync true, it calls syncWithRetry.
   * Ticks start at once (delay 0) and repeat every 3000 ms on the Timer's own thread.
   */
  private void runSyncLoop(final boolean sync, final boolean retry) {
    ThreadUtils.prepareLooper();
    if (syncInProgress) {

      // always false, so the timer branch is the one that runs
      if (System.currentTimeMillis() < 0) {
        while (!fileSyncService.isSyncing()) {
        }
        if (sync) {
          finishSync(null);
        } else {
          finishDisconnect(null);
        }
      } else {
        // A new Timer is created on each call, and the field keeps only the latest one.
        syncTimer = new Timer();
        syncTimer.schedule(new TimerTask() {

          @Override
          public void run() {
            if (sync) {
              syncWithRetry(this, retry);
            } else {
              finishDisconnect(this);
            }
          }
        }, 0, 3000);
      }
    }
  }

  /**
   * In retry mode every tick counts, so the loop finishes when the service reports syncing or, at
   * the latest, on the third tick (at 0, 3000 and 6000 ms). Without retry it waits until isSyncing
   * is true.
   */
  private void syncWithRetry(final TimerTask timer, final boolean retry) {
    if (retry) {
      retryCount++;
      if (logoutListener != null && !syncStarted) {
        logoutListener.onSyncStarted();
        syncStarted = true;
      }
    }

    if (fileSyncService.isSyncing()) {
      finishSync(timer);
    } else if (retryCount >= 3) {
      finishSync(timer);
    }
  }

  /**
   * Logs out through the application, clears sync sessions and reopens the couchbase store, then
   * reports onLoggedIn with the type saved by startSync. It cancels both the task and the timer.
   */
  private void finishSync(final TimerTask timerTask) {
    ((DeeperApplication) context).logout();
    fileSyncService.clearSessions();
    couchbase.close();
    couchbase.init(context);
    if (logoutListener != null) {
      logoutListener.onLoggedIn(loginType);
      if (syncStarted) {
        logoutListener.onSyncEnded();
      }
    }
    if (timerTask != null) {
      timerTask.cancel();
    }
    if (syncTimer != null) {
      syncTimer.cancel();
      syncTimer.purge();
    }
    // Uses the same lock as tryStartSync, so a new loop can start only after these resets.
    synchronized (this) {
      syncInProgress = false;
      syncStarted = false;
      retryCount = 0;
    }
  }

  private void finishDisconnect(final TimerTask timerTask) {
    // Ready means syncing and not uploading; if it is not ready, the method returns and the next
    // tick checks again.
    syncReady = !fileSyncService.isUploading() && fileSyncService.isSyncing();

    if (syncReady && disconnectRequested) {
      disconnectRequested = false;
      syncInProgress = false;
      if (logoutListener != null) {
        logoutListener.onDisconnectReady();
      }
      if (timerTask != null) {
        timerTask.cancel();
      }
      if (syncTimer != null) {
        syncTimer.cancel();
        syncTimer.purge();
      }
      // ClearDataTask then starts a second loop in sync mode, without retry, to finish the logout.
      clearData(true);
    }
  }

  /**
   * Checks the file sync state in the background and then either clears the local data or
   * notifies the listener.
   */
  private class ReadForUnsyncedDocsTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Returns true only when the service is non-null and reports both syncing and uploading; the
     * short-circuit avoids dereferencing a null service.
     */
    @Override
    protected Boolean doInBackground(final Void... voids) {
      if (fileSyncService != null) {
        syncReady = fileSyncService.isSyncing();
      } else {
        syncReady = false;
      }
      return syncReady && fileSyncService.isUploading();
    }

    /**
     * Handles the result of doInBackground.
     */
    @Override
    protected void onPostExecute(final Boolean hasUnsyncedDocs) {
      // Runs on the main thread. true reports a start once and clears data while keeping pending
      // sessions. false ends any reported sync and then reports onNoUnsyncedDocs.
      super.onPostExecute(hasUnsyncedDocs);
      if (hasUnsyncedDocs) {
        if (logoutListener != null && !syncStarted) {
          syncStarted = true;
          logoutListener.onSyncStarted();
        }
        clearData(true);
      } else {
        if (logoutListener != null) {
          if (syncStarted) {
            syncStarted = false;
            logoutListener.onSyncEnded();
          }
          logoutListener.onNoUnsyncedDocs();
        }
      }
    }
  }

  /**
   * Deletes local session data on a worker thread, then starts the sync-mode wait loop. All
   * deletions finish before the loop begins.
   */
  private class ClearDataTask extends AsyncTask<Void, Void, Void> {

    /**
     * When false, pending session documents are deleted and the wait loop counts retries.
     */
    private boolean keepUnsynced;

    ClearDataTask(final boolean keptUnsynced) {
      keepUnsynced = keptUnsynced;
    }

    @Override
    protected Void doInBackground(final Void... voids) {
      final String filesPath = FileUtils.getFilesDirPath(context);
      final File externalPicturesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
      // A null external directory leaves this path null, and listMatchingFiles then returns an
      // empty list.
      final String externalPicturesPath = externalPicturesDir != null ? externalPicturesDir.getPath() : null;

      // delete session documents marked as PENDING whose file exists
      if (!keepUnsynced) {
        // Only PENDING documents whose file, named by fileId, exists under filesPath are deleted.
        for (DocSession session : couchbase.getAllSessions()) {
          if (session.getData().getStatus() == DocFileStatus.PENDING
              && new File(filesPath + File.separator + session.getData().getFileId()).exists()) {
            couchbase.deleteNote(session.getId());
          }
        }
      }

      // delete synced session databases
      final String deeperSessionDbRegex = "[a-f0-9]{8}(-[a-f0-9P]{4}){3}-[a-f0-9]{12}";
      // find() matches anywhere in the name: 8 hex characters, three groups of 4 that may also
      // contain P, then 12 hex characters.
      for (String file : listMatchingFiles(filesPath, deeperSessionDbRegex)) {
        XLog.d("DELETE synced sessions" + file);
        SessionDbHelper.Companion.deleteSessionDb(context, file);
      }

      // delete all google sessions == trip_x.db everything except trip_1.db
      final String googleSessionDbRegex = "^trip_.*.db$";
      // The unescaped dot matches any character. trip_2.db is deleted and trip_1.db is kept by the
      // name check below.
      for (String file : listMatchingFiles(filesPath, googleSessionDbRegex)) {
        if (!"trip_1.db".equals(file)) {
          XLog.d("DELETE google sessions" + file);
          SessionDbHelper.Companion.deleteSessionDb(context, file);
        }
      }

      // delete downloaded pictures from external files storage
      final String downloadedPicturesRegex = "[a-f0-9]{8}(-[a-f0-9]{4}){3}-[a-f0-9]{12}";
      // The same shape as the session pattern, but without P allowed in the middle groups.
      for (String file : listMatchingFiles(externalPicturesPath, downloadedPicturesRegex)) {
        XLog.d("DELETE pictures" + file);
        FileUtils.deleteFile(externalPicturesPath + File.separator + file);
      }
      // delete local pictures from external files storage
      final String localPicturesRegex = "\\.jpg(?=\\s|$)";
      // Matches names ending in lowercase .jpg, or .jpg followed by whitespace: a.jpg matches,
      // while a.jpeg and a.JPG do not.
      for (String file : listMatchingFiles(externalPicturesPath, localPicturesRegex)) {
        XLog.d("DELETE local pictures" + file);
        FileUtils.deleteFile(externalPicturesPath + File.separator + file);
      }

      // delete all entries of the session content provider
      context.getContentResolver().delete(SessionContentProvider.Companion.getContentUri(), null, null);

      // runSyncLoop schedules nothing unless this is true.
      syncInProgress = true;
      // wait for the file sync before finishing
      runSyncLoop(true, !keepUnsynced);

      return null;
    }

    /**
     * Returns bare file names, not paths; a null path or a null listFiles result gives an empty
     * list.
     */
    private List<String> listMatchingFiles(final String folderPath, final String regex) {
      List<String> files = new ArrayList<>();
      final File[] folderFiles = folderPath != null ? new File(folderPath).listFiles() : null;
      if (folderFiles != null) {
        Pattern pattern = Pattern.compile(regex);
        for (File file : folderFiles) {
          if (pattern.matcher(file.getName())
              .find()) {
            files.add(file.getName());
          }
        }
      }
      return files;
    }
  }
}

/*
 * Shows the recorded sonar sessions, newest first, from a live Couchbase query, and lets the user
 * open, download, delete, share or inspect sessions and start file uploads. onCreate takes shared
 * services from the application object, wires the adapter to the query and starts a background
 * check that may begin an upload on its own. The activity is registered with the event bus between
 * onStart and onStop, and with the session recorder between onResume and onPause. Upload,
 * download, sync and import results arrive as event-bus messages, and the handlers post adapter
 * and menu work to the UI thread. Every manual sync request passes through canSync, which refuses
 * and shows a dialog when the connection mode does not allow syncing.
 */
package eu.eldenia.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bignerdranch.android.multiselector.ModalMultiSelectorCallback;
import com.bignerdranch.android.multiselector.MultiSelector;
import com.couchbase.lite.LiveQuery;
import com.couchbase.lite.Query;
import com.lanreren.deeper.R;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.event.OnNotifyDataSetChangedEvent;
import eu.eldenia.app.integration.UserManager;
import eu.eldenia.app.service.task.DeleteSessionTask;
import eu.eldenia.app.ui.activity.listener.SelectionController;
import eu.eldenia.app.ui.adapter.SessionsListAdapter;
import eu.eldenia.app.ui.dialog.DeeperAlertDialogBuilder;
import eu.eldenia.app.ui.dialog.MigrateDialog;
import eu.eldenia.app.ui.dialog.MigrationCompleteDialog;
import eu.eldenia.app.ui.dialog.SessionInfoDialog;
import eu.eldenia.common.utils.DeviceUtils;
import eu.eldenia.common.utils.ServiceUtils;
import eu.eldenia.data.couchbase.DeeperCouchbase;
import eu.eldenia.data.couchbase.document.DocFileStatus;
import eu.eldenia.data.couchbase.document.DocGeneral;
import eu.eldenia.data.couchbase.document.DocSession;
import eu.eldenia.data.events.AllDocsSyncFinishedEvent;
import eu.eldenia.data.events.DownloadCompletedEvent;
import eu.eldenia.data.events.DownloadFailedEvent;
import eu.eldenia.data.events.SessionImportFinishedEvent;
import eu.eldenia.data.events.SessionImportProgressEvent;
import eu.eldenia.data.events.SessionSyncFinishedEvent;
import eu.eldenia.data.events.UploadFailedEvent;
import eu.eldenia.data.network.synchronization.FileSyncIntentService;
import eu.eldenia.data.network.synchronization.FileSyncService;
import eu.eldenia.data.network.synchronization.FileSyncUtils;
import eu.eldenia.data.preferencies.DevOptions;
import eu.eldenia.data.preferencies.SettingsUtils;
import eu.eldenia.data.service.analytics.CrashlyticsTracker;
import eu.eldenia.data.sql.services.SessionImportExportService;
import eu.eldenia.data.sql.session.MetaDataTable;
import eu.eldenia.data.sql.session.SessionRecorder;
import eu.eldenia.data.sql.session.SonarModeUtils;
import eu.eldenia.data.sql.session.SonarSession;
import eu.eldenia.data.utils.ConnectionUtils;
import eu.eldenia.data.utils.EventBusUtils;
import eu.eldenia.registration.ui.activity.LoginActivity;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

/**
 * Implements the adapter's session callbacks, the recorder's state listener and the selection
 * controller used by the multi-select action mode, so list rows, recording changes and selection
 * changes all report back to this activity.
 */
public class HistoryActivity extends AppCompatActivity implements View.OnClickListener, SelectionController,
        SessionsListAdapter.SessionListListener, SessionRecorder.SessionRecordingStateListener {


    /**
     * Request code for the login screen started from startUpload; onActivityResult matches it to
     * send the upload request once a user exists.
     */
    private int loginRequestCode = 2;

    /**
     * Field initialisers run in textual order, so this selector already exists when
     * selectionCallback is built from it further down; both share this one instance.
     */
    private MultiSelector multiSelector = new MultiSelector();
    /**
     * Handle of the contextual action mode while rows are selected, or null; it is cleared
     * wherever the mode is finished so onSelectionChanged does not finish it a second time.
     */
    private ActionMode actionMode = null;

    private Unbinder unbinder;
    @BindView(R.id.list)
    RecyclerView recyclerView;
    private ActionBar actionBar;
    @BindView(R.id.history_load_progress_bar)
    ProgressBar progressBar;
    private SessionsListAdapter sessionsAdapter;
    private UserManager userManager;

    private FileSyncService fileSyncService;
    /**
     * Cached result of SessionRecorder.isRecording, refreshed by updateRecordingState and
     * loadRecordingSession; startNewRecording reads it.
     */
    private boolean recording;
    private DeeperCouchbase couchbase;

    /**
     * Menu of the live selection action mode, set in onPrepareActionMode and nulled in
     * onDestroyActionMode; onSelectionChanged toggles its info and share items only while it is
     * non-null.
     */
    private Menu actionMenu;
    /**
     * Upload-failure dialog now on screen, if any; while non-null it stops a second one from
     * stacking, and onStop dismisses it.
     */
    private AlertDialog alertDialog;
    /**
     * Captured in onCreateOptionsMenu and null until the menu exists, which is why the show and
     * hide progress helpers check it.
     */
    private MenuItem uploadMenuItem;
    /**
     * Progress view swapped in as the upload item's action view while file sync runs; it is
     * inflated once and reused.
     */
    private View uploadProgressView;

    /**
     * Package-private factory for the intent that opens this screen.
     */
    static Intent newIntent(Context ctx) {
        return new Intent(ctx, HistoryActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The navigation bar colour call exists from Lollipop on, and it only takes effect when
        // the window draws the system bar backgrounds, hence the flag first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setNavigationBarColor(Color.BLACK);
        }
        setContentView(2131492960);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The custom view stays hidden until updateRecordingState enables it while a recording
            // runs.
            actionBar.setCustomView(2131493036);
        }
        // Binding must come after setContentView so the generated binder can find the list and
        // progress bar views.
        unbinder = ButterKnife.bind(this);
        // Defaults to OK; startNewRecording switches it to CANCELED just before finishing.
        setResult(Activity.RESULT_OK);


        DeeperApplication application = (DeeperApplication) getApplication();
        userManager = application.getUserManager();
        fileSyncService = application.getFileSyncService();
        couchbase = application.getCouchbase();

        // The sessions view is queried in descending order and turned into a live query, so the
        // adapter sees database changes without a manual reload.
        Query query = application.getCouchbase()
                .getSessionsView()
                .createQuery();
        query.setDescending(true);
        LiveQuery sessionsQuery = query.toLiveQuery();

        sessionsAdapter = new SessionsListAdapter(this, sessionsQuery, this, this);
        // Passes null when the application has no sync service, otherwise that service's current
        // syncing flag.
        sessionsAdapter.setSyncState(fileSyncService != null ? fileSyncService.isSyncing() : null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(sessionsAdapter);
        // Recording state is read before the list shows so the action bar banner matches the
        // recorder; loadRecordingSession then passes any running session to
        // DocSession.updateSession.
        updateRecordingState();
        loadRecordingSession();
        // The spinner stays until the adapter reports a list change through onListChanged.
        progressBar.setVisibility(View.VISIBLE);
        // The connectivity check and the optional automatic upload run on a background thread.
        checkConnectionInBackground();
        // Inflated without a parent so it can be attached as a menu action view later.
        uploadProgressView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(2131493038, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Screen brightness is reapplied from settings each time the activity becomes visible.
        DeviceUtils.Companion.setScreenBrightness(this, SettingsUtils.INSTANCE.getScreenBrightness(this));
        EventBusUtils.INSTANCE.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusUtils.INSTANCE.unregister(this);
        // Dismissing the upload-failure dialog here also resets the guard, so a failure reported
        // after a restart can show a fresh dialog.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CrashlyticsTracker.INSTANCE.trackScreen(getClass());
        // Recorder state callbacks reach this activity only between onResume and onPause.
        SessionRecorder.getInstance().addStateListener(this);
        // Re-shows the migration progress dialog when a migration is still running and no database
        // state has been stored yet.
        if (MigrateDialog.isMigrationRunning()) {

            String dbState = SettingsUtils.INSTANCE.getDbState(getApplicationContext());
            if (TextUtils.isEmpty(dbState)) {
                MigrateDialog.showMigration(getFragmentManager());
            }
        }
    }

    @Override
    protected void onPause() {
        SessionRecorder.getInstance().removeStateListener(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // After this, callbacks that check sessionsAdapter for null return early instead of
        // touching a released adapter.
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (sessionsAdapter != null) {
            sessionsAdapter.release();
        }
        userManager = null;
        actionBar = null;
        sessionsAdapter = null;
        multiSelector = null;
        selectionCallback = null;
    }

    @Override
    public void onClick(View view) {
        // Only the banner's new-recording button is handled; updateRecordingState attaches this
        // listener to it.
        int id = view.getId();
        if (id == R.id.recording_new) {
            startNewRecording();
        }
    }

    private void startNewRecording() {
        // Acts only while a recording runs: it calls startSessionRecording with the stored sonar
        // mode, then closes this screen with RESULT_CANCELED.
        if (!recording) {
            return;
        }
        startSessionRecording(SettingsUtils.INSTANCE.getSonarMode(this), false);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Does nothing when either singleton is null; otherwise sets the mode and starts recording,
     * passing fromService through, then resets the sonar session.
     */
    public static void startSessionRecording(int mode, boolean fromService) {
        if (SessionRecorder.getInstance() != null && SonarSession.getInstance() != null) {
            SessionRecorder.getInstance().setModeAndRecord(mode, fromService);
            SonarSession.getInstance().reset();
        }
    }


    @Override
    public MultiSelector getMultiSelector() {
        return multiSelector;
    }

    @Override
    public void startSelection() {
        // Starts the contextual action bar driven by selectionCallback and keeps its handle for
        // onSelectionChanged.
        actionMode = startSupportActionMode(selectionCallback);
    }

    @Override
    public void onSelectionChanged() {
        // An empty selection ends multi-select, e.g. deselecting the last row gives size 0 and
        // closes the bar.
        if (multiSelector.getSelectedPositions().size() == 0 && actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
        if (actionMenu != null) {
            // Info and share are visible only with developer options on and exactly one row
            // selected, e.g. two selected rows hide both.
            boolean visible = DevOptions.INSTANCE.isEnabled() && multiSelector.getSelectedPositions().size() == 1;
            actionMenu.findItem(R.id.menu_item_info)
                    .setVisible(visible);
            actionMenu.findItem(R.id.menu_item_share)
                    .setVisible(visible);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131558401, menu);
        MenuItem downloadMenuItem = menu.getItem(0);
        downloadMenuItem.setVisible(false);
        uploadMenuItem = menu.findItem(R.id.menu_item_upload);
        // If file sync is already running when the menu is built, the upload item shows the
        // progress view instead of its icon.
        uploadMenuItem.setActionView(isFileSyncRunning() ? uploadProgressView : null);
        return true;
    }

    private boolean isFileSyncRunning() {
        // Asks whether FileSyncIntentService is running; the menu indicator, the upload item and
        // the all-docs sync handler all rely on this answer.
        return ServiceUtils.INSTANCE.isServiceRunning(getApplicationContext(),
                FileSyncIntentService.class);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_item_add:
                actionMode = null;
                showImportDialog();
                return true;
            case R.id.menu_item_upload: {
                // An upload starts only when canSync allows it and no sync service is running;
                // canSync shows the explanatory dialog when it refuses.
                if (canSync() && !isFileSyncRunning()) {
                    startUpload();
                    return true;
                }
                return false;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuItem importItem = menu.findItem(R.id.menu_item_add);
        importItem.setVisible(DevOptions.INSTANCE.isEnabled());

        // Each row view carries a ContentValues tag; rows whose state flag is true get no context
        // menu items and no header title.
        ContentValues values = (ContentValues) v.getTag();
        if (values.getAsBoolean("state")) {
            return;
        }

        getMenuInflater().inflate(2131558400, menu);
        menu.setHeaderTitle(values.getAsString("title"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs after the login screen returns and proceeds only if a user now exists, fetching the
        // sync service from the application if it was missing at creation.
        if (requestCode == loginRequestCode && userManager.getUser() != null) {
            if (fileSyncService == null) {
                fileSyncService = ((DeeperApplication) getApplication()).getFileSyncService();
            }
            if (fileSyncService != null) {
                // 2: upload request
                ServiceUtils.INSTANCE.startService(getApplicationContext(),
                        FileSyncIntentService.companion.createIntent(getApplicationContext(), 2));
            }
        }
    }

    @Subscribe
    public void onThumbnailImageDownloaded(OnNotifyDataSetChangedEvent event) {
        // Adapter notifications must run on the UI thread, so the refresh is posted there.
        runOnUiThread(this::refreshSessions);
    }

    private void refreshSessions() {
        if (sessionsAdapter != null) {
            // Rebinds every row without reloading data, e.g. with 5 items positions 0 to 4 are
            // re-rendered.
            sessionsAdapter.notifyItemRangeChanged(0, sessionsAdapter.getItemCount());
        }
    }


    @Subscribe
    public void onSessionImportFinishedEvent(SessionImportFinishedEvent event) {
        // Closes the migration progress dialog and shows the completion dialog once an import
        // finishes.
        MigrateDialog.dismissLater();
        MigrationCompleteDialog.newInstance().show(getSupportFragmentManager(), "MigrationCompleteDialog");
    }

    @Subscribe
    public void onSessionImportProgressEvent(SessionImportProgressEvent event) {
        MigrateDialog.onProgressEvent(event);
    }

    private void startUpload() {
        // Without a user, login runs first, and onActivityResult then sends the upload request.
        if (userManager.getUser() == null) {
            startActivityForResult(LoginActivity.Companion.createIntent(this, true, false), loginRequestCode);
        } else {

            // 2: upload request
            ServiceUtils.INSTANCE.startService(this, FileSyncIntentService.companion.createIntent(
                    getApplicationContext(), 2));

            // The progress indicator stays until a SessionSyncFinishedEvent, or an
            // AllDocsSyncFinishedEvent with no sync service running, hides it.
            showUploadIndicator();
        }
    }


    private void showImportDialog() {
        // Importing database files is available only with developer options on.
        if (!DevOptions.INSTANCE.isEnabled()) {
            return;
        }

        DialogProperties properties = new DialogProperties();
        properties.selection_mode = 1;
        properties.selection_type = 0;
        // The picker is rooted at external storage, opens on a deeper folder under Downloads and
        // lists only files with the db extension.
        properties.root = Environment.getExternalStorageDirectory();
        properties.error_dir = new File("/mnt");
        properties.offset = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "deeper");
        properties.extensions = new String[]{"db"};

        FilePickerDialog dialog =
                new FilePickerDialog(this, properties, android.R.style.Theme_DeviceDefault);
        dialog.setTitle("Select database file(s)");
        dialog.setDialogSelectionListener(this::importDatabases);

        dialog.show();
    }

    private void importDatabases(String[] files) {
        // Shows the migration progress dialog, then hands every selected path to the import
        // service.
        MigrateDialog.showMigration(getFragmentManager());
        SessionImportExportService sessionService = new SessionImportExportService(this);
        sessionService.importFiles(files);
    }

    /**
     * Selection action-mode callback bound to multiSelector; the base class keeps the selection
     * state, while these overrides inflate the action menu, track it in actionMenu and run the
     * chosen action.
     */
    private ActionMode.Callback selectionCallback = new ModalMultiSelectorCallback(multiSelector) {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            super.onCreateActionMode(mode, menu);
            HistoryActivity.this.getMenuInflater().inflate(2131558400, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            HistoryActivity.this.actionMenu = menu;
            return super.onPrepareActionMode(mode, menu);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            super.onDestroyActionMode(mode);
            HistoryActivity.this.actionMenu = null;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
            // Builds selectedSessions in the same order as positions, leaving a null slot for any
            // position the adapter returns no item for; a demo session is found by a
            // case-insensitive match of its id against the deeper_demo string.
            List<Integer> positions = multiSelector.getSelectedPositions();

            DocSession[] selectedSessions = new DocSession[positions.size()];
            boolean containsDemoDocsSession = false;
            for (int i = 0, j = positions.size(); i < j; i++) {
                DocGeneral session = sessionsAdapter.getItem(positions.get(i));
                if (session != null) {
                    if (getString(R.string.deeper_demo).toLowerCase().equals(session.getId().toLowerCase())) {
                        containsDemoDocsSession = true;
                    }
                    selectedSessions[i] = (DocSession) session;
                }
            }
            switch (menuItem.getItemId()) {
                case R.id.menu_item_delete:
                    actionMode.finish();
                    HistoryActivity.this.actionMode = null;
                    // if only one demo session was selected - delete it straight away, otherwise show a confirmation dialog
                    if (positions.size() == 1 && containsDemoDocsSession) {
                        // Passing true deletes the lone demo session everywhere without a prompt.
                        deleteSessions(selectedSessions, true);
                    } else {
                        confirmDelete(selectedSessions);
                    }
                    return true;
                case R.id.menu_item_info:
                    actionMode.finish();
                    HistoryActivity.this.actionMode = null;
                    // Info acts on the first selected position; the item is shown only when
                    // exactly one row is selected.
                    DocSession session = (DocSession) sessionsAdapter.getItem(positions.get(0));
                    SessionInfoDialog.Companion.showSessionInfo(getFragmentManager(), session);
                    return true;
                case R.id.menu_item_share:
                    actionMode.finish();
                    HistoryActivity.this.actionMode = null;
                    // Exports all selected sessions through the import/export service.
                    SessionImportExportService sessionService = new SessionImportExportService(HistoryActivity.this);
                    sessionService.exportSessions(selectedSessions);
                    return true;
            }
            return false;
        }
    };


    /**
     * Offers delete-from-app only when no session is still pending or uploading; otherwise only
     * delete-everywhere and cancel remain. For example, one PENDING session among three removes
     * the app-only choice.
     */
    private void confirmDelete(final DocSession[] sessions) {

        boolean hasUnsynced = false;
        // The scan stops at the first pending or uploading session.
        for (DocSession session : sessions) {
            if (session.getData().getStatus() == DocFileStatus.PENDING || session.getData().getStatus() == DocFileStatus.UPLOADING) {
                hasUnsynced = true;
                break;
            }
        }
        AlertDialog dialog;
        if (!hasUnsynced) {
            dialog = new DeeperAlertDialogBuilder(this)
                    .setMessage(R.string.delete)
                    .setCancelable(true)
                    .setPositiveButton(R.string.delete_from_app, (dialogInterface, id) -> {
                        deleteSessions(sessions, false);
                        dialogInterface.dismiss();
                    })
                    .setNeutralButton(R.string.cancel, (dialogInterface, id) -> {
                        dialogInterface.dismiss();
                    })
                    .setNegativeButton(R.string.delete_everywhere, (dialogInterface, id) -> {
                        deleteSessions(sessions, true);
                        dialogInterface.dismiss();
                    })
                    .build()
                    .create();
        } else {
            dialog = new DeeperAlertDialogBuilder(this)
                    .setMessage(R.string.delete)
                    .setCancelable(true)
                    .setNeutralButton(R.string.cancel, (dialogInterface, id) -> {
                        dialogInterface.dismiss();
                    })
                    .setNegativeButton(R.string.delete_everywhere, (dialogInterface, id) -> {
                        deleteSessions(sessions, true);
                        dialogInterface.dismiss();
                    })
                    .build()
                    .create();
        }
        dialog.show();
    }


    /**
     * Deletion runs in DeleteSessionTask started with executeSerial; the everywhere flag is passed
     * to the task unchanged.
     */
    private void deleteSessions(DocSession[] sessions, boolean everywhere) {

        DeeperApplication application = (DeeperApplication) getApplication();
        DeeperCouchbase couchbase = application.getCouchbase();
        new DeleteSessionTask(getApplicationContext(), couchbase, sessions, everywhere).executeSerial();
    }


    /**
     * Both recording callbacks refresh the banner and rebind all rows, and both return early once
     * onDestroy has nulled the adapter.
     */
    @Override
    public void onRecordingStarted() {
        if (sessionsAdapter == null) {
            return;
        }
        updateRecordingState();
        sessionsAdapter.notifyItemRangeChanged(0, sessionsAdapter.getItemCount());
    }

    @Override
    public void onRecordingStopped() {
        if (sessionsAdapter == null) {
            return;
        }
        updateRecordingState();
        sessionsAdapter.notifyItemRangeChanged(0, sessionsAdapter.getItemCount());
    }

    @Override
    public void onDepthChanged(float depth) {
        // not needed
    }

    private void updateRecordingState() {
        // The action bar custom view is shown only while recording; when there is a current
        // session, its title fills the banner and its new-recording button is wired to onClick.
        recording = SessionRecorder.getInstance().isRecording();

        actionBar.setDisplayShowCustomEnabled(recording);
        if (recording) {
            DocSession currentSession = SessionRecorder.getInstance().getCurrentSession();
            if (currentSession != null) {
                ((TextView) findViewById(R.id.recording_title))
                        .setText(getResources().getString(R.string.recording, SonarModeUtils.INSTANCE.getSessionTitle(this, currentSession)));
                findViewById(R.id.recording_new).setOnClickListener(this);
            }
        }

    }

    private void loadRecordingSession() {
        // Passes the running recording's session to DocSession.updateSession with the shared
        // Couchbase instance; nothing happens when not recording.
        recording = SessionRecorder.getInstance().isRecording();
        if (recording) {
            DocSession currentSession = SessionRecorder.getInstance().getCurrentSession();
            DocSession.Companion.updateSession(this, couchbase, currentSession);
        }
    }

    @Subscribe
    public void onUploadFailed(UploadFailedEvent event) {
        // Ignored after destroy; otherwise the dialog is built and shown on the UI thread.
        if (sessionsAdapter == null) {
            return;
        }
        runOnUiThread(() -> showUploadFailedDialog(event));
    }

    private void showUploadFailedDialog(UploadFailedEvent event) {
        AlertDialog.Builder dialogBuilder = new DeeperAlertDialogBuilder(this)
                .setCancelable(false)
                .setTitle(R.string.upload_failed)
                .setMessage(R.string.try_again)
                .setPositiveButton(R.string.ok, (dialog, which) -> retryUpload(event, dialog, which))
                .setNegativeButton(R.string.cancel, this::dismissUploadDialog)
                .build();
        // Only one failure dialog is shown at a time; failures reported while one is open are
        // dropped.
        if (alertDialog == null) {
            alertDialog = dialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Asks the sync service to retry the failed id, closes the dialog, refreshes the list and
     * clears the guard so a later failure can show again.
     */
    private void retryUpload(UploadFailedEvent event, DialogInterface dialog, int which) {
        // 4: retry the failed upload
        startService(FileSyncIntentService.companion.createIntent(getApplicationContext(),
                4, event.getId()));
        dialog.dismiss();
        sessionsAdapter.refresh();
        alertDialog = null;
    }

    private void dismissUploadDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
        alertDialog = null;
    }

    @Override
    public void onListChanged() {
        // Hides the loading spinner each time the adapter reports a list change; the view may
        // already be unbound, hence the null check.
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSessionOpen(DocSession session, int position) {
        // The map id lookup reads the session's database, so it runs off the UI thread and the
        // review screen is started back on the UI thread.
        AsyncTask.execute(() -> openSessionReview(session));
    }

    private void openSessionReview(DocSession session) {
        int mapId = MetaDataTable.Companion.getMapId(getApplicationContext(), session.getDbUri());
        runOnUiThread(() -> startSessionReview(session, mapId));
    }

    private void startSessionReview(DocSession session, int mapId) {
        startActivity(SessionReviewActivity.createIntent(getApplicationContext(), session, mapId));
    }

    @Override
    public void onSessionRequest(final DocSession session, final int position) {
        // When isNotFiltered is false for the session's file id, a wait toast replaces the
        // download prompt.
        if (!sessionsAdapter.isNotFiltered(session.getData().getFileId())) {
            Toast.makeText(getApplicationContext(), R.string.please_wait, Toast.LENGTH_SHORT).show();
            return;
        }

        DeeperAlertDialogBuilder builder = new DeeperAlertDialogBuilder(this)
                .setCancelable(false)
                .setMessage(R.string.download)
                .setPositiveButton(R.string.yes, (dialog, id) -> {
                    // Yes calls uploadSession, which sends the download request for this session
                    // and row.
                    confirmDownload(session, position, dialog, id);
                })
                .setNegativeButton(R.string.no, HistoryActivity::cancelDialog);
        AlertDialog alert = builder.build().create();
        alert.show();
    }

    private void confirmDownload(DocSession session, int position, DialogInterface dialog, int id) {
        uploadSession(session, position);
        dialog.dismiss();
    }

    private static void cancelDialog(DialogInterface d, int i) {
        d.cancel();
    }

    @Subscribe
    public void allSessionsSynced(SessionSyncFinishedEvent event) {
        // Any session sync finish hides the toolbar progress, even if other work is still running.
        hideUploadIndicator();
    }

    private void showUploadIndicator() {
        // Posted to the UI thread because it is also called from the background connectivity
        // check.
        runOnUiThread(this::showUploadProgress);
    }

    private void showUploadProgress() {
        if (uploadMenuItem != null) {
            uploadMenuItem.setActionView(uploadProgressView);
        }
    }

    private void hideUploadIndicator() {
        runOnUiThread(this::hideUploadProgress);
    }

    private void hideUploadProgress() {
        if (uploadMenuItem != null) {
            uploadMenuItem.setActionView(null);
        }
    }

    /**
     * Returns without action when there is no sync service or canSync refuses. Otherwise it sends
     * the download request, marks the file id as selected in the adapter and sets the row's
     * pending action to 1, which the download completed or failed handlers reset to 0.
     */
    private void uploadSession(DocSession session, int position) {
        if (fileSyncService == null) {
            return;
        }
        if (!canSync()) {
            return;
        }

        // 1: download the session files
        ServiceUtils.INSTANCE.startService(getApplicationContext(), FileSyncIntentService.companion.createIntent(
                getApplicationContext(), 1, position, Parcels.wrap(session)));
        sessionsAdapter.addSelected(session.getData().getFileId());
        sessionsAdapter.setPendingAction(position, 1);
    }

    private boolean canSync() {
        // Both -1 and 0 show a dialog and refuse; 1 and any other value allow syncing.
        switch (FileSyncUtils.INSTANCE.getSyncMode(getApplicationContext())) {
            // no internet connection
            case -1:
                showNoInternetDialog();
                return false;
            // sync allowed on Wi-Fi only
            case 0: {
                showWifiOnlyDialog();
                return false;
            }
            case 1:
            default:
                return true;
        }
    }

    private void showNoInternetDialog() {
        // No dialog is shown for an activity that is already finishing.
        if (isFinishing()) {
            return;
        }

        new DeeperAlertDialogBuilder(this)
                .setTitle(R.string.no_internet_access)
                .setMessage(R.string.data_cannot_be_synced)
                .setCancelable(false)
                .setNeutralButton(R.string.ok, HistoryActivity::dismissNoInternetDialog)
                .build().create().show();
    }

    private static void dismissNoInternetDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showWifiOnlyDialog() {
        // No dialog is shown for an activity that is already finishing.
        if (isFinishing()) {
            return;
        }
        new DeeperAlertDialogBuilder(this)
                .setTitle(R.string.sync_with_wifi_only_not_possible)
                .setMessage(R.string.sync_with_wifi_only_not_possible_explained)
                .setCancelable(false)
                .setNeutralButton(R.string.ok, HistoryActivity::dismissWifiDialog)
                .build().create().show();
    }

    private static void dismissWifiDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Subscribe
    public void downloadFailedEvent(DownloadFailedEvent event) {
        // Removes the file id from the adapter's selection, then on the UI thread either refreshes
        // the whole list when the position is -1 or resets that row's pending action to 0, showing
        // a toast in both cases.
        if (sessionsAdapter == null) {
            return;
        }
        sessionsAdapter.removeSelected(event.getFileId());
        if (event.getPosition() == -1) {
            runOnUiThread(this::showDownloadFailedAndReset);
            return;
        }
        runOnUiThread(() -> showDownloadFailed(event));
    }

    private void showDownloadFailedAndReset() {
        sessionsAdapter.refresh();
        Toast.makeText(getApplicationContext(), R.string.cant_download_session, Toast.LENGTH_SHORT).show();
    }

    private void showDownloadFailed(DownloadFailedEvent event) {
        sessionsAdapter.setPendingAction(event.getPosition(), 0);
        Toast.makeText(getApplicationContext(), R.string.cant_download_session, Toast.LENGTH_SHORT).show();
    }

    @Subscribe
    public void downloadCompletedEvent(DownloadCompletedEvent event) {
        // Like the failure handler, but without a toast: position -1 refreshes the whole list, any
        // other position resets only that row's pending action.
        if (sessionsAdapter == null) {
            return;
        }
        sessionsAdapter.removeSelected(event.getFileId());
        if (event.getPosition() == -1) {
            runOnUiThread(this::resetAfterDownload);
            return;
        }
        runOnUiThread(() -> markDownloadCompleted(event));
    }

    private void resetAfterDownload() {
        sessionsAdapter.refresh();
    }

    private void markDownloadCompleted(DownloadCompletedEvent event) {
        sessionsAdapter.setPendingAction(event.getPosition(), 0);
    }

    @Subscribe
    public void onAllDocsSyncFinishedEvent(AllDocsSyncFinishedEvent event) {
        // Hides the indicator only once the sync service has stopped; while it still runs, the
        // progress view stays.
        if (!isFileSyncRunning()) {
            hideUploadIndicator();
        }
    }

    private void checkConnectionInBackground() {
        AsyncTask.execute(this::startUploadIfConnected);
    }

    private void startUploadIfConnected() {
        // The automatic upload at launch needs a data connection, an idle sync service, a
        // logged-in user and sync mode 1; if any condition fails it is skipped silently, with no
        // dialog.
        if (ConnectionUtils.instance.isAnyDataConnected(this)) {
            if (fileSyncService != null && !fileSyncService.isSyncing() && userManager.getUser() != null
                    && FileSyncUtils.INSTANCE.getSyncMode(getApplicationContext()) == 1) {
                // 2: upload request
                ServiceUtils.INSTANCE.startService(getApplicationContext(),
                        FileSyncIntentService.companion.createIntent(getApplicationContext(), 2));
                showUploadIndicator();
            }
        }
    }
}

/*
 * Shows offline map packages in two lists: a browsable list of server packages navigated by a
 * slash-separated path, and a list of packages that currently have a local status. The
 * PackageManager arrives asynchronously through a TaskMonitor, and onResult then builds both
 * adapters, starts the server package list download and fills the downloaded list. Entering or
 * leaving a folder changes path and depth, then setLoading runs a fresh UpdateMapsPackagesTask on
 * the UI thread with mapPackages, the adapter and the current path. The
 * MapsPackagesActivityListener callbacks keep both lists in step by refreshing, adding or removing
 * entries, and cancelling the progress dialog finishes the activity.
 */
package eu.eldenia.app.ui.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.rallevia.packagemanager.PackageAction;
import com.rallevia.packagemanager.PackageInfo;
import com.rallevia.packagemanager.PackageManager;
import com.rallevia.packagemanager.PackageStatus;
import com.lanreren.deeper.R;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.map.offline.MapsPackagesActivityListener;
import eu.eldenia.app.map.offline.OfflineMapPackage;
import eu.eldenia.app.map.offline.TaskMonitor;
import eu.eldenia.app.map.offline.TaskResultReceiver;
import eu.eldenia.app.service.maps.MapsPackagesAdapter;
import eu.eldenia.app.service.maps.MapsPackagesHolder;
import eu.eldenia.app.service.task.UpdateMapsPackagesTask;
import eu.eldenia.common.utils.DeviceUtils;
import eu.eldenia.common.utils.adapter.ThreadUtils;
import eu.eldenia.common.utils.adapter.ViewTools;
import eu.eldenia.data.preferencies.SettingsUtils;
import eu.eldenia.data.service.analytics.GaEventBuilder;
import eu.eldenia.data.service.analytics.GaTracker;
import eu.eldenia.data.utils.ConnectionUtils;
import eu.eldenia.registration.ui.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class MapsPackagesActivity extends ListActivity implements DialogInterface.OnDismissListener, MapsPackagesActivityListener, TaskResultReceiver<PackageManager>, MapsPackagesAdapter.MapsListUpdateListener {
    private DeeperApplication app;
    private PackageManager packageManager;
    /**
     * Passes the PackageManager to onResult while a receiver is subscribed; onStop clears the
     * receiver and onStart subscribes again only if no manager has been received yet.
     */
    private TaskMonitor<PackageManager> monitor = new TaskMonitor<>();
    private MapsPackagesAdapter mapAdapter;
    private MapsPackagesAdapter downloadedAdapter;
    private ProgressDialog progressDialog;
    /**
     * Rows of the browsable list, shared with mapAdapter, each UpdateMapsPackagesTask and
     * getPackages, so it is changed in place and never replaced.
     */
    private ArrayList<OfflineMapPackage> mapPackages = new ArrayList<>();
    /**
     * Entries whose local status is non-null, backing downloadedAdapter; the listener callbacks
     * below add to it and remove from it.
     */
    private ArrayList<OfflineMapPackage> downloadedPackages = new ArrayList<>();

    private ListView downloadedMapsList;
    private ListView mapsList;
    private View downloadedMapsTitle;

    /**
     * Empty at the top level, otherwise a prefix ending in '/', such as "A/B/"; depth counts the
     * levels entered and moves with it.
     */
    private String path = "";
    private int depth = 0;

    /**
     * Shared by the error dialog and the progress dialog, so cancelling either one closes the
     * activity.
     */
    private final DialogInterface.OnCancelListener cancelListener = dialog -> MapsPackagesActivity.this.closeOnCancel(dialog);


    public static Intent createIntent(Context context) {
        return new Intent(context, MapsPackagesActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(2131493013);
        downloadedMapsList = (ListView) findViewById(R.id.downloaded_maps_list);
        downloadedMapsTitle = findViewById(R.id.downloaded_maps_title);

        mapsList = ((ListView) findViewById(android.R.id.list));

        app = (DeeperApplication) getApplication();

        // Fetching the manager runs off the main thread; loadPackages only subscribes this
        // activity to the monitor.
        AsyncTask.execute(() -> MapsPackagesActivity.this.loadPackages());

        // The dialog stays up until resetListLayout, called from onResult, dismisses it.
        if (packageManager == null) {
            showProgressDialog();
        }
    }

    private void loadPackages() {
        monitor.subscribe(app.getOfflineMapsManager().getPackageManager(), this);
    }

    /**
     * A null result means no manager was available: an analytics event is sent and an error dialog
     * is shown whose cancel finishes the activity. resetListLayout runs first in both branches,
     * which relies on progressDialog having been created in onCreate.
     */
    @Override
    public void onResult(PackageManager result) {
        packageManager = result;
        resetListLayout();
        if (result != null) {
            setupMapAdapter();
            refreshDownloadedList();
            updateListVisibility();
        } else {
            GaTracker.Companion.getInstance().sendEvent(GaEventBuilder.instance.buildEventBuilder("Research", "maps", "no_packages", null).build());
            new AlertDialog.Builder(this)
                    .setMessage(R.string.error)
                    .setOnCancelListener(cancelListener)
                    .show();
        }
    }

    /**
     * Registers for package callbacks, starts the server list download and binds mapAdapter to
     * mapPackages, which is still empty; the progress dialog shown here is dismissed when the
     * ready broadcast reaches packageReadyReceiver.
     */
    private void setupMapAdapter() {
        app.getOfflineMapsManager().addListener(this);
        packageManager.startPackageListDownload();

        mapAdapter = new MapsPackagesAdapter(this, 2131493017, mapPackages, packageManager, this);
        setListAdapter(mapAdapter);
        showProgressDialog();
    }

    /**
     * Rebuilds the downloaded list from every server package, keeping those with a non-null local
     * status; with server packages A, B and C where only B is local, the list becomes [B]. A new
     * adapter is created on each call.
     */
    private void refreshDownloadedList() {
        downloadedPackages.clear();
        for (int i = 0; i < packageManager.getServerPackages().size(); i++) {
            PackageInfo entry = packageManager.getServerPackages().get(i);
            PackageStatus status = packageManager.getLocalPackageStatus(entry.getPackageId(), -1);
            if (status != null) {
                OfflineMapPackage omp = toOfflinePackage(entry);
                downloadedPackages.add(omp);
            }
        }
        downloadedAdapter = new MapsPackagesAdapter(this, 2131493017, downloadedPackages, packageManager, this);
        this.downloadedMapsList.setAdapter(downloadedAdapter);
        updateListVisibility();
    }

    private OfflineMapPackage toOfflinePackage(PackageInfo entry) {
        PackageStatus status = packageManager.getLocalPackageStatus(entry.getPackageId(), -1);
        return new OfflineMapPackage(entry.getName(), entry, status);
    }

    /**
     * The downloaded section is shown only at the top level, once the manager exists and at least
     * one package is local; INVISIBLE keeps its layout space instead of collapsing it.
     */
    private void updateListVisibility() {
        if (packageManager != null && path.equals("") && downloadedPackages.size() != 0) {
            downloadedMapsList.setVisibility(View.VISIBLE);
            downloadedMapsTitle.setVisibility(View.VISIBLE);
            ViewTools.adjustListView(downloadedMapsList, downloadedMapsTitle.getHeight());
        } else {
            downloadedMapsList.setVisibility(View.INVISIBLE);
            downloadedMapsTitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Dereferences progressDialog without a null check, so it must only run after
     * showProgressDialog has created the dialog.
     */
    private void resetListLayout() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ViewTools.adjustListView(getListView(), 0);
        ViewTools.adjustListView(downloadedMapsList, downloadedMapsTitle.getHeight());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skips subscribing when onCreate's subscription is still active or the manager has
        // already arrived.
        if (packageManager == null && !monitor.getHasReceiver()) {
            monitor.subscribe(app.getOfflineMapsManager().getPackageManager(), this);
        }
        app.getOfflineMapsManager().addListener(this);
        // Reruns the update task for the current path; it returns early until setupMapAdapter has
        // created mapAdapter.
        setLoading(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A result that arrives while stopped is not delivered here; onStart subscribes again if
        // it is still needed.
        monitor.clearReceiver();
        app.getOfflineMapsManager().addListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceUtils.instance.setScreenBrightness(this, SettingsUtils.instance.getScreenBrightness(this));
        // Ready broadcasts are handled only while resumed; onPause unregisters before calling
        // super.
        LocalBroadcastManager.getInstance(this).registerReceiver(packageReadyReceiver, new IntentFilter(PackageAction.PACKAGE_ACTION_READY.toString()));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(packageReadyReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // progressDialog only exists once showProgressDialog has run, hence the null check.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // At the top level back leaves the activity; otherwise it goes up one folder.
        if (path.length() == 0) {
            super.onBackPressed();
        } else {
            depth--;
            // Searching back from length minus 2 skips the trailing '/': "A/B/" finds '/' at index
            // 1 and becomes "A/", while "A/" finds none, giving -1 + 1 = 0 and an empty path.
            path = path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1);
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.slide_out_right);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Reloads when the slide-out starts, passing true unless depth has dropped
                    // back to zero.
                    setLoading(MapsPackagesActivity.this.depth != 0);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            this.mapsList.startAnimation(anim);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        showProgressDialog();
        // Every row view must carry a MAP_PACKAGE_NAME tag, or toString throws; path "A/" with row
        // "B" becomes "A/B/".
        String fullName = path + v.getTag(R.id.MAP_PACKAGE_NAME).toString();
        path = fullName + "/";
        getListView().startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right));
        depth++;
        setLoading(true);
        mapsList.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right));
    }

    @Override
    public void setLoading(final boolean isLoading) {
        // Calls made before setupMapAdapter are dropped; later ones are posted with runOnUiThread,
        // so callers on any thread can use it.
        if (mapAdapter == null) {
            return;
        }
        runOnUiThread(() -> startUpdateTask(isLoading));
    }

    private void startUpdateTask(boolean isLoading) {
        updateListVisibility();
        // A new task per call, since an AsyncTask instance can execute only once.
        UpdateMapsPackagesTask task = new UpdateMapsPackagesTask(this, mapPackages, mapAdapter, packageManager, path, isLoading);
        task.execute();
    }

    @Override
    public void showMessage(final String packageName) {
        if (mapAdapter == null) {
            return;
        }
        runOnUiThread(() -> updatePackageEntry(packageName));
    }

    private void updatePackageEntry(final String packageName) {
        int position = indexOfPackage(mapPackages, packageName);
        if (position != -1) {
            OfflineMapPackage omp = refreshStatus(mapPackages.get(position));
            mapPackages.set(position, omp);
            // getChildAt counts only visible rows, so the adapter position is offset by the first
            // visible one: position 12 with row 10 at the top gives child 2. Null means the row is
            // off screen and only the list entry is updated.
            View rowsToUpdate = mapsList.getChildAt(position - mapsList.getFirstVisiblePosition());
            if (rowsToUpdate != null) {
                MapsPackagesHolder holder = (MapsPackagesHolder) rowsToUpdate.getTag();
                mapAdapter.bindHolder(holder, omp);
            }
        }

        position = indexOfPackage(downloadedPackages, packageName);
        if (position != -1) {
            OfflineMapPackage omp = refreshStatus(downloadedPackages.get(position));
            // A null status means the package is no longer local, so the entry is dropped, and the
            // return skips rebinding a row that no longer matches this position.
            if (omp.getPackageStatus() != null) {
                downloadedPackages.set(position, omp);
            } else {
                downloadedPackages.remove(position);
                if (downloadedAdapter != null) {
                    downloadedAdapter.notifyDataSetChanged();
                }
                updateListVisibility();
                return;
            }
            updateListVisibility();

            View rowsToUpdate = this.downloadedMapsList.getChildAt(position - this.downloadedMapsList.getFirstVisiblePosition());
            if (rowsToUpdate != null) {
                MapsPackagesHolder holder = (MapsPackagesHolder) rowsToUpdate.getTag();
                this.downloadedAdapter.bindHolder(holder, omp);
            }
        }
    }

    /**
     * Builds a new entry carrying the current local status; the entry passed in is left unchanged.
     */
    private OfflineMapPackage refreshStatus(OfflineMapPackage omp) {
        PackageStatus status = packageManager.getLocalPackageStatus(omp.getPackageId(), -1);
        return new OfflineMapPackage(omp.getName(), omp.getPackageInfo(), status);
    }

    private void showProgressDialog() {
        // Created once and reused, and its cancel finishes the activity.
        if (progressDialog == null) {
            progressDialog = new TransparentProgressDialog(this, true);
            progressDialog.setOnCancelListener(cancelListener);
        }
        progressDialog.show();
    }

    private void closeOnCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }


    /**
     * On a ready broadcast the progress dialog is dismissed and both lists are resized; when the
     * intent's "clickedFromList" extra is true, the downloaded list's height is set to zero.
     */
    private final BroadcastReceiver packageReadyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetListLayout();
            if (intent.getBooleanExtra("clickedFromList", false)) {
                ViewGroup.LayoutParams params = downloadedMapsList.getLayoutParams();
                params.height = 0;
                downloadedMapsList.setLayoutParams(params);
            }
        }
    };

    @Override
    public void onPackageRemoved(String id) {
        int position = indexOfPackage(this.downloadedPackages, id);
        if (position != -1) {
            this.downloadedPackages.remove(position);
            if (downloadedAdapter != null) {
                downloadedAdapter.notifyDataSetChanged();
            }
        }
        // Runs even when no entry matched, so the section hides once the last downloaded entry is
        // gone.
        updateListVisibility();
    }

    @Override
    public void onDownloadStarted(OfflineMapPackage omp) {
        // Adds the entry with its current status without checking for an entry with the same id,
        // so an id can appear more than once.
        downloadedPackages.add(refreshStatus(omp));
        if (downloadedAdapter != null) {
            downloadedAdapter.notifyDataSetChanged();
        }
        updateListVisibility();
    }

    @Override
    public void onPackageStateChanged(String id) {
        // Any state change removes the entry from the downloaded list, whatever the new state is.
        int position = indexOfPackage(downloadedPackages, id);
        if (position != -1) {
            downloadedPackages.remove(position);
            if (downloadedAdapter != null) {
                downloadedAdapter.notifyDataSetChanged();
            }

        }
        updateListVisibility();
    }

    @Override
    public ArrayList<OfflineMapPackage> getPackages() {
        // Returns the live list that mapAdapter shows, not a copy.
        return mapPackages;
    }

    @Override
    public void refreshPackages() {
        // The network check always runs on the main thread, whichever thread calls this.
        ThreadUtils.runOnMainThread(MapsPackagesActivity.this::checkConnection);
    }

    private void checkConnection() {
        ConnectionUtils.instance.isNetOnWithDialog(MapsPackagesActivity.this);
    }

    @Override
    public void removePackage(String packageName) {
        // Only shows a toast naming the package; neither list is changed.
        Toast.makeText(this, getString(R.string.can_not_download_offline_map, packageName), Toast.LENGTH_LONG).show();
    }

    @Override
    public int indexOfPackage(List packages, String identifier) {
        int index = -1;
        List<OfflineMapPackage> omList = (List<OfflineMapPackage>) packages;
        for (OfflineMapPackage omp : omList) {
            if (omp != null && omp.getPackageId() != null && omp.getPackageId().equals(identifier)) {
                // indexOf scans again using equals, so it returns the first element equal to the
                // match.
                index = packages.indexOf(omp);
                break;
            }
        }
        return index;

    }
}

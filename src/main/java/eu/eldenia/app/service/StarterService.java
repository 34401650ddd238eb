/*
 * Decides at construction whether the app can be initialized at once or must wait for the
 * Couchbase migration or the data fix. Two stored flags drive the choice: with both set,
 * AppInitializer runs immediately. Otherwise a receiver is registered, and the missing service is
 * started if it is not already running. When either service broadcasts its action, the receiver
 * unregisters itself and runs AppInitializer.
 */
package eu.eldenia.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.crashlytics.android.Crashlytics;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.service.task.AppInitializer;
import eu.eldenia.common.utils.ServiceUtils;
import eu.eldenia.data.couchbase.migration.DataFixService;
import eu.eldenia.data.couchbase.migration.MigrateToCouchbaseService;
import eu.eldenia.data.preferencies.SettingsUtils;
import eu.eldenia.data.service.analytics.CrashlyticsTracker;

import java.lang.ref.WeakReference;

/*
* The StarterService runs a db migration / data fix service and a task to initialize the application.
* */
public class StarterService {

    /**
     * Held weakly so this object does not keep the application alive; each entry point returns
     * early once the reference is cleared.
     */
    private WeakReference<DeeperApplication> appRef;
    private ResponseReceiver receiver;

    public StarterService(DeeperApplication app) {
        this.appRef = new WeakReference<>(app);
        checkStartup();
    }


    private void initializeApp(DeeperApplication app) {
        try {
            // Unregistering throws if the receiver was never registered or was already removed;
            // the error is logged and initialization still proceeds.
            app.unregisterReceiver(receiver);
        } catch (Exception iae) {
            iae.printStackTrace();
            Crashlytics.logException(iae);
        }
        AppInitializer init = new AppInitializer(app);
        init.start();
    }

    private void checkStartup() {
        DeeperApplication app = appRef.get();
        if (app == null) {
            return;
        }

        boolean migrated = SettingsUtils.INSTANCE.isMigratedToCouchbase(app);
        boolean fixed = SettingsUtils.INSTANCE.isDataFixed(app);
        if (migrated) {
            if (fixed) {
                AppInitializer init = new AppInitializer(app);
                init.start();
            } else { // migration is ok, but not yet fixed
                registerResponseReceiver(app);
            }
        } else {  // not yet migrated
            registerResponseReceiver(app);
        }
        // The data fix starts only after migration is done and only when neither service is
        // already running. Otherwise, only the receiver registered above is left to trigger
        // initialization.
        if (!fixed && migrated
            && !ServiceUtils.INSTANCE.isServiceRunning(app, MigrateToCouchbaseService.class)
            && !ServiceUtils.INSTANCE.isServiceRunning(app, DataFixService.class)) {
            startDataFix(app);
        }
        if (!migrated && !ServiceUtils.INSTANCE.isServiceRunning(app, MigrateToCouchbaseService.class)) {
            MigrateToCouchbaseService.Companion.start(app);
            // The migration event is tracked on each start until isMigrationReported returns true.
            if (!SettingsUtils.INSTANCE.isMigrationReported(app)) {
                CrashlyticsTracker.INSTANCE.trackEvent("MIGRATE_TO_COUCHBASE");
            }
        }
    }

    private void registerResponseReceiver(Context app) {
        receiver = new ResponseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MigrateToCouchbaseService.Companion.getTag());
        filter.addAction(DataFixService.Companion.getServiceName());
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(receiver, filter);
    }

    private void startDataFix(DeeperApplication app) {
        if (!ServiceUtils.INSTANCE.isServiceRunning(app, DataFixService.class)) {
            ServiceUtils.INSTANCE.startService(app, DataFixService.Companion.createIntent(app));
        }
    }

    public class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DeeperApplication app = appRef.get();
            if (app == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Either action triggers initialization, including a migration broadcast when the data
            // fix has not yet run.
            if (DataFixService.Companion.getServiceName().equals(action)
                || MigrateToCouchbaseService.Companion.getTag().equals(action)) {
                initializeApp(app);
            }
        }
    }
}

/*
 * Runs app start-up work in the background. In order, it registers the map licence, starts the
 * crash and analytics trackers, schedules the monthly report, starts file sync for a signed-in
 * user, uploads locations, copies default firmware files from assets, downloads firmware and
 * updates user notifications. start() queues runInBackground through executeSerial. The
 * application is held only weakly, so if it is already collected when the background step runs,
 * nothing is done.
 */
package eu.eldenia.app.service.task;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.common.service.OkHttpClientBuilder;
import eu.eldenia.common.tasks.AsyncDelegate;
import eu.eldenia.common.utils.ServiceUtils;
import eu.eldenia.data.network.location.DeeperLocationUploadTask;
import eu.eldenia.data.network.synchronization.FileSyncIntentService;
import eu.eldenia.data.preferencies.NetworkUrls;
import eu.eldenia.data.service.analytics.MonthlyAnalyticsReport;
import eu.eldenia.sdk.firmware.FirmwareFileUtils;

import java.lang.ref.WeakReference;

public class AppInitializer extends AsyncDelegate {
    private WeakReference<DeeperApplication> applicationRef;

    public AppInitializer(DeeperApplication application) {
        this.applicationRef = new WeakReference<>(application);
    }

    public void start() {
        executeSerial();
    }

    @Override
    protected void runInBackground() {
        DeeperApplication application = this.applicationRef.get();
        if (application == null)
            return;

        application.registerMapLicense();

        application.getCrashlyticsTracker().start();
        application.getGaTracker().start();
        MonthlyAnalyticsReport.Companion.schedule(application);

        // Sync starts only for a signed-in user and only when FileSyncIntentService is not already
        // running. If the application's file sync service is mid-sync, that sync is stopped before
        // the service is started.
        if (application.getUserManager().getUser() != null) {
            if (!ServiceUtils.INSTANCE.isServiceRunning(application.getApplicationContext(),
                    FileSyncIntentService.class)) {
                if(application.getFileSyncService() != null &&
                        application.getFileSyncService().isSyncing()) {
                    application.getFileSyncService().stopSync();
                }

                ServiceUtils.INSTANCE.startService(application,
                        FileSyncIntentService.Companion.createIntent(application,
                                3));
            }
        }

        // userId is null for a signed-out user, and the location upload still runs with it.
        Long userId =
                application.getUserManager().getUser() != null ?
                        application.getUserManager().getUser().getId() :
                        null;

        new DeeperLocationUploadTask(application,
                OkHttpClientBuilder.Companion.build(application),
                NetworkUrls.Companion.getInstance(application),
                userId)
                .startUpload();

        // Copies bundled default files for each of the three argument values before
        // downloadFirmware runs.
        FirmwareFileUtils.saveDefaultFilesFromAssets(application.getApplicationContext(),
                3);
        FirmwareFileUtils.saveDefaultFilesFromAssets(application.getApplicationContext(),
                2);
        FirmwareFileUtils.saveDefaultFilesFromAssets(application.getApplicationContext(),
                4);
        application.downloadFirmware();

        application.updateUserNotifications();
    }
}

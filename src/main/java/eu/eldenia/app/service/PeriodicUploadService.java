/*
 * Runs on schedules registered with GcmNetworkManager. When mobile data is enabled or Wi-Fi
 * carries data, it triggers a location upload and a session upload, plus a content download when
 * on Wi-Fi. On Android N and newer the work is queued to JobIntentService classes, each with its
 * own job id. On older versions both upload tasks are called directly from onRunTask and the
 * download starts as a service. schedulePeriodicTasks registers two persisted periodic tasks that
 * both lead back to onRunTask. It is called from onInitializeTasks and from the static entry
 * point.
 */
package eu.eldenia.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.JobIntentService;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.TaskParams;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.onboarding.service.DownloadForegroundJobIntentService;
import eu.eldenia.app.onboarding.service.DownloadForegroundService;
import eu.eldenia.common.service.OkHttpClientBuilder;
import eu.eldenia.common.utils.ServiceUtils;
import eu.eldenia.common.utils.WifiUtils;
import eu.eldenia.common.utils.adapter.MobileDataUtils;
import eu.eldenia.data.network.location.DeeperLocationUploadTask;
import eu.eldenia.data.network.synchronization.PeriodicSessionUploadJobService;
import eu.eldenia.data.network.synchronization.PeriodicSessionUploadTask;
import eu.eldenia.data.preferencies.NetworkUrls;
import eu.eldenia.data.utils.ConnectionUtils;

import java.util.concurrent.TimeUnit;

public class PeriodicUploadService extends GcmTaskService {

    @Override
    public int onRunTask(TaskParams params) {
        DeeperApplication deeperApplication = (DeeperApplication) getApplication();
        if (deeperApplication == null) {
            // Without the application object nothing can run, so the run is reported as a failure.
            return GcmNetworkManager.RESULT_FAILURE;
        }

        final boolean mobileDataAvailable = MobileDataUtils.INSTANCE
                .isMobileDataEnabled(deeperApplication);
        final boolean wifiConnected = WifiUtils.INSTANCE.isWifiConnected(deeperApplication);
        final boolean wifiNetwork = ConnectionUtils.instance.isWifiNetworkOn(deeperApplication);
        // wifiData holds only if Wi-Fi is connected and isWifiNetworkOn is false. For example,
        // with connected true and networkOn true, wifiData is false, and with mobile data off no
        // work is started.
        final boolean wifiData = wifiConnected && !wifiNetwork;

        if (wifiData || mobileDataAvailable) {
            Long accountId = null;
            // accountId stays null when there is no account, and that null is passed on to the
            // location upload.
            if (deeperApplication.getUserManager().getAccount() != null) {
                accountId = deeperApplication.getUserManager().getAccount().getId();
            }
            // Captured once per run so the session upload knows whether the app was visible when
            // the run began.
            final boolean isAppInBackgroundTag = !deeperApplication.isAppVisible();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                Intent uploadLocation = new Intent();
                uploadLocation.putExtra("ACCOUNT_ID", accountId);
                uploadLocation.setAction(".LOCATION_UPLOAD");
                // JobIntentService expects one job id per service class, so 512, 1024 and 16384
                // keep the three kinds of work apart.
                JobIntentService.enqueueWork(this,
                        DeeperLocationJobIntentTask.class, 512, uploadLocation);

                Intent sessionUploadJobIntentTask = new Intent();
                sessionUploadJobIntentTask.putExtra("isAppInBackgroundTag", isAppInBackgroundTag);
                JobIntentService.enqueueWork(this,
                        PeriodicSessionUploadJobService.class, 1024, sessionUploadJobIntentTask);

                // The download is queued only when wifiData holds and a second Wi-Fi check also
                // passes, so networkAvailable is always true here.
                if (wifiData && ConnectionUtils.instance.isWifiConnected(getApplicationContext())) {
                    Intent downloadIntent = new Intent();
                    downloadIntent.putExtra("languageCode", "en");
                    downloadIntent.putExtra("networkAvailable", true);
                    JobIntentService.enqueueWork(this,
                            DownloadForegroundJobIntentService.class, 16384, downloadIntent);
                }
            } else {
                // Before N the location upload is called directly here, with its own HTTP client
                // and base URL, and the session upload follows it.
                new DeeperLocationUploadTask(deeperApplication,
                        OkHttpClientBuilder.INSTANCE.createClient(deeperApplication),
                        NetworkUrls.INSTANCE.getBaseUrl(deeperApplication),
                        accountId).upload();

                new PeriodicSessionUploadTask(deeperApplication, isAppInBackgroundTag).upload();
                if (wifiData) {
                    // In this branch the second Wi-Fi check does not gate the start; its result is
                    // passed on as networkAvailable instead.
                    startDownloadService(ConnectionUtils.instance
                            .isWifiConnected(getApplicationContext()));
                }
            }
        }

        // Success is reported whether or not any work was started, including when no usable
        // network was found.
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    private void startDownloadService(boolean isWifiConnected) {
        Intent downloadServiceIntent = new Intent(getApplicationContext(),
                DownloadForegroundService.class);
        downloadServiceIntent.putExtra("networkAvailable", isWifiConnected);
        downloadServiceIntent.putExtra("languageCode", "en");
        // The language code is fixed to en in both branches.
        ServiceUtils.INSTANCE.startService(getApplicationContext(), downloadServiceIntent);
    }

    @Override
    public void onInitializeTasks() {
        // Schedules both tasks again when the framework asks the service to reinitialize its
        // tasks.
        super.onInitializeTasks();
        schedulePeriodicTasks(this);
    }

    // the name DeeperApplication calls it by
    public static void initializeUploadService(Context applicationContext) {
        schedulePeriodicTasks(applicationContext);
    }

    public static void schedulePeriodicTasks(Context applicationContext) {
        // Repeats every 6 hours with 4 hours of flex, and only while charging. setUpdateCurrent
        // replaces any task with the same tag, so repeated scheduling does not stack copies.
        // setPersisted keeps the task across reboots.
        PeriodicTask taskWhenCharging = new PeriodicTask.Builder()
                .setService(PeriodicUploadService.class)
                .setTag("upload-when-charging")
                .setPeriod(TimeUnit.HOURS.toSeconds(6))
                .setFlex(TimeUnit.HOURS.toSeconds(4))
                .setPersisted(true)
                .setUpdateCurrent(true)
                .setRequiresCharging(true)
                .setRequiredNetwork(0).build();
        // Repeats every 24 hours with 8 hours of flex, whether or not the device is charging.
        // Wi-Fi is not a scheduling condition here; onRunTask checks the network itself.
        PeriodicTask taskWhenOnWiFi = new PeriodicTask.Builder()
                .setService(PeriodicUploadService.class)
                .setTag("upload-on-wifi")
                .setPeriod(TimeUnit.HOURS.toSeconds(24))
                .setFlex(TimeUnit.HOURS.toSeconds(8))
                .setPersisted(true)
                .setUpdateCurrent(true)
                .setRequiresCharging(false)
                .setRequiredNetwork(0).build();
        GcmNetworkManager manager = GcmNetworkManager.getInstance(applicationContext);
        // If no manager is returned, scheduling is skipped without any error.
        if (manager != null) {
            manager.schedule(taskWhenCharging);
            manager.schedule(taskWhenOnWiFi);
        }
    }

}

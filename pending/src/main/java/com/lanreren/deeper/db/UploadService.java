/*
 * Runs chart data uploads as Google Play services network tasks. Each run builds a
 * ChartDataUploader and performs it on the task's thread, and scheduleUploads registers two
 * periodic tasks that both target this service.
 */
package com.lanreren.deeper.db;

import android.content.Context;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.TaskParams;

public class UploadService extends GcmTaskService {

    @Override
    public int onRunTask(TaskParams params) {
        ChartDataUploader dataUploader = new ChartDataUploader(getApplication(), false);
        dataUploader.performNow();
        // 0 is GcmNetworkManager.RESULT_SUCCESS, so no retry is requested for this run.
        return 0;
    }

    @Override
    public void onInitializeTasks() {
        // Play services call this when scheduled tasks have been dropped, so both tasks are
        // registered again here.
        super.onInitializeTasks();
        scheduleUploads(this);
    }

    /**
     * The two tasks share the service and the network requirement and differ in their tags and in
     * the values passed to the builder's other calls; distinct tags keep them as separate
     * schedules.
     */
    public static void scheduleUploads(Context context) {
        PeriodicTask charging = new PeriodicTask.Builder()
                .setService(UploadService.class)
                .setTag("upload-when-charging")
                .a(21600L)
                .b(14400L)
                .c(true)
                .b(false)
                .a(true)
                .setRequiredNetwork(1)
                .build();
        PeriodicTask withWifi = new PeriodicTask.Builder()
                .setService(UploadService.class)
                .setTag("upload-on-wifi")
                .a(172800L)
                .b(43200L)
                .c(true)
                .b(false)
                .a(false)
                .setRequiredNetwork(1)
                .build();
        GcmNetworkManager networkManager = GcmNetworkManager.getInstance(context);
        networkManager.schedule(charging);
        networkManager.schedule(withWifi);
    }
}

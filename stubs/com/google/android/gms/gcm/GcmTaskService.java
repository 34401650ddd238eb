/*
 * Stand-in for Play services' GcmTaskService (GCM Network Manager), which is not served here. The
 * app's task service extends it; GcmNetworkManager's alarms start it with the task's tag, and it runs
 * onRunTask on a thread of its own when the task's conditions (charging, a connected network) hold.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    public static final String SERVICE_ACTION_EXECUTE_TASK = "com.google.android.gms.gcm.ACTION_TASK_READY";
    public static final String SERVICE_ACTION_INITIALIZE = "com.google.android.gms.gcm.SERVICE_ACTION_INITIALIZE";

    public abstract int onRunTask(TaskParams params);

    public void onInitializeTasks() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (SERVICE_ACTION_INITIALIZE.equals(action)) {
            onInitializeTasks();
        } else if (SERVICE_ACTION_EXECUTE_TASK.equals(action) && conditionsHold(intent)) {
            TaskParams params = new TaskParams(intent.getStringExtra("tag"));
            new Thread(() -> {
                onRunTask(params);
                stopSelf(startId);
            }).start();
            return START_NOT_STICKY;
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private boolean conditionsHold(Intent intent) {
        if (intent.getBooleanExtra("requiresCharging", false)) {
            Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery == null || battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == 0) return false;
        }
        NetworkInfo net = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return intent.getIntExtra("requiredNetwork", 0) == 2 || (net != null && net.isConnected());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

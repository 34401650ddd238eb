/*
 * Stand-in for Play services' GcmNetworkManager (see GcmTaskService): schedules a periodic task as an
 * inexact repeating alarm that starts the task's service with its tag and conditions; a task of the
 * same tag replaces the earlier one when updateCurrent is set, and is kept otherwise.
 */
package com.google.android.gms.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = 2;

    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context);
    }

    public void schedule(PeriodicTask task) {
        Intent intent = new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK).setClass(context, task.service)
                .putExtra("tag", task.tag)
                .putExtra("requiresCharging", task.requiresCharging)
                .putExtra("requiredNetwork", task.requiredNetwork);
        int code = task.tag.hashCode();
        if (!task.updateCurrent && PendingIntent.getService(context, code, intent, PendingIntent.FLAG_NO_CREATE) != null) {
            return;
        }
        PendingIntent operation = PendingIntent.getService(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long period = task.period * 1000;
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + period, period, operation);
    }
}

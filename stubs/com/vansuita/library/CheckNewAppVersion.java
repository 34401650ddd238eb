/* Stand-in for CheckNewAppVersion (com.vansuita.library, not served), which reads the app's version listed in
 * the Play Store. No store is reachable here, so the listed version is taken to be the installed one: the
 * result says "no new version". It is worked out off the main thread and delivered on it, as the library does. */
package com.vansuita.library;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class CheckNewAppVersion {
    private final Context context;
    private ITaskComplete listener;

    public interface ITaskComplete {
        void onTaskComplete(Result result);
    }

    public static class Result {
        private final String oldVersionCode;
        private final String newVersionCode;

        Result(String oldVersionCode, String newVersionCode) {
            this.oldVersionCode = oldVersionCode;
            this.newVersionCode = newVersionCode;
        }

        public boolean hasNewVersion() {
            return newVersionCode != null && !newVersionCode.equals(oldVersionCode);
        }
    }

    public CheckNewAppVersion(Context context) {
        this.context = context.getApplicationContext();
    }

    public CheckNewAppVersion setOnTaskCompleteListener(ITaskComplete listener) {
        this.listener = listener;
        return this;
    }

    public void execute() {
        new Thread(() -> {
            String installed;
            try {
                installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                installed = null;
            }
            Result result = new Result(installed, installed);
            if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onTaskComplete(result));
        }).start();
    }
}

/*
 * Keeps one lazily created instance that records whether a library check found a newer app
 * version. It also shows a static dialog that offers to update now or be reminded later.
 * checkForUpdate starts the check asynchronously, and updateAvailable stays false until the
 * completion callback sets it. A read of isUpdateAvailable right after starting the check
 * therefore returns the previous value. Choosing update opens this package's store page, and
 * choosing later saves the current time in settings.
 */
package eu.eldenia.app.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;

import com.lanreren.deeper.R;
import com.vansuita.library.CheckNewAppVersion;

import eu.eldenia.data.preferencies.SettingsUtils;

public class NewVersionChecker {

    private static NewVersionChecker instance;
    private boolean updateAvailable = false;

    private NewVersionChecker() {
        // empty
    }

    /**
     * The instance is made on the first call and reused until resetInstance drops it; the next
     * call then builds a fresh one with updateAvailable false.
     */
    public static NewVersionChecker getInstance() {
        if (instance == null) {
            instance = new NewVersionChecker();
        }

        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    public static void showUpdateDialog(Activity activity) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(new ContextThemeWrapper(activity,
                        2131820713));
        builder.setTitle(R.string.new_ver_found);
        builder.setCancelable(true);
        // Both buttons capture the activity, so each handler uses the same activity's package name
        // and preferences.
        builder.setPositiveButton(R.string.update, (di, i) -> openStore(activity, di, i));
        builder.setNegativeButton(R.string.deeper_remind_later, (dli, i) -> remindLater(activity, dli, i));
        builder.create().show();
    }

    private static void openStore(Activity activity, DialogInterface di, int i) {
        String packageName = activity.getPackageName();
        // The market link is tried first; if no activity handles it, ActivityNotFoundException
        // switches to the web store page for the same package id.
        try {
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)
            );
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
            );
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        di.cancel();
    }

    private static void remindLater(Activity activity, DialogInterface di, int i) {
        // Saves the moment of the choice in epoch milliseconds under UPDATE_TIME; apply writes it
        // asynchronously.
        long reminderTime = System.currentTimeMillis();
        SettingsUtils.INSTANCE.getPreferences(activity).edit()
                .putLong("UPDATE_TIME", reminderTime)
                .apply();
        di.cancel();
    }

    private void setUpdateAvailable(CheckNewAppVersion.Result result) {
        // Overwrites the flag with each finished check, so a later check that finds no new version
        // sets it back to false.
        this.updateAvailable = result.hasNewVersion();
    }

    public void checkForUpdate(Context context) {
        new CheckNewAppVersion(context)
                .setOnTaskCompleteListener(this::setUpdateAvailable)
                .execute();
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }
}

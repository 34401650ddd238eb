/*
 * Passes package manager callbacks on to the activity. List-level events refresh the whole package
 * list, and per-package events refresh only that id's status. Both failure callbacks also show a
 * short toast. Toasts go through runOnUiThread, so they appear on the UI thread whatever thread
 * delivers the callback.
 */
package com.lanreren.deeper.ui.listener;

import android.widget.Toast;

import com.lanreren.deeper.ui.MapsPackagesActivity;
import com.renvinor.packagemanager.PackageErrorType;
import com.renvinor.packagemanager.PackageManagerListener;
import com.renvinor.packagemanager.PackageStatus;

public class MapsPackagesListener extends PackageManagerListener {
    MapsPackagesActivity activity;

    public MapsPackagesListener(final MapsPackagesActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPackageListUpdated() {
        activity.refreshPackages();
    }

    @Override
    public void onPackageListFailed() {
        // The list is refreshed even on failure, before the toast is shown.
        activity.refreshPackages();
        showToast("Failed to download package list");
    }

    @Override
    public void onPackageStatusChanged(final String id, final int version, final PackageStatus status) {
        activity.refreshPackageStatus(id);
    }

    @Override
    public void onPackageCancelled(final String id, final int version) {
        activity.refreshPackageStatus(id);
    }

    @Override
    public void onPackageUpdated(final String id, final int version) {
        activity.refreshPackageStatus(id);
    }

    @Override
    public void onPackageFailed(final String id, final int version, final PackageErrorType errorType) {
        activity.refreshPackageStatus(id);
        // The message joins id, version and error type, for example "Failed to download package
        // id/3: TYPE".
        showToast("Failed to download package " + id + "/" + version + ": " + errorType);
    }

    private void showToast(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

/*
 * Browses map packages as a folder-like list: currentPath picks which entries
 * UpdateMapsPackagesTask loads into packageInfos, the list behind the adapter. Clicking a row
 * descends one level and the back key climbs one, each starting a new task; back waits for its
 * slide-out to end first. The package manager gets a MapsPackagesListener built on this activity,
 * and refreshPackageStatus rewrites single rows in place. A progress dialog shown at start and on
 * each click is hidden by readyReceiver, given to LocalBroadcastManager with a
 * PACKAGE_ACTION_READY filter, or when the activity is destroyed.
 */
package com.lanreren.deeper.ui;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.lanreren.deeper.R;
import com.lanreren.deeper.dto.MapPackageInfo;
import com.lanreren.deeper.ui.adapter.MapsPackagesAdapter;
import com.lanreren.deeper.ui.adapter.holder.MapsPackagesHolder;
import com.lanreren.deeper.ui.listener.MapsPackagesListener;
import com.lanreren.deeper.ui.tasks.UpdateMapsPackagesTask;
import com.lanreren.registration.ui.dialog.TransparentProgressDialog;
import com.renvinor.packagemanager.RenvinorPackageManager;
import com.renvinor.packagemanager.PackageAction;
import com.renvinor.packagemanager.PackageStatus;
import com.beldelix.deeper.DeeperApplication;

import java.util.ArrayList;

public class MapsPackagesActivity extends ListActivity {
	RenvinorPackageManager packageManager;
	MapsPackagesAdapter adapter;
	/**
	 * Shared by the adapter and each UpdateMapsPackagesTask; refreshPackageStatus replaces entries
	 * in it by index.
	 */
	ArrayList<MapPackageInfo> packageInfos = new ArrayList<MapPackageInfo>();
	/**
	 * Empty at the top level, otherwise segments each followed by '/', such as "europe/france/".
	 */
	String currentPath = "";
    private ProgressDialog progressDialog;

    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		packageManager = ((DeeperApplication) getApplication()).f();
		// The listener is set before the adapter exists, which is why refreshPackages and
		// refreshPackageStatus test adapter for null.
		packageManager.setPackageManagerListener(new MapsPackagesListener(this));
		packageManager.startPackageListDownload();
		adapter = new MapsPackagesAdapter(this, R.layout.maps_list_item, packageInfos, packageManager);
		getListView().setAdapter(adapter);
        progressDialog = new TransparentProgressDialog(this);
        showProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.a(this).a(readyReceiver, new IntentFilter(PackageAction.PACKAGE_ACTION_READY.toString()));
    }

    @Override
    protected void onDestroy() {
         LocalBroadcastManager.a(this).a(readyReceiver);
         packageManager.setPackageManagerListener(null);
         hideProgress();
         super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Otherwise the last segment is dropped: for "europe/france/" the search for '/' starts at
        // index 12 and finds 6, leaving "europe/"; for "europe/" it finds -1, leaving "".
        if (currentPath.length() == 0) {
        	super.onBackPressed();
		} else {
			// Remove last path segment and refresh
			currentPath = currentPath.substring(0, currentPath.lastIndexOf('/', currentPath.length() - 2) + 1);
	    	Animation outtoRight = AnimationUtils.loadAnimation(this.getApplicationContext(), android.R.anim.slide_out_right);
	    	
	    	outtoRight.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				// The list reloads only once the slide-out has finished.
				@Override public void onAnimationEnd(Animation animation) {refreshPackages();}
			});
	    	
	    	getListView().startAnimation(outtoRight);
		}
    }
    
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        // Each row view needs a tag under R.id.name; its text plus '/' becomes the new last
        // segment, and the reload starts at once while the slide-in plays.
        showProgress();
		// Append to path and refresh
		currentPath = currentPath + v.getTag(R.id.name).toString() + "/";
		
    	Animation inFromRight = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_in_right);
    	getListView().startAnimation(inFromRight);
		refreshPackages();
	}

	public void refreshPackages() {
		// refresh package list for the current path
		if (adapter != null) {
			// currentPath is read when the runnable runs, not when this method is called.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
	    			new UpdateMapsPackagesTask(MapsPackagesActivity.this, packageInfos, adapter, packageManager, currentPath).execute();
				}
			});
    	}
	}

	public void refreshPackageStatus(final String packageName) {
		if (adapter != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < packageInfos.size(); i++) {
						MapPackageInfo mapPackageInfo = packageInfos.get(i);
						// Every matching entry is replaced, not just the first.
						if (packageName.equals(mapPackageInfo.packageName)) {
							PackageStatus packageStatus = packageManager.getLocalPackageStatus(packageName, -1);
							// A new entry takes the old name and size with a status read afresh
							// from the package manager.
							MapPackageInfo newMapPackageInfo = new MapPackageInfo(mapPackageInfo.name, mapPackageInfo.size, packageStatus);
							packageInfos.set(i, newMapPackageInfo);
							// Child views cover only visible rows: with first visible position 10,
							// entry 12 is child 2; rows off screen give null and are skipped.
							View convertView = getListView().getChildAt(i - getListView().getFirstVisiblePosition());
							if (convertView != null) {
								MapsPackagesHolder holder = (MapsPackagesHolder) convertView.getTag();
								adapter.bindView(holder, newMapPackageInfo);
							}
						}
					}
				}
			});
		}
	}

    private void showProgress() {
        progressDialog.show();
    }

    /**
     * Checks isShowing, so it does nothing when the dialog is already gone; it runs from
     * readyReceiver and again in onDestroy.
     */
    final void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private BroadcastReceiver readyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgress();
        }
    };
}

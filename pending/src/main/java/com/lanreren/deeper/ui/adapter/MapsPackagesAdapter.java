/*
 * Binds a list of map package entries to row views, keeping one holder per row in the view's tag
 * so recycled rows are not searched again. Each row gets a top, middle or bottom background by
 * position. bindView then picks the row's state: no package (locked row with icon, no button), a
 * package with no task (download), a ready task (remove after a confirmation dialog), a waiting
 * task (cancel), or any other action (progress bar and percentage). Button clicks call the shared
 * package manager. isEnabled makes only rows without a package clickable.
 */
package com.lanreren.deeper.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lanreren.deeper.R;
import com.lanreren.deeper.dto.MapPackageInfo;
import com.lanreren.deeper.ui.adapter.holder.MapsPackagesHolder;
import com.renvinor.packagemanager.RenvinorPackageManager;

import java.util.ArrayList;

public class MapsPackagesAdapter extends ArrayAdapter<MapPackageInfo> {
	private Context context;
	private int layoutResId;
	private ArrayList<MapPackageInfo> packages;
	/**
	 * Used by every click listener made in bindView and by confirmRemove; the constructor replaces
	 * the null default.
	 */
	RenvinorPackageManager packageManager = null;

	public MapsPackagesAdapter(Context context, int layoutResourceId,
			ArrayList<MapPackageInfo> packages, RenvinorPackageManager packageManager) {
		super(context, layoutResourceId, packages);
		this.context = context;
		this.layoutResId = layoutResourceId;
		this.packages = packages;
		this.packageManager = packageManager;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MapsPackagesHolder holder;
		if (convertView == null) {
			// inflate the initial layout
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(layoutResId, parent, false);
			holder = new MapsPackagesHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (MapsPackagesHolder) convertView.getTag();
		}
		// The background is set before the bounds check, so even an unbound row gets one.
		holder.getRootView().setBackgroundResource(getBackgroundForPosition(position));

		// A position at or past the list size returns the view with no data bound.
		if (position < packages.size()) {
        	final MapPackageInfo info = packages.get(position);
			bindView(holder, info);			
		}
		return convertView;
	}
	
	public void bindView(final MapsPackagesHolder holder, final MapPackageInfo info) {
		holder.getTitleView().setText(info.title);

		// A locked entry keeps its title under the maps_locked tag on the root view, hides the
		// action button and shows the icon.
		if (info.mapPackage == null) {
			holder.getRootView().setTag(R.id.maps_locked, info.title);
			holder.getSizeView().setText("");
			setDownloadVisibility(holder, false);
			holder.getProgressBar().setVisibility(View.INVISIBLE);
		} else {
			setDownloadVisibility(holder, true);

			String textStr = "";
			// Sizes are whole megabytes, cut off by integer division: 524288 bytes gives " < 1
			// MB", and 5500000 bytes gives 5500000 / 1048576 = 5, so " 5 MB".
			if (info.mapPackage.getSize() < 1 * 1024 * 1024) {
				textStr += " < 1 MB";
			} else {
				textStr += " " + (info.mapPackage.getSize() / 1024 / 1024) + " MB";
			}
			if (info.task == null) {
				setStatusButton(holder, R.string.download);
				holder.getActionButton().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View view) {
						// The button background and progress bar change right away, without
						// waiting for the list to be refreshed.
						packageManager.startPackageDownload(info.mapPackage.getPackageId());
						holder.getActionButton().setBackgroundResource(android.R.color.transparent);
						holder.getProgressBar().setVisibility(View.VISIBLE);
					}
				});
				holder.getSizeView().setText(textStr);
			} else {
				switch (info.task.getCurrentAction()) {
				case PACKAGE_ACTION_READY:
					setStatusButton(holder, R.string.remove);
					// This must come after setStatusButton, which resets alpha to 1.
					holder.getActionButton().setAlpha(0.5f);
					holder.getActionButton().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View view) {
							confirmRemove(holder, info.mapPackage.getPackageId());
						}
					});
					break;
				case PACKAGE_ACTION_WAITING:
					setStatusButton(holder, R.string.cancel);
					holder.getActionButton().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View view) {
							packageManager.cancelPackageTasks(info.mapPackage.getPackageId());
						}
					});				
					break;
				// Any action other than ready or waiting counts as in progress; progress is cut to
				// an int, so 45.7 with 5 MB shows " 5 MB  45%".
				default:
					holder.getActionButton().setBackgroundResource(android.R.color.transparent);
                    holder.getProgressBar().setVisibility(View.VISIBLE);
                    
                    textStr += "  " + Integer.toString((int) info.task.getProgress()) + "%";
                    holder.getProgressBar().setProgress((int) info.task.getProgress());

                    if (info.task.isPaused()) {
                    	setStatusButton(holder, R.string.cancel);
                    	holder.getActionButton().setOnClickListener(new OnClickListener() {
                    		@Override
                    		public void onClick(final View view) {
                    			// Pressing the cancel label on a paused task sets the package
                    			// priority to 0.
                    			packageManager.setPackagePriority(info.mapPackage.getPackageId(), 0);
                    		}
                    	});
                    } else {
                    	// Only text and alpha change here, so the progress bar stays visible and
                    	// the background stays transparent from above.
                    	holder.getActionButton().setText(R.string.cancel);
                    	holder.getActionButton().setAlpha(1f);
                    	holder.getActionButton().setOnClickListener(new OnClickListener() {
                    		@Override
                    		public void onClick(final View view) {
                    			packageManager.cancelPackageTasks(info.mapPackage.getPackageId());
		    					// Tasks are cancelled first, then a removal is started for the
		    					// same id.
		    					packageManager.startPackageRemove(info.mapPackage.getPackageId());
		    					holder.getActionButton().setBackgroundResource(R.drawable.btn_grey_bg);
                    		}
                    	});
                    }
					break;
				}
                holder.getSizeView().setText(textStr);
			}
		}
	}

	/**
	 * Resets a row to a plain labelled button: progress bar hidden, grey background, full alpha;
	 * callers change these afterwards.
	 */
	private void setStatusButton(final MapsPackagesHolder holder, int resource) {
		holder.getActionButton().setText(context.getString(resource));
		holder.getProgressBar().setVisibility(View.INVISIBLE);				
		holder.getActionButton().setBackgroundResource(R.drawable.btn_grey_bg);
		holder.getActionButton().setAlpha(1f);
	}

	private int getBackgroundForPosition(int position) {
		int res = R.drawable.list_selector_center;
		// Position 0 is tested first, so a single-row list gets the top background, not the
		// bottom.
		if (position == 0) {
			res = R.drawable.list_selector_top;
		} else if (position == getCount() - 1) {
			res = R.drawable.list_selector_bottom;
		}

		return res;
	}
	
	private void setDownloadVisibility(final MapsPackagesHolder holder, boolean show) {
		holder.getActionButton().setVisibility(show ? View.VISIBLE : View.GONE);
		// The icon shows exactly when the button is hidden, and the other way round.
		holder.getIconView().setVisibility(!show ? View.VISIBLE : View.GONE);		
	}
	
	@Override
	public boolean isEnabled(int position) {
		// An empty list or an out-of-range position counts as enabled.
		if (packages.size() == 0 ||
				position > packages.size() - 1) {
			return true;
		}
		// Rows with a package are disabled, so only locked rows respond to list clicks.
		return packages.get(position).mapPackage == null;
	}
	
	private void confirmRemove(final MapsPackagesHolder holder, final String packageId) {
		Builder builder = new AlertDialog.Builder(context);
		// setCancelable(false) means only the two buttons can close the dialog.
		builder.setTitle(context.getString(R.string.map_delete_warning))
		.setCancelable(false)
		.setPositiveButton(context.getString(android.R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						packageManager.startPackageRemove(packageId);
	    				// Hides the progress bar and restores the grey button after the removal is
	    				// started.
	    				holder.getProgressBar().setVisibility(View.INVISIBLE);
	    				holder.getActionButton().setBackgroundResource(R.drawable.btn_grey_bg);
					}
		})
		.setNegativeButton(context.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}

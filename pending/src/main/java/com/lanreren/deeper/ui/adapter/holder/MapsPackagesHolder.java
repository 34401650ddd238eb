/*
 * Looks up the six child views of one package row by id, once, and returns them through getters.
 * The adapter can then rebind a recycled row without searching its view tree again.
 */
package com.lanreren.deeper.ui.adapter.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanreren.deeper.R;

public class MapsPackagesHolder {

	private TextView titleView;
	private TextView sizeView;
	private Button actionButton;
	private ProgressBar progressBar;
	private LinearLayout rootView;
	private ImageView iconView;
	
	public MapsPackagesHolder(final View root) {
		titleView = (TextView) root.findViewById(R.id.map_item_title);
		sizeView = (TextView) root.findViewById(R.id.map_item_size);
		actionButton = (Button) root.findViewById(R.id.map_item_action);
		progressBar = (ProgressBar) root.findViewById(R.id.map_item_progress);
		// The view with this id must be a LinearLayout; the adapter sets its background and a tag
		// on it.
		rootView = (LinearLayout) root.findViewById(R.id.map_item_root);
		iconView = (ImageView) root.findViewById(R.id.map_upsell_icon);
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getSizeView() {
		return sizeView;
	}

	public Button getActionButton() {
		return actionButton;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}
	
	public ImageView getIconView() {
		return iconView;
	}

	public LinearLayout getRootView() {
		return rootView;
	}
	
}

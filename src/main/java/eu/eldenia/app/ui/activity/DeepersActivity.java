/*
 * Screen that scans for nearby devices, shows each found connector as a row, and either returns
 * the picked device to the caller or disconnects one that has a descriptor. On create it sets the
 * result to cancelled, requests location permission and starts the scan from that request's
 * callback; refresh does the same with a cleared list. Scan callbacks feed addConnectorItem, which
 * keeps the connectors list and the container's child views in the same order, so index i names
 * the same device in both. Row backgrounds depend on each row's place in the list and are
 * recomputed whenever rows are added or a press ends.
 */
package eu.eldenia.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.lanreren.deeper.R;
import com.lanreren.deeper.communication.DeeperBinder;
import com.lanreren.deeper.communication.DeeperConnector;
import com.lanreren.deeper.communication.DeeperDescriptor;
import com.lanreren.deeper.communication.DeeperSearchService;
import com.lanreren.deeper.communication.DeeperSearchServiceImpl;

import eu.eldenia.app.service.LocationPermissionService;
import eu.eldenia.data.service.analytics.GaEventBuilder;
import eu.eldenia.data.service.analytics.GaTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeepersActivity extends TrackedActivity implements DeeperBinder.ScanResultsListener {

    /**
     * Connectors in display order; entry i belongs to child view i of listContainer, so the two
     * must always be cleared or added together.
     */
    private List<DeeperConnector> connectors = new ArrayList<>();

    private LocationPermissionService locationPermissionService;

    /**
     * Where a row sits in the list, used to choose both its normal and its pressed background.
     */
    private enum ViewPositionOnList {
        SINGLE,
        TOP,
        BOTTOM,
        MIDDLE
    }

	private ViewGroup listContainer;
	private View searchingProgressView;
	private View notFoundView;

    private DeeperSearchService searchService;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Default result, so leaving by back or by any path other than selectConnector reports
		// cancellation to the caller.
		setResult(Activity.RESULT_CANCELED);
		setContentView(2131492980);

        locationPermissionService = new LocationPermissionService(new WeakReference<>(this));

        listContainer=(ViewGroup)findViewById(R.id.deepers_list);

		findViewById(R.id.deepers_connect_over_bluetooth).setOnClickListener(this::onBluetoothSettingsClick);
		findViewById(R.id.deepers_connect_over_wifi).setOnClickListener(this::onWifiSettingsClick);
		findViewById(R.id.deepers_refresh).setOnClickListener(this::onRefreshClick);

		searchingProgressView = findViewById(R.id.deepers_searching_progress);
		notFoundView = findViewById(R.id.deepers_not_found_textview);
		// Stays hidden until a scan callback reports no devices.
		notFoundView.setVisibility(View.GONE);

        searchService= DeeperSearchServiceImpl.getInstance(this);
        // The scan is started from the permission service's callback, not directly here.
        locationPermissionService.requestPermissions(this, this::startSearch);
    }

    private void onBluetoothSettingsClick(View v) {
        openSettings(Settings.ACTION_BLUETOOTH_SETTINGS);
    }

    private void onWifiSettingsClick(View v) {
        openSettings(Settings.ACTION_WIFI_SETTINGS);
    }

    private void onRefreshClick(View v) {
		checkPermissionAndRescan();
	}

	/**
	 * First scan after the permission request; unlike rescan it does not clear rows, relying on
	 * onStart having done so.
	 */
	private void startSearch() {
	    searchService.startScan(this);
		searchingProgressView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each return to the screen drops connectors and rows together, keeping their indices
		// aligned.
		connectors.clear();
		listContainer.removeAllViews();
		notFoundView.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Slide animation for leaving the screen backwards.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
        // Releases the shared search service before the activity's own teardown.
        searchService.release();
		super.onDestroy();
	}

	private void checkPermissionAndRescan() {
        locationPermissionService.requestPermissions(this, this::rescan);
    }

	private void rescan() {
		// Clearing both lists before scanning lets the results rebuild from an empty, aligned
		// state.
		connectors.clear();
		listContainer.removeAllViews();
		searchingProgressView.setVisibility(View.VISIBLE);
        searchService.startScan(this);
	}

	@Override
	public void onScanResults(List<DeeperConnector> results, boolean appeared) {
        // The not-found text follows whether this batch is empty, independent of rows added by
        // earlier batches; each result is then added or, if its address is already listed, updated
        // in place.
        updateEmptyState(results.isEmpty());
        for (DeeperConnector result: results) {
            addConnectorItem(result);
        }
    }

    @Override
    public void onScanComplete() {
        searchingProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScanCancelled() {
        searchingProgressView.setVisibility(View.GONE);
        // Here the empty state is judged from the rows actually on screen.
        updateEmptyState(listContainer.getChildCount() == 0);
    }

	private void updateEmptyState(boolean isEmpty) {
		if (isEmpty) {
			notFoundView.setVisibility(View.VISIBLE);
		} else {
			notFoundView.setVisibility(View.GONE);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void addConnectorItem(DeeperConnector connector) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Without an inflater no row can be built, so the connector is neither stored nor shown.
		if (inflater == null) {
			return;
		}
		View view = null;
		// Rows are matched by address ignoring case: with rows for aa:01 and bb:02, a result for
		// BB:02 gets index 1, replaces connectors[1] and rebinds child 1 instead of adding a third
		// row.
		int connectorIndex = indexOfConnector(connector);
		if (connectorIndex == -1) {
			connectors.add(connector);
			// Inflated without a parent and appended, so the view lands at the same index as the
			// connector just added.
			view = inflater.inflate(2131492923, null);
			listContainer.addView(view);
		} else {
			connectors.set(connectorIndex, connector);
			view = listContainer.getChildAt(connectorIndex);
		}
		bindConnectorView(view, connector);
		// A new row changes which rows are top, middle and bottom, so every background is
		// recomputed.
		updateItemBackgrounds();
		// The tag carries the connector that onItemClick reads back.
		view.setTag(connector);
		view.setOnClickListener(this::onItemClick);
		// Returning false leaves the touch unconsumed, so the click listener still receives the
		// tap.
		view.setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// On press: pressed background for the row's position, a fixed height from a
				// dimension resource, a centred icon and narrow side padding.
				v.setBackgroundResource(getPressedBackgroundResource(v));
				int height = getResources().getDimensionPixelOffset(2131165455);
				v.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, height));
				ImageView icon = v.findViewById(R.id.deeper_item_icon);
				icon.setScaleType(ImageView.ScaleType.CENTER);
				v.setPadding(3, 0, 3, 0);
			}
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				// Release or cancel restores every row's normal background by position.
				updateItemBackgrounds();
			}
			return false;
		});
	}

	private void onItemClick(View v) {
		DeeperConnector connector = (DeeperConnector) v.getTag();
		// A connector without a descriptor is returned as the selection; one with a descriptor is
		// disconnected.
		if (connector.getDescriptor() == null) {
			selectConnector(connector);
		} else {
			disconnect(connector);
		}
	}

	private void disconnect(DeeperConnector connector) {
        // Clears the controller's device, logs, sends an analytics event and announces the manual
        // disconnect through a local broadcast.
        deeperController.setDevice(null, false);
		XLog.w("Terminate connection - disconnect" + connector.getDisplayName());
        GaTracker.Companion.getInstance().sendEvent(GaEventBuilder.instance.buildEventBuilder("Hardware", "disconnect", "Disconnect", null).build());
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("deeper_disconnected_manually"));
	}

	private void selectConnector(DeeperConnector connector) {
		// Address, display name and type go back under these extra keys; finishing right after
		// setResult makes this the result the caller receives.
		Intent intent = new Intent()
				.putExtra("DEVICE_ADDRESS", connector.getAddress())
				.putExtra("DEVICE_NAME", connector.getDisplayName())
				.putExtra("DEVICE_TYPE", connector.getType());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Returns the position of the first connector whose address matches ignoring case, or -1 when
	 * none does.
	 */
	private int indexOfConnector(DeeperConnector connector) {
		for (int i = 0; i < connectors.size(); i++) {
			DeeperConnector item = connectors.get(i);
			if (item.getAddress().equalsIgnoreCase(connector.getAddress())) {
                return connectors.indexOf(item);
            }
		}
		return -1;
	}

	private void bindConnectorView(View v, DeeperConnector connector) {
		// A null view or connector leaves the row unchanged.
		if ((v == null) || (connector == null)) {
			return;
		}
        ((TextView) v.findViewById(R.id.deeper_item_title)).setText(connector.getDisplayName());

        ImageView icon = (ImageView) v.findViewById(R.id.deeper_item_icon);
        TextView version = (TextView) v.findViewById(R.id.deeper_item_version);
        TextView actionButton = (TextView) v.findViewById(R.id.deeper_item_button);

        DeeperDescriptor descriptor=connector.getDescriptor();

		// The icon and version line appear only with a descriptor; INVISIBLE rather than GONE
		// keeps the icon's space in the row layout.
		if (descriptor != null) {
			icon.setVisibility(View.VISIBLE);
            version.setText(getString(R.string.version, descriptor.getVersion()));
		} else {
			icon.setVisibility(View.INVISIBLE);
            version.setText("");
		}
		// state 2 means the device is connected
		if (connector.getState() == 2) {
			actionButton.setBackgroundResource(2131230861);
			actionButton.setText(R.string.disconnect);
		} else {
			actionButton.setBackgroundResource(2131230860);
			actionButton.setText(R.string.connect_deeper);
		}
	}

	private void updateItemBackgrounds() {
		// A lone row gets its own background; otherwise each row's comes from its position.
		if (listContainer.getChildCount() == 1) {
			// single item
			listContainer.getChildAt(0).setBackgroundResource(2131230850);
		} else {
			for (int i = 0; i < listContainer.getChildCount(); i++) {
				View child = listContainer.getChildAt(i);
				child.setBackgroundResource(getBackgroundResource(child));
			}
		}
	}

	private int getBackgroundResource(View v) {
		ViewPositionOnList position = getPositionOnList(v);
		switch (position) {
		case SINGLE:
			return 2131230952;
		case TOP:
			return 2131230952;
		case BOTTOM:
			return 2131230944;
		case MIDDLE:
			return 2131230948;
		}
		// Required after the switch, which the compiler does not treat as covering every enum
		// value.
		return 2131230952;
	}

	/**
	 * Pressed counterparts of getBackgroundResource, chosen by the same position.
	 */
	private int getPressedBackgroundResource(View v) {
		ViewPositionOnList position = getPositionOnList(v);
		switch (position) {
		case SINGLE:
			return 2131231244;
		case TOP:
			return 2131231245;
		case BOTTOM:
			return 2131231242;
		case MIDDLE:
			return 2131231243;
		}
		return 2131231244;
	}

	/**
	 * Position by identity against the container's children: with three rows, child 0 is TOP,
	 * child 2 is BOTTOM and child 1 is MIDDLE; with one row it is SINGLE.
	 */
	private ViewPositionOnList getPositionOnList(View v) {
		if (listContainer.getChildCount() == 1) {
			return ViewPositionOnList.SINGLE;
		}
		if (v == listContainer.getChildAt(0)) {
			return ViewPositionOnList.TOP;
		}
		if (v == listContainer.getChildAt(listContainer.getChildCount() - 1)) {
			return ViewPositionOnList.BOTTOM;
		}
		return ViewPositionOnList.MIDDLE;
	}

    /**
     * Opens the requested settings page; if no activity handles that action, it falls back to the
     * general settings screen.
     */
    private void openSettings(String action) {
        try {
            Intent enableIntent = new Intent();
            enableIntent.setFlags(0x00080000);
            enableIntent.setAction(action);
            startActivity(enableIntent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            startActivity(intent);
        }
    }
}

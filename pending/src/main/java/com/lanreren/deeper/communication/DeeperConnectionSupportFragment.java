/*
 * Links a hosting activity to DeeperCommunicationService. It starts the service, binds once the
 * SERVICE action is broadcast, and forwards connection state and sonar data through
 * DeeperFragmentCallbacks. Search settings, storage and factory given before a binder exists are
 * held in fields, then handed over in onServiceConnected, which ends by calling updateConnection.
 * onAttach must run before a(Bundle), because a uses the broadcast manager and the context that
 * onAttach sets. StateReceiver reads binder, callbacks and lastData directly from this fragment.
 */
package com.lanreren.deeper.communication;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.lanreren.deeper.communication.ConnectionInfo.BluetoothState;
import com.lanreren.deeper.presentation.SonarData;
import com.lanreren.deeper.presentation.SonarDataFactory;
import com.lanreren.deeper.presentation.SonarDataStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DeeperConnectionSupportFragment extends Fragment {
	
	Context context;
	DeeperBinder binder;
	DeeperFragmentCallbacks callbacks;
	
	/**
	 * Collects LED, imaging, scanner and frequency settings until updateConnection swaps in the
	 * binder's own controller.
	 */
	private DeeperController controller = new DeeperController();
	private boolean controllerApplied = false;
	
	private LocalBroadcastManager broadcastManager;
	/**
	 * Stays null until startSearch or stopSearch is first called, and updateConnection does
	 * nothing while it is null. Assigning true autoboxes to the cached Boolean.TRUE, so the
	 * identity checks against Boolean.TRUE match.
	 */
	Boolean searchEnabled;
	private String searchDevice;
	private DeeperBinder.SearchAreas searchAreas;
	
	// binds to the service once it announces that it has started
	private final BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.lanreren.deeper.SERVICE".equals(intent.getAction()) && DeeperConnectionSupportFragment.this.context != null) {
				DeeperConnectionSupportFragment.this.context.bindService(
						new Intent(DeeperConnectionSupportFragment.this.context, 
								DeeperCommunicationService.class), 
								DeeperConnectionSupportFragment.this.serviceConnection, 
								0);
		        DeeperConnectionSupportFragment.this.bound = true;
			}
		}
	};

	final ServiceConnection serviceConnection = new ServiceConnection() {		
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			binder = (DeeperBinder) service;
            binder.addBinderClient();
            if (DeeperConnectionSupportFragment.this.pendingStorage != null) { // hand over what was set before the service was bound
                binder.setStorage(DeeperConnectionSupportFragment.this.pendingStorage);
                DeeperConnectionSupportFragment.this.pendingStorage = null;
            }
            if (DeeperConnectionSupportFragment.this.pendingFactory != null) { // hand over what was set before the service was bound
                binder.setFactory(DeeperConnectionSupportFragment.this.pendingFactory);
                DeeperConnectionSupportFragment.this.pendingFactory = null;
            }
			if (callbacks != null) {
				final ConnectionInfo connectionInfo = binder.getConnectionInfo();
				boolean notify;
				// Callbacks hear only of states other than the placeholder that getConnectionInfo
				// reports while unbound: Searching when a search is on, Idle otherwise.
				if (searchEnabled == Boolean.TRUE) {
					final BluetoothState state = connectionInfo.getState();
					notify = state != BluetoothState.Searching && state != BluetoothState.Idle;
				} else {
					notify = connectionInfo.getState() != BluetoothState.Idle;
				}
				if (notify) {
					callbacks.onConnectionInfoChanged(connectionInfo);
				}
			}
			updateConnection();
		}
		
	    @Override
	    public void onServiceDisconnected(ComponentName className) {
	    	binder = null;
	    	// After a loss while bound, the flag is cleared and the service is started again. When
	    	// not bound, callbacks receive an Idle state with no descriptor.
	    	if (DeeperConnectionSupportFragment.this.bound) {
	    		DeeperConnectionSupportFragment.this.bound = false;
				context.startService(new Intent(context, DeeperCommunicationService.class));
	    	} else if (callbacks != null) {
	    		callbacks.onConnectionInfoChanged(new ConnectionInfo(BluetoothState.Idle, null));
	    	}
	    }
	};

    public final ConnectionInfo getConnectionInfo() {
        // While unbound, builds a placeholder with no descriptor from the search flag alone.
        if (binder == null) {
            final BluetoothState state;
            if (searchEnabled == Boolean.TRUE) {
                state = BluetoothState.Searching;
            } else {
                state = BluetoothState.Idle;
            }
            return new ConnectionInfo(state, null);
        }
        return binder.getConnectionInfo();
    }

    public final List<BluetoothDevice> getDevices() {
        if (binder == null) {
            return Collections.unmodifiableList(new ArrayList<BluetoothDevice>());
        }
        return binder.getDevices();
    }

    public final DeeperController getController() {
		return controller;
	}
	
	public final void startSearch(String deviceName, DeeperBinder.SearchAreas preferredAreas) {
		this.searchEnabled = true;
		this.searchDevice = deviceName;
		this.searchAreas = preferredAreas;
		updateConnection();
	}

	public final void stopSearch() {
		this.searchEnabled = false;
		this.searchDevice = null;
		this.searchAreas = null;
		updateConnection();
	}
	
	final void updateConnection() {
		if (binder != null && searchEnabled != null) {
			// Runs once per fragment. The local settings are copied into the binder's controller,
			// which then replaces the local one. If the binder offers none, the flag is still set
			// and the local controller stays in use.
			if (!this.controllerApplied) {
				final DeeperController optimizedController = binder.getController();
				if (optimizedController != null) {
					optimizedController.setLedMode(this.controller.getLedMode());
					optimizedController.setImagingMode(this.controller.getImagingMode());
					optimizedController.setScannerState(this.controller.getScannerState());
					optimizedController.setFrequency(this.controller.getFrequency());
					this.controller = optimizedController;
				}
				this.controllerApplied = true;
			}
			if (searchEnabled) {
				// Preferred areas are passed only when startSearch received a non-null value.
				if (searchAreas == null) {
					binder.startSearch(controller, searchDevice);
				} else {
					binder.startSearch(controller, searchDevice, searchAreas);
				}
			} else {
				binder.stopSearch();
			}
		}
	}
	
	boolean bound;
    SonarDataStorage pendingStorage;
    SonarDataFactory pendingFactory;
	
	/**
	 * Before binding, only the latest storage is kept; onServiceConnected hands it over and clears
	 * it.
	 */
	public final void setStorage(SonarDataStorage storage) {
		if (binder == null) {
            this.pendingStorage = storage;
		} else {
			binder.setStorage(storage);
		}
	}
	
	public final void setFactory(SonarDataFactory factory) {
		if (binder == null) {
            this.pendingFactory = factory;
		} else {
			binder.setFactory(factory);
		}
	}
	
	/**
	 * Registers for the SERVICE broadcast and then starts the service. The actual binding happens
	 * in serviceReceiver when that action arrives.
	 */
	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		this.d(true);
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lanreren.deeper.SERVICE");
		broadcastManager.registerReceiver(serviceReceiver, intentFilter);
		context.startService(new Intent(context, DeeperCommunicationService.class));
	}
	
	/**
	 * Releases any binding, tells the binder this client is gone, and stops listening for SERVICE
	 * broadcasts.
	 */
	@Override
	public void w() {
		super.w();
		unbind();
		if (binder != null) {
			DebugLog.logger.log("removeBinderClient");
			binder.removeBinderClient();
			binder = null;
		}
		broadcastManager.unregisterReceiver(serviceReceiver);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.callbacks = (DeeperFragmentCallbacks) activity;
		this.context = activity;
		broadcastManager = LocalBroadcastManager.getInstance(this.context.getApplicationContext());
		// A binder still held from earlier leads to binding again directly, without waiting for a
		// broadcast.
		if (binder != null) {
			context.bindService(new Intent(context, DeeperCommunicationService.class), serviceConnection, 0);
			bound = true;
		}
		stateReceiver.register(context);
	}
	
	@Override
	public void d() {
		super.d();
		// unbind must run before context is cleared, because it calls unbindService on that
		// context.
		unbind();
		this.stateReceiver.unregister();
		this.callbacks = null;
		this.context = null;
	}
	
	/**
	 * StateReceiver ignores a register call while already registered, so calling it here after
	 * onAttach registers only once.
	 */
	@Override
	public void u() {
		super.u();
		stateReceiver.register(context);
	}
	
	@Override
	public void v() {
		super.v();
		stateReceiver.unregister();
	}
	
	private final void unbind() {
		if (bound) {
			bound = false;
			DebugLog.logger.log("unbind");
			context.unbindService(serviceConnection);
		}
	}
	
	// forwards binder state changes and new sonar data to the callbacks
	private final StateReceiver stateReceiver = new StateReceiver(this);
	
	/**
	 * Holds the newest sonar data item already delivered. StateReceiver compares items against it
	 * by identity to find where new data begins.
	 */
	SonarData lastData;

}

/*
 * Represents one remote sonar unit by transport type, address and name, and holds its controller,
 * listeners, info and connection state. Instances are kept in an LRU cache keyed by the upper-case
 * address, so repeated lookups return the same object and identity comparisons in DeeperBinder
 * match. The binder and handler update state and status flags and call notifyStateChanged to
 * inform listeners.
 */
package com.lanreren.deeper.communication;

import android.bluetooth.BluetoothAdapter;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.lanreren.deeper.presentation.DeeperGpsStatusChangeListener;
import com.lanreren.deeper.presentation.DeeperLocationListener;
import com.lanreren.deeper.presentation.DeeperModelUtils;
import com.lanreren.deeper.presentation.SonarDataListener;

import java.util.ArrayList;
import java.util.Locale;

public final class DeeperConnector {

    /**
     * Holds at most 20 connectors; an evicted one is rebuilt on the next lookup as a new object
     * with default settings.
     */
    private static final LruCache<String, DeeperConnector> CACHE = new LruCache<String, DeeperConnector>(
	    20);

    /**
     * A cached entry with another type is replaced, and the name of a cached entry is kept even
     * when a different name is passed. A null address throws a NullPointerException.
     */
    public static DeeperConnector obtain(int type, String address, String name) {
	final String cacheKey = address.toUpperCase();
	DeeperConnector cached = CACHE.get(cacheKey);
	if (cached == null || cached.getType() != type) {
	    cached = new DeeperConnector(
		    type, cacheKey.toUpperCase(), name);
	    CACHE.put(cacheKey, cached);
	}
	return cached;
    }

    public static DeeperConnector create(int type, String address, String name) {
	return obtain(type, address, name);
    }

    public static DeeperConnector obtainByAddress(String macAddress) {
	// Type 1 accepts an empty name, which type 2 rejects.
	return obtain(1, macAddress.toUpperCase(), "");
    }

    public static DeeperConnector obtainByAddressAndName(String macAddress, String deeperName) {
	return obtain(
		2, macAddress.toUpperCase(), deeperName);
    }

    private final int type;
    private final String address;
    private final String name;
    private final DeeperController controller;
    private final ArrayList<DeeperConnectionStateListener> stateListeners;
    private SonarDataListener sonarListener;
    private DeeperLocationListener locationListener;
    private DeeperGpsStatusChangeListener gpsListener;
    private final DeeperInfo info;
    private int state;
    /**
     * Volatile, so a value written on one thread is seen by reads on another.
     */
    private volatile int statusFlags;

    private DeeperConnector(int type, String address, String name) {

	// Throws IllegalArgumentException for an empty address, or for an empty name on a type 2
	// connector.
	if (TextUtils.isEmpty(address)) {
	    throw new IllegalArgumentException(
		    "Deeper address (MAC) can not be null or empty");
	}

	if (TextUtils.isEmpty(name) && type == 2) {
	    throw new IllegalArgumentException(
		    "Deeper name can be null or empty only bluetooth devices");
	}

	this.type = type;
	this.address = address.toUpperCase(Locale.US);
	this.name = name;
	this.controller = new DeeperController();
	this.stateListeners = new ArrayList<DeeperConnectionStateListener>();
	this.info = new DeeperInfo();
	this.state = 0;


	// Model 3, detected from the name, starts with Basic imaging; others keep the controller
	// default, Detailed. No message is sent because the controller is not attached yet.
	DeeperController.Imaging imaging = DeeperModelUtils.detectModel(name) == 3 ? DeeperController.Imaging.Basic : controller.getImaging();
	controller.setImaging(imaging);
    }

    public final int getType() {
	return type;
    }

    public final String getAddress() {
	return address.toUpperCase();
    }

    /**
     * Type 1 names come from the address, so an address ending in :5A:6B gets the suffix -5A6B;
     * type 2 uses the stored name; any other type gives ? plus the short id.
     */
    public final String getDisplayName() {
	switch (type) {
	case 1:
	    return "Deeper" + getShortId();
	case 2:
	    return name;
	}
	return "?" + getShortId();
    }

    public final int getState() {
	return state;
    }

	public final DeeperController getController() {
		return controller;
	}

	public DeeperDescriptor getDescriptor() {
		// The info is exposed only in states 2 and 7; other states give null.
		if (state == 2 || state == 7) {
			return info;
		}
		return null;
	}

    public final void addStateListener(DeeperConnectionStateListener listener) {
	// Duplicates are ignored, so a listener is called once per notification.
	if (!stateListeners.contains(listener)) {
	    stateListeners.add(listener);
	}
    }

    public final void removeStateListener(DeeperConnectionStateListener listener) {
	stateListeners.remove(listener);
    }

    protected final SonarDataListener getSonarListener() {
	return sonarListener;
    }

	protected final void setSonarListener(SonarDataListener listener) {
	sonarListener = listener;
    }

	public final DeeperLocationListener getLocationListener() {
		return locationListener;
	}

	public final void setLocationListener(DeeperLocationListener listener) {
		locationListener = listener;
	}

	public DeeperGpsStatusChangeListener getGpsListener() {
		return gpsListener;
	}

	public void setGpsListener(DeeperGpsStatusChangeListener gpsListener) {
		this.gpsListener = gpsListener;
	}

    protected final void setState(int value) {
	state = value;
    }

    protected final DeeperInfo getInfo() {
	return info;
    }

    protected final void setStatusFlags(int flags) {
	statusFlags = flags;
    }

    protected final int getStatusFlags() {
	return statusFlags;
    }

    protected final boolean isSupportedNetwork() {
	return type == 1
		|| type == 2;
    }

    protected final boolean isValidAddress() {
	// Applied to every type, so connect accepts only addresses in the bluetooth address format.
	return BluetoothAdapter.checkBluetoothAddress(address.toUpperCase());
    }

    protected final boolean sameAs(DeeperConnector other) {
	// Compares type and address ignoring case; other must not be null.
	return type == other.type
		&& address.toUpperCase().equals(other.address.toUpperCase());
    }

    protected final void notifyStateChanged() {
	// The size is read once before the loop, so listeners added during a callback are not called
	// this round.
	for (int i = 0, s = stateListeners.size(); i < s; i++) {
	    stateListeners.get(i).onConnectionStateChanged(this);
	}
    }

    private String getShortId() {
	// Takes characters 12, 13, 15 and 16, the last two octets without the colon; an address that
	// fails the format check is returned whole after a ?.
	if (BluetoothAdapter.checkBluetoothAddress(address)) {
	    return "-"
		    + new String(new char[] { address.charAt(12),
			    address.charAt(13), address.charAt(15),
			    address.charAt(16) });
	}
	return "?" + address;
    }

	public int getModel() {
		int model = info.getDeeperModel();
		// -1 from the info means unknown; the model is then guessed from the display name.
		if (model == -1) {
			model = DeeperModelUtils.detectModel(getDisplayName());
		}
		return model;
	}

	public String getModelName() {
		return DeeperModelUtils.modelName(getModel());
	}

	@Override
	public String toString() {
		return address+"~"+type;
	}

	public boolean isReady() {
		// Also requires state 2, so state 7 exposes a descriptor without being ready.
		return getDescriptor() != null && getState() == 2;
	}
}

/*
 * Gathers the connectors known to the Wi-Fi and bluetooth services, creating the backing list
 * lazily so that an empty result is the shared immutable EMPTY list.
 */
package com.lanreren.deeper.communication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ConnectorCollection {

	protected static final List<DeeperConnector> EMPTY;
	static {
		EMPTY = Collections
				.<DeeperConnector> emptyList();
	}

	/**
	 * Null means no connectors; getConnectors maps null to EMPTY.
	 */
	private ArrayList<DeeperConnector> connectors;

	private void makeSureThereAreConnectors() {
		if (connectors == null) {
			connectors = new ArrayList<DeeperConnector>();
		}
	}

	/**
	 * Always returns false, so a caller that refills only on false always refills.
	 */
	public final boolean clear() {
		connectors = null;
		return false;
	}

	public final void addFromWifi(WifiService wifiService) {
		List<DeeperConnector> items = wifiService
				.getConnectedConnectors();
		if (items.size() != 0) {
			makeSureThereAreConnectors();
			connectors.addAll(items);
		}
	}

	public final void addFromBluetooth(BluetoothService bluetooth) {

		List<DeeperConnector> results = bluetooth.getBondedDeepers();

		if (results.size() != 0) {
			makeSureThereAreConnectors();
			connectors.addAll(results);
		}

	}

	public final List<DeeperConnector> getConnectors() {
		return connectors == null ? EMPTY : connectors;
	}

}

/*
 * Callback that receives the connector each time its notifyStateChanged runs.
 */
package com.lanreren.deeper.communication;

public interface DeeperConnectionStateListener {
	void onConnectionStateChanged(DeeperConnector connector);
}

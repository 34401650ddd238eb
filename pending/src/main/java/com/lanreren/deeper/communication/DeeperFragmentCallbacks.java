/*
 * Receives connection state changes and batches of newly arrived sonar data.
 */
package com.lanreren.deeper.communication;

import com.lanreren.deeper.presentation.SonarData;

public interface DeeperFragmentCallbacks {

	void onConnectionInfoChanged(ConnectionInfo info);

	void onDataReceived(SonarData[] data);
	
}

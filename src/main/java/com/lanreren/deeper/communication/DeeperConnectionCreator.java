/*
 * Contract for objects that start or cancel work and produce a SocketConnection.
 */
package com.lanreren.deeper.communication;

interface DeeperConnectionCreator {
	void start();

	void cancel();

	SocketConnection createConnection();
}

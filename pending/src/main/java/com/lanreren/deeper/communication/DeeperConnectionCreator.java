package com.lanreren.deeper.communication;

interface DeeperConnectionCreator {
	void start();

	void stop();

	SocketConnection createConnection();
}

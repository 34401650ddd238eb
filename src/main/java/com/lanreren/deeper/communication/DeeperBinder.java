/*
 * Client API handed out by the service's onBind. Each call either updates the current connector
 * here or posts a message to CommunicationHandler, whose thread does the work. It tracks a single
 * current connector and attaches its controller to the handler so that setting changes flow as
 * messages. It also keeps a reference count; when that count drops to zero, the exit message is
 * posted.
 */
package com.lanreren.deeper.communication;

import android.os.Binder;
import android.util.Log;

import com.lanreren.deeper.presentation.SonarDataListener;

import java.util.List;

public final class DeeperBinder extends Binder {

	private final CommunicationHandler handler;
	private final EventsHandler eventsHandler;

	private DeeperConnector connector;
	private int refCount;

	DeeperBinder(CommunicationHandler handler, EventsHandler eventsHandler) {
		this.handler = handler;
		this.eventsHandler = eventsHandler;
	}

	public final DeeperConnector getConnector() {
		return connector;
	}

	public final int getEventsState() {
		return eventsHandler.getActiveRequestId();
	}


	/**
	 * The new connector is made current, and so attached and given fresh status flags, before
	 * validation; a rejected connector therefore ends with state 5 and is then detached and
	 * dropped.
	 */
	public final void connect(DeeperConnector connector, SonarDataListener sonarListener, int connectionType, int statusFlags, boolean autoReconnect) {
		// Posts an empty final result list through the events handler before connecting.
		eventsHandler.dispatchResults(ConnectorCollection.EMPTY, true);

		setCurrentConnector(connector);

		if (connector.isSupportedNetwork() == false) {
			DeeperLog.publicLog.log(Log.ERROR, "Unsupported DeeperConnector network type");
			setConnectorState(this.connector, 5);
			disconnectCurrent();
			return;
		}

		if (connector.isValidAddress() == false) {
			DeeperLog.publicLog.log(Log.ERROR, "DeeperConnector address '" + connector.getAddress() + "' is invalid");
			setConnectorState(this.connector, 5);
			disconnectCurrent();
			return;
		}

		setConnectorState(this.connector, 1);
		connector.setSonarListener(sonarListener);

		connectionType = resolveConnectionType(connector.getModel(), connectionType);

		handler.setAutoReconnect(autoReconnect);
		// arg1 is the connector's status flags as set by setCurrentConnector, not the statusFlags
		// parameter; when the same connector is connected again, those flags are not renewed.
		handler.obtainMessage(501, connector.getStatusFlags(), connectionType, connector).sendToTarget();
	}

	public final void scan(int type, ScanResultsListener listener) {
		// onScanComplete is called right after this, whether or not a scan message was posted.
		if (eventsHandler.registerListener(type, listener)) {
			handler.obtainMessage(502,
					type, eventsHandler.getPendingRequestId()).sendToTarget();
		}

		listener.onScanComplete();
	}

	public final List<DeeperConnector> getConnectors(int type) {
		return handler.findConnectors(type);
	}


	public final void disconnect(DeeperConnector connector) {
		// Matches by identity or by type and address; a call for another connector, or with no
		// current connector, does nothing.
		if (this.connector != null && (this.connector == connector || this.connector.sameAs(connector))) {
			setCurrentConnector(null);
			handler.obtainMessage(503, connector).sendToTarget();
		}
	}

	public final void acquire() {
		refCount++;
	}

	/**
	 * Only the step to exactly zero sends exit; a release without a matching acquire makes the
	 * count negative, and exit is then not sent.
	 */
	public final void release() {
		refCount--;
		if (refCount == 0) {
			handler.obtainMessage(-1).sendToTarget();
		}
	}

	private void disconnectCurrent() {
		if (connector != null) {
			connector.getController().detach();
			connector = null;
		}
	}

	/**
	 * Swapping detaches the old controller, zeroes its flags and reports state 0. The new
	 * connector gets a fresh id from nextRequestId as its flags and is then attached, which
	 * resends its settings to the handler.
	 */
	private void setCurrentConnector(DeeperConnector connector) {
		if (connector == this.connector) {
			return;
		}

		if (this.connector != null) {
			this.connector.getController().detach();
			this.connector.setStatusFlags(0);
			setConnectorState(this.connector, 0);
		}
		this.connector = connector;
		if (connector != null) {
			connector.setStatusFlags(eventsHandler.nextRequestId());
			connector.getController().attach(handler, connector.getModel());
		}
	}

	private static void setConnectorState(DeeperConnector connector, int state) {
		if (connector == null) {
			return;
		}
		connector.setState(state);
		connector.notifyStateChanged();
	}

	/**
	 * Called by the service when its thread stops; detaches the current connector without posting
	 * any message.
	 */
	protected final void shutdown() {
		disconnectCurrent();
	}


	public void updateTransports(DeeperConnector connector) {
		if (handler != null) {
			handler.updateTransports(connector);
		}
	}

	public static interface ScanResultsListener {
		public void onScanResults(List<DeeperConnector> connectors, boolean isFinal);

		public void onScanComplete();

		public void onScanCancelled();
	}

	// picks a connection type that the given model supports
	private int resolveConnectionType(int model, int type) {
		// Examples: model 0 with type 3 gives 2, model 4 with type 1 gives 6, model 3 always gives
		// 3, and an unlisted model gives 0.
		if (model == 0) {
			if (type == 1 || type == 2) {
				return type;
			} else {
				return 2;
			}
		} else if (model == 1 || model == 2) {
			if (type == 1 || type == 2) {
				return type;
			} else {
				return 2;
			}
		} else if (model == 3) {
			return 3;
		} else if (model == 4
				|| model == 5
				|| model == 6
				|| model == 7) {

			if (type == 4 || type == 5 || type == 6) {
				return type;
			} else {
				return 6;
			}
		} else {
			return 0;
		}
	}

}

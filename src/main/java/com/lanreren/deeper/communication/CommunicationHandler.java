/*
 * Runs on the communication thread's looper and serializes all device work: binder calls and
 * setting changes arrive as messages, and agents report back with messages too. At most one link
 * agent and one finder agent exist at a time. A connect or scan that arrives while its agent is
 * still running stops that agent and waits in a one-slot backlog. The backlog is replayed when the
 * agent's 801 message arrives. Exit sets shuttingDown, after which backlogged requests are
 * recycled instead of sent. The radio services are released and the looper quits once both agents
 * are gone.
 */
package com.lanreren.deeper.communication;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

final class CommunicationHandler extends Handler {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	private final Context context;
	private final EventsHandler eventsHandler;

	private final BluetoothService bluetooth;
	private final WifiService wifi;
	private final ConnectorCollection connectors;

	/**
	 * Active scan agent, or null when none runs; it is cleared only in onAgentDestroyed, so it
	 * stays set while the agent is still stopping.
	 */
	private DeeperFinder finder;
	/**
	 * Active connection agent; like finder it stays set until its 801 message is handled.
	 */
	private DeeperLink link;
	/**
	 * Single-slot holder for a scan request that must wait until the current finder is destroyed;
	 * a newer request recycles and replaces it.
	 */
	private Message finderBacklog;
	private Message linkBacklog;

	private long pendingId = -1;
	private LinkedList<Long> queuedIds = new LinkedList<Long>();
	/**
	 * Once true, backlogged requests are recycled instead of sent, and new connects and scans
	 * return without starting an agent.
	 */
	private boolean shuttingDown;
	private boolean autoReconnect = false;

	public CommunicationHandler(Context context, EventsHandler eventsHandler) {
		this.connectors = new ConnectorCollection();
		this.context = context;
		this.eventsHandler = eventsHandler;
		this.bluetooth = new BluetoothService(context, this);
		this.wifi = new WifiService(context, this);
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
			// After shutdown the radios are restored: bluetooth is enabled if it is off, and Wi-Fi
			// is turned off unless wasWifiEnabled reports it was on.
			case -1:
				DeeperLog.privateLog.log(Log.VERBOSE, "CMD_EXIT");
				shutdown();
				updateTransports(null);
				break;
			// The finder is stopped first so a scan does not run alongside a new connection
			// attempt; arg1 carries status flags and arg2 the connection type.
			case 501:
				DeeperLog.privateLog.log(Log.VERBOSE, "CMD_CONNECT");
				stopAgent(finder);
				startLink((DeeperConnector) msg.obj, msg.arg1, msg.arg2);
				break;
			// Drops a connect request still waiting in the backlog and stops the current link, if
			// any.
			case 503:
				DeeperLog.privateLog.log(Log.VERBOSE, "CMD_DISCONNECT");
				cancelLinkBacklog();
				break;
			case 502:
				DeeperLog.privateLog.log(Log.VERBOSE, "CMD_SCAN");
				startScan(msg.arg1, msg.arg2);
				break;

			// Interim results are posted with isFinal false; the final list is posted from
			// onAgentDestroyed.
			case 803:
				DeeperLog.privateLog.log(Log.VERBOSE,
						"DISPATCH_DEEPER_FINDER_RESULTS");
				if (finder != null) {
					eventsHandler.postResults(Collections.unmodifiableList(finder
							.getFoundConnectors()), finder.getFinderId(), false);
				}
				break;
			// This is where backlogged requests are replayed and where a pending shutdown
			// completes.
			case 801:
				DeeperLog.privateLog.log(Log.VERBOSE, "DISPATCH_AGENT_FINISHED");
				onAgentDestroyed((NetworkAgent) msg.obj);
				break;
			case 802:
				// bytes received by the link
				if (link != null) {
					// arg1 is passed on as a boolean: any nonzero value means true.
					byte[] message = (byte[]) msg.obj;
					link.onDataReceived(message, msg.arg1 != 0);
				}
				break;
			case 804:
				// link status update
				if (link != null) {
					link.reportStatusUpdate();
				}
				break;

			// connector updates
			case 601:
				// The setting messages come from DeeperController; arg1 is its setting code and is
				// forwarded as is, except for GPS, where only 1 means on.
				DeeperLog.privateLog.log(Log.VERBOSE, "CMD_CHANGE_FREQUENCY");
				DeeperProperties.applyFrequency(msg.arg1);
				break;

			case 602:
				DeeperLog.privateLog.log(Log.VERBOSE, "CMD_CHANGE_IMAGING");
				DeeperProperties.applyImaging(msg.arg1);
				break;

			case 603:
				DeeperLog.privateLog.log(Log.VERBOSE, "CMD_CHANGE_SCANNING");
				DeeperProperties.applyScannerState(msg.arg1);
				break;

			case 604:
				DeeperLog.privateLog.log(Log.VERBOSE, "CMD_CHANGE_LED");
				DeeperProperties.applyLED(msg.arg1);
				break;

			case 605:
				DeeperLog.privateLog.log(Log.VERBOSE, "CMD_CHANGE_GPS");
				DeeperProperties.applyGps(msg.arg1 == 1);
				break;

			case 606:
				DeeperLog.privateLog.log(Log.VERBOSE, "CMD_START_SCANNING");
				DeeperProperties.startScanning(true);
				break;


			default:
				DeeperLog.privateLog.formatMessage("what?" + msg.what);
				break;
		}

		super.handleMessage(msg);
	}

	/**
	 * Services are released at once only when no agent exists; otherwise the last agent's 801
	 * message finishes the job in onAgentDestroyed.
	 */
	private void shutdown() {
		if (link == null && finder == null) {
			releaseServices();
		}
		shuttingDown = true;
		cancelLinkBacklog();
	}

	/**
	 * Quitting the looper ends Looper.loop in the communication thread, which then stops the
	 * service.
	 */
	private void releaseServices() {
		bluetooth.unregister(context);
		wifi.release(this.context);
		getLooper().quit();
	}

	private void cancelLinkBacklog() {
		if (linkBacklog != null) {
			// The message was taken from the pool by obtainMessage and will never be sent, so it
			// is returned to the pool here.
			linkBacklog.recycle();
			linkBacklog = null;
		}
		stopAgent(link);
	}

	/**
	 * For the link, the field is cleared before the backlog is sent, so a replayed 501 finds link
	 * null and creates a new link instead of being backlogged again.
	 */
	private void onAgentDestroyed(NetworkAgent agent) {
		agent.onDestroy();
		if (agent == link) {
			link = null;
			DeeperLog.privateLog
					.formatMessage("link is destroyed $" + System.identityHashCode(agent));
			if (linkBacklog != null) {
				DeeperLog.privateLog.formatMessage("post from backlog: "
						+ linkBacklog.what + " ?" + !shuttingDown);
				if (shuttingDown) {
					linkBacklog.recycle();
				} else {
					linkBacklog.sendToTarget();
				}
				linkBacklog = null;
			}
		}
		// The finder's results are posted as final before the reference is dropped.
		if (agent == finder) {
			eventsHandler.postResults(Collections.unmodifiableList(finder
					.getFoundConnectors()), finder.getFinderId(), true);
			finder = null;
			DeeperLog.privateLog.debug("finder is destroyed $"
					+ System.identityHashCode(agent));
			if (finderBacklog != null) {
				DeeperLog.privateLog.formatMessage("post from backlog: "
						+ finderBacklog.what + " ?" + !shuttingDown);
				if (shuttingDown) {
					finderBacklog.recycle();
				} else {
					finderBacklog.sendToTarget();
				}
				finderBacklog = null;
			}
		}

		// Completes a shutdown that had to wait for running agents.
		if (link == null && finder == null && shuttingDown) {
			releaseServices();
		}
	}

	/**
	 * Accepts null and does not call stop a second time on an agent that is already stopping.
	 */
	private void stopAgent(NetworkAgent agent) {
		if (agent != null) {
			if (agent.isStopped()) {
				DeeperLog.privateLog.debug("bluetooth agent is already stopping...");
			} else {
				DeeperLog.privateLog.formatMessage("stopping bluetooth agent... $"
						+ System.identityHashCode(agent));
				agent.stop();
			}
		}
	}

	/**
	 * A transport error is reported to listeners through dispatchConnector even during shutdown,
	 * and nothing is started; for example, a type 1 connector with bluetooth unavailable gets
	 * error 5 and no link.
	 */
	private void startLink(DeeperConnector connector, int statusFlags, int connectionType) {
		final int error = transportError(connector.getType());
		if (error != 0) {
			dispatchConnector(connector, statusFlags, error);
			return;
		}

		if (shuttingDown) {
			return;
		}

		// The old link is stopped and the same 501 request is backlogged, so the new connection
		// starts only after the old link is destroyed.
		if (link != null) {
			stopAgent(link);
			setLinkBacklog(obtainMessage(501,
					statusFlags, connectionType, connector));
		} else {
			if (finder != null) {
				finder.stop();
			}
			link = new DeeperLink(context, this, connector, statusFlags, bluetooth,
					wifi, connectionType, autoReconnect);
			link.onCreate();
		}

	}

	private void startScan(int type, int requestId) {

		// bit 1: bluetooth, bit 2: wifi
		final boolean scanBT = (type & 1) != 0
				&& transportError(1) == 0;
		// The finder still receives the full type mask: for type 3 with bluetooth unavailable,
		// scanWIFI alone lets the scan start and the finder gets 3.
		final boolean scanWIFI = (type & 2) != 0
				&& transportError(2) == 0;

		// With nothing usable to scan, the request completes at once with an empty final list
		// under the caller's requestId.
		if (!scanBT && !scanWIFI) {
			eventsHandler.postResults(ConnectorCollection.EMPTY, requestId, true);
			return;
		}

		if (shuttingDown) {
			return;
		}

		// Same backlog rule as for connects: the running scan is stopped and this request is
		// replayed once the finder is destroyed.
		if (finder != null) {
			stopAgent(finder);
			setFinderBacklog(obtainMessage(502, type,
					requestId));
		} else {
			finder = new DeeperFinder(this.context, this, type, requestId, bluetooth,
					wifi);
			finder.onCreate();
		}
	}

	/**
	 * Only the latest waiting request survives; an older one is recycled.
	 */
	private void setLinkBacklog(Message message) {
		if (linkBacklog != null) {
			linkBacklog.recycle();
		}
		linkBacklog = message;
	}

	private void setFinderBacklog(Message message) {
		if (finderBacklog != null) {
			finderBacklog.recycle();
		}
		finderBacklog = message;
	}

	final void dispatchConnector(DeeperConnector connector, int statusFlags,
	                             int error) {
		eventsHandler.postConnectorUpdate(connector, statusFlags, error);
	}

	/**
	 * Returns 0 when the transport can be used. It returns 5 when the transport is not available
	 * or its value is neither 1 nor 2. It returns 6 when the transport is present but cannot be
	 * enabled or used.
	 */
	private int transportError(int transport) {

		switch (transport) {
			case 1:
				if (!bluetooth.isAvailable()) {
					return 5;
				}
				if (!bluetooth.canEnable()) {
					return 6;
				}
				return 0;

			case 2:
				if (!wifi.isAvailable()) {
					return 5;
				}
				if (!wifi.canUseWifi()) {
					return 6;
				}
				return 0;

			default:
				return 5;
		}
	}

	/**
	 * Static so that code holding only a Handler can report errors; any other Handler subclass is
	 * ignored. The text is logged and sent as the message extra of a local broadcast.
	 */
	static void broadcastFailure(Handler handler, String message) {
		if (!(handler instanceof CommunicationHandler)) {
			return;
		}

		CommunicationHandler target = (CommunicationHandler) handler;
		DeeperLog.privateLog.formatMessage(message);
		LocalBroadcastManager
				.getInstance(target.context)
				.sendBroadcast(new Intent(
						"com.lanreren.deeper.communication.FAILURE")
						.putExtra("message", message));
	}

	/**
	 * Lists connectors the transports already know: Wi-Fi connected ones first, then bonded
	 * bluetooth ones, chosen by type bits 2 and 1. A single-transport request whose transport
	 * cannot be used returns an empty list.
	 */
	final List<DeeperConnector> findConnectors(int type) {

		if (type == 1 && !bluetooth.canEnable()) {
			return Collections.emptyList();
		}

		if (type == 2 && !wifi.canUseWifi()) {
			return Collections.emptyList();
		} else if (!connectors.clear()) {
			if ((type & 2) != 0) {
				connectors.addFromWifi(wifi);
			}
			if ((type & 1) != 0) {
				connectors.addFromBluetooth(bluetooth);
			}
		}

		// Returns the collection's own list; the next call builds a new list rather than changing
		// this one.
		return connectors.getConnectors();
	}


	/**
	 * With null, both radios are restored as on exit. Otherwise only the radio the connector does
	 * not use is adjusted. A type 2 connector turns bluetooth on if it is off. A type 1 connector
	 * turns Wi-Fi off unless wasWifiEnabled reports it was on.
	 */
	public void updateTransports(DeeperConnector connector) {
		if (connector == null) {
			if (!bluetooth.isEnabled()) {
				bluetooth.enable();
			}

			if (!wifi.wasWifiEnabled()) {
				wifi.disableWifi();
			}

			return;
		}

		if (connector.getType() == 2 && !bluetooth.isEnabled()) {
			bluetooth.enable();
		} else if (connector.getType() == 1 && !wifi.wasWifiEnabled()) {
			wifi.disableWifi();
		}
	}

	/**
	 * Posts 803 to this handler's own queue, so results are delivered on the communication thread
	 * whatever thread calls this.
	 */
	void dispatchFinderResults() {
		obtainMessage(803,
				this).sendToTarget();
	}

	/**
	 * Read only when a new link is created, so the value affects the next connect, not a link
	 * already running.
	 */
	public void setAutoReconnect(boolean autoReconnect) {
		this.autoReconnect = autoReconnect;
	}
}

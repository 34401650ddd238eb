/*
 * Android service that owns the communication thread. A start command launches a looper thread
 * that builds the CommunicationHandler, and onBind wraps that handler in a single DeeperBinder,
 * refusing to bind before the service was started. Destruction posts the exit message. When the
 * handler later quits its looper, the thread calls stopThread, which shuts the binder down and
 * stops the service. The native library is loaded when the class is initialized.
 */
package com.lanreren.deeper.communication;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

public final class DeeperCommunicationService extends Service {

	public static void startService(Context context) {
		try {
			// Any exception from startService is swallowed, so callers get no failure signal.
			context.startService(new Intent(context, DeeperCommunicationService.class));
		} catch (Exception ignored) {
		}
	}

	static {
		System.loadLibrary("DeeperAndroid");
	}

	private static class CommunicationThread extends Thread {

		private final DeeperCommunicationService service;
		private final EventsHandler eventsHandler;

		private CommunicationHandler handler;
		/**
		 * Passes the handler from the communication thread to callers of getHandler, which may run
		 * before run has created it.
		 */
		private final LinkedBlockingQueue<CommunicationHandler> handlerQueue;

		public CommunicationThread(DeeperCommunicationService service,
		                           EventsHandler eventsHandler) {
			this.handlerQueue = new LinkedBlockingQueue<CommunicationHandler>();
			this.service = service;
			this.eventsHandler = eventsHandler;
		}

		@Override
		public void run() {
			setName("DeeperCommunicationService-Thread");
			DeeperLog.publicLog.printLog(Log.INFO, "Communication thread starts");

			// The looper must be prepared on this thread before the handler is built, since a
			// Handler binds to the current thread's looper.
			Looper.prepare();
			try {
				handler = new CommunicationHandler(service, eventsHandler);
				handlerQueue.put(handler);
				Looper.loop();
			} catch (InterruptedException ex) {
				throw new Error("LinkedBlockingQueue was fatally interrupted", ex);
			}
			// Reached after the handler quits the looper on exit.
			service.stopThread();
			DeeperLog.publicLog.printLog(Log.INFO, "Communication thread exits");
		}

		public final EventsHandler getEventsHandler() {
			return eventsHandler;
		}

		public final CommunicationHandler getHandler() {
			if (handler != null) {
				return handler;
			} else {
				try {
					// The first caller blocks here until run has put the handler.
					return handlerQueue.take();
				} catch (InterruptedException ex) {
					throw new Error("LinkedBlockingQueue was fatally interrupted", ex);
				}
			}
		}
	}

	private CommunicationThread thread;
	private DeeperBinder binder;

	@Override
	public void onCreate() {
		super.onCreate();

		DeeperLog.privateLog.debug("onCreate");

		// Posted on the main looper: if there is still no thread and no binder three seconds after
		// creation, the service stops itself.
		new Handler().postDelayed(stopIfIdle, 3000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		DeeperLog.privateLog.debug("onDestroy");
		if (thread != null) {
			DeeperLog.privateLog.warning("stopping thread");
			// May block in getHandler until the thread has created its handler.
			thread.getHandler().obtainMessage(-1).sendToTarget();
			thread = null;
			binder = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DeeperLog.privateLog.debug("onStartCommand " + startId);
		startThread();
		// Announces locally that the service has been started.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent().setAction("com.lanreren.deeper.SERVICE"));
		// START_NOT_STICKY: the system does not recreate the service after killing it.
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		DeeperLog.privateLog.verbose("onBind");
		if (binder == null) {
			if (thread == null) {
				DeeperLog.publicLog.log(Log.ERROR, "DeeperCommunicationService must be started before it can be bind!");
				return null;
			}
			// Created once and reused for later binds; the binder shares the thread's handler and
			// events handler.
			binder = new DeeperBinder(thread.getHandler(), thread.getEventsHandler());
		}
		return binder;
	}

	private void startThread() {
		if (thread == null) {
			thread = new CommunicationThread(this, new EventsHandler());
			thread.start();
		}
	}

	/**
	 * Runs on the communication thread after its looper ends; clearing thread lets a later start
	 * command launch a new one.
	 */
	private void stopThread() {
		if (thread != null) {
			if (binder != null) {
				binder.shutdown();
			}
			thread = null;
			binder = null;
			stopSelf();
		}
	}

	private final Runnable stopIfIdle = new Runnable() {
		@Override
		public void run() {
			if (binder == null && thread == null) {
				DeeperLog.privateLog.formatMessage("service suicide");
				stopSelf();
			}
		}
	};
}

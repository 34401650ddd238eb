package eu.eldenia.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import eu.eldenia.data.utils.ConnectionUtils;

/**
 * Tells its listener whether any data connection is up each time the connectivity changes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private final ConnectivityReceiverListener listener;

    public ConnectivityReceiver(ConnectivityReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onConnectivityChanged(ConnectionUtils.INSTANCE.isAnyDataConnected(context));
    }

    public interface ConnectivityReceiverListener {
        void onConnectivityChanged(boolean isConnected);
    }
}

/*
 * Listens on the local broadcast manager for state-change and data-received actions and relays
 * them to the fragment's callbacks. It does nothing while the fragment lacks a binder or
 * callbacks. For data, only items newer than the fragment's lastData are delivered. register and
 * unregister are guarded by the stored manager, so each takes effect once until the other is
 * called.
 */
package com.lanreren.deeper.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lanreren.deeper.presentation.SonarData;

import java.util.ArrayDeque;

class StateReceiver extends BroadcastReceiver {
    private LocalBroadcastManager broadcastManager = null;
    final DeeperConnectionSupportFragment fragment;

    StateReceiver(DeeperConnectionSupportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.binder != null && fragment.callbacks != null) {
            final String action = intent.getAction();
            if (action.equals("com.lanreren.deeper.STATE_CHANGED")) {
                fragment.callbacks.onConnectionInfoChanged(fragment.binder.getConnectionInfo());
            } else if (action.equals("com.lanreren.deeper.DATA_RECEIVED")) {
                SonarData[] all = fragment.binder.getSonarData();
                ArrayDeque<SonarData> newDatas = new ArrayDeque<>();
                // Walks back from the newest item to the one last delivered, matched by identity,
                // and addFirst keeps the result oldest-first. With all = A, B, C, D and lastData
                // B, it delivers C, D and sets lastData to D. If lastData is absent, every item is
                // delivered.
                for (int i = all.length - 1; i >= 0; --i) {
                    SonarData data = all[i];
                    if (data == fragment.lastData) { // by instance
                        break;
                    }
                    newDatas.addFirst(data);
                }
                // An empty array leaves lastData unchanged and delivers nothing.
                if (all.length > 0) {
                    SonarData last = all[all.length - 1];
                    fragment.lastData = last;
                }
                if (newDatas.size() > 0) {
                    SonarData[] newArray = newDatas.toArray(new SonarData[newDatas.size()]);
                    fragment.callbacks.onDataReceived(newArray);
                }
            }
        }
    }

    private final IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanreren.deeper.STATE_CHANGED");
        filter.addAction("com.lanreren.deeper.DATA_RECEIVED");
        return filter;
    }

    public final void register(Context context) {
        if (context != null && broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(context);
            broadcastManager.registerReceiver(StateReceiver.this, createFilter());
        }
    }

    public final void unregister() {
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(StateReceiver.this);
            broadcastManager = null;
        }
    }

}

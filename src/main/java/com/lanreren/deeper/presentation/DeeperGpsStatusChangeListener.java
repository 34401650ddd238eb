package com.lanreren.deeper.presentation;

/**
 * Listener for gps status change.
 */
public interface DeeperGpsStatusChangeListener {

    void onGpsStatusChanged(int newStatusCode);
}

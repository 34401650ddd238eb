package com.lanreren.deeper.presentation;

import com.lanreren.deeper.communication.DeeperBinder;

/**
 * Callback interface for when DeeperBinder is ready
 */
public interface OnBinderReadyCallback {
    /**
     * DeeperBinder is ready!
     *
     * @param binder the binder of the connected service
     */
    void onBinderReady(DeeperBinder binder);
}

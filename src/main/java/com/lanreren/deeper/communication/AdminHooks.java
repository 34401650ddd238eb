/*
 * Holds one process-wide AdminHooks set through setInstance, which code in this package fetches
 * with getInstance to report exceptions and messages. getInstance returns null until setInstance
 * has been called.
 */
package com.lanreren.deeper.communication;

/**
 * Service hooks which are used for analysis and development.
 */
public abstract class AdminHooks {

    private static AdminHooks instance;

    static AdminHooks getInstance() {
        return instance;
    }

    public static void setInstance(AdminHooks instance) {
        AdminHooks.instance = instance;
    }

    /**
     * Get a code for the given device type.
     */
    public abstract int getStringRes(int deviceType);

    /**
     * Report an additional message
     */
    public abstract void sendEvent(String message);

    /**
     * Record an exception
     */
    public abstract void logException(Throwable error);

    final int resolveFirmwareResource(int deviceType) {
        return getStringRes(deviceType);
    }

    final void reportMessage(String message) {
        sendEvent(message);
    }

    final void reportIssue(String message) {
        sendEvent(message);
    }

    final void reportEvent(String message) {
        sendEvent(message);
    }

    final void reportException(Throwable error) {
        logException(error);
    }
}

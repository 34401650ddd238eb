package com.lanreren.deeper.communication;

/**
 * General log writer of this package ({@code L.general}).
 */
final class Logger {

    public final void log(int priority, String message, Throwable t) {
        L.privateLog.logWithTrace(priority, message, t);
    }
}

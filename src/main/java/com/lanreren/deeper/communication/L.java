/*
 * Logging front end that sends every message to android.util.Log.println, tagged with the current
 * thread's name and prefixed with the caller's file name and line number. WriterPublic and
 * WriterPrivate are two facades whose methods differ only in the priority they pass. All their
 * paths end in printLog or printLogWithTrace, which build the tag and the location prefix. Nothing
 * here filters messages by level.
 */
package com.lanreren.deeper.communication;

import android.util.Log;

import java.util.Locale;

final class L {

    /**
     * Used only as the priority for WriterPrivate.log(String); it does not suppress lower-priority
     * messages.
     */
    private static int logLevel = Log.WARN;
    static final WriterPublic publicLog = new WriterPublic();
    static final WriterPrivate privateLog = new WriterPrivate();
    static final Logger general = new Logger();

    static final class WriterPublic {

        public WriterPublic() {
        }

        public final void log(int priority, String text) {
            printLog(priority, text);
        }

        public final void logRaw(int priority, String text) {
            printLog(priority, text);
        }

        public final void logException(int priority, String text, Exception exc) {
            // Prints only the text at the given priority, the same as log and logRaw.
            printLog(priority, text);
        }

        public final void printLog(int priority, String text) {
            L.printLog(priority, text);
        }
    }

    static final class WriterPrivate {

        public WriterPrivate() {
        }

        public final void error(String message) {
            printLog(Log.ERROR, message);
        }

        public final void warn(String message) {
            printLog(Log.WARN, message);
        }

        public final void info(String message) {
            printLog(Log.INFO, message);
        }

        public final void debug(String message) {
            printLog(Log.DEBUG, message);
        }

        public final void verbose(String message) {
            printLog(Log.VERBOSE, message);
        }

        public final void log(int priority, String message) {
            printLog(priority, message);
        }

        public final void logWithTrace(int priority, String message, Throwable t) {
            printLogWithTrace(priority, message, t);
        }

        /**
         * Behaves the same as logWithTrace.
         */
        public final void log(int priority, String message, Throwable t) {
            printLogWithTrace(priority, message, t);
        }

        public final void log(String message) {
            printLog(logLevel, message);
        }

        public final void warning(String message) {
            printLog(Log.WARN, message);
        }

        public final void trace(String message) {
            printLog(Log.VERBOSE, message);
        }

        /**
         * Logs the message at DEBUG without formatting it; it does not call L.formatMessage.
         */
        public final void formatMessage(String message) {
            printLog(Log.DEBUG, message);
        }
    }

    private static void printLog(int priority, String text) {
        final String tag = getTag();
        final String msg = formatMessage(text);
        Log.println(priority, tag, msg);
    }

    private static void printLogWithTrace(int priority, String text, Throwable t) {
        final String tag = getTag();
        // The throwable must be non-null, because t.toString() is called on it directly; the
        // message is followed by the throwable and then its stack trace.
        final String msg = formatMessage(text) + '\n' + t.toString() + '\n' + Log.getStackTraceString(t);
        Log.println(priority, tag, msg);
    }

    // Long thread names are cut and suffixed with part of their hash
    private static String getTag() {
        String tag = Thread.currentThread().getName();
        if (tag.length() > 16) {
            String hash = Integer.toHexString(tag.hashCode());
            // Example: a 20-character name keeps its first 12 characters plus the first 4 hex
            // digits of its hashCode, giving a 16-character tag.
            tag = tag.substring(0, 12) + hash.substring(0, 4);
        }
        // The left-justified 16-character field pads shorter names so tags line up.
        return String.format(Locale.US, "#sdk [~%1$-16s]", tag);
    }

    // Frame 6 is the caller of the writer method
    private static String formatMessage(String text) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // The index is clamped to the last frame on shallow stacks; adding or removing calls
        // between a writer method and this one changes which frame is printed.
        StackTraceElement location = stack[Math.min(6, stack.length - 1)];
        return String.format(Locale.US, "(%1$s:%2$d) %3$s", location.getFileName(), location.getLineNumber(), text);
    }
}

/*
 * Writes a gzip-compressed text log of sent and received bytes and free-form messages, one line
 * per call, while the static enabled flag is on. A single instance is opened lazily by logMessage,
 * logReceived or init into a new file under the external storage directory. close() finishes the
 * stream and drops the instance, so the next call starts a new file. Each line starts with a
 * bracket pair marking its kind around a timestamp, followed by the bytes in hex or the message
 * text.
 */
package com.lanreren.deeper.communication;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

/**
 * Logger that records received and sent bytes
 */
class ByteLogger {
    // controls every switcher of byte logging in the entire application
    public static boolean enabled = false;

    /**
     * Staging buffer that carries each line to the writer 640 chars at a time.
     */
    private final char[] chunk = new char[640];
    private final GZIPOutputStream gzip;
    private final OutputStreamWriter writer;
    private static ByteLogger instance;

    private static final SimpleDateFormat timestampFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    /**
     * Static buffers shared by every appendTimestamp call; each call empties timestampBuffer
     * before formatting, and format fills timestampPosition with the zone field's bounds.
     */
    private static final StringBuffer timestampBuffer = new StringBuffer();
    private static final FieldPosition timestampPosition =
            new FieldPosition(DateFormat.Field.TIME_ZONE);

    private final StringBuilder lineBuilder = new StringBuilder();

    private static void appendTimestamp(StringBuilder buffer, long timestamp) {
        final Date date = new Date(timestamp);
        timestampBuffer.delete(0, timestampBuffer.length());
        timestampFormat.format(date, timestampBuffer, timestampPosition);
        // insert a colon into z field
        int i = timestampPosition.getEndIndex() - 2;
        if (i > timestampPosition.getBeginIndex()) {
            timestampBuffer.insert(i, ':');
        }
        buffer.append(timestampBuffer);
    }

    private static final char[] hexDigits =
            new char[] { '0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F' };

    private static final char[] angleBrackets = new char[] { '<','>' };
    private static final char[] braces = new char[] { '{','}' };
    private static final char[] parentheses = new char[] { '(',')' };
    private static final char[] brackets = new char[] { '[',']' };

    private static void appendHex(StringBuilder buffer, byte[] data, int offset, int end, String separator) {
        for (int i = offset; i < end; i ++) {
            if (i != offset) {
                buffer.append(separator);
            }
            // Masking with 0xFF makes bytes unsigned: -1 becomes 255 and prints as FF, and 0x3C
            // prints as 3C.
            int n = (int) data[i] & 0xFF;
            buffer.append(hexDigits[n >> 4]).append(hexDigits[n & 0xF]);
        }
    }

    public static void logMessage(String message) {
        if (!enabled) {
            return;
        }
        try {
            ensureOpen();
            instance.writeLine(brackets, message);
        } catch (IOException e) {
            Log.e("ByteLogger", "failed to record message", e);
        }
    }

    public static void logReceived(boolean success, byte[] data, int offset, int end) {
        if (!enabled) {
            return;
        }
        try {
            ensureOpen();
            // Successful reads are wrapped in braces and failed ones in parentheses; sent bytes
            // use angle brackets and messages square brackets.
            instance.writeBytes(success ? braces : parentheses, data, offset, end);
        } catch (IOException e) {
            Log.e("ByteLogger", "failed to record received bytes", e);
        }
    }

    public static void logSent(byte[] data, int offset, int end) {
        if (!enabled) {
            return;
        }
        // Unlike the other log calls this never opens a file, so sent bytes are logged only while
        // a log is already open.
        if (instance == null) {
            Log.e("ByteLogger", "tried to send bytes through a closed link");
            return;
        }
        try {
            instance.writeBytes(angleBrackets, data, offset, end);
        } catch (IOException e) {
            Log.e("ByteLogger", "failed to record sent bytes", e);
        }
    }

    public static void init() {
        try {
            // Opens the file even when enabled is false; the write methods still do nothing until
            // the flag is set.
            ensureOpen();
        } catch (IOException e) {
            Log.e("ByteLogger", "failed to initialize", e);
        }
    }

    public static void close() {
        if (instance == null) {
            return;
        }
        try {
            instance.finishStream();
        } catch (IOException e) {
            Log.e("ByteLogger", "problem closing log", e);
        } finally {
            // Cleared even when finishing fails, so the next log call opens a new file instead of
            // reusing this stream.
            instance = null;
        }
    }

    private static void ensureOpen() throws IOException {
        if (instance != null) {
            return;
        }
        instance = new ByteLogger();
    }

    private ByteLogger() throws IOException {
        long timestamp = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd,HH+mm", Locale.US);
        // The name joins the date and time from df, a comma, the last six hex digits of the
        // millisecond timestamp (all of them if there are fewer), and .deep.gz.
        StringBuilder sb = new StringBuilder()
                .append(df.format(new Date(timestamp)))
                .append(",")
                .append(Long.toHexString(timestamp).substring(Math.max(0, Long.toHexString(timestamp).length() - 6)))
                .append(".deep.gz");
        File path = new File(Environment.getExternalStorageDirectory() + File.separator + "DeeperBytesLogs");
        // If the folder can't be made, the FileOutputStream below throws and the IOException
        // reaches the caller of ensureOpen.
        if (!path.exists()) {
            path.mkdirs();
        }
        File file = new File(path.getAbsolutePath(), sb.toString());
        gzip = new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        writer = new OutputStreamWriter(gzip);
    }

    public void writeBytes(
            char[] brackets,
            byte[] data, int offset, int end) throws IOException {
        // Checked again so a logger that is already open writes nothing once enabled is turned
        // off.
        if (!enabled) {
            return;
        }
        lineBuilder.delete(0, lineBuilder.length());
        lineBuilder.append(brackets[0]);
        appendTimestamp(lineBuilder, System.currentTimeMillis());
        lineBuilder.append(brackets[1]);
        appendHex(lineBuilder, data, offset, end, " ");
        lineBuilder.append("\n");
        // Copies the line out in chunk-sized pieces: a 1500-char line is written as 640, 640 and
        // 220 chars.
        for (int cursor = 0; cursor < lineBuilder.length();) {
            int count = Math.min(chunk.length, lineBuilder.length() - cursor);
            int cursor2 = count + cursor;
            lineBuilder.getChars(cursor, cursor2, chunk, 0);
            cursor = cursor2;
            writer.write(chunk, 0, count);
        }
    }

    public void writeLine(char[] brackets,
                          String value) throws IOException {
        if (!enabled) {
            return;
        }
        lineBuilder.delete(0, lineBuilder.length());
        lineBuilder.append(brackets[0]);
        appendTimestamp(lineBuilder, System.currentTimeMillis());
        lineBuilder.append(brackets[1]);
        lineBuilder.append(value);
        lineBuilder.append("\n");
        for (int cursor = 0; cursor < lineBuilder.length();) {
            int count = Math.min(chunk.length, lineBuilder.length() - cursor);
            int cursor2 = count + cursor;
            lineBuilder.getChars(cursor, cursor2, chunk, 0);
            cursor = cursor2;
            writer.write(chunk, 0, count);
        }
    }

    public void finishStream() throws IOException {
        // The writer is flushed first so its buffered characters reach the gzip stream before
        // finish() writes the gzip trailer.
        try {
            writer.flush();
            gzip.finish();
        } finally {
            writer.close();
        }
    }
}

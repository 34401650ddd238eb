/*
 * Copies an input stream to an output stream in fixed-size blocks and reports the running byte
 * count to an optional listener, which can cancel the copy. Both streams are closed when the copy
 * ends or fails, but not after a cancel, and each run logs its byte total.
 */
package eu.eldenia.common.utils.adapter;

import com.elvishew.xlog.XLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Deprecated
public final class StreamUtils {
    public interface CopyProgressListener {
        /**
         * Called after each block is written, with the cumulative byte count; returning Cancel
         * stops the copy.
         */
        Feedback onProgress(int totalNumBytes);
    }

    public enum Feedback {
        Continue, Cancel
    }

    public static void copy(InputStream src, OutputStream dst) throws IOException {
        copy(src, dst, 8192, null);
    }

    public static void copy(InputStream src, OutputStream dst, int blockSize, CopyProgressListener progressListener)
            throws IOException {
        int totalNumBytes = 0;
        boolean stopped = false;

        byte[] buffer = new byte[blockSize];
        try {
            while (true) {
                int numBytes = src.read(buffer);
                // read returns -1 at end of stream; a zero-length read also ends the loop, so a
                // blockSize of 0 copies nothing.
                if (numBytes <= 0) break;
                dst.write(buffer, 0, numBytes);
                // The counter is an int, so it wraps to a negative value once more than
                // Integer.MAX_VALUE bytes have been copied.
                totalNumBytes += numBytes;

                if (progressListener != null) {
                    Feedback feedback = progressListener.onProgress(totalNumBytes);
                    if (feedback == Feedback.Cancel) {
                        stopped = true;
                        break;
                    }
                }
            }
        } catch (IOException e) {
            XLog.e("Copy failed", e);
            throw e;
        } finally {
            XLog.i(totalNumBytes + " bytes copied");
            // Streams stay open when the listener cancelled the copy
            if (!stopped) {
                try {
                    src.close();
                } finally {
                    // Closing dst in a nested finally means it still gets closed when closing src
                    // throws.
                    dst.close();
                }
            }
        }
    }
}

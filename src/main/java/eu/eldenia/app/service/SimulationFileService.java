/*
 * Replays a recorded sonar session from an app asset on a background thread, pacing it like a live
 * device. ConnectedThread reads the file one line at a time. A line starting with '@' carries a
 * position that is charted and posted to the handler. A '$' line switches between byte and wifi
 * sample formats. Any other line is parsed into this object's buffers through accept, then
 * analyzed by DataHandler and posted as a signal. At end of file the asset is reopened and
 * replayed from the start. start launches the thread, and stop cancels it through the shared
 * running flag.
 */
package eu.eldenia.app.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.lanreren.deeper.presentation.SonarDataCharacteristic;
import com.lanreren.deeper.presentation.SonarSignal;
import com.lanreren.sdk.DataHandler;

import eu.eldenia.app.model.SettingsConstants;
import eu.eldenia.common.utils.ArrayBuilder;
import eu.eldenia.common.utils.ByteUtils;
import eu.eldenia.common.utils.adapter.FileUtils;
import eu.eldenia.data.map.bathimetry.ChartingUtils;
import eu.eldenia.data.utils.Geo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Implements ArrayBuilder so that ByteUtils.parseValues can push parsed values into the sample
 * buffers through accept.
 */
public class SimulationFileService implements ArrayBuilder {

    /**
     * Target signals per second; it sets the minimum gap between posted signals in run.
     */
    private final float sampleRate;
    private boolean useFilter;
    /**
     * Written from the UI through setBasicImaging and by the reader thread at startup, hence
     * volatile. Together with useFilter it decides the last argument passed to the analyzers.
     */
    private volatile boolean basicImaging = false;
    /**
     * Shared by every ConnectedThread of this service. It is set true when a thread is constructed
     * and cleared by cancel, and isRunning reports it.
     */
    private volatile boolean running;
    private String path;
    private int frequency;
    /**
     * Float.MIN_VALUE until the first published signal, then updated from each one and read from
     * other threads.
     */
    private volatile float temperature = Float.MIN_VALUE;
    private ConnectedThread thread;
    private Handler handler;

    /**
     * In run only one of the two buffers is non-null at a time: the byte buffer for plain lines
     * and the short buffer in wifi mode. The counts keep growing past capacity, so they can exceed
     * the buffer length.
     */
    private byte[] byteBuffer;
    private short[] shortBuffer;
    private int byteCount;
    private int shortCount;
    private final Context context;

    SimulationFileService(Context context, float sampleRate) {
        this.context = context;
        this.sampleRate = sampleRate;
    }

    /**
     * Stores the settings the thread reads, then starts a new reader thread; with a null path
     * nothing starts. The handler must be non-null, because run posts most messages without a
     * check.
     */
    void start(String path, int frequency, boolean filter, Handler handler) {
        this.path = path;
        this.frequency = frequency;
        this.handler = handler;
        this.useFilter = filter;
        if (this.path != null) {
            thread = new ConnectedThread(this.path);
            thread.start();
        }
    }

    public String getPath() {
        return path;
    }

    public int getFrequency() {
        return frequency;
    }

    public float getTemperature() {
        return temperature;
    }


    /**
     * Resets both counts for a new line and reuses an array whose length already matches, so
     * arrays are replaced only when the format changes. A size of zero or less disables that
     * buffer, as in the wifi call (0, 4000), which leaves only a 4000-element short buffer.
     */
    private void allocateBuffers(int byteSize, int shortSize) {
        byteCount = 0;
        shortCount = 0;
        if (byteSize <= 0) {
            byteBuffer = null;
        } else if (byteBuffer == null || byteBuffer.length != byteSize) {
            byteBuffer = new byte[byteSize];
        }
        if (shortSize <= 0) {
            shortBuffer = null;
        } else if (shortBuffer == null || shortBuffer.length != shortSize) {
            shortBuffer = new short[shortSize];
        }
    }

    private byte[] getByteSamples() {
        if (byteBuffer == null) {
            return null;
        }
        // accept counts values beyond capacity, hence the min. The unfilled tail is zeroed so that
        // a short line does not carry values from the previous one; for example, 1000 accepted
        // values leave indices 1000 to 1119 at zero.
        Arrays.fill(byteBuffer, Math.min(byteCount, byteBuffer.length), byteBuffer.length, (byte) 0);
        // Returns a fresh 1120-element copy, so the next line can overwrite the buffer without
        // touching the array handed to the analyzer.
        return Arrays.copyOf(byteBuffer, 1120);
    }

    private short[] getShortSamples() {
        if (shortBuffer == null) {
            return null;
        }
        // Copies only the values counted for this line; if more were counted than the buffer
        // holds, Arrays.copyOf pads the extra slots with zeros.
        return Arrays.copyOf(shortBuffer, shortCount);
    }

    /**
     * Stores one parsed value into each active buffer, dropping it once a buffer is full but still
     * counting it. Returns true while at least one buffer has room after this value, and false
     * when neither buffer is active. With the 1120-byte buffer, the value stored at index 1119
     * makes byteCount 1120 and returns false.
     */
    @Override
    public boolean accept(int i) {
        boolean added = false;

        if (byteBuffer != null) {
            if (byteCount < byteBuffer.length) {
                byteBuffer[byteCount] = (byte) i;
            }
            added |= ++byteCount < byteBuffer.length;
        }

        if (shortBuffer != null) {
            if (shortCount < shortBuffer.length) {
                shortBuffer[shortCount] = (short) i;
            }
            added |= ++shortCount < shortBuffer.length;
        }

        return added;
    }


    /**
     * Reader thread that owns the asset stream and reader and closes both when its loop ends or an
     * error escapes the loop.
     */
    private class ConnectedThread extends Thread {

        private InputStream stream;
        private BufferedReader reader;
        private final String path;
        /**
         * Set only by cancel, and checked together with running before each line and before a
         * signal is posted.
         */
        private volatile boolean cancelled;

        ConnectedThread(String path) {
            this.stream = null;
            this.reader = null;
            this.path = path;
            // Marks the service running as soon as the thread object exists, before run starts.
            running = true;
        }

        @Override
        public void run() {

            boolean wifiMode = false;
            boolean positionsFound = false;
            boolean samplesSent = false;

            // Holds raw file characters. After each line, that line is cut from the front and the
            // remainder shifted down, so a line always begins at index 0. line_start_index is the
            // line's first terminator, which equals its content length, and line_end_index is one
            // past its last consecutive terminator.
            char[] serial_data_buffer = new char[16 * 1024];
            int serial_data_length = 0;
            int line_start_index = -1;
            int line_end_index = -1;

            // Minimum time per signal: about 33 ms at 30 signals per second, and 125 ms at 8.
            int frameIntervalNanos = Math.round(TimeUnit.SECONDS.toNanos(1) / sampleRate);

            SharedPreferences sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            // A visualization setting of 1 turns basic imaging on for this run; setBasicImaging
            // can change it later.
            boolean useDoubleImages = sp.getInt(SettingsConstants.INSTANCE.getVisualizationKey(), 0) == 1;


            basicImaging = useDoubleImages;

            // The manager passes frequency 1 for the low-frequency depth range and 18 otherwise,
            // so only the former initializes the analyzer in low-frequency mode.
            boolean lowFrequency = frequency <= 1;
            DataHandler.initAnalyzer(lowFrequency);

            try {
                stream = FileUtils.openAsset(context, path);
            } catch (Exception ie) {
                Crashlytics.logException(ie);
            }

            // If the asset could not be opened, the thread ends without posting anything.
            if (stream == null) {
                return;
            }

            reader = new BufferedReader(new InputStreamReader(stream));

            // The handler restarts the sonar session and drops queued signals before any data is
            // read.
            handler.obtainMessage(55510).sendToTarget();

            try {
                Thread.sleep(130);
            } catch (InterruptedException ie) {
                // do nothing, we are terminating this thread anyway
                return;
            }

            // Each pass handles exactly one line: shift out the previous line, find or read the
            // next terminator, then act on the line's first character.
            while (running && !cancelled) {
                try {
                    long time_us = System.nanoTime();
                    long next_batch_time_us = time_us + frameIntervalNanos;
                    // Removes the previous line and its terminators; with 50 characters buffered
                    // and line_end_index 12, the remaining 38 move to the front.
                    if (line_end_index > 0) {
                        System.arraycopy(
                                serial_data_buffer, line_end_index, serial_data_buffer, 0,
                                serial_data_length - line_end_index);
                        serial_data_length -= line_end_index;
                        line_start_index = -1;
                        line_end_index = -1;
                    }

                    // Index from which the scan starts. After a read it moves to the old data
                    // length, so characters already scanned are not checked again.
                    int content_length = 0;

                    while (line_end_index < 0) {
                        // Consecutive '\r' and '\n' characters form one terminator, so CRLF pairs
                        // and blank lines are consumed together. The scan stops at the first
                        // ordinary character after them.
                        for (int i = content_length; i < serial_data_length; i++) {
                            if (serial_data_buffer[i] == '\r' || serial_data_buffer[i] == '\n') {
                                if (line_start_index < 0) {
                                    line_start_index = i;
                                }
                                line_end_index = i + 1;
                            } else if (line_end_index > 0) {
                                break;
                            }
                        }
                        if (line_end_index > 0) {
                            break;
                        }
                        // no complete line buffered yet, read more of the file
                        int previous_length = serial_data_length;
                        int read = reader.read(
                                serial_data_buffer, serial_data_length,
                                serial_data_buffer.length - serial_data_length);
                        if (read != -1) {
                            serial_data_length += read;
                        } else {
                            // At end of file, any unterminated tail becomes the last line by
                            // ending it at the data length; with nothing left, both indices become
                            // 0.
                            line_start_index = serial_data_length;
                            line_end_index = line_start_index;
                        }
                        // A zero start index only comes from end of file with an empty buffer,
                        // because a terminator found by the scan already broke out above.
                        if (line_start_index == 0) {
                            // end of file reached: restart the recording from the beginning
                            try {
                                reader.close();
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                            try {
                                stream.close();
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                            // A reset is posted only if this recording produced positions.
                            // samplesSent is cleared so the first position of the next pass is set
                            // without animation.
                            if (positionsFound) {
                                handler.obtainMessage(55513).sendToTarget();
                                try {
                                    Thread.sleep(130);
                                    samplesSent = false;
                                } catch (InterruptedException ie) {
                                    return;
                                }
                            }
                            // Reinitializes the analyzer and reopens the asset, then clears the
                            // indices so scanning starts over on the now empty buffer.
                            DataHandler.initAnalyzer(lowFrequency);
                            stream = FileUtils.openAsset(context, path);
                            reader = new BufferedReader(new InputStreamReader(stream));
                            content_length = 0;
                            line_start_index = -1;
                            line_end_index = -1;
                        } else {
                            content_length = previous_length;
                        }
                    }

                    // Lines with no content are skipped.
                    if (line_start_index > 0) {
                        if (serial_data_buffer[0] == '@') {
                            // After the '@', position lines hold latitude;longitude;depth, and
                            // lines that do not split into exactly three fields are ignored.
                            String[] gps = new String(serial_data_buffer, 1, line_start_index).split(";");
                            if (gps != null && gps.length == 3) {
                                double lat = Double.valueOf(gps[0]);
                                double lng = Double.valueOf(gps[1]);
                                double depth = Float.valueOf(gps[2]);
                                ChartingUtils.alterChart(lat, lng, (float) depth);
                                // arg1 is 1 once a sample line has been analyzed in this pass,
                                // which makes the handler animate the move; otherwise it sets the
                                // position directly.
                                handler.obtainMessage(55512, samplesSent ? 1 : 0, 0, Geo.INSTANCE.createMapPos(lat, lng))
                                        .sendToTarget();
                                positionsFound = true;
                            }
                        } else if (serial_data_buffer[0] == '$') {
                            // 'W' as the second character selects wifi samples and anything else
                            // byte samples; the analyzer is reinitialized only when the format
                            // actually changes.
                            boolean wifiLine = serial_data_buffer[1] == 'W';

                            if (wifiMode != wifiLine) {
                                DataHandler.initAnalyzer(lowFrequency);
                                wifiMode = wifiLine;
                            }

                        } else {
                            // Byte mode collects up to 1120 values and wifi mode up to 4000
                            // shorts; the other buffer is set to null so accept ignores it.
                            allocateBuffers(wifiMode ? 0 : 1120, wifiMode ? 4000 : 0);
                            ByteUtils.INSTANCE.parseValues(serial_data_buffer, line_start_index, 2, SimulationFileService.this);

                            Object collectedSamples = wifiMode ? getShortSamples() : getByteSamples();

                            if (collectedSamples != null) {
                                // The analyzers receive true unless basic imaging and useFilter
                                // are both set.
                                boolean preFilter = basicImaging && useFilter;
                                SonarSignal bpfh;
                                long currentTime = System.currentTimeMillis();

                                if (wifiMode) {
                                    bpfh = DataHandler.analyzeWifi(
                                            SonarDataCharacteristic.narrowBeam,
                                            currentTime,
                                            frequency,
                                            (short[]) collectedSamples,
                                            !preFilter);
                                } else {
                                    bpfh = DataHandler.analyzeBluetooth(
                                            SonarDataCharacteristic.limitedRange,
                                            currentTime,
                                            frequency,
                                            (byte[]) collectedSamples,
                                            !preFilter);
                                }

                                // Only signals with a real depth are published and paced, and a
                                // NaN depth is dropped without waiting.
                                if (bpfh != null && !Float.isNaN(bpfh.getDepth())) {
                                    // A cancel that arrives during analysis stops the thread
                                    // before this signal is posted.
                                    if (!running || cancelled) {
                                        break;
                                    }
                                    temperature = bpfh.temperature;
                                    if (handler != null) {
                                        handler.obtainMessage(55511, bpfh).sendToTarget();
                                    }
                                    try {
                                        time_us = System.nanoTime();
                                        // Sleeps out the rest of the frame so signals are posted
                                        // no faster than sampleRate; a frame that already took
                                        // longer is not delayed.
                                        if (next_batch_time_us > time_us) {
                                            Thread.sleep(TimeUnit.NANOSECONDS.toMillis(next_batch_time_us - time_us));
                                        }
                                    } catch (InterruptedException ie) {
                                        break;
                                    }
                                }
                                // Set after any analyzed sample line, even one whose signal was
                                // dropped.
                                samplesSent = true;
                            }
                        }
                    }
                } catch (IOException ie) {
                    // A read error ends the replay, and the streams are closed after the loop.
                    Crashlytics.logException(ie);
                    break;
                } catch (Throwable t) {
                    // Any other failure closes the streams here and is rethrown, which ends the
                    // thread.
                    try {
                        reader.close();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    try {
                        stream.close();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                    throw t;
                }
            }

            try {
                reader.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            try {
                stream.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        /**
         * Only raises flags; the loop sees them at its next check, so a sleep already in progress
         * runs to completion.
         */
        public void cancel() {
            cancelled = true;
            running = false;
        }
    }

    boolean isRunning() {
        return running;
    }

    /**
     * Cancels the current thread without joining or interrupting it. running turns false at once,
     * while the thread may still be finishing its current line.
     */
    void stop() {
        if (thread != null) {
            thread.cancel();
            thread = null;
        }
    }

    /**
     * Takes effect from the next analyzed line, since the thread reads the volatile field each
     * time.
     */
    void setBasicImaging(boolean basicImaging) {
        this.basicImaging = basicImaging;
    }
}

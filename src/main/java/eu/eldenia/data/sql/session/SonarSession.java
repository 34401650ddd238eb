/*
 * Keeps a rolling in-memory history of recent sonar signals in 64-slot chunks, tracks the last
 * depth and bottom loss, and can play a fish alarm. createSignal and addSignal both go through
 * processSignal under one lock, and replayInto copies the kept history, oldest first, into a
 * drawing chain. start and stop toggle the paused flag, which the getters also report as
 * simulation state; while paused, reset does nothing.
 */
package eu.eldenia.data.sql.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanreren.deeper.presentation.SonarData;
import com.lanreren.deeper.presentation.SonarDataCharacteristic;
import com.lanreren.deeper.presentation.SonarSignal;

import eu.eldenia.app.draw.SonarSignalChain;
import eu.eldenia.app.draw.util.DrawSettingsUtils;
import eu.eldenia.app.model.SettingsConstants;
import eu.eldenia.data.R;
import eu.eldenia.data.preferencies.SettingsUtils;
import eu.eldenia.data.service.SoundWarningManager;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class SonarSession {

    /**
     * Indexed by fish size, so sizes 1 to 3 each look up their own preference key.
     */
    private static String[] FISH_ALARM_SOUNDS = {"", "fish_small_alarm", "fish_medium_alarm", "fish_large_alarm"};

    /**
     * The nested holder class creates the instance lazily, on first use of getInstance, with
     * class-initialisation thread safety.
     */
    private static class Holder {
        private static final SonarSession instance = new SonarSession();
    }

    public static SonarSession getInstance() {
        return Holder.instance;
    }

    /**
     * Consecutive NaN depths seen, capped at 10.
     */
    private int nullDepthCount;
    private ArrayDeque<SonarSignal[]> signalChunks = new ArrayDeque<>();
    private long windowDurationMillis;
    /**
     * Copied into every signal that createSignal builds.
     */
    private float depthThreshold = Float.MIN_VALUE;
    private final Object lock = new Object();
    /**
     * Full chunks move to signalChunks; writeIndex is the next free slot in this chunk.
     */
    private SonarSignal[] currentChunk = new SonarSignal[64];
    private int writeIndex;
    private float lastDepth = Float.NaN;
    private boolean paused = false;
    private SoundWarningManager soundWarningManager;
    private Context context;
    private int mode = 0;
    private long sessionType;
    private float temperature = Float.MIN_VALUE;

    private SonarSession() {
        // Keeps two minutes of history by default.
        setWindowMinutes(2);
    }

    public SonarSignal createSignal(SonarDataCharacteristic characteristic, float depth, float weedHeight,
                                    float[] fishes, byte[] color, byte[] image, long sonarTimestamp, long arrivalTimestamp, float waterTemperature) {
        synchronized (lock) {
            SonarSignal signal = new SonarSignal(characteristic, depth, weedHeight, fishes, color, image, sonarTimestamp, arrivalTimestamp, depthThreshold, waterTemperature);
            processSignal(signal);

            return signal;
        }
    }

    public void addSignal(SonarSignal signal) {
        synchronized (lock) {
            processSignal(signal);
        }
    }

    /**
     * Trace: the first 10 consecutive NaN signals are ignored and lastDepth keeps its value. From
     * the 11th, lastDepth becomes NaN and isBottomLost turns true. A valid depth is stored and
     * resets the count. NaN signals are never stored in the history.
     */
    private void processSignal(SonarSignal signal) {
        final float depth = signal.getDepth();

        if (Float.isNaN(depth)) {
            if (nullDepthCount < 10) {
                nullDepthCount++;
                return;
            }

            lastDepth = depth;

        } else {
            appendSignal(signal);
            lastDepth = depth;
            nullDepthCount = 0;

            // The alarm is checked only when both a sound manager and a context are set. It is
            // skipped when the stored sonar mode is 1, or when the signal has detailed data but
            // detailed data is disabled.
            if (soundWarningManager != null && context != null) {
                final SharedPreferences prefs = SettingsUtils.INSTANCE.getPreferences(context);

                if (prefs.getInt(SettingsConstants.INSTANCE.getSonarModeKey(), 0) == 1) {
                    return;
                }

                if (signal.getDetailedData() != null && !DrawSettingsUtils.INSTANCE.isDetailedDataEnabled(context)) {
                    return;
                }

                if (shouldAlarm(prefs, signal)) {
                    soundWarningManager.play(context, R.raw.fish_alarm);
                }
            }
        }
    }

    public void reset() {
        synchronized (lock) {
            // Because reset is ignored while paused, start resets before setting paused and stop
            // clears paused before resetting.
            if (paused) {
                return;
            }

            lastDepth = Float.NaN;
            nullDepthCount = 0;

            signalChunks.clear();
            Arrays.fill(currentChunk, null);
            writeIndex = 0;
        }
    }

    public void start(int mode) {
        synchronized (lock) {
            if (!paused) {
                reset();
                paused = true;

                this.mode = mode;
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            if (paused) {
                paused = false;
                reset();
            }
        }
    }

    public boolean isPaused() {
        return paused;
    }

    // only the simulation starts the session (SimulationManager, SimulationHandler); the device's
    // signals come in through createSignal/addSignal without a start
    public boolean isSimulation() {
        return paused;
    }

    public int getSimulationType() {
        return mode;
    }

    public boolean isSimulationReady() {
        synchronized (lock) {
            return paused && !Float.isNaN(lastDepth);
        }
    }

    public void setSessionType(long sessionType) {
        this.sessionType = sessionType;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public int getMode() {
        return mode;
    }

    /**
     * True for modes 0, 1, 2, 4, 5, 6 and 7; false for 3 and for any other value such as 8 or -1.
     */
    public boolean isModeActive() {
        boolean active = mode == 0;
        active = active || mode == 1;
        active = active || mode == 2;
        active = active || mode == 4;
        active = active || mode == 5;
        active = active || mode == 6;
        active = active || mode == 7;

        return active;
    }

    /**
     * Clears the chain and refills it from the history, asking for at most its capacity.
     */
    public void replayInto(SonarSignalChain chain) {
        synchronized (lock) {
            chain.clear();
            drawChunks(chain, null, chain.capacity());
        }
    }

    public float getLastDepth() {
        synchronized (lock) {
            return lastDepth;
        }
    }

    public float getDepth() {
        return getLastDepth();
    }

    public boolean isTooShallow() {
        return isBottomLost();
    }

    /**
     * True only after more than 10 consecutive NaN depths.
     */
    public boolean isBottomLost() {
        synchronized (lock) {
            return Float.isNaN(lastDepth) && nullDepthCount >= 10;
        }
    }

    public void setWindowMinutes(long duration) {
        synchronized (lock) {
            windowDurationMillis = TimeUnit.MINUTES.toMillis(duration);
        }
    }

    public void setDepthThreshold(float depthThreshold) {
        synchronized (lock) {
            this.depthThreshold = depthThreshold;
        }
    }

    public void setAlarmSource(SoundWarningManager soundWarningManager, Context context) {
        synchronized (lock) {
            this.soundWarningManager = soundWarningManager;
            this.context = context;
        }
    }

    public void setSoundManager(SoundWarningManager soundWarningManager, Context context) {
        setAlarmSource(soundWarningManager, context);
    }

    public SoundWarningManager getSoundWarningManager() {
        return soundWarningManager;
    }

    /**
     * A fish_alarm preference of 0 turns the alarm off. Otherwise the alarm sounds when any fish's
     * size has its preference set to 1, and missing preferences count as 1.
     */
    private static boolean shouldAlarm(SharedPreferences prefs, SonarData signal) {
        int fishAlarm = prefs.getInt("fish_alarm", 1);
        if (fishAlarm == 0) {
            return false;
        }

        final int count = signal.getFishCount();

        for (int i = 0; i < count; i++) {
            int fishSize = signal.getFishSize(i);
            // A fish size outside 0 to 3 throws ArrayIndexOutOfBoundsException.
            if (prefs.getInt(FISH_ALARM_SOUNDS[fishSize], 1) == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each level recurses before it appends, so chunks are collected newest first but appended
     * oldest first. Whole chunks are taken, so more than size signals may be appended. Example:
     * size 100, writeIndex 10, full chunks A (older) and B (newer): the budget 90 takes B and
     * leaves 26, then A takes it to -38 and stops, so A, B and the 10 current signals give 138.
     */
    private void drawChunks(SonarSignalChain chain, Iterator<SonarSignal[]> itr, int size) {
        if (size <= 0) {
            return;
        }

        if (itr == null) {
            // If the current chunk alone fills the budget (size minus writeIndex is 0 or less),
            // only its filled part is appended.
            drawChunks(chain, signalChunks.descendingIterator(), size - writeIndex);
            chain.append(currentChunk, 0, writeIndex);
            return;
        }

        if (!itr.hasNext()) {
            return;
        }

        final SonarSignal[] items = itr.next();
        drawChunks(chain, itr, size - items.length);
        chain.append(items, 0, items.length);
    }

    private void appendSignal(SonarSignal signal) {
        currentChunk[writeIndex++] = signal;

        // chunk is filled
        if (currentChunk.length == writeIndex) {
            signalChunks.add(currentChunk);
            currentChunk = new SonarSignal[64];
            writeIndex = 0;
        }

        // Chunks are evicted from the head, and at most size minus 10 of them, so at least 10 full
        // chunks always remain. Example: with 12 chunks of which the first three are older than
        // the deadline, the count stops at 2, two are removed and 10 remain. With 10 or fewer
        // chunks nothing is removed.
        final long deadline = System.currentTimeMillis() - windowDurationMillis;
        int overflowFromSizeCount = (signalChunks.size()) - 10;
        int excessCount = 0;

        // we need to check for both overall chunk count and actual timestamp
        for (SonarSignal[] chunk : signalChunks) {
            if (excessCount >= overflowFromSizeCount) {
                break;
            }

            // Chunks in signalChunks are always full, so chunk[0] is set, and its timestamp stands
            // for the whole chunk.
            if (chunk[0].timestamp < deadline) {
                excessCount++;
            }
        }

        for (int i = 0; i < excessCount; i++) {
            signalChunks.removeFirst();
        }
    }
}

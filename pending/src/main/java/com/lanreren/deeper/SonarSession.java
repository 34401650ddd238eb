/*
 * Buffers recent sonar signals for display as a lazily created singleton storage. store forwards
 * recordable readings to Charting together with SessionRecorder, then either counts a missed NaN
 * reading or turns the reading into a SonarSignal kept in 64-slot chunks, evicting old chunks
 * outside a time window, and may play a fish alarm. retrieve reports nothing, the last no-data
 * reading or the newest signal, and fillChain copies recent signals into a SonarSignalChain oldest
 * first. All state is guarded by one lock, and pause freezes the buffers by making clear ignored
 * until resume.
 */
package com.lanreren.deeper;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanreren.deeper.presentation.SonarData;
import com.lanreren.deeper.presentation.SonarDataStorage;
import com.beldelix.utilities.SoundWarningManager;
import com.beldelix.utilities.deeper.SettingsUtils;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Iterator;

public class SonarSession implements SonarDataStorage {
    /**
     * Indexed by fish size in shouldAlarm, so sizes must fall within the array's four slots.
     */
    private static String alarmSoundNames[] = { "", "fish_small_alarm", "fish_medium_alarm",
            "fish_large_alarm" };

    static class Holder {
        /**
         * Created on first getInstance through class loading of the holder.
         */
        final static SonarSession instance = new SonarSession();
    }

    public static SonarSession getInstance() {
        return Holder.instance;
    }

    /**
     * Full chunks, oldest first; currentChunk is the one being filled and joins this deque when
     * all 64 slots are used.
     */
    private ArrayDeque<SonarSignal[]> chunks = new ArrayDeque<SonarSignal[]>();
    private int currentChunkFill;
    private int channel = Integer.MIN_VALUE;
    private SonarData emptyData[] = new SonarData[0];
    /**
     * One-element arrays returned by retrieve and overwritten on later calls, so callers must not
     * keep them across calls.
     */
    private SonarData noDataBuffer[] = new SonarData[1];
    private SonarData lastDataBuffer[] = new SonarData[1];
    /**
     * Consecutive NaN readings since the last good one, capped at 10.
     */
    private int missedCount;
    private Object lock = new Object();
    /**
     * Sequence number stamped on each signal; clear does not reset it.
     */
    private int signalCount = Integer.MIN_VALUE;
    private ChartRenderer chartRenderer;
    private long windowMillis;
    private SonarSignal[] currentChunk = new SonarSignal[64];
    private SoundWarningManager warningManager;
    private Context alarmContext;

    // NaN means, that there is a "visible gap"
    private float lastDepth = Float.NaN;

    private boolean paused = false;

    SonarSession() {
        setWindowMinutes(2.0f);
    }

    public void setChartRenderer(ChartRenderer chartRenderer) {
        this.chartRenderer = chartRenderer;
    }

    @Override
    public void store(SonarData data) {
        synchronized (lock) {
            if (data instanceof RecordableSonarData) {
                RecordableSonarData r = (RecordableSonarData) data;
                Charting.recordSonar(chartRenderer, SessionRecorder.getInstance(),
                        r.getTimestamp(), r.getDepth(), r.getChannel(), r.getGain(),
                        r.getFishCount() > 0);
            }

            final float depth = data.getDepth();
            if (Float.isNaN(depth)) {
                // The first 10 misses in a row only count; from the 11th the depth becomes NaN and
                // the display shows a gap.
                if (missedCount < 10) {
                    ++ missedCount;
                } else {
                    // too many misses in a row - show a gap
                    lastDepth = depth;
                }
                noDataBuffer[0] = data;
            } else {
                addSignal(data);
                lastDepth = depth;
                missedCount = 0;

                if (warningManager != null && alarmContext != null) {
                    final SharedPreferences preferences = SettingsUtils.getPreferences(alarmContext);
                    final boolean isIceFishing = preferences.getInt("ice_fishing", 0) == 1;
                    // Alarms are skipped in ice fishing mode, and for readings with detailed data
                    // unless fish icons are enabled.
                    if (!isIceFishing && (data.getDetailedData() == null ||
                            isFishIconsEnabled(preferences)) && shouldAlarm(preferences, data)) {
                        warningManager.play(alarmContext, 1, 1.f);
                    }
                }
            }
        }
    }

    @Override
    public void clear() {
        // While paused the buffers are left intact, so the frozen display survives clears.
        synchronized (lock) {
            if (!paused) {
                lastDepth = Float.NaN;
                missedCount = 0;

                chunks.clear();
                Arrays.fill(currentChunk, null);
                currentChunkFill = 0;
            }
        }
    }

    @Override
    public SonarData[] retrieve(int strategy) {
        synchronized (lock) {
            // The strategy argument is not used. No signals and fewer than 10 misses gives the
            // empty array; a NaN last depth gives the last no-data reading; otherwise the newest
            // signal.
            if (getSignalCount() == 0 && missedCount < 10) {
                return emptyData;
            } else if (Float.isNaN(lastDepth)) {
                return noDataBuffer;
            } else {
                SonarData lastData;
                if (currentChunkFill > 0) {
                    // An empty current chunk means the newest signal is the last slot of the last
                    // full chunk.
                    lastData = currentChunk[currentChunkFill - 1].data;
                } else {
                    SonarSignal[] lastChunk = chunks.getLast();
                    lastData = lastChunk[lastChunk.length - 1].data;
                }
                lastDataBuffer[0] = lastData;
                return lastDataBuffer;
            }
        }
    }

    public void pause() {
        synchronized (lock) {
            if (!paused) {
                // Clears before setting the flag, because clear does nothing once paused; resume
                // unsets the flag first for the same reason.
                clear();
                paused = true;
            }
        }
    }

    public void resume() {
        synchronized (lock) {
            if (paused) {
                paused = false;
                clear();
            }
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void fillChain(SonarSignalChain c) {
        synchronized (lock) {
            c.clear();
            fillChainFrom(c, null, c.capacity());
        }
    }

    public int getSignalCount() {
        synchronized (lock) {
            // Example: 3 full chunks and 5 in the current one give 197.
            return chunks.size() * 64 + currentChunkFill;
        }
    }

    public float getLastDepth() {
        synchronized (lock) {
            return lastDepth;
        }
    }

    public boolean hasLostSignal() {
        synchronized (lock) {
            // True once the gap is shown and at least 10 misses have been counted since the last
            // good reading.
            return Float.isNaN(lastDepth) && missedCount >= 10;
        }
    }

    public void setWindowMinutes(float minutes) {
        synchronized (lock) {
            // Example: 2.0 minutes gives 120000 ms.
            windowMillis = (long)(60f * 1000 * minutes);
        }
    }

    public void setChannel(int channel) {
        synchronized (lock) {
            this.channel = channel;
        }
    }

    public void setAlarm(SoundWarningManager manager, Context c) {
        synchronized (lock) {
            warningManager = manager;
            alarmContext = c;
        }
    }

    private static boolean isFishIconsEnabled(SharedPreferences preferences) {
        return preferences.getBoolean("fishIcons", false);
    }

    private static boolean shouldAlarm(SharedPreferences preferences, SonarData data) {
        // Both preferences default to 1, so with nothing set any fish triggers the alarm.
        if (preferences.getInt("fish_alarm", 1) != 0) {
            for (int i = 0, n = data.getFishCount(); i < n; ++ i) {
                if (preferences.getInt(alarmSoundNames[data.getFishSize(i)], 1) == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Recursion walks chunks newest first, subtracting each size from rest until it reaches zero
     * or chunks run out, then appends on the way back so the chain is filled oldest first. Whole
     * chunks are appended, so the count can exceed capacity: capacity 100 with 10 current signals
     * takes two full chunks, 138 signals.
     */
    private void fillChainFrom(SonarSignalChain c, Iterator<SonarSignal[]> it, int rest) {
        if (rest > 0) {
            if (it == null) {
                fillChainFrom(c, chunks.descendingIterator(), rest - currentChunkFill);
                c.append(currentChunk, 0, currentChunkFill);
            } else if (it.hasNext()) {
                SonarSignal[] chunk = it.next();
                fillChainFrom(c, it, rest - chunk.length);
                c.append(chunk, 0, chunk.length);
            }
        }
    }

    private float[] computeDepthSamples(SonarData data) {
        float[] depthSamples = null;
        // Only readings without detailed data get samples: three values from the previous depth to
        // this one at lambda 0, 1/3 and 2/3, each divided by 41.44. After a gap the start is this
        // depth, so all three match.
        if (data.getDetailedData() == null) {
            final float startSpline = (Float.isNaN(lastDepth) ?
                    data.getDepth() : lastDepth) / 41.44F;
            final float endSpline = data.getDepth() / 41.44F;
            depthSamples = new float[3];
            depthSamples[0] = startSpline;
            for (int i = 1; i < depthSamples.length; ++ i) {
                depthSamples[i] = interpolate(startSpline, endSpline, (float) i * 0.333333333f);
            }
        }
        return depthSamples;
    }

    // cosine interpolation between start and end
    private static float interpolate(float start, float end, float lambda) {
        // Example: lambda 1/3 gives weight 0.25 and lambda 2/3 gives 0.75, so the curve eases out
        // of start and into end.
        final float weight = (float) (0.5 * (1 - Math.cos(Math.PI * lambda)));
        return (1.f - weight) * start + weight * end;
    }

    private void addSignal(SonarData data) {
        SonarSignal signal = new SonarSignal(data, System.currentTimeMillis(), channel,
                signalCount, computeDepthSamples(data));
        ++ signalCount;

        currentChunk[currentChunkFill] = signal;
        ++ currentChunkFill;
        // A full chunk is moved to the deque and a fresh array started, so chunks in the deque are
        // always full.
        if (currentChunk.length == currentChunkFill) {
            chunks.add(currentChunk);
            currentChunk = new SonarSignal[64];
            currentChunkFill = 0;
        }

        final long oldestTimestamp = System.currentTimeMillis() - windowMillis;
        final int chunkCount = chunks.size();
        // At most chunkCount minus 10 chunks are evicted, so at least 10 full chunks stay; with 12
        // chunks of which 5 predate the window, 2 are counted.
        final int maxEvictCount = chunkCount - 10;
        int evictChunksCount = 0;
        for (SonarSignal[] chunk : chunks) {
            if (evictChunksCount >= maxEvictCount) {
                break;
            }
            // Counted chunks are removed from the front, the oldest end of the deque.
            if (chunk[0].timestamp < oldestTimestamp) {
                ++ evictChunksCount;
            }
        }

        for (int i = 0; i < evictChunksCount; ++ i) {
            chunks.removeFirst();
        }
    }
}

package eu.eldenia.common.utils.adapter;

import android.os.SystemClock;

/**
 * Usage - startNew stopwatch with {@link #startNew()}.
 * Stopwatch can be then stopped, started again and it accumulates total elapsed time.
 * Because it's based on SystemClock, it's not affected by system changes to time and date.
 */
@Deprecated
public final class TimeAccumulator {
    private boolean running;
    private long startMillis;
    private long accumulatedMillis;
    private int startCount;

    public static TimeAccumulator startNew() {
        TimeAccumulator timeAccumulator = new TimeAccumulator();
        timeAccumulator.start();
        return timeAccumulator;
    }

    public final void start() {
        if (running) return;
        startCount++;
        running = true;
        startMillis = SystemClock.elapsedRealtime();
    }

    public final long stop() {
        if (!running) return -1;
        running = false;
        accumulatedMillis += SystemClock.elapsedRealtime() - startMillis;
        return getElapsedMillis();
    }

    public final void reset() {
        running = false;
        accumulatedMillis = 0;
        startCount = 0;
    }

    public final boolean isRunning() {
        return running;
    }

    public final long getElapsedMillis() {
        long curElapsedMillis = running ? SystemClock.elapsedRealtime() - startMillis : 0;
        return accumulatedMillis + curElapsedMillis;
    }

    public final int getStartCount() {
        return startCount;
    }

    @Override
    public String toString() {
        return getElapsedMillis() + "ms";
    }
}

/*
 * Static bridge to the native charting library loaded from 'tools', holding two chart slots
 * (indexes 0 and 1), each with its own unit scale and trip set. Live location and sonar samples
 * are queued into a shared ChartAlteration under alterationLock. Once enough time has passed, a
 * ChartBuilder is started to apply the samples and re-render. Clearing, full rebuilds and trip
 * loads also run as ChartBuilder requests, each with its own callable. chartLock keeps builders
 * and direct depth samples from touching the native chart at the same time.
 */
package com.lanreren.deeper;

import android.content.ContentResolver;
import android.net.Uri;

import com.lanreren.util.AsyncRequest$OnCompleteListener;
import com.lanreren.util.MovingAverage;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class Charting {

    /**
     * Time of the alteration's creation or of the last completed render; record waits at least 2
     * seconds after it before starting another builder.
     */
    static long alterationStartTime;
    static final Object alterationLock = new Object();
    static final Object chartLock = new Object();

    /**
     * Unit scale last rendered for each slot; ChartBuilder compares against these values and
     * updates them.
     */
    static final float[] unitScales = {1, 1};
    /**
     * Trips already replayed into each slot, kept by ChartLoader so they are not loaded twice.
     */
    static final HashSet<Uri>[] chartTrips = new HashSet[]{new HashSet<Uri>(), new HashSet<Uri>()};

    static MovingAverage renderingAverage = new MovingAverage(10);

    private static LatLng lastLocation = null;
    private static long lastResetTime;
    private static ChartAlteration alteration;
    /**
     * Always reports a change, so a builder using it always rebuilds.
     */
    private static Callable<Boolean> defaultAlteration = new Callable() {
        @Override
        public Object call() {
            return alwaysTrue();
        }

        public Boolean alwaysTrue() {
            return Boolean.TRUE;
        }
    };

    private static AsyncRequest$OnCompleteListener<ChartBuilder> buildListener = new AsyncRequest$OnCompleteListener<ChartBuilder>() {
        @Override
        public void onComplete(ChartBuilder request) {
            // Only runs that actually rendered restart the throttle timer and add to the rendering
            // average.
            if (request.renderingDuration() > 0) {
                alterationStartTime = System.nanoTime();
                renderingAverage.add(request.renderingDuration());
            }
        }
    };


    static {
        System.loadLibrary("tools");
    }

    static native void clear(int chartIndex);

    static native boolean addLocation(int chartIndex, SessionRecorder recorder, long timestamp, double latitude, double longitude);

    static native boolean addSonarData(int chartIndex, SessionRecorder recorder, long timestamp, float gain,
                                       byte channel, float range, boolean enableAlteration);

    static native void alterChart(int chartIndex, double latitude, double longitude, float gain, byte channel,
                                  float depth, boolean enableAlteration);

    static native void getPolygonData(int chartIndex, float unitScale, float[] buffer, ChartBuilder response);

    static native void getIsobathData(int chartIndex, float unitScale, float[] buffer, ChartBuilder response);

    static native double evaluateDepth(int chartIndex, double latitude, double longitude);

    public static void recordLocation(ChartRenderer renderer, SessionRecorder recorder, long timestamp,
                                      double latitude, double longitude) {
        LatLng location = new LatLng(latitude, longitude);
        record(renderer, recorder, timestamp, location);
        lastLocation = location;
    }

    public static void recordSonar(ChartRenderer renderer, SessionRecorder recorder, long timestamp, float gain,
                                   byte channel, float depth, boolean useErrorFix) {
        ChartAlteration$SonarMeasurements measurements = new ChartAlteration$SonarMeasurements(gain, channel, depth, useErrorFix);
        record(renderer, recorder, timestamp, measurements);
    }

    /**
     * The pending live alteration is emptied first. Then a builder with no renderer only clears
     * the native slot and its trip set, without drawing anything.
     */
    public static void clearChart(final int chartIndex) {
        synchronized (alterationLock) {
            if (alteration != null) {
                alteration.clear();
            }
        }

        new ChartBuilder(buildListener, chartIndex, null, new Callable() {
            @Override
            public Object call() {
                return clearAndReset();
            }

            public Boolean clearAndReset() {
                clear(chartIndex);
                chartTrips[chartIndex].clear();
                return Boolean.TRUE;
            }
        }).runIsolated();
    }

    public static void rebuildChart(ChartRenderer renderer) {
        // Always rebuilds slot 0 at the renderer's current unit scale.
        new ChartBuilder(buildListener, 0, renderer, defaultAlteration).runIsolated();
    }

    public static void loadChart(ContentResolver contentResolver, final int chartIndex,
                                 ChartRenderer renderer, Uri tripUri, int flags,
                                 AtomicBoolean cancelled, final Runnable onLoaded) {
        final ChartLoader loader = new ChartLoader(contentResolver, tripUri, flags, cancelled, chartIndex);
        final AtomicBoolean finalCancelled = cancelled;
        final ChartRenderer finalRenderer = renderer;
        final ChartLoader finalLoader = loader;

        // The loader serves as the builder's alteration. On completion, unless the load was
        // cancelled, onLoaded runs, and for slot 1 the loaded travel path is drawn.
        new ChartBuilder(new AsyncRequest$OnCompleteListener<ChartBuilder>() {
            @Override
            public void onComplete(ChartBuilder request) {
                if (!finalCancelled.get()) {
                    if (onLoaded != null) {
                        onLoaded.run();
                    }

                    if (finalRenderer!=null && chartIndex==1) {
                        finalRenderer.showTravelPath(finalLoader.getTravelPath());
                    }
                }
            }
        }, chartIndex, renderer, loader).runIsolated();
    }

    public static LatLng getLastLocation() {
        return lastLocation;
    }

    /**
     * value is either a LatLng or a SonarMeasurements; any other type fails the cast in the else
     * branch.
     */
    private static void record(ChartRenderer renderer, SessionRecorder recorder, long timestamp, Object value) {
        final long currentTime = System.nanoTime();

        synchronized (alterationLock) {
            if (alteration == null) {
                alteration = new ChartAlteration();
                alterationStartTime = currentTime;
            }

            // lastResetTime marks when samples start building up in an empty alteration.
            if (alteration.isEmpty()) {
                lastResetTime = currentTime;
            }

            if (value instanceof LatLng) {
                alteration.addLocation(recorder, timestamp, (LatLng) value);
            } else {
                alteration.addSonarData(recorder, timestamp, (ChartAlteration$SonarMeasurements) value);
            }
        }

        if (renderer != null) {
            final long lastCreationDelay = currentTime - alterationStartTime;
            final long resetDelay = currentTime - lastResetTime;
            final long resetDelayThreshold = 1000000000L; // 1 sec
            final long creationDelayThreshold = 2 * resetDelayThreshold; // 2 sec

            // Example: with alterationStartTime at 0 and samples building up since 1.5 s, a record
            // at 2.2 s has a creation delay of 2.2 s and a reset delay of 0.7 s, so no builder
            // starts. At 2.6 s both thresholds pass and one does.
            if (lastCreationDelay >= creationDelayThreshold && resetDelay >= resetDelayThreshold) {
                new ChartBuilder(buildListener, 0, renderer, alteration).runIsolated();
            }
        }
    }

    public static void addDepthSample(double latitude, double longitude, float depth) {
        synchronized (chartLock) {
            // Writes into slot 0 under chartLock so it cannot interleave with a running
            // ChartBuilder; enableAlteration is false.
            alterChart(0, latitude, longitude, depth, (byte) 2, 0, false);
        }
    }
}

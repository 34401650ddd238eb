/*
 * Stand-in for the sonar SDK's DataHandler (not in the tree): turns recorded echo samples into a
 * SonarSignal with the bottom depth found in them, and unpacks stored sonar images with the
 * compression table. The work is done by the native stand-in library (stubs/native/device_link.c),
 * which does the same for the live link.
 */
package com.lanreren.sdk;

import com.lanreren.deeper.presentation.SonarDataCharacteristic;
import com.lanreren.deeper.presentation.SonarSignal;

public final class DataHandler {

    static {
        System.loadLibrary("DeeperAndroid");
    }

    /** Weak echo colour (high half) and strong echo colour (low half), as the live link gives. */
    private static final long COLORS = 0xFF102848_FFFFB000L;

    public static native void initAnalyzer(boolean lowFrequency);

    public static native byte[] uncompress(byte[] data, int algorithm);

    public static native void setCompressionData(int[] data, int length);

    private static native float analyze(int[] samples, int maxValue, float binSize, boolean filter, byte[] image);

    public static SonarSignal analyzeWifi(SonarDataCharacteristic characteristic, long time, int frequency,
                                          short[] samples, boolean filter) {
        int[] values = new int[samples.length];
        int max = 1;
        for (int i = 0; i < samples.length; i++) {
            values[i] = samples[i] & 0xFFFF;
            max = Math.max(max, values[i]);
        }
        return signal(characteristic, time, values, max, filter);
    }

    public static SonarSignal analyzeBluetooth(SonarDataCharacteristic characteristic, long time, int frequency,
                                               byte[] samples, boolean filter) {
        int[] values = new int[samples.length];
        for (int i = 0; i < samples.length; i++) {
            values[i] = samples[i] & 0xFF;
        }
        return signal(characteristic, time, values, 255, filter);
    }

    private static SonarSignal signal(SonarDataCharacteristic characteristic, long time, int[] values, int max,
                                      boolean filter) {
        byte[] image = new byte[values.length];
        float depth = analyze(values, max, characteristic.depthScale, filter, image);
        return new SonarSignal(characteristic, depth, new float[0], new byte[0], image, COLORS, time, Float.MIN_VALUE);
    }
}

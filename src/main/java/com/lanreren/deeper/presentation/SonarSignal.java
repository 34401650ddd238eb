/*
 * Extends SonarData with a timestamp and a water temperature, passing every sample field to the
 * constructor that keeps detailed data.
 */
package com.lanreren.deeper.presentation;

/**
 * Packet of decoded sonar data
 */
public class SonarSignal extends SonarData {

    /** Sonar data timestamp */
    public final long timestamp;

    /** Water temperature reported by the device */
    public final float temperature;

    public SonarSignal(SonarDataCharacteristic characteristic, float depth,
            float[] detectedFishDepth, byte[] detectedFishSize, byte[] detailedData,
            long colorMatrix, long timestamp, float temperature) {
        // This form fixes gain at 0 and weed height at NaN, so getWeedHeight returns NaN for a
        // weedSensor sample that has no detailed data.
        super(characteristic, depth, 0f, detectedFishDepth, detectedFishSize, detailedData,
                colorMatrix, Float.NaN);
        this.timestamp = timestamp;
        this.temperature = temperature;
    }

    public SonarSignal(SonarDataCharacteristic characteristic, float depth, float gain,
                       float[] detectedFishDepth, byte[] detectedFishSize, byte[] detailedData,
                       long colorMatrix, long timestamp, float temperature, float weedHeight) {
        // Both forms go through the fish array length check in SonarData.
        super(characteristic, depth, gain, detectedFishDepth, detectedFishSize, detailedData, colorMatrix, weedHeight);
        this.timestamp = timestamp;
        this.temperature = temperature;
    }
}

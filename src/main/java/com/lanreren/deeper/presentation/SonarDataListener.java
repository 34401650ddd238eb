package com.lanreren.deeper.presentation;

/**
 * Interface definition for a callback to be invoked when new sonar data is decoded
 */
public interface SonarDataListener {

    /**
     * Invoked when new sonar data is ready
     */
    void onSonarData(
            long source, byte[] rawData, byte[] detailedData,
            SonarDataCharacteristic characteristic, float sonarDepth, float sonarGain,
            float[] detectedFishDepth, byte[] detectedFishSize, long colorMatrix,
            byte fishAlarmRange, float weedHeight, int maxDepth, boolean multichannel
    );
}

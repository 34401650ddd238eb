/*
 * Builds a SonarData from raw readings, giving the shared PROCESSING_ERROR value whenever x is
 * NaN.
 */
package com.lanreren.deeper.presentation;

public class SonarDataFactory {
    
    public SonarData make(float x, float[] y, byte[] lat, byte[] lon, long ts) {
        if (Float.isNaN(x))
            return SonarData.PROCESSING_ERROR;
        else
            return new SonarData(x, y, lat, lon, ts);
    }
}

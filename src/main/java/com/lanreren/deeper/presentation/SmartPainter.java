/*
 * Fills one column of pixels for a sonar sample. When no detailed data exists, the column is drawn
 * in Java from depth alone; otherwise a native routine draws it.
 */
package com.lanreren.deeper.presentation;

import android.graphics.Color;

import java.util.Arrays;

public final class SmartPainter {

    /**
     * Fills every row below the bottom when only depth is known.
     */
    private static final int accentColor = Color.rgb(0xf2, 0x65, 0x22);

    private static native void getPixelsData(long colorMatrix, int model, byte[] rawData,
            int[] pixels, int pixelsSize, float gain, byte fishAlarm);

    public static void paint(final int model, final SonarData sonarData, final byte fishAlarm,
                                     final int maxDepth, final int[] pixels) {
        // A sample with no source blanks the column.
        if (sonarData.getSource() == null) {
            Arrays.fill(pixels, 0);
            return;
        }
        final float depth = sonarData.getDepth();
        // A NaN depth leaves the pixels untouched, so the previous contents stay.
        if (Float.isNaN(depth)) {
            return;
        }
        final byte[] detailedData = sonarData.getDetailedData();
        if (detailedData == null) {
            // Depth divided by depthScale is truncated to a row. A depth of 10 with limitedRange
            // (0.037) gives 270, so rows 0–269 become 0 and rows from 270 become accentColor. An
            // index past the end blanks the whole column.
            final int depthIndex = (int) (depth / sonarData.getSource().depthScale);
            if (depthIndex >= pixels.length) {
                Arrays.fill(pixels, 0);
            } else {
                Arrays.fill(pixels, 0, depthIndex, 0);
                Arrays.fill(pixels, depthIndex, pixels.length, accentColor);
            }
        } else {
            // maxDepth, not pixels.length, is passed to the native routine as the pixel count.
            getPixelsData(sonarData.getColorMatrix(), model, detailedData, pixels, maxDepth, sonarData.getGain(), fishAlarm);
        }
    }

}

/*
 * Holds one sonar sample in final fields: the source profile, depth, gain, detected fish as
 * parallel depth and size arrays, optional detailed data, a colour matrix handle and weed height.
 * Arrays are stored by reference. Getters return sentinel values for missing arrays. SmartPainter
 * reads the source, depth, detailed data, colour matrix and gain to paint a sample.
 */
package com.lanreren.deeper.presentation;

public class SonarData {

    private final SonarDataCharacteristic mSource;

    private final float mDepth;
    private final float mGain;

    private final float[] mDetectedFishDepth;
    private final byte[] mDetectedFishSize;

    private final byte[] mDetailedData;
    private final long mColorMatrix;

    private final float weedHeight;

    /**
     * Describes an empty sample; its null source makes SmartPainter blank the column.
     */
    private SonarData() {
        mSource = null;
        mDepth = Float.NaN;
        mGain = 0;
        mDetectedFishDepth = null;
        mDetectedFishSize = null;
        mDetailedData = null;
        mColorMatrix = 0;
        weedHeight = Float.NaN;
    }

    public SonarData(SonarDataCharacteristic mSource, float mDepth, float mGain, float[] mDetectedFishDepth,
                     byte[] mDetectedFishSize, long mColorMatrix, float weedHeight) {
        this.mSource = mSource;
        this.mDepth = mDepth;
        this.mGain = mGain;
        // When both fish arrays are given they must be the same length, so 3 depths with 2 sizes
        // throws. A null array on either side is accepted.
        if (mDetectedFishDepth != null && mDetectedFishSize != null
                && mDetectedFishDepth.length != mDetectedFishSize.length) {
            throw new IndexOutOfBoundsException();
        }
        this.mDetectedFishDepth = mDetectedFishDepth;
        this.mDetectedFishSize = mDetectedFishSize;
        // This form never holds detailed data, so SmartPainter draws it from depth only.
        this.mDetailedData = null;
        this.mColorMatrix = mColorMatrix;
        this.weedHeight = weedHeight;
    }

    public SonarData(SonarDataCharacteristic mSource, float mDepth, float mGain, float[] mDetectedFishDepth,
                     byte[] mDetectedFishSize, byte[] mDetailedData, long mColorMatrix, float weedHeight) {
        this.mSource = mSource;
        this.mDepth = mDepth;
        this.mGain = mGain;
        if (mDetectedFishDepth != null && mDetectedFishSize != null
                && mDetectedFishDepth.length != mDetectedFishSize.length) {
            throw new IndexOutOfBoundsException();
        }
        this.mDetectedFishDepth = mDetectedFishDepth;
        this.mDetectedFishSize = mDetectedFishSize;
        this.mDetailedData = mDetailedData;
        this.mColorMatrix = mColorMatrix;
        this.weedHeight = weedHeight;
    }

    public SonarDataCharacteristic getSource() {
        return mSource;
    }

    public float getDepth() {
        return mDepth;
    }

    public float getGain() {
        return mGain;
    }

    public int getFishCount() {
        // The count follows the depth array alone, even if sizes are null.
        return mDetectedFishDepth == null ? 0 : mDetectedFishDepth.length;
    }

    public float getFishDepth(int i) {
        if (mDetectedFishDepth == null) {
            return Float.NaN;
        }
        // An index past the end returns NaN, but a negative index still throws.
        if (mDetectedFishDepth.length <= i) {
            return Float.NaN;
        }
        return mDetectedFishDepth[i];
    }

    public int getFishSize(int i) {
        if (mDetectedFishSize == null) {
            return -1;
        }
        // Missing sizes give -1, while an index past a present size array gives 2.
        if (mDetectedFishSize.length <= i) {
            return 2;
        }
        return mDetectedFishSize[i];
    }

    public byte[] getDetailedData() {
        return mDetailedData;
    }

    public long getColorMatrix() {
        return mColorMatrix;
    }

    public float getWeedHeight() {
        // Only a sample without detailed data whose source is the weedSensor instance reports weed
        // height; others give 0. The check compares references, so the WiFiStart alias also
        // counts.
        if (mDetailedData == null && mSource == SonarDataCharacteristic.weedSensor) {
            return weedHeight;
        }
        return 0;
    }
}

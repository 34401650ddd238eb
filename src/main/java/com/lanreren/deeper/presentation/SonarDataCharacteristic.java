/*
 * Defines fixed sonar source profiles, each with a depthScale that SmartPainter uses to turn depth
 * into a pixel row. Private constructors limit instances to the static fields. The second set of
 * names aliases the same objects, so reference comparisons treat both names as one.
 */
package com.lanreren.deeper.presentation;

public class SonarDataCharacteristic {

    public static class LimitedRangeModel extends SonarDataCharacteristic {

        /**
         * Readable only within this package; it is stored only on the limited-range profile.
         */
        final int maxRange;

        private LimitedRangeModel(final float depthScale, final int maxRange) {
            super(depthScale);
            this.maxRange = maxRange;
        }
    }

    public static LimitedRangeModel limitedRange = new LimitedRangeModel(0.037F, 1120);
    public static SonarDataCharacteristic narrowBeam = new SonarDataCharacteristic(0.02738F);
    public static SonarDataCharacteristic weedSensor = new SonarDataCharacteristic(0.0495322F);
    public static SonarDataCharacteristic fineResolution = new SonarDataCharacteristic(0.010407008F);

    public static LimitedRangeModel Bluetooth2013 = limitedRange;
    public static SonarDataCharacteristic WiFiPro = narrowBeam;
    public static SonarDataCharacteristic WiFiStart = weedSensor;
    public static SonarDataCharacteristic WiFiFalcon = fineResolution;

    public final float depthScale;
    /**
     * Every instance gets the same value.
     */
    public final float verticalZoom = 1f;

    private SonarDataCharacteristic(float depthScale) {
        this.depthScale = depthScale;
    }
}

/*
 * Static native bindings into the device layer: read version strings as UTF-8 bytes, battery,
 * temperature and model; apply LED, frequency, scanner, imaging and GPS settings; and query
 * capability and status flags.
 */
package com.lanreren.deeper.communication;

final class DeeperProperties {

    /**
     * Starts as -128, the smallest byte value; it is not final, so any class in this package can
     * reassign it.
     */
    static int unsetValue = Byte.MIN_VALUE;

    static native byte[] firmwareVersionUtf8();
    static native byte[] hardwareVersionUtf8();
    static native byte[] mcuIdUtf8();

    static native int retrieveBatteryLevel();
    static native int retrieveBatteryFaultState();
    static native float retrieveTemperature();
    static native int retrieveDeeperModel();

    static native void applyLED(int ledState);
    static native void applyFrequency(int frequency);
    static native void applyScannerState(int state);
    static native void applyImaging(int imagingState);
    static native void applyGps(boolean enableGPS);
    static native void startScanning(boolean startFlag);

    static native boolean isFlashingLEDSupported();
    static native boolean isDetailedImagingSupported();
    static native boolean isAutoConnectSupported();
    static native boolean isIceHoleImagingSupported();

    static native boolean hasLocationReceiver();
    static native boolean isCharging();
    static native boolean isOutOfWater();
}

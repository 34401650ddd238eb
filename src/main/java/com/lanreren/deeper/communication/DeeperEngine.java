/*
 * Declares static native methods for device feature checks, status readings, UTF-8 version and
 * identifier bytes, and settings. All are implemented outside Java and can be called only once
 * their native library is loaded.
 */
package com.lanreren.deeper.communication;

final class DeeperEngine {
	
	/**
	 * Holds Byte.MIN_VALUE, which is -128, in a static field that is not final.
	 */
	static int invalidValue = Byte.MIN_VALUE;

	static native boolean isFlashingLEDSupported();

	static native boolean isDetailedImagingSupported();

	static native boolean isIceHoleImagingSupported();

	static native boolean isAutoConnectSupported();

	static native boolean isCharging();

	static native boolean isOutOfWater();

	static native int retrieveBatteryLevel();

	static native int retrieveTemperature();

	static native byte[] firmwareVersionUtf8();

	static native byte[] mcuIdUtf8();

	static native byte[] hardwareVersionUtf8();

	static native void applyLED(int ledOn);
	static native void applyImaging(int imagingOn);
	static native void applyFrequency(int frequency);

	static native void applyScannerState(int scannerState);
	
}

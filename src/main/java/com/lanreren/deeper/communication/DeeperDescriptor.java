package com.lanreren.deeper.communication;

import com.lanreren.deeper.presentation.SonarDataCharacteristic;

/**
 * What a connected device reported about itself.
 */
public interface DeeperDescriptor {

    String getFirmwareVersion();

    String getHardwareVersion();

    String getMcuId();

    int getBatteryLevel();

    int getBatteryFaultState();

    float getTemperature();

    boolean isDetailedImagingSupported();

    boolean isIceHoleImagingSupported();

    boolean isFlashingLEDSupported();

    boolean hasLocationReceiver();

    boolean isCharging();

    boolean isOutOfWater();

    int getDeeperModel();

    SonarDataCharacteristic getSonarDataCharacteristic();

    default int getModel() {
        return getDeeperModel();
    }

    default String getVersion() {
        return getFirmwareVersion();
    }

    default String getSerialNumber() {
        return getMcuId();
    }

    /** 1 while the device is too cold (its battery fault state). */
    default int getTemperatureState() {
        return getBatteryFaultState();
    }

    default boolean supportsIceFishing() {
        return isIceHoleImagingSupported();
    }

    default boolean supportsGps() {
        return hasLocationReceiver();
    }

    default boolean isSettingsAvailable() {
        return isDetailedImagingSupported();
    }
}

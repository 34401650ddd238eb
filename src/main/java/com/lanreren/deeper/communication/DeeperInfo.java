/*
 * Implements DeeperDescriptor by reading DeeperProperties afresh on each call, with nothing cached
 * here. Version and id strings are built from byte arrays. Unset battery level and temperature are
 * replaced by sentinel values, and the sonar characteristic is chosen from the model number.
 */
package com.lanreren.deeper.communication;

import com.lanreren.deeper.presentation.SonarDataCharacteristic;

final class DeeperInfo implements DeeperDescriptor {

    public DeeperInfo() {}

    @Override
    public String getFirmwareVersion() {
        // new String(byte[]) decodes with the platform default charset.
        return new String(DeeperProperties.firmwareVersionUtf8());
    }

    @Override
    public String getHardwareVersion() {
        return new String(DeeperProperties.hardwareVersionUtf8());
    }

    @Override
    public String getMcuId() {
        return new String(DeeperProperties.mcuIdUtf8());
    }

    @Override
    public int getBatteryLevel() {
        int level = DeeperProperties.retrieveBatteryLevel();
        // An unset level becomes Integer.MIN_VALUE. DeeperLink.handleConnectionLost treats that
        // value as an unknown battery and tries to reconnect.
        if (level == DeeperProperties.unsetValue) {
            level = Integer.MIN_VALUE;
        }

        return level;
    }

    @Override
    public int getBatteryFaultState() {
        return DeeperProperties.retrieveBatteryFaultState();
    }

    @Override
    public float getTemperature() {
        float temp = DeeperProperties.retrieveTemperature();
        // Float.MIN_VALUE is the smallest positive float, about 1.4E-45, so an unset reading
        // appears as a tiny positive temperature.
        if (temp == DeeperProperties.unsetValue) {
            temp = Float.MIN_VALUE;
        }

        return temp;
    }

    @Override
    public boolean isDetailedImagingSupported() {
        return DeeperProperties.isDetailedImagingSupported();
    }

    @Override
    public boolean isIceHoleImagingSupported() {
        return DeeperProperties.isIceHoleImagingSupported();
    }

    @Override
    public boolean isFlashingLEDSupported() {
        return DeeperProperties.isFlashingLEDSupported();
    }

    @Override
    public boolean hasLocationReceiver() {
        return DeeperProperties.hasLocationReceiver();
    }

    @Override
    public boolean isCharging() {
        return DeeperProperties.isCharging();
    }

    @Override
    public boolean isOutOfWater() {
        return DeeperProperties.isOutOfWater();
    }

    @Override
    public int getDeeperModel() {
        return DeeperProperties.retrieveDeeperModel();
    }

    /**
     * This is not part of DeeperDescriptor. DeeperLink uses it to decide whether to wait for a
     * Bluetooth device after losing it.
     */
    public boolean isAutoConnectSupported() {
        return DeeperProperties.isAutoConnectSupported();
    }

    @Override
    public SonarDataCharacteristic getSonarDataCharacteristic() {
        // Models 1 and 2 share one characteristic, and models 4 through 7 share another. Any other
        // model gives null, and DeeperDataDispatcher then drops sonar data.
        switch (getDeeperModel()) {
            case 0:
                return SonarDataCharacteristic.limitedRange;
            case 1:
            case 2:
                return SonarDataCharacteristic.narrowBeam;
            case 3:
                return SonarDataCharacteristic.weedSensor;
            case 4:
            case 5:
            case 6:
            case 7:
                return SonarDataCharacteristic.fineResolution;
            default:
                return null;
        }
    }
}

/*
 * Sonar frame that also carries its timestamp, gain and channel, and hands itself to a
 * SessionRecorder the first time setTag is called.
 */
package com.lanreren.deeper;

import com.lanreren.deeper.presentation.SonarData;

public class RecordableSonarData extends SonarData {

    private final long timestamp;
    private final float gain;
    private final byte channel;
    private SessionRecorder recorder;

    public RecordableSonarData(long timestamp, byte channel, float range, float gain, float[] sonarFrame, byte[] imageData, byte[] arcFrame, long sourceTimestamp, SessionRecorder recorder) {
        super(range, sonarFrame, imageData, arcFrame, sourceTimestamp);
        this.recorder = recorder;
        this.timestamp = timestamp;
        this.gain = gain;
        this.channel = channel;
    }

    @Override
    public void setTag(Object tag) {
        // Only the first call records. The tag bytes are passed on, or null when the tag is not a
        // byte array, and the recorder reference is then dropped so later calls do nothing.
        if (recorder != null) {
            byte[] data = tag instanceof byte[] ? (byte[]) tag : null;
            recorder.add(timestamp, this, data);
            recorder = null;
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getGain() {
        return gain;
    }

    public byte getChannel() {
        return channel;
    }
}

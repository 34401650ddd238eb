/*
 * Adapts RawSignalBuffer to the renderer interface and paints each column from the sensitivity
 * preference. The buffer is created lazily on first use. release runs once per frame: it rereads
 * the sensitivity, resets pending positions, and drops the cached columns when the sensitivity
 * changes, so they are repainted at the new setting.
 */
package com.beldelix.deeper.animation;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.lanreren.deeper.SonarSignal;
import com.lanreren.deeper.presentation.SmartPainter;
import com.lanreren.deeper.presentation.SonarData;
import com.lanreren.util.Sequence;
import com.beldelix.utilities.deeper.SettingsUtils;

public class RawRenderer implements DataRenderer, RawSignalBuffer.Renderer {
    private RawSignalBuffer buffer;
    private int sensitivity;
    private SharedPreferences preferences;
    private final int bufferSize;
    private int lastSensitivity = -1;

    public RawRenderer(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    @Override
    public void initialize(Context context) {
        // Must run before release, which reads from these preferences.
        preferences = SettingsUtils.getPreferences(context);
    }

    /**
     * lastSensitivity starts at -1, so the first call also clears the new buffer unless the stored
     * value is -1.
     */
    @Override
    public void release() {
        ensureBuffer();
        sensitivity = preferences.getInt("sensitivity", 0);
        buffer.clearPending();
        if (lastSensitivity != sensitivity) {
            buffer.clear();
        }
        lastSensitivity = sensitivity;
    }

    private void ensureBuffer() {
        if (buffer == null) {
            buffer = new RawSignalBuffer(bufferSize);
        }
    }

    @Override
    public void renderRow(SonarData data, int[] pixels) {
        // Uses the sensitivity read at the last release, so a change only applies from the next
        // frame.
        SmartPainter.paintColumn(data, sensitivity, pixels);
    }

    @Override
    public void drawFrame(Canvas canvas, RectF client, float depth, Sequence<SonarSignal> chain,
                          int shift) {
        ensureBuffer();
        buffer.render(chain, this, canvas, client, depth);
    }

    @Override
    public float getHeightRatio(Sequence<SonarSignal> chain) {
        ensureBuffer();
        return buffer.computeCoverage(chain);
    }
}

/*
 * Composite renderer that draws the same frame with primary and then secondary, so secondary
 * paints over primary. Its initialize and release do nothing, so the wrapped renderers must be
 * initialized by their owner.
 */
package com.beldelix.deeper.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.lanreren.deeper.SonarSignal;
import com.lanreren.util.Sequence;

public class ProcessedSignalRenderer implements DataRenderer {

    private final DataRenderer primary;
    private final DataRenderer secondary;

    public ProcessedSignalRenderer(DataRenderer primary, DataRenderer secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public void initialize(Context context) {
    }

    @Override
    public void release() {
    }

    @Override
    public void drawFrame(Canvas canvas, RectF rect, float depth, Sequence<SonarSignal> chain,
                          int shift) {
        primary.drawFrame(canvas, rect, depth, chain, shift);
        secondary.drawFrame(canvas, rect, depth, chain, shift);
    }

    @Override
    public float getHeightRatio(Sequence<SonarSignal> chain) {
        // Always claims the full height, whatever the chain holds.
        return 1f;
    }
}

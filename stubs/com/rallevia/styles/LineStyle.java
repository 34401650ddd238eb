/*
 * Stand-in for the map SDK's LineStyle: the look of a line, fixed when built.
 */
package com.rallevia.styles;

import com.rallevia.graphics.Color;

public class LineStyle {
    private final Color color;
    private final LineJoinType lineJoinType;
    private final float stretchFactor;
    private final float width;

    LineStyle(LineStyleBuilder builder) {
        color = builder.getColor();
        lineJoinType = builder.getLineJoinType();
        stretchFactor = builder.getStretchFactor();
        width = builder.getWidth();
    }
}

/*
 * Stand-in for the map SDK's PolygonStyle: a polygon's fill colour and outline, fixed when built.
 */
package com.rallevia.styles;

import com.rallevia.graphics.Color;

public class PolygonStyle {
    private final Color color;
    private final LineStyle lineStyle;

    PolygonStyle(Color color, LineStyle lineStyle) {
        this.color = color;
        this.lineStyle = lineStyle;
    }
}

/*
 * Stand-in for the map SDK's PolygonStyleBuilder.
 */
package com.rallevia.styles;

import com.rallevia.graphics.Color;

public class PolygonStyleBuilder {
    private Color color = new Color(0xFFFFFFFF);
    private LineStyle lineStyle;

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
    }

    public PolygonStyle buildStyle() {
        return new PolygonStyle(color, lineStyle);
    }
}

/*
 * Stand-in for the map SDK's LineStyleBuilder.
 */
package com.rallevia.styles;

import com.rallevia.graphics.Color;

public class LineStyleBuilder {
    private Color color = new Color(0xFFFFFFFF);
    private LineJoinType lineJoinType = LineJoinType.LINE_JOIN_TYPE_ROUND;
    private float stretchFactor = 1;
    private float width = 1;

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public LineJoinType getLineJoinType() {
        return lineJoinType;
    }

    public void setLineJoinType(LineJoinType lineJoinType) {
        this.lineJoinType = lineJoinType;
    }

    public float getStretchFactor() {
        return stretchFactor;
    }

    public void setStretchFactor(float stretchFactor) {
        this.stretchFactor = stretchFactor;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public LineStyle buildStyle() {
        return new LineStyle(this);
    }
}

/*
 * Stand-in for the map SDK's BalloonPopupStyleBuilder.
 */
package com.rallevia.styles;

import com.rallevia.graphics.Color;

public class BalloonPopupStyleBuilder {
    private BalloonPopupMargins leftMargins = new BalloonPopupMargins(0, 0, 0, 0);
    private BalloonPopupMargins titleMargins = new BalloonPopupMargins(0, 0, 0, 0);
    private int placementPriority;
    private Color color = new Color(0xFFFFFFFF);
    private Color titleColor = new Color(0xFF000000);
    private Color strokeColor = new Color(0xFF000000);
    private int strokeWidth = 1;
    private int cornerRadius = 3;

    public BalloonPopupMargins getLeftMargins() {
        return leftMargins;
    }

    public void setLeftMargins(BalloonPopupMargins leftMargins) {
        this.leftMargins = leftMargins;
    }

    public BalloonPopupMargins getTitleMargins() {
        return titleMargins;
    }

    public void setTitleMargins(BalloonPopupMargins titleMargins) {
        this.titleMargins = titleMargins;
    }

    public int getPlacementPriority() {
        return placementPriority;
    }

    public void setPlacementPriority(int placementPriority) {
        this.placementPriority = placementPriority;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Color getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(Color titleColor) {
        this.titleColor = titleColor;
    }

    public Color getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(Color strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public BalloonPopupStyle buildStyle() {
        return new BalloonPopupStyle(this);
    }
}

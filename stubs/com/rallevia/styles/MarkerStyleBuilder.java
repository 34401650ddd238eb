/*
 * Stand-in for the map SDK's MarkerStyleBuilder.
 */
package com.rallevia.styles;

import com.rallevia.graphics.Bitmap;

public class MarkerStyleBuilder {
    Bitmap bitmap;
    boolean hideIfOverlapped = true;
    float size = -1;
    boolean scaleWithDPI = true;
    BillboardScaling scalingMode = BillboardScaling.BILLBOARD_SCALING_CONST_SCREEN_SIZE;
    float anchorX;
    float anchorY;
    private BillboardOrientation orientationMode = BillboardOrientation.BILLBOARD_ORIENTATION_FACE_CAMERA;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setHideIfOverlapped(boolean hideIfOverlapped) {
        this.hideIfOverlapped = hideIfOverlapped;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setScaleWithDPI(boolean scaleWithDPI) {
        this.scaleWithDPI = scaleWithDPI;
    }

    public void setScalingMode(BillboardScaling scalingMode) {
        this.scalingMode = scalingMode;
    }

    public void setAnchorPoint(float x, float y) {
        anchorX = x;
        anchorY = y;
    }

    public BillboardOrientation getOrientationMode() {
        return orientationMode;
    }

    public void setOrientationMode(BillboardOrientation orientationMode) {
        this.orientationMode = orientationMode;
    }

    public MarkerStyle buildStyle() {
        return new MarkerStyle(this);
    }
}

/*
 * Stand-in for the map SDK's MarkerStyle: a marker's image, size and placement, fixed when built.
 */
package com.rallevia.styles;

import com.rallevia.graphics.Bitmap;

public class MarkerStyle {
    private final Bitmap bitmap;
    private final float size;
    private final float anchorX;
    private final float anchorY;
    private final BillboardOrientation orientationMode;
    private final BillboardScaling scalingMode;

    MarkerStyle(MarkerStyleBuilder b) {
        bitmap = b.bitmap;
        size = b.size;
        anchorX = b.anchorX;
        anchorY = b.anchorY;
        orientationMode = b.getOrientationMode();
        scalingMode = b.scalingMode;
    }
}

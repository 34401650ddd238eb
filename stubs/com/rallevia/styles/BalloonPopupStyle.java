/*
 * Stand-in for the map SDK's BalloonPopupStyle: a balloon popup's colours and margins, fixed when
 * built.
 */
package com.rallevia.styles;

import com.rallevia.graphics.Color;

public class BalloonPopupStyle {
    private final BalloonPopupMargins leftMargins;
    private final BalloonPopupMargins titleMargins;
    private final int placementPriority;
    private final Color color;
    private final Color titleColor;
    private final Color strokeColor;
    private final int strokeWidth;
    private final int cornerRadius;

    BalloonPopupStyle(BalloonPopupStyleBuilder b) {
        leftMargins = b.getLeftMargins();
        titleMargins = b.getTitleMargins();
        placementPriority = b.getPlacementPriority();
        color = b.getColor();
        titleColor = b.getTitleColor();
        strokeColor = b.getStrokeColor();
        strokeWidth = b.getStrokeWidth();
        cornerRadius = b.getCornerRadius();
    }
}

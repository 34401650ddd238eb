/*
 * Stand-in for the map SDK's Marker: an image at a position, turned by a rotation in degrees.
 */
package com.rallevia.vectorelements;

import com.rallevia.core.MapPos;
import com.rallevia.styles.MarkerStyle;

public class Marker extends Billboard {
    private MarkerStyle style;
    private float rotation;

    public Marker(MapPos pos, MarkerStyle style) {
        super(pos);
        this.style = style;
    }

    public MarkerStyle getStyle() {
        return style;
    }

    public void setStyle(MarkerStyle style) {
        this.style = style;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}

/*
 * Stand-in for the map SDK's Options: the map view's settings (base projection, rotation).
 */
package com.rallevia.components;

import com.rallevia.projections.EPSG3857;
import com.rallevia.projections.Projection;

public class Options {
    private final Projection baseProjection = new EPSG3857();
    private boolean rotatable = true;

    public Projection getBaseProjection() {
        return baseProjection;
    }

    public void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }

    public boolean isRotatable() {
        return rotatable;
    }
}

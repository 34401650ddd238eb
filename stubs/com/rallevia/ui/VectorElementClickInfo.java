/*
 * Stand-in for the map SDK's VectorElementClickInfo: a click on a vector element.
 */
package com.rallevia.ui;

import com.rallevia.core.MapPos;
import com.rallevia.vectorelements.VectorElement;

public class VectorElementClickInfo {
    private final MapPos elementClickPos;
    private final VectorElement vectorElement;

    public VectorElementClickInfo(MapPos elementClickPos, VectorElement vectorElement) {
        this.elementClickPos = elementClickPos;
        this.vectorElement = vectorElement;
    }

    public MapPos getElementClickPos() {
        return elementClickPos;
    }

    public VectorElement getVectorElement() {
        return vectorElement;
    }
}

/*
 * Stand-in for the map SDK's VectorElementEventListener: told of clicks on a vector layer's
 * elements; returning true stops the click there.
 */
package com.rallevia.layers;

import com.rallevia.ui.VectorElementClickInfo;

public class VectorElementEventListener {
    public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
        return false;
    }
}

/*
 * Stand-in for the map SDK's VectorElement: the base of map elements, with visibility and
 * metadata.
 */
package com.rallevia.vectorelements;

import com.rallevia.core.MapBounds;
import com.rallevia.core.Variant;

import java.util.HashMap;
import java.util.Map;

public abstract class VectorElement {
    private final Map<String, Variant> metaData = new HashMap<>();
    private boolean visible = true;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setMetaDataElement(String key, Variant value) {
        metaData.put(key, value);
    }

    public Variant getMetaDataElement(String key) {
        return metaData.get(key);
    }

    /** The element's bounds in its data source's projection. */
    public abstract MapBounds getBounds();
}

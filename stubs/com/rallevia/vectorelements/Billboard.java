/*
 * Stand-in for the map SDK's Billboard: an element drawn at one position (markers, popups).
 */
package com.rallevia.vectorelements;

import com.rallevia.core.MapBounds;
import com.rallevia.core.MapPos;

public abstract class Billboard extends VectorElement {
    private MapPos pos;

    Billboard(MapPos pos) {
        this.pos = pos;
    }

    public MapPos getPos() {
        return pos;
    }

    public void setPos(MapPos pos) {
        this.pos = pos;
    }

    @Override
    public MapBounds getBounds() {
        return new MapBounds(pos, pos);
    }
}

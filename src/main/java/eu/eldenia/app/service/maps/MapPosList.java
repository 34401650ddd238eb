/*
 * Wraps a MapPosVector that is created on the first add or read, so getPositions never returns
 * null. isEmpty treats a vector that was never created as empty and does not allocate one.
 */
package eu.eldenia.app.service.maps;

import com.rallevia.core.MapPos;
import com.rallevia.core.MapPosVector;

public class MapPosList {

    private MapPosVector positions;

    public final void addPosition(MapPos pos) {
        if(this.positions == null) {
            this.positions = new MapPosVector();
        }

        this.positions.add(pos);
    }

    /**
     * Empties the vector but keeps it, so a later getPositions returns the same instance.
     */
    public final void clear() {
        if(this.positions != null) {
            this.positions.clear();
        }

    }

    public final boolean isEmpty() {
        return this.positions == null || this.positions.isEmpty();
    }

    public final MapPosVector getPositions() {
        if(this.positions == null) {
            this.positions = new MapPosVector();
        }
        return this.positions;
    }
}

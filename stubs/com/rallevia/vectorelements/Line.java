/*
 * Stand-in for the map SDK's Line: a polyline; it keeps its own copy of the positions it is given.
 */
package com.rallevia.vectorelements;

import com.rallevia.core.MapBounds;
import com.rallevia.core.MapPosVector;
import com.rallevia.styles.LineStyle;

public class Line extends VectorElement {
    private final LineStyle style;
    private MapPosVector poses;

    public Line(MapPosVector poses, LineStyle style) {
        this.poses = new MapPosVector(poses);
        this.style = style;
    }

    public MapPosVector getPoses() {
        return new MapPosVector(poses);
    }

    public void setPoses(MapPosVector poses) {
        this.poses = new MapPosVector(poses);
    }

    public LineStyle getStyle() {
        return style;
    }

    @Override
    public MapBounds getBounds() {
        return Polygon.boundsOf(poses);
    }
}

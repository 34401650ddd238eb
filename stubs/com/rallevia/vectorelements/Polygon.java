/*
 * Stand-in for the map SDK's Polygon: an outer ring with holes; it keeps its own copies of the
 * positions it is given.
 */
package com.rallevia.vectorelements;

import com.rallevia.core.MapBounds;
import com.rallevia.core.MapPos;
import com.rallevia.core.MapPosVector;
import com.rallevia.core.MapPosVectorVector;
import com.rallevia.styles.PolygonStyle;

public class Polygon extends VectorElement {
    private final PolygonStyle style;
    private MapPosVector poses;
    private MapPosVectorVector holes = new MapPosVectorVector();

    public Polygon(MapPosVector poses, PolygonStyle style) {
        this.poses = new MapPosVector(poses);
        this.style = style;
    }

    public MapPosVector getPoses() {
        return new MapPosVector(poses);
    }

    public void setPoses(MapPosVector poses) {
        this.poses = new MapPosVector(poses);
    }

    public MapPosVectorVector getHoles() {
        return new MapPosVectorVector(holes);
    }

    public void setHoles(MapPosVectorVector holes) {
        this.holes = new MapPosVectorVector(holes);
    }

    @Override
    public MapBounds getBounds() {
        return boundsOf(poses);
    }

    static MapBounds boundsOf(MapPosVector poses) {
        if (poses.isEmpty()) {
            return new MapBounds(new MapPos(Double.NaN, Double.NaN), new MapPos(Double.NaN, Double.NaN));
        }
        double minX = Double.POSITIVE_INFINITY, minY = minX, maxX = Double.NEGATIVE_INFINITY, maxY = maxX;
        for (int i = 0; i < poses.size(); i++) {
            MapPos p = poses.get(i);
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            maxX = Math.max(maxX, p.getX());
            maxY = Math.max(maxY, p.getY());
        }
        return new MapBounds(new MapPos(minX, minY), new MapPos(maxX, maxY));
    }
}

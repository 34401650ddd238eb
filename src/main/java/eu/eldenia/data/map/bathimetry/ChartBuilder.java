/*
 * Background request that applies pending chart changes, then rebuilds the bathymetry contours of
 * one chart index for the map. runInBackground runs the task under the shared chart locks. When
 * the task reports new data, or the renderer's scale differs from the one last stored for this
 * index, it asks Charting for polygon data and then isobath data, with this builder as the
 * receiver. addPoints turns each run of coordinates into projected map positions and makes it a
 * polygon outer ring, a hole or a line. The finished polygons and lines then replace the map
 * service's two data sources.
 */
package eu.eldenia.data.map.bathimetry;

import com.rallevia.core.MapPos;
import com.rallevia.core.MapPosVector;
import com.rallevia.core.MapPosVectorVector;
import com.rallevia.projections.Projection;
import com.rallevia.vectorelements.Line;
import com.rallevia.vectorelements.Polygon;
import com.rallevia.vectorelements.VectorElementVector;

import eu.eldenia.data.service.task.AsyncRequest;
import eu.eldenia.data.utils.Geo;

import java.util.concurrent.Callable;

public class ChartBuilder extends AsyncRequest<ChartBuilder> implements ChartBuilderJniCallbacks {

    /**
     * Holds collected points of Polygon until completed.
     */
    private final MapPosVector points = new MapPosVector();

    /**
     * minX above maxX marks the bounds as unset; appendPoints seeds all four from the first
     * coordinate pair.
     */
    private float minX = 1.0f;
    private float maxX = 0.0f;
    private float minY;
    private float maxY;

    private final ChartRenderer renderer;
    private final int index;
    private final Callable<Boolean> task;

    private long durationNanos = -1;

    private VectorElementVector polygons = new VectorElementVector();
    private VectorElementVector lines = new VectorElementVector();
    private MapPosVectorVector holes = new MapPosVectorVector();
    /**
     * Outer ring of the polygon being assembled; while it is non-null, each further closed run
     * becomes one of its holes.
     */
    private Polygon polygon;

    /**
     * True while polygon data is collected,
     * false while isobath lines are collected.
     */
    private boolean collecting;


    public ChartBuilder(OnCompleteListener<ChartBuilder> listener, int index, ChartRenderer renderer,
                               Callable<Boolean> task) {
        super(listener);
        this.index = index;
        this.renderer = renderer;
        this.task = task;
    }

    @Override
    protected ChartBuilder buildResult() {
        return self();
    }

    @Override
    protected void runInBackground() {
        // gridLock spans the whole alteration and rebuild, with alterationLock taken only around
        // the task; code taking both must use this order.
        synchronized (ChartingUtils.gridLock) {
            // Read before the task runs, so it can be compared with the current scale below.
            final float lastScale = ChartingUtils.unitScale[index];
            final Boolean hasModified;
            synchronized (ChartingUtils.alterationLock) {
                try {
                    hasModified = task.call();
                } catch (Exception e) {
                    throw new RuntimeException("Unexpected exception", e);
                }
            }

            if (renderer == null || renderer.getSonarMode() == 1) {
                return;
            }

            final float scale = renderer.getScale();
            // rebuild only on new data or a changed scale
            if (!hasModified && scale == lastScale) {
                return;
            }

            final long startTime = System.nanoTime();

            // Get the iso-bath data and add them to the map
            final float[] buffer = new float[200];

            // Polygons must be fetched while collecting is true and isobaths after it is false,
            // because addPoints uses the flag to choose what a run becomes.
            collecting = true;
            Charting.setGridSize(index, renderer.getSonarModeType());
            Charting.getPolygonData(index, scale, buffer, this);
            collecting = false;
            Charting.getIsobathData(index, scale, buffer, this);

            durationNanos = System.nanoTime() - startTime;

            // Recorded only after a full rebuild, so an early return leaves the old scale for the
            // next comparison.
            ChartingUtils.unitScale[index] = scale;

            if (renderer.getMapService() == null) {
                return;
            }

            renderer.getMapService().getPolygonDataSource().setAll(polygons);
            renderer.getMapService().getIsobathDataSource().setAll(lines);
        }
    }


    public long getDuration() {
        return durationNanos;
    }

    /**
     * data holds count floats as coordinate pairs. part 1 keeps the run open; any other part
     * closes it into a hole if a polygon is open, otherwise a new polygon while collecting,
     * otherwise a line. part 0 while collecting also completes the polygon, so a lone ring sent
     * with part 0 becomes the outer ring and is added at once.
     */
    public void addPoints(float[] data, int count, final int kind, final int part) {
        if (renderer.getMapService() == null) {
            return;
        }

        appendPoints(data, count, renderer.getMapService().getProjection());

        if (part != 1) {

            if (polygon != null) {
                // is hole
                holes.add(points);
            } else if (collecting) {
                // is polygon
                polygon = renderer.getMapService().createPolygon(points, kind);
            } else {
                // is line
                final Line line = renderer.getMapService().createLine(points);
                lines.add(line);
            }
            points.clear();
        }

        if (collecting && part == 0) {
            // iso-bath is complete, add to collection
            polygons.add(polygon);

            // Add holes
            polygon.setHoles(holes);
            holes.clear();

            // Reset
            polygon = null;
        }
    }

    /**
     * count is the number of floats, so a count of 6 yields three points; at least one pair is
     * needed to seed the bounds.
     */
    private void appendPoints(float[] data, int count, final Projection projection) {
        if (minX > maxX && count >= 2) {
            minX = data[0];
            maxX = data[0];
            minY = data[1];
            maxY = data[1];
        }

        if (renderer == null || renderer.getMapService() == null || projection == null) {
            return;
        }

        for (int i = 0; i < count; i += 2) {

            final float x = data[i];
            final float y = data[i + 1];

            if (x > maxX) {
                maxX = x;
            } else if (x < minX) {
                minX = x;
            }

            if (y > maxY) {
                maxY = y;
            } else if (y < minY) {
                minY = y;
            }

            final MapPos mapPos = Geo.instance.createMapPos(data[i], data[i + 1]);

            // Convert from WGS84 to the map projection.
            points.add(projection.fromWgs84(mapPos));
        }
    }

    public void build() {
        executeSerial();
    }

    protected ChartBuilder self() {
        return this;
    }
}

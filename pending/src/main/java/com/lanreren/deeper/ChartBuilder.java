/*
 * Rebuilds the on-map chart for one chart slot as an AsyncRequest. doInBackground first runs the
 * supplied alteration callable to change native chart data. If the callable reports a change, or
 * the renderer's unit scale differs from the one last used, it has the native Charting code stream
 * polygon and then isobath vertices back through addPoints. addPoints turns those vertices into
 * polygons with holes or into thin lines, and the finished sets replace the contents of the map
 * service's route and track data sources. The whole run holds Charting.chartLock, so other native
 * chart reads and writes wait for it.
 */
package com.lanreren.deeper;

import com.lanreren.util.AsyncRequest;
import com.lanreren.util.AsyncRequest$OnCompleteListener;
import com.lanreren.util.Geo;
import com.renvinor.projections.Projection;
import com.renvinor.vectorelements.Line;
import com.renvinor.vectorelements.Polygon;
import com.renvinor.wrappedcommons.MapPosVector;
import com.renvinor.wrappedcommons.MapPosVectorVector;
import com.renvinor.wrappedcommons.VectorElementVector;

import java.util.concurrent.Callable;

public class ChartBuilder extends AsyncRequest<ChartBuilder> {

    /**
     * May be null; then the alteration still runs but nothing is rendered.
     */
    private final ChartRenderer _renderer;
    /**
     * Stays -1 unless a rebuild ran; Charting's listeners act only on positive values.
     */
    private long _renderingDuration;
    private VectorElementVector _allPolygons;
    private VectorElementVector _allLines;
    private MapPosVectorVector _holes;
    /**
     * Outer ring of the polygon being assembled; while it is set, each further completed ring
     * becomes one of its holes.
     */
    private Polygon _polygon;
    /**
     * True during getPolygonData and false during getIsobathData; it decides whether a completed
     * ring becomes a polygon or a thin line.
     */
    private boolean _buildPolygons;
    private final MapPosVector _points = new MapPosVector();
    private float _lngMax;
    private float _lngMin;
    private final int _chartIndex;
    private float _latMax;
    private float _latMin;
    private final Callable<Boolean> _alteration;

    public ChartBuilder(AsyncRequest$OnCompleteListener<ChartBuilder> listener, int chartIndex, ChartRenderer renderer, Callable<Boolean> alteration) {
        super(listener);

        _chartIndex = chartIndex;
        // _latMin above _latMax marks the bounds as unset, so the first buildPoints call with a
        // vertex seeds them.
        _latMin = 1;
        _latMax = 0;
        _renderingDuration = -1;
        _allPolygons = new VectorElementVector();
        _allLines = new VectorElementVector();
        _holes = new MapPosVectorVector();
        _renderer = renderer;
        _alteration = alteration;
    }

    @Override
    protected void doInBackground() {
        synchronized (Charting.chartLock) {

            // Scale last used for this slot, read before the alteration so that a unit change on
            // its own can force a rebuild.
            final float oldScale = Charting.unitScales[_chartIndex];
            final Boolean result;

            synchronized (Charting.alterationLock) {
                try {
                    result = _alteration.call();
                } catch (Exception e) {
                    throw new RuntimeException("Unexpected exception", e);
                }
            }

            if (_renderer != null) {
                final float scale = _renderer.getUnitScale();

                // Example: a false result with a stored scale of 1 and a current scale of 0.9144
                // still rebuilds, and 0.9144 is then stored for the next comparison.
                if (result || scale != oldScale) {
                    final long startTime = System.nanoTime();
                    final float[] buffer = new float[200];
                    _buildPolygons = true;
                    Charting.getPolygonData(_chartIndex, scale, buffer, this);
                    _buildPolygons = false;
                    Charting.getIsobathData(_chartIndex, scale, buffer, this);
                    _renderingDuration = System.nanoTime() - startTime;
                    Charting.unitScales[_chartIndex] = scale;

                    _renderer.getMapService().getRouteDataSource().setAll(_allPolygons);
                    _renderer.getMapService().getTrackDataSource().setAll(_allLines);
                }
            }
        }
    }

    @Override
    protected ChartBuilder asRequest() {
        return this;
    }

    public long renderingDuration() {
        return _renderingDuration;
    }

    // Called from native code while chart data is being read.
    private void addPoints(float[] buffer, int count, int flags, int type) {
        buildPoints(buffer, count);

        // Type 1 means the ring continues in a later call, so points keep piling up in _points.
        // Any other type completes the ring, which becomes a hole of the open polygon, a new
        // polygon while building polygons, or an isobath line.
        if (type != 1) {
            if (_polygon != null) {
                _holes.add(_points);
            } else if (_buildPolygons) {
                _polygon = _renderer.getMapService().createPolygon(_points, flags);
            } else {
                Line line = _renderer.getMapService().createThinLine(_points);
                _allLines.add(line);
            }

            _points.clear();
        }

        // Type 0 while building polygons closes the open polygon. Example: an outer ring sent with
        // type 2 and then a hole sent with type 0 yield one polygon with one hole, while a lone
        // ring with type 0 becomes a polygon with no holes.
        if (_buildPolygons && type == 0) {
            _allPolygons.add(_polygon);
            _polygon.setHoles(_holes);
            _holes.clear();
            _polygon = null;
        }
    }

    private void buildPoints(float[] buffer, int vertexCount) {

        // vertexCount counts floats, two per vertex, so at least 2 means at least one vertex is
        // present.
        if (_latMin > _latMax && vertexCount >= 2) {
            _latMin = buffer[0];
            _latMax = buffer[0];
            _lngMin = buffer[1];
            _lngMax = buffer[1];
        }

        final Projection projection = _renderer.getMapService().getProjection();

        // Latitude and longitude alternate in the buffer, so i steps by 2; for example, a count of
        // 6 reads three vertices.
        for (int i = 0; i < vertexCount; i += 2) {
            float latitude = buffer[i];
            float longitude = buffer[i + 1];

            // The bounds grow across every call of a run, covering both polygons and isobaths.
            if (latitude > _latMax) {
                _latMax = latitude;
            } else if (latitude < _latMin) {
                _latMin = latitude;
            }

            if (longitude > _lngMax) {
                _lngMax = longitude;
            } else if (longitude < _lngMin) {
                _lngMin = longitude;
            }

            _points.add(projection.fromWgs84(Geo.fromLatLng(latitude, longitude)));
        }
    }
}

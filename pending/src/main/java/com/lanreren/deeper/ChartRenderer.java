/*
 * Draws live and replayed navigation for one chart slot on a DeeperMapView. It shows a growing
 * track line, a boat marker rotated to the bearing of its last move, a target marker tied to a
 * time along a loaded travel path, and a depth popup for tapped points. init creates the
 * MapService and its layers once, and later calls share the track, marker and popup data sources
 * taken from it. Positions passed in are WGS84 and are projected before being stored, except in
 * appendPoses, which takes positions that are already projected. It also supplies the unit scale
 * and map service that ChartBuilder uses when rebuilding the chart.
 */
package com.lanreren.deeper;

import android.content.Context;
import android.location.Location;

import com.lanreren.deeper.ui.DeeperMapView;
import com.lanreren.service.MapService;
import com.lanreren.util.Geo;
import com.renvinor.core.MapPos;
import com.renvinor.datasources.LocalVectorDataSource;
import com.renvinor.ui.VectorElementClickInfo;
import com.renvinor.vectorelements.BalloonPopup;
import com.renvinor.vectorelements.Line;
import com.renvinor.vectorelements.Marker;
import com.renvinor.wrappedcommons.MapPosVector;
import com.beldelix.utilities.deeper.SettingsUtils;

public class ChartRenderer {

    private final Context context;
    private final int chartIndex;
    private DeeperMapView mapView;

    /**
     * Projected points of the live segment shown by trackLine; cleared whenever a new segment
     * starts.
     */
    private MapPosVector trackPoses;

    /**
     * Last WGS84 position of the boat, used as the start of the next bearing; null until the first
     * update.
     */
    private MapPos lastPos;
    private Marker boatMarker;
    private Marker targetMarker;

    private MapService mapService;

    private LocalVectorDataSource trackSource;
    private LocalVectorDataSource markerSource;
    private LocalVectorDataSource popupSource;
    private Line trackLine;
    private BalloonPopup popup;
    private TravelPath travelPath;
    /**
     * Time asked for by showTime before any travel path existed; it is replayed once
     * showTravelPath runs.
     */
    private Long pendingTime;

    /**
     * Конструктор нового экземпляра чарт-рендерера
     *
     * @param context    контекст
     * @param chartIndex индекс чарта
     * @param mapView    ссылка на канву
     */
    public ChartRenderer(Context context, int chartIndex, DeeperMapView mapView) {
        this.trackPoses = new MapPosVector();
        this.context = context;
        this.chartIndex = chartIndex;
        this.mapView = mapView;
        init();
    }

    /**
     * Добавить новую позицию к треку
     *
     * @param position позиция
     * @param forward  если true - начать новую линию трека
     */
    public final void addPosition(MapPos position, boolean forward) {
        // Starts a new segment: the old line keeps its points, and a new line
        // object takes over the live track.
        if (forward) {
            trackPoses.clear();
            trackLine = mapService.createLine(trackPoses);
            trackSource.add(trackLine);
        }

        // The bearing from the previous position rotates the boat; on the first call lastPos is
        // null and the bearing is 0.
        updateBoat(position, distanceBetween(lastPos, position));
        trackPoses.add(mapService.fromWgs84(position));
        trackLine.setPoses(trackPoses);
        lastPos = position;
    }

    /**
     * Отобразить путь
     *
     * @param travelPath путь
     */
    public final void showTravelPath(TravelPath travelPath) {
        this.travelPath = travelPath;
        MapPosVector poses = new MapPosVector();

        for (int i = 0; i < travelPath.size(); i++) {
            poses.add(mapService.fromWgs84(travelPath.get(i)));
        }

        // The travel path gets its own line in the track source, separate from the live trackLine.
        Line line = mapService.createLine(poses);
        trackSource.add(line);

        if (pendingTime != null) {
            showTime(pendingTime);
            pendingTime = null;
        }
    }

    /**
     * Добавить новый набор позиций
     *
     * @param positions набор позиций
     */
    public final void appendPoses(MapPosVector positions) {
        // The live line is taken out, and the old and new points are frozen into a new static
        // line. The live line then restarts from the last appended point so later addPosition
        // calls continue from there. Example: 5 live points plus 3 appended give an 8-point static
        // line and a 1-point live line.
        trackSource.remove(trackLine);
        MapPosVector poses = new MapPosVector();

        for (int i = 0; i < trackPoses.size(); i++) {
            poses.add(trackPoses.get(i));
        }

        for (int i = 0; i < positions.size(); i++) {
            poses.add(positions.get(i));
        }

        trackSource.add(mapService.createLine(poses));

        MapPos lastPose = null;
        if (positions.size() > 0) {
            lastPose = positions.get((int) positions.size() - 1);
            // The positions are already projected, so lastPos is converted back to WGS84 for later
            // bearing calculations.
            lastPos = mapService.toWgs84(lastPose);
        }

        trackPoses.clear();
        // If positions is empty, no point is added here and lastPos keeps its old value.
        if (lastPose != null) {
            trackPoses.add(lastPose);
        }
        trackLine.setPoses(trackPoses);
        trackSource.add(trackLine);
        if (lastPos != null) {
            placeBoat(lastPos);
        }
    }

    /**
     * Moves and rotates the boat without extending the track; a null location is ignored.
     */
    public void updateLocation(Location location) {
        if (location!=null) {
            MapPos position = Geo.fromLocation(location);
            updateBoat(position, distanceBetween(lastPos, position));
            lastPos = position;
        }
    }

    private void updateBoat(MapPos position, float azimuth) {
        placeBoat(position);
        // Rotation is the negated bearing; for example, a bearing of 90 sets a rotation of -90.
        boatMarker.setRotation(-1 * azimuth);
    }

    private void placeBoat(MapPos position) {
        // The marker is created on first placement and reused afterwards.
        if (boatMarker == null) {
            boatMarker = mapService.createMarker(context, position);
            markerSource.add(boatMarker);
        }

        boatMarker.setPos(mapService.fromWgs84(position));
    }

    private void updateTarget(MapPos position, float azimuth) {
        placeTarget(position);
    }

    private void placeTarget(MapPos position) {
        if (targetMarker == null) {
            targetMarker = mapService.createAltMarker(context, position);
            markerSource.add(targetMarker);
        }

        targetMarker.setPos(mapService.fromWgs84(position));
    }

    public final void reset() {
        clearAll(false);
    }

    /**
     * After trackSource.removeAll, the emptied live trackLine is added back so addPosition still
     * has a line to extend. popupSource is the route data source that ChartBuilder also fills with
     * chart polygons.
     */
    public final void clearAll(boolean shouldRemoveBoat) {
        popupSource.removeAll();
        trackSource.removeAll();
        trackPoses.clear();
        trackLine.setPoses(trackPoses);
        trackSource.add(trackLine);
        removePopup();
        removeTarget();

        if (shouldRemoveBoat) {
            removeBoat();
        }
    }

    public void clearTrack() {
        trackPoses.clear();
        trackLine.setPoses(trackPoses);
    }

    /**
     * The result is a bearing in degrees rather than a distance, and callers use it to rotate
     * markers; it is 0 when either position is null.
     */
    private float distanceBetween(MapPos start, MapPos end) {
        if (start != null && end != null) {
            final float[] outputArray = new float[2];
            Location.distanceBetween(start.getY(), start.getX(), end.getY(), end.getX(), outputArray);

            // Index 1 holds the initial bearing.
            return outputArray[1];
        } else {
            return 0;
        }
    }

    public final void showTime(long timeInMillis) {
        if (travelPath == null) {
            pendingTime = timeInMillis;
        } else {
            int index = travelPath.indexOfTime(timeInMillis);

            if (index >= 0) {
                // When the found sample lies more than 30000 from the requested time, the target
                // is hidden instead of being placed at that sample.
                if (Math.abs(travelPath.timeAt(index) - timeInMillis) > 30000) {
                    removeTarget();
                } else {
                    MapPos pos = travelPath.get(index);
                    float azimuth;

                    // The bearing runs from the sample before the index to the sample at the
                    // index, and index 0 uses samples 0 and 1. For example, index 4 uses samples 3
                    // and 4.
                    if (travelPath.size() > 1) {
                        MapPos prevPos = travelPath.get(index != 0 ? index : 1);
                        azimuth = distanceBetween(travelPath.get(Math.max(0, index - 1)), prevPos);
                    } else {
                        azimuth = 0;
                    }

                    updateTarget(pos, azimuth);
                }
            }
        }
    }

    private void removeBoat() {
        if (boatMarker != null) {
            markerSource.remove(boatMarker);
            boatMarker = null;
        }
    }

    private void removeTarget() {
        if (targetMarker != null) {
            markerSource.remove(targetMarker);
            targetMarker = null;
        }
    }

    /**
     * Depth is evaluated in the native chart at the tapped WGS84 point; NaN means there is no
     * chart value, and then no popup is shown.
     */
    public final void showClickPopup(VectorElementClickInfo clickInfo) {
        removePopup();
        MapPos position = mapService.toWgs84(clickInfo.getElementClickPos());
        double depth = Charting.evaluateDepth(chartIndex, position.getY(), position.getX());

        if (!Double.isNaN(depth)) {
            popup = mapService.createBalloonPopup(context, clickInfo, (float) depth);
            popupSource.add(popup);
        }
    }

    private void removePopup() {
        if (popup != null) {
            popupSource.remove(popup);
        }
    }

    /**
     * A 'units' preference of 0 yields 1 and any other value yields 0.9144; ChartBuilder compares
     * this with the scale it last used to decide on a rebuild.
     */
    public final float getUnitScale() {
        boolean metric = SettingsUtils.getPreferences(context).getInt("units", 0) == 0;
        return metric ? 1f : 0.9144f;
    }

    public DeeperMapView getMapView() {
        return mapView;
    }

    public MapService getMapService() {
        return mapService;
    }

    /**
     * Must run before any other method, since every data source and trackLine come from the
     * MapService made here. The track goes to the path layer, markers to the overlay layer and
     * popups to the route layer.
     */
    private void init() {
        mapService = new MapService(mapView);
        mapService.addRouteAndTrackLayers();
        mapService.addPathLayer();
        mapService.addOverlayLayer();
        trackSource = mapService.getPathDataSource();
        markerSource = mapService.getOverlayDataSource();
        popupSource = mapService.getRouteDataSource();
        trackLine = mapService.createLine(trackPoses);
        trackSource.add(trackLine);
    }
}

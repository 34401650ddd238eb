/*
 * Draws a sonar session on the map: a position marker, a location marker, a track line, depth
 * popups and ice-hole groups, all through one MapService whose vector sources it keeps as layers.
 * WGS84 positions arrive through extendTrack, updateTrack, updateLocation or moveToTime. Each one
 * reaches updateMarker, which moves the marker and records lastPos, while linePoses holds the
 * track in map projection. The integer sonarMode decides which parts appear. Only mode 2 rotates
 * the marker and draws lines in updateTrack and setTravelPath, mode 3 uses the pin marker, and
 * mode 1 fits zoom to the hole source. Ice-hole grouping is delegated to a lazily created
 * IceHoleService, and the two touch listeners call back into onPolygonClick and onIceHoleClick.
 */
package eu.eldenia.data.map.bathimetry;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.rallevia.core.MapBounds;
import com.rallevia.core.MapPos;
import com.rallevia.core.MapPosVector;
import com.rallevia.datasources.LocalVectorDataSource;
import com.rallevia.ui.VectorElementClickInfo;
import com.rallevia.vectorelements.BalloonPopup;
import com.rallevia.vectorelements.Line;
import com.elvishew.xlog.XLog;
import com.lanreren.deeper.communication.DeeperConnector;

import eu.eldenia.app.map.marker.CustomMarker;
import eu.eldenia.app.map.marker.IceHoleMarker;
import eu.eldenia.app.map.view.DeeperMapView;
import eu.eldenia.app.map.view.MapScaleBarView;
import eu.eldenia.app.model.SettingsConstants;
import eu.eldenia.common.utils.adapter.DisplayUtils;
import eu.eldenia.data.map.IceHoleService;
import eu.eldenia.data.map.IceHoleServiceImpl;
import eu.eldenia.data.map.MapService;
import eu.eldenia.data.preferencies.SettingsUtils;
import eu.eldenia.data.sql.model.IceHoleEntity;
import eu.eldenia.data.sql.model.IceHolesGroup;
import eu.eldenia.data.sql.session.SonarModeUtils;
import eu.eldenia.data.sql.session.SonarSession;
import eu.eldenia.data.utils.Geo;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChartRenderer{
  /**
   * Cleared by release; getScale then returns 1.0.
   */
  private Context context;
  private DeeperMapView mapView;
  private MapService mapService;
  private IceHoleService iceHoleService;
  /**
   * Native chart id passed to Charting.evaluateDepth when a depth polygon is tapped.
   */
  private final int chartId;

  /**
   * setSonarMode only changes this value; anything already drawn stays as it is, and the
   * pin/target marker choice is made again only when setMarkerPos recreates the marker.
   */
  private int sonarMode;

  /**
   * Null after hideMarker; setMarkerPos recreates it on the next position.
   */
  private CustomMarker positionMarker;
  private CustomMarker locationMarker;
  private LocalVectorDataSource depthLayer;
  private LocalVectorDataSource iceHoleLayer;
  private LocalVectorDataSource travelLayer;
  private LocalVectorDataSource markerLayer;
  /**
   * Track points in map projection, converted with fromWgs84Pos, and pushed to travelLine through
   * setPoses.
   */
  private MapPosVector linePoses;
  private Line travelLine;
  /**
   * Last marker position in WGS84, written by setMarkerPos and updateTrack; it is the start point
   * of the next bearing.
   */
  private MapPos lastPos;
  private BalloonPopup depthPopup;
  private BalloonPopup iceHolePopup;
  private TravelPath path;
  /**
   * Time requested by moveToTime before any path existed; setTravelPath replays it and clears it.
   */
  private Long pendingTime;
  /**
   * Last computed bearing, returned by distance when no new one can be computed, so the marker
   * keeps its heading.
   */
  private float lastDistance = 0;
  /**
   * Set by the first GPS-provider fix and never cleared in this class; from then on only GPS fixes
   * move the location marker.
   */
  private boolean gpsFixed = false;
  /**
   * 30 dp in pixels, used as padding by both zoom-to-fit methods.
   */
  private int paddingPx;

  /**
   * mapScaleBar may be null; its unit setting is then skipped and null is passed on to MapService.
   */
  public ChartRenderer(Context context, int chartId, final DeeperMapView mapView, int sonarMode, MapScaleBarView mapScaleBar){
    this.context = context;
    this.chartId = chartId;
    this.mapView = mapView;
    this.sonarMode = sonarMode;
    initMap(mapScaleBar);
    paddingPx = DisplayUtils.dpToPx(context, 30);
  }

  private void initMap(MapScaleBarView mapScaleBar){
    if (mapScaleBar != null) {
      mapScaleBar.setMeasurementUnit(SettingsUtils.Companion.getPreferences(context)
          .getInt(SettingsConstants.INSTANCE.getUnitsKey(), 0));
    }

    // Both listeners hold this renderer, so map taps come back to onPolygonClick and
    // onIceHoleClick.
    mapService = new MapService(mapView, new PolygonTouchEventListener(this), new IceHoleTouchEventListener(this), mapScaleBar);
    depthLayer = mapService.getClickSource();
    iceHoleLayer = mapService.getRouteSource();
    travelLayer = mapService.getOverlaySource();
    markerLayer = mapService.getMarkerSource();
    // Mode 3 gets the pin marker and every other mode the target marker; setMarkerPos repeats this
    // choice when it recreates the marker.
    positionMarker = sonarMode == 3 ?
        mapService.getPinMarker() : mapService.getTargetMarker();
    locationMarker = mapService.getSelectedMarker();

    // An empty line goes on the travel layer at once, so later steps only need to update its
    // poses.
    linePoses = new MapPosVector();
    travelLine = mapService.createLine(linePoses);
    travelLayer.add(travelLine);
  }

  /**
   * Adds a fresh line element seeded with p and then removes every ice hole from the map. If p
   * equals lastPos while the marker is shown, extendTrack skips it and the new line starts empty.
   */
  final public void restart(MapPos p){
    linePoses = new MapPosVector();
    travelLine = mapService.createLine(linePoses);
    travelLayer.add(travelLine);
    extendTrack(p);

    mapService.clearIceHoles();
  }

  final public void extendTrack(MapPos p){
    if (isSamePos(p)) {
      return;
    }

    // The bearing has to be taken before updateMarker, because setMarkerPos overwrites lastPos
    // with p.
    float rotation = distance(lastPos, p);

    updateMarker(p, rotation);
    linePoses.add(mapService.fromWgs84Pos(p));
    // In mode 3 the point is still kept in linePoses, but the line is not redrawn.
    if (sonarMode != 3) {
      travelLine.setPoses(linePoses);
    }
  }

  /**
   * Hands the same list to the ice-hole service, so later lookups by location or id use these
   * groups.
   */
  public void setIceHoles(List<IceHolesGroup> iceHolesGroups) {
    mapService.clearIceHoles();
    for (IceHolesGroup iceHolesGroup : iceHolesGroups) {
      mapService.addIceHole(iceHolesGroup);
    }
    getIceHoleService().setGroups(iceHolesGroups);
  }

  /**
   * Returns false when the service rejects the hole or the location is not near a hole. Otherwise
   * the new entry joins a nearby group or its own group, that group is redrawn and activated, and
   * the method returns true.
   */
  public boolean addSonarLocation(DeeperConnector deeperConnector, Location location) {
    if (!getIceHoleService().tryAddHole(deeperConnector, SonarSession.getInstance(), location)) {
      return false;
    }
    IceHoleEntity iceHoleEntity = getIceHoleService().findEntity(location);

    // Away from any hole, only the active hole marker of the group at this location moves. The
    // group is added first if its first-time key is not on the map yet.
    if (!getIceHoleService().isNearHole(location)) {
      IceHolesGroup iceHoleGroup = getIceHoleService().getGroupAt(location);
      if (iceHoleGroup == null) {
        return false;
      }
      if (mapService.indexOfIceHole(iceHoleGroup.getFirstTime()) == -1) {
        mapService.addIceHole(iceHoleGroup);
      }
      mapService.moveActiveIceHole(iceHoleGroup.getFirstTime(), location);
      return false;
    }

    // Join the group within the accuracy threshold if there is one; otherwise use the group the
    // service filed the new entity under.
    float holeBound = IceHoleServiceImpl.companion.getAccuracyThreshold();
    IceHolesGroup iceHolesGroup = getIceHoleService().findGroupNear(location, holeBound);
    if (iceHolesGroup == null) {
      iceHolesGroup = getIceHoleService().findGroupOf(iceHoleEntity);
      showGroup(iceHolesGroup);

      XLog.i("New ice hole group created");
    } else {
      XLog.i("Nearby ice hole group detected");
      iceHolesGroup.addEntry(iceHoleEntity);
    }
    showGroup(iceHolesGroup);
    return true;
  }

  /**
   * Removing and re-adding makes the map element show the group's current entries before it
   * becomes the active group.
   */
  private void showGroup(IceHolesGroup iceHoleGroup) {
    mapService.removeIceHole(iceHoleGroup.getIndex());
    mapService.addIceHole(iceHoleGroup);
    activateGroup(iceHoleGroup);
  }

  public void showGroupById(long timestamp) {
    activateGroup(getIceHoleService().getGroupById(timestamp));
  }

  /**
   * Groups are keyed on the map by their first timestamp. The map recentres on the group's centre,
   * keeping the current zoom, only when that point is outside the visible area.
   */
  private void activateGroup(IceHolesGroup iceHolesGroup) {
    if (iceHolesGroup == null) {
      return;
    }
    XLog.e("Set active ice hole group with id: %d, timestamp: %d", iceHolesGroup.getIndex(), iceHolesGroup.getFirstTime());
    mapService.setActiveIceHole(iceHolesGroup.getFirstTime());
    MapPos mapPos = Geo.instance.createMapPos(iceHolesGroup.getCenterLocation().getLatitude(), iceHolesGroup.getCenterLocation().getLongitude());
    if (!mapService.isInside(mapPos)) {
      mapService.focusOn(mapPos, 0.5f, mapService.getMapView().getZoom());
    }
  }

  /**
   * Mode 1 fits the ice-hole source; other modes fit the click source.
   */
  public void zoomToFit(){
    MapBounds bounds = mapService.computeBounds(sonarMode == 1
        ? mapService.getHoleSource() : mapService.getClickSource());
    mapService.fitBounds(bounds, paddingPx, 0);

    // If the zoom is still 0 after fitting, the plain source is fitted instead.
    if (mapService.getMapView().getZoom() == 0) {
      zoomToAll();
    }
  }

  public void zoomToAll(){
    MapBounds bounds = mapService.computeBounds(mapService.getPlainSource());
    mapService.fitBounds(bounds, paddingPx, 0);
  }

  /**
   * Moves the marker to the last point and turns it along the bearing of the last two. For
   * example, with [A,B,C] and a previous lastPos Z, p steps Z→A→B while lastPos steps A→B→C, so
   * the rotation is the bearing B→C.
   */
  final public void updateTrack(MapPosVector array){
    // This start value makes an empty array leave p equal to lastPos; distance then returns
    // lastDistance.
    MapPos p = lastPos;
    int size = (int) array.size();
    for (int i = 0; i < size; i++){
      p = lastPos;
      lastPos = array.get(i);
      if (sonarMode == 2) {
        linePoses.add(mapService.fromWgs84Pos(lastPos));
      }
    }

    float rotation = distance(p, lastPos);

    if (lastPos != null) {
      updateMarker(lastPos, rotation);
    }
    if (sonarMode == 2) {
      travelLine.setPoses(linePoses);
    }
  }

  public final void setTravelPath(TravelPath path){
    this.path = path;
    MapPosVector route = new MapPosVector();
    MapService service = mapService;
    // path is stored in every mode for moveToTime, but the route line is drawn only in mode 2.
    for (int i = 0; i < path.size(); i++) {
      route.add(service.fromWgs84Pos((MapPos) path.get(i)));
    }
    if (sonarMode == 2) {
      travelLayer.add(service.createLine(route));
    }
    if (pendingTime != null){
      moveToTime(pendingTime);
      pendingTime = null;
    }
  }

  public void updateLocation(final Location location) {
    if (location == null) {
      return;
    }

    // In mode 2 the area is updated even for an unchanged position, because this runs before the
    // isSamePos check.
    if (sonarMode == 2 && getMapService() != null) {
      getMapService().setAreaFromLocation(location);
    }
    MapPos mapPos = Geo.instance.toMapPos(location);
    if (isSamePos(mapPos)) {
      return;
    }
    updateMarker(mapPos, distance(lastPos, mapPos));
  }

  /**
   * A null location removes the location marker, which setLocationPos recreates on the next fix.
   */
  public void updateFromGps(final Location location) {
      if (location == null) {
        hideLocationMarker();
        return;
      }

     // While the zoom is 0, the map centres on the fix at zoom 17 in mode 2 and 19 in other modes.
     if (mapService != null && mapService.getMapView().getZoom() == 0) {
       int zoom = sonarMode == 2 ? 17 : 19;
       mapService.focusOn(Geo.instance.toMapPos(location), 0.5f, zoom);
     }

    // Once a GPS-provider fix has arrived, fixes from other providers stop moving the location
    // marker but still update the area below.
    if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
      gpsFixed = true;
      setLocationPos(Geo.instance.toMapPos(location));
    }

    if (!gpsFixed) {
      setLocationPos(Geo.instance.toMapPos(location));
    }

    if (getMapService() != null) {
      getMapService().setAreaFromLocation(location);
    }
  }

  /**
   * The marker rotation is the negated bearing and is set only in mode 2; other modes leave the
   * marker's rotation unchanged.
   */
  private void updateMarker(MapPos pos, float rotation){
    setMarkerPos(pos);
    if ((sonarMode == 2)) {
      positionMarker.setRotation(-1 * rotation);
    }
  }

  /**
   * Recreates and re-adds the marker after hideMarker. The marker gets map-projection coordinates,
   * while lastPos keeps the WGS84 value.
   */
  private void setMarkerPos(MapPos position) {
    if (positionMarker == null) {
      positionMarker = sonarMode == 3
          ? mapService.getPinMarker() : mapService.getTargetMarker();
      markerLayer.add(positionMarker);
    }
    positionMarker.setPos(mapService.fromWgs84Pos(position));
    lastPos = position;
  }

  /**
   * Recreates the location marker after hideLocationMarker, then moves it in map projection.
   */
  private void setLocationPos(MapPos position) {
    if (locationMarker == null) {
      locationMarker = mapService.getSelectedMarker();
      markerLayer.add(locationMarker);
    }
    locationMarker.setPos(mapService.fromWgs84Pos(position));
  }

  /**
   * Clearing the travel layer also removes travelLine, so the line is emptied and added back. The
   * marker layer is not touched, so both markers stay.
   */
  final public void clearAll(){
    depthLayer.clear();
    iceHoleLayer.clear();
    travelLayer.clear();

    linePoses.clear();
    mapService.clearIceHoles();
    travelLine.setPoses(linePoses);
    travelLayer.add(travelLine);
    hideDepthPopup();
  }

  /**
   * The kept points are emptied too, so a later restoreTrack shows an empty line until new points
   * arrive.
   */
  public void clearTrack() {
    linePoses.clear();
    travelLine.setPoses(linePoses);
  }

  // the live track line shows the positions kept so far again
  public void restoreTrack() {
    travelLine.setPoses(linePoses);
  }

  // ice hole detection starts over (as after a disconnection)
  public void resetIceHole() {
    getIceHoleService().reload();
  }

  /**
   * Clears the map, then asks the ice-hole service to update.
   */
  public void reset() {
    clearAll();
    getIceHoleService().update();
  }

  /**
   * Returns the initial bearing in degrees from a to b, which Location.distanceBetween puts in
   * result[1], reading Y as latitude and X as longitude. Null or equal points return the previous
   * bearing.
   */
  private float distance(MapPos a, MapPos b){
    if (a == null || b == null) {
      return lastDistance;
    }
    if (a.equals(b)) {
      return lastDistance;
    }
    float [] result = new float[2];
    android.location.Location.distanceBetween(
        a.getY(), a.getX(), b.getY(), b.getX(), result);
    lastDistance = result[1];
    return result[1];
  }

  /**
   * Shows the replay position nearest to time, or stores time in pendingTime until setTravelPath
   * supplies a path.
   */
  final public void moveToTime(long time){
    if (path == null){
      pendingTime = time;
      return;
    }

    int i = path.indexAt(time);
    if (i < 0){
      //nothing, path is empty
    } else if (Math.abs(path.timeAt(i) - time) > TimeUnit.SECONDS.toMillis(30)){
      // The nearest sample is more than 30 s from the requested time, so no position is shown.
      hideMarker();
    } else {
      //current pos
      MapPos p = (MapPos) path.get(i);

      //calculate direction of drift
      //i is still current index
      float rotation = 0;
      // Bearing from the previous point to this one. At index 0 it uses path[0] to path[1]; a
      // single-point path keeps rotation 0.
      if (path.size() > 1){
        //current pos, or the second one when at the start
        MapPos v = (MapPos) path.get(i != 0 ? i : 1);
        //previous pos
        MapPos m = (MapPos) path.get(Math.max(0, i-1));
        rotation = distance(m, v);
      }

      updateMarker(p, rotation);

      //keep scroll
      if (!mapService.isInside(p)){
        mapService.focusOn(p, 0.5f, mapView.getZoom());
      }
    }
  }

  /**
   * After this, isSamePos is false, so the next position redraws the marker even if it is
   * unchanged.
   */
  public void hideMarker() {
    if (positionMarker != null) {
      markerLayer.remove(positionMarker);
      positionMarker = null;
    }
  }

  public void hideLocationMarker() {
    if (locationMarker != null) {
      markerLayer.remove(locationMarker);
      locationMarker = null;
    }
  }

  /**
   * Depth and creation time come from the clicked element. The popup goes on the hole source, not
   * the depth layer.
   */
  public final void onIceHoleClick(VectorElementClickInfo info) {
    hideIceHolePopup();
    float depth = IceHoleMarker.Companion.getDepth(info);
    long time = IceHoleMarker.Companion.getHoleCreatedTimestamp(info);
    iceHolePopup = mapService.createClickPopupWithTime(context, info, depth, time);
    mapService.getHoleSource().add(iceHolePopup);
  }

  private void hideIceHolePopup() {
    if (iceHolePopup != null) {
      mapService .getHoleSource().remove(iceHolePopup);
    }
  }

  /**
   * Evaluates the native chart at the tapped point, converted back to WGS84, and shows its depth
   * in a popup.
   */
  public final void onPolygonClick(VectorElementClickInfo info){
    hideDepthPopup();
    MapPos pos = mapService.toWgs84Pos(info.getElementClickPos());
    double depth = Charting.evaluateDepth(chartId, pos.getY(), pos.getX());
    // NaN means no depth at this point; the old popup is already hidden, so nothing is shown.
    if (Double.isNaN(depth)){
      return;
    }
    depthPopup = mapService.createClickPopup(context, info, (float) depth);
    depthLayer.add(depthPopup);
  }

  private void hideDepthPopup(){
    if (depthPopup != null) {
      depthLayer.remove(depthPopup);
    }
  }

  /**
   * Returns 0.9144 when the distance-unit setting is nonzero and 1.0 otherwise, or when context is
   * null after release.
   */
  public final float getScale(){
    if (context == null){
      return 1.0f;
    }
    return SettingsUtils.Companion.getDistanceUnit(context) != 0 ? 0.9144f : 1.0f;
  }

  /*
  getters
   */

  public DeeperMapView getMapView() {
    return mapView;
  }

  public MapService getMapService() {
    return mapService;
  }

  public void setSonarMode(int sonarMode) {
    this.sonarMode = sonarMode;
  }

  /**
   * Returns SonarModeUtils' max depth for the current mode, not the mode number.
   */
  public int getSonarModeType() {
    return SonarModeUtils.INSTANCE.getMaxDepthForMode(sonarMode);
  }

  public int getSonarMode() {
    return sonarMode;
  }

  /**
   * True only when the position equals lastPos and the position marker is shown.
   */
  private boolean isSamePos(MapPos mediumBoat) {
    return lastPos != null && lastPos.equals(mediumBoat) && positionMarker != null;
  }

  /**
   * Created on first use and kept for the life of the renderer.
   */
  public IceHoleService getIceHoleService() {
    if (iceHoleService == null) {
      iceHoleService = new IceHoleServiceImpl();
    }
    return iceHoleService;
  }

  /**
   * Detaches the map event listener and drops the view, service and context. The layer references
   * are kept for destroy.
   */
  public void release() {
    if (mapView != null) {
      mapView.setMapEventListener(null);
    }
    mapView = null;
    mapService = null;
    context = null;
  }

  // after release: the layers' elements are dropped
  public void destroy() {
    depthLayer.clear();
    iceHoleLayer.clear();
    travelLayer.clear();
    markerLayer.clear();
  }
}

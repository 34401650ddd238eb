/*
 * Wraps a DeeperMapView so callers can draw on it without handling layers or coordinate
 * conversion. Each LocalVectorDataSource is created lazily, and most getters add a new VectorLayer
 * for it on first access, so draw order follows the order in which the getters are first called.
 * Positions pass between WGS84 and the projection's internal coordinates through toWgs84Pos and
 * fromWgs84Pos, and elements get their styles from MapStyleProvider. Ice-hole markers are held in
 * a list, in an id map and by an active index, and the marker at that index is shown with the
 * selected style. followLocation paces camera moves with a System.nanoTime stamp, which the caller
 * stores and passes back on each call.
 */
package eu.eldenia.data.map

import android.content.Context
import android.location.Location
import android.text.format.DateFormat
import com.rallevia.core.MapBounds
import com.rallevia.core.MapPos
import com.rallevia.core.MapPosVector
import com.rallevia.core.ScreenBounds
import com.rallevia.core.ScreenPos
import com.rallevia.datasources.LocalVectorDataSource
import com.rallevia.layers.VectorElementEventListener
import com.rallevia.layers.VectorLayer
import com.rallevia.projections.Projection
import com.rallevia.styles.MarkerStyle
import com.rallevia.ui.VectorElementClickInfo
import com.rallevia.vectorelements.BalloonPopup
import com.rallevia.vectorelements.Line
import com.rallevia.vectorelements.Polygon
import com.elvishew.xlog.XLog
import eu.eldenia.app.draw.util.QuantityLabel
import eu.eldenia.app.draw.util.UnitSystem
import eu.eldenia.app.map.MapStyleProvider
import eu.eldenia.app.map.marker.CustomMarker
import eu.eldenia.app.map.marker.IceHoleMarker
import eu.eldenia.app.map.view.DeeperMapView
import eu.eldenia.app.map.view.MapScaleBarView
import eu.eldenia.app.model.SettingsConstants
import eu.eldenia.common.BuildFlavor
import eu.eldenia.common.utils.adapter.LocationUtils
import eu.eldenia.data.preferencies.SettingsUtils
import eu.eldenia.data.sql.model.IceHolesGroup
import eu.eldenia.data.utils.Geo
import java.util.concurrent.TimeUnit
import kotlin.math.sqrt

/**
 * clickListener is attached only to clickSource's layer, and mapListener only to holeSource's
 * layer and to layers made by addPlainLayer.
 */
class MapService(
    val mapView: DeeperMapView,
    private val clickListener: VectorElementEventListener?,
    private val mapListener: VectorElementEventListener?
) {

  /**
   * Each field stays null until its getter first runs; every getter except plainSource's also adds
   * a VectorLayer for the new source to mapView at that moment.
   */
  private var _plainSource: LocalVectorDataSource? = null
  private var _clickSource: LocalVectorDataSource? = null
  private var _routeSource: LocalVectorDataSource? = null
  private var _overlaySource: LocalVectorDataSource? = null
  private var _markerSource: LocalVectorDataSource? = null
  private var _holeSource: LocalVectorDataSource? = null
  private var _circleSource: LocalVectorDataSource? = null

  /**
   * These elements are built on first access and added to markerSource; only the target marker is
   * reset to null, by removeTargetMarker.
   */
  private var _pinMarker: CustomMarker? = null
  private var _targetMarker: CustomMarker? = null
  private var _selectedMarker: CustomMarker? = null
  private var _areaPolygon: Polygon? = null

  /**
   * Ice-hole styles are cached here so that switching the active hole reuses two style objects
   * instead of building new ones each time.
   */
  private var selectedStyle: MarkerStyle? = null
  private var defaultStyle: MarkerStyle? = null

  val styleProvider = MapStyleProvider()

  /**
   * Holds a position in iceHoleMarkers, not a group index; -1 means no active hole, and
   * removeIceHole recomputes it whenever the list shrinks.
   */
  private var activeIceHoleIndex = -1
  /**
   * The list and the map hold the same markers; list order supplies the active index, and the map,
   * keyed by IceHolesGroup.index, serves removeIceHole.
   */
  private val iceHoleMarkers: ArrayList<IceHoleMarker> = ArrayList()
  private val iceHoleMarkersById: HashMap<Int, IceHoleMarker> = HashMap()

  /**
   * All data sources use these internal coordinates, and every WGS84 conversion below goes through
   * this projection.
   */
  val projection: Projection = mapView.options.baseProjection

  constructor(
      deeperMapView: DeeperMapView,
      clickListener: VectorElementEventListener?,
      mapListener: VectorElementEventListener?,
      view: MapScaleBarView?
  ) : this(deeperMapView, clickListener, mapListener) {
    // Binds the optional scale bar to the same map view; a null view is skipped.
    view?.setMapView(deeperMapView)
  }

  val bottomRightPos: MapPos
    get() {
      // Maps screen point (width, 0) to internal coordinates and then to WGS84; together with
      // topLeftPos it gives the corners used by visibleBounds and followLocation.
      val bottomRight = mapView.screenToMap(ScreenPos(mapView.width.toFloat(), 0.0f))
      return toWgs84Pos(bottomRight)
    }

  val topLeftPos: MapPos
    get() {
      // The y coordinate is height minus width/5: on a 1080x1920 view that is 1920 - 216 = 1704,
      // so a band 216 px deep along that edge is left out of the visible bounds.
      val topLeft =
          mapView.screenToMap(ScreenPos(0.0f, (mapView.height - mapView.width / 5).toFloat()))
      return toWgs84Pos(topLeft)
    }

  val visibleBounds: MapBounds
    get() = MapBounds(topLeftPos, bottomRightPos)

  val centerLocation: Location
    get() {
      val center = mapView.focusPos
      // focusPos is in internal coordinates; after conversion, WGS84 x is longitude and y is
      // latitude.
      val location = toWgs84Pos(center as MapPos)
      return Location("center").apply {
        latitude = location.y
        longitude = location.x
      }
    }

  // bathymetry polygons go to the clickable layer, isobaths to the layer above it
  val polygonDataSource get() = clickSource
  /**
   * These are aliases, so their layers sit where clickSource and routeSource were first created.
   */
  val isobathDataSource get() = routeSource

  val routeSource: LocalVectorDataSource
    get() {
      // Layers stack in the order they are added, so whichever source getter runs first is drawn
      // lowest.
      if (_routeSource == null) {
        _routeSource = LocalVectorDataSource(projection)
        val layer = VectorLayer(_routeSource)
        mapView.layers.add(layer)
      }
      return _routeSource as LocalVectorDataSource
    }

  /**
   * The integer picks the colour through createColoredPolygonStyle.
   */
  fun createPolygon(pointsInternal: MapPosVector, i: Int) =
      Polygon(pointsInternal, styleProvider.createColoredPolygonStyle(i))

  val plainSource: LocalVectorDataSource
    get() {
      // No layer is added here; plainSource only appears on the map once addPlainLayer wraps it in
      // a layer.
      if (_plainSource == null) {
        _plainSource = LocalVectorDataSource(projection)
      }
      return _plainSource as LocalVectorDataSource
    }

  val clickSource: LocalVectorDataSource
    get() {
      if (_clickSource == null) {
        _clickSource = LocalVectorDataSource(projection)
        val layer = VectorLayer(_clickSource)
        mapView.layers.add(layer)

        clickListener?.let(layer::setVectorElementEventListener)
      }
      return _clickSource as LocalVectorDataSource
    }

  val overlaySource: LocalVectorDataSource
    get() {
      if (_overlaySource == null) {
        _overlaySource = LocalVectorDataSource(projection)
        val layer = VectorLayer(_overlaySource)
        mapView.layers.add(layer)
      }
      return _overlaySource as LocalVectorDataSource
    }

  val markerSource: LocalVectorDataSource
    get() {
      if (_markerSource == null) {
        _markerSource = LocalVectorDataSource(projection)
        val layer = VectorLayer(_markerSource)
        mapView.layers.add(layer)
      }
      return _markerSource as LocalVectorDataSource
    }

  val circleSource: LocalVectorDataSource
    get() {
      if (_circleSource == null) {
        _circleSource = LocalVectorDataSource(projection)
        val layer = VectorLayer(_circleSource)
        mapView.layers.add(layer)
      }
      return _circleSource as LocalVectorDataSource
    }

  val holeSource: LocalVectorDataSource
    get() {
      if (_holeSource == null) {
        _holeSource = LocalVectorDataSource(projection)
        val layer = VectorLayer(_holeSource)
        mapView.layers.add(layer)
        // Taps on ice-hole markers reach mapListener through this layer.
        mapListener?.let(layer::setVectorElementEventListener)
      }
      return _holeSource as LocalVectorDataSource
    }

  val selectedMarker: CustomMarker
    get() {
      if (_selectedMarker == null) {
        val style = styleProvider.createPeopleMarkerStyle(mapView.context)
        _selectedMarker = CustomMarker(style).also(markerSource::add)
      }
      return _selectedMarker as CustomMarker
    }

  val pinMarker: CustomMarker
    get() {
      if (_pinMarker == null) {
        val style = styleProvider.createDeeperMarkerStyle(mapView.context)
        _pinMarker = CustomMarker(style, false).also(markerSource::add)
      }
      return _pinMarker as CustomMarker
    }

  val targetMarker: CustomMarker
    get() {
      if (_targetMarker == null) {
        val style = styleProvider.createBoatMarkerStyle(mapView.context)
        _targetMarker = CustomMarker(style, false).also(markerSource::add)
      }
      return _targetMarker as CustomMarker
    }

  private val areaPolygon: Polygon
    get() {
      if (_areaPolygon == null) {
        // Starts with no points; setAreaFromLocation fills in the accuracy circle later.
        _areaPolygon = Polygon(MapPosVector(), styleProvider.createPolygonStyle()).also(markerSource::add)
      }
      return _areaPolygon as Polygon
    }

  fun setAreaFromLocation(location: Location?) {
    if (location == null) {
      return
    }
    // A null location returns early and leaves the previous circle in place.
    areaPolygon.setPoses(Geo.getAccuracyCircle(location, projection))
  }

  fun createPopup(mapPosWgs84: MapPos, title: String): BalloonPopup {
    val style = styleProvider.createCalloutStyle(mapView.getContext())
    // The popup goes into circleSource, so reset() removes it.
    val mapPos = fromWgs84Pos(mapPosWgs84)
    val popup = BalloonPopup(mapPos, style, title, "")
    circleSource.add(popup)
    return popup
  }

  fun addIceHole(iceHolesGroup: IceHolesGroup) {
    // The group's firstTime is used both as the start timestamp and as the creation timestamp that
    // indexOfIceHole later matches against holeCreatedAt.
    val startTimestamp = iceHolesGroup.firstTime
    // New markers start with the inactive style; setActiveIceHole later swaps in the cached
    // styles.
    val defaultStyle = styleProvider.createInactiveIceHoleMarkerStyle(mapView.context)
    val marker = IceHoleMarker(startTimestamp, defaultStyle).apply {
      pos = latLongToPos(iceHolesGroup.centerLocation)
      setDepth(iceHolesGroup.averageDepth)
      setHoleCreatedTimestamp(iceHolesGroup.firstTime)
    }
    holeSource.add(marker)
    iceHoleMarkers.add(marker)
    // If the group index already exists, the map entry is replaced, but the earlier marker stays
    // in the list and on the layer.
    iceHoleMarkersById[iceHolesGroup.index] = marker
    XLog.d("New ice hole marker added, markers count is: ${iceHoleMarkers.size}")
  }

  fun removeIceHole(i: Int) {
    iceHoleMarkersById[i]?.let {
      // The active marker is captured before removal so its new position can be found afterwards;
      // with [A, B, C] and C active at 2, removing A leaves [B, C] with active 1, and removing C
      // itself gives -1.
      val activeMarker = iceHoleMarkers.getOrNull(activeIceHoleIndex)
      holeSource.remove(it)
      iceHoleMarkers.remove(it)
      iceHoleMarkersById.remove(i)
      activeIceHoleIndex = if (activeMarker == null || activeMarker == it) -1 else iceHoleMarkers.indexOf(activeMarker)
    }
  }

  /**
   * The argument is a creation timestamp, and -1 clears the selection; the old active marker is
   * restyled as inactive and the new one as selected.
   */
  fun setActiveIceHole(l: Long) {
    val iceHoleIndex = indexOfIceHole(l)
    XLog.d("Set active ice hole marker by index: $iceHoleIndex; markers count is: ${iceHoleMarkers.size}")
    // Restyling happens only when the index changes; the range checks protect against an index the
    // list no longer reaches.
    if (activeIceHoleIndex != iceHoleIndex && !iceHoleMarkers.isEmpty()) {
      if (activeIceHoleIndex > -1 && activeIceHoleIndex < iceHoleMarkers.size) {
        iceHoleMarkers[activeIceHoleIndex].style = getDefaultStyle()
      }
      if (iceHoleIndex > -1 && iceHoleIndex < iceHoleMarkers.size) {
        iceHoleMarkers[iceHoleIndex].style = getSelectedStyle()
      }
    }
    // The index is stored even when no restyle ran, including -1 for an unknown timestamp.
    activeIceHoleIndex = iceHoleIndex
  }

  fun moveActiveIceHole(l: Long, newLocation: Location) {
    val iceHoleIndex = indexOfIceHole(l)
    XLog.d("Set active ice hole marker by index: $iceHoleIndex; markers count is: ${iceHoleMarkers.size}")
    // Only a known marker that is not the active one is moved; the active marker keeps its
    // position.
    if (iceHoleIndex > -1 && activeIceHoleIndex != iceHoleIndex) {
      iceHoleMarkers[iceHoleIndex].pos = latLongToPos(newLocation)
    }
  }

  fun createClickPopupWithTime(
      context: Context,
      clickInfo: VectorElementClickInfo,
      distance: Float,
      timestamp: Long
  ): BalloonPopup {
    // The distance follows the saved unit setting, while date and time use the device's locale
    // formats.
    val distanceString = distance.formatDistance(context)
    val dateFormat = DateFormat.getDateFormat(context)
    val timeFormat = DateFormat.getTimeFormat(context)
    val dateString = dateFormat.format(timestamp)
    val timeString = timeFormat.format(timestamp)
    return BalloonPopup(
        clickInfo.elementClickPos,
        styleProvider.createBalloonStyle(),
        distanceString,
        "$dateString $timeString"
    )
  }

  fun createClickPopup(context: Context, clickInfo: VectorElementClickInfo, distance: Float): BalloonPopup =
      BalloonPopup(
          clickInfo.elementClickPos,
          styleProvider.createBalloonStyle(),
          distance.formatDistance(context),
          ""
      )

  fun createLine(linePosesInternal: MapPosVector) =
      Line(linePosesInternal, styleProvider.createLineStyle())

  fun createAltLine(points: MapPosVector) =
      Line(points, styleProvider.createThinLineStyle())

  /**
   * Returns bounds in the source's internal coordinates, and NaN corners when the source is empty,
   * which fitBounds then rejects.
   */
  fun computeBounds(polygons: LocalVectorDataSource): MapBounds {
    var north = java.lang.Double.NaN
    var west = java.lang.Double.NaN
    var south = java.lang.Double.NaN
    var east = java.lang.Double.NaN
    val bounds = MapBounds(MapPos(north, west), MapPos(south, east))

    if (polygons.all.isEmpty()) {
      return bounds
    }

    // Seeds the extremes from the first element; the loop then keeps the smallest min x and y and
    // the largest max x and y over all elements.
    val element = polygons.all[0]
    val elementBounds = element.bounds
    north = elementBounds.min.x
    west = elementBounds.min.y
    south = elementBounds.max.x
    east = elementBounds.max.y

    for (i in 0 until polygons.all.size) {
      val curElement = polygons.all[i.toInt()]
      val curBounds = curElement.bounds
      if (curBounds.min.x < north) {
        north = curBounds.min.x
      }
      if (curBounds.min.y < west) {
        west = curBounds.min.y
      }
      if (curBounds.max.x > south) {
        south = curBounds.max.x
      }
      if (curBounds.max.y > east) {
        east = curBounds.max.y
      }
    }

    return MapBounds(MapPos(north, west), MapPos(south, east))
  }

  fun focusOn(mapPosWgs84: MapPos, duration: Float = 0.5f, zoom: Float = 16f) {
    val position = fromWgs84Pos(mapPosWgs84)
    // Focus and zoom animate over the same duration.
    mapView.setFocusPos(position, duration)
    mapView.setZoom(zoom, duration)
  }

  fun fitBounds(boundsInternal: MapBounds, padding: Int, duration: Float) {
    // NaN corners, for example from computeBounds on an empty source, end the call without moving
    // the map.
    if (boundsInternal.min.x.isNaN() || boundsInternal.min.y.isNaN() ||
        boundsInternal.max.x.isNaN() || boundsInternal.max.y.isNaN()
    ) {
      if (BuildFlavor.isDebug()) {
        XLog.e(
            "Incorrect map bounds  min point: ${boundsInternal.min}; max point: ${boundsInternal.max}"
        )
      }
      return
    }

    // Padding is capped at a third of the smaller dimension: padding 500 on a 1080x1920 view
    // becomes 360, which leaves a 360 px wide target box.
    val paddingSafe = minOf(padding, mapView.width / 3, mapView.height / 3)
    mapView.moveToFitBounds(
        boundsInternal,
        ScreenBounds(
            ScreenPos(paddingSafe.toFloat(), paddingSafe.toFloat()),
            ScreenPos((mapView.width - paddingSafe).toFloat(), (mapView.height - paddingSafe).toFloat())
        ),
        false,
        duration
    )
  }

  /**
   * The stamp is compared with System.nanoTime(), so the caller must keep the returned value and
   * pass it back on the next call.
   */
  fun followLocation(locationWgs84: MapPos, previousSetPosMillis: Long): Long {
    var currentPosLocal = previousSetPosMillis
    // While the user has touched the map within the last 7 s, nothing moves and the stamp is
    // returned unchanged.
    if (!mapView.wasTouchedWithin(TimeUnit.SECONDS.toMillis(7))) {
      val bottomRightWgs84 = bottomRightPos
      val topLeftWgs84 = topLeftPos
      val bounds = MapBounds(topLeftWgs84, bottomRightWgs84)

      // Marks the view as too wide when the distance between the two corners is at least 10000 in
      // the units LocationUtils.distanceBetween returns.
      val displacedFar = LocationUtils.distanceBetween(
          topLeftWgs84.y,
          topLeftWgs84.x,
          bottomRightWgs84.y,
          bottomRightWgs84.x
      ).toInt() >= 10000

      val insideBounds = isInside(locationWgs84)

      // If less than 3 s have passed since the stamp and the location is still visible, the camera
      // stays where it is.
      if (System.nanoTime() - currentPosLocal < TimeUnit.SECONDS.toNanos(3)) {
        if (insideBounds) {
          return currentPosLocal
        }
      }

      // A visible location on a narrow enough view is centred at the current zoom.
      if (insideBounds && !displacedFar) {
        focusOn(locationWgs84, duration = 0.5f, zoom = mapView.zoom)
        currentPosLocal = System.nanoTime()
      } else if (System.nanoTime() - currentPosLocal > TimeUnit.SECONDS.toNanos(7)) {
        // Shift the focus from the current center toward the location by a fraction of the screen diagonal
        val center = bounds.center
        val dY = locationWgs84.y - center.y
        val dX = locationWgs84.x - center.x
        val length = sqrt(dY * dY + dX * dX)

        val dToScreen = bottomRightWgs84.y - topLeftWgs84.y
        val dXToScreen = bottomRightWgs84.x - topLeftWgs84.x
        val lengthToScreen = sqrt(dToScreen * dToScreen + dXToScreen * dXToScreen)

        val pointCenter = 0.15
        // The step is 15% of the screen diagonal: with a 0.02 diagonal and the location 0.1 away,
        // ratio = 0.15 * 0.02 / 0.1 = 0.03, so the focus moves 0.003 toward it.
        val ratio = pointCenter * lengthToScreen / length
        val pos = Geo.createMapPos(center.y + dY * ratio, center.x + dX * ratio)
        focusOn(pos, duration = 0.5f, zoom = mapView.zoom)

        // The stamp is pushed into the future, so the 3 s and 7 s windows are measured from that
        // later point.
        currentPosLocal = System.nanoTime() + 2 + TimeUnit.SECONDS.toNanos(1)
      } else {
        // This branch runs for a visible location on a view that is too wide, or a hidden one
        // within 7 s of the stamp; a too-wide view is zoomed back to 16.
        focusOn(locationWgs84, duration = 0.5f, zoom = if (displacedFar) 16f else mapView.zoom)
        currentPosLocal = System.nanoTime() + TimeUnit.SECONDS.toNanos(2)
      }
    }
    return currentPosLocal
  }

  /**
   * visibleBounds is recomputed from the screen corners on every call.
   */
  fun isInside(mapPosWgs84: MapPos): Boolean = visibleBounds.contains(mapPosWgs84)

  fun toWgs84Pos(mapPosInternal: MapPos): MapPos = projection.toWgs84(mapPosInternal)

  fun fromWgs84Pos(mapPosWgs84: MapPos): MapPos = projection.fromWgs84(mapPosWgs84)

  fun latLongToPos(location: Location): MapPos = projection.fromLatLong(location.latitude, location.longitude)

  fun addPlainLayer() {
    val layer = VectorLayer(plainSource)
    mapView.layers.add(layer)
    mapListener?.let(layer::setVectorElementEventListener)
  }

  private fun Float.formatDistance(context: Context): String {
    val units = UnitSystem()
    val value = QuantityLabel(1)

    // Units are read from preferences on every call, falling back to 0 when nothing is saved.
    val prefs = SettingsUtils.getPreferences(context)
    val savedUnits = prefs.getInt(SettingsConstants.unitsKey, 0)
    units.setup(context, savedUnits)

    value.setValue(this)
    return value.format(units)
  }

  /**
   * Built on first use and then reused for every marker that becomes active.
   */
  private fun getSelectedStyle(): MarkerStyle {
    if (selectedStyle == null) {
      selectedStyle = styleProvider.createIceHoleMarkerStyle(mapView.context)
    }
    return selectedStyle as MarkerStyle
  }

  private fun getDefaultStyle(): MarkerStyle {
    if (defaultStyle == null) {
      defaultStyle = styleProvider.createInactiveIceHoleMarkerStyle(mapView.context)
    }
    return defaultStyle as MarkerStyle
  }

  // a new session: its popups and ice holes go
  fun reset() {
    // Both calls go through getters, so they create the layers if these did not exist yet.
    circleSource.clear()
    clearIceHoles()
  }

  fun clearIceHoles() {
    iceHoleMarkers.clear()
    iceHoleMarkersById.clear()
    holeSource.clear()
    // The list is already empty, so this only resets activeIceHoleIndex to -1 without restyling
    // anything.
    setActiveIceHole(-1)
  }

  /**
   * Linear search that returns the first marker whose holeCreatedAt matches; -1 is reserved to
   * mean no hole.
   */
  fun indexOfIceHole(l: Long): Int {
    if (l == -1L) {
      return -1
    }
    for (iceHoleMarker in iceHoleMarkers) {
      if (iceHoleMarker.holeCreatedAt == l) {
        return iceHoleMarkers.indexOf(iceHoleMarker)
      }
    }
    return -1
  }

  fun removeTargetMarker() {
    // When no target marker exists, nothing is removed; the next targetMarker access builds a new
    // one.
    _targetMarker?.let(markerSource::remove)
    _targetMarker = null
  }

  /**
   * Converts the location to a WGS84 MapPos first, then into internal coordinates.
   */
  fun getLocationToWgs84Pos(location: Location): MapPos = projection.fromWgs84(Geo.wgs84MapPos(location))

  fun focusPos(pos: MapPos) {
    focusOn(pos)
  }

  /**
   * Uses focusOn's default zoom of 16.
   */
  fun focusPosZoom(pos: MapPos, duration: Float) {
    focusOn(pos, duration)
  }

  /**
   * Scale 1 or 3 maps to 19, 2 maps to 17, and any other value to 16.
   */
  fun zoomForScale(scale: Int) = when (scale) {
    1, 3 -> 19
    2 -> 17
    else -> 16
  }
}

/*
 * Shows the device position on a DeeperMapView as three point markers of shrinking size on one
 * spot, a halo-colored one between two dot-colored ones. The constructor builds them at MapPos(0,
 * 0) in a new vector layer added to the map, and updateLocation moves all three to each new fix
 * after converting it with the base projection.
 */
package com.lanreren.deeper.ui;

import android.location.Location;

import com.lanreren.util.Geo;
import com.renvinor.core.MapPos;
import com.renvinor.datasources.LocalVectorDataSource;
import com.renvinor.graphics.Color;
import com.renvinor.layers.VectorLayer;
import com.renvinor.projections.Projection;
import com.renvinor.styles.PointStyleBuilder;
import com.renvinor.vectorelements.Point;

/**
 * Draws marker at a specific location.
 */
public class MyLocationMarker {

	// Markers constants
	public static final String NOT_TOUCHABLE = Boolean.FALSE.toString();

	private final DeeperMapView mapView;
	private final Projection projection;

	private Point innerPoint;
	private Point middlePoint;
	private Point outerPoint;
	/**
	 * Null until the first updateLocation, so the markers sit at (0, 0) until then.
	 */
	private MapPos position;

	public MyLocationMarker(DeeperMapView mapView) {
		super();
		this.mapView = mapView;
		this.projection = mapView.getOptions().getBaseProjection();
		createMarkers(new MapPos(0d, 0d));
	}
	
	public void updateLocation(Location location) {
		// The result of Geo.a goes through fromWgs84 so the markers use the map's base projection.
		position = projection.fromWgs84(Geo.a(location));
		updateMarkers();
	}
	
	private void updateMarkers() {
		if(position != null) {
			outerPoint.setPos(position);
			middlePoint.setPos(position);
			innerPoint.setPos(position);
		}
	}


	private void createMarkers(MapPos position) {
		Projection projection = mapView.getOptions().getBaseProjection();
		LocalVectorDataSource vectorSource = new LocalVectorDataSource(projection);

		Color dotColor = new Color(0xFF4285F4);
		Color haloColor = new Color(0xFFFEFEFE);

		// Sizes 17, 15 and 12, all centred on the same position, give the halo-colored point a
		// ring between the two dot-colored ones.
		outerPoint = createMarker(position, 17, dotColor);
		vectorSource.add(outerPoint);
		middlePoint = createMarker(position, 15, haloColor);
		vectorSource.add(middlePoint);
		innerPoint = createMarker(position, 12, dotColor);
		vectorSource.add(innerPoint);

		disableTouch();
		
		VectorLayer vectorLayer = new VectorLayer(vectorSource);
		mapView.getLayers().add(vectorLayer);
	}

	/**
	 * Each point gets the metadata "isTouchable" set to "false", the text of Boolean.FALSE.
	 */
	private void disableTouch() {
		innerPoint.setMetaDataElement("isTouchable", NOT_TOUCHABLE);
		middlePoint.setMetaDataElement("isTouchable", NOT_TOUCHABLE);
		outerPoint.setMetaDataElement("isTouchable", NOT_TOUCHABLE);
	}

	private Point createMarker(MapPos position, float size, Color color) {
		PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
		pointStyleBuilder.setColor(color);
		pointStyleBuilder.setSize(size);
		return new Point(position, pointStyleBuilder.buildStyle());
	}

}

package eu.eldenia.app.ui.activity;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.lanreren.deeper.R;

import eu.eldenia.app.map.view.DeeperMapView;
import eu.eldenia.app.map.view.DefaultMapEventListener;
import eu.eldenia.app.map.view.MapScaleBarView;
import eu.eldenia.data.couchbase.document.DocSession;
import eu.eldenia.data.map.bathimetry.ChartLoader;
import eu.eldenia.data.map.bathimetry.ChartRenderer;
import eu.eldenia.data.map.bathimetry.ChartingUtils;
import eu.eldenia.data.preferencies.SettingsUtils;
import eu.eldenia.data.service.location.locationProvider.LocationService;
import eu.eldenia.data.utils.Geo;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Map screen: the user's position, the charts and tracks of the sessions recorded nearby and the points of interest.
 */
public class DeeperMapActivity extends TrackedActivity {

    // DocPoi tags of the places, in the order of the labels of PoiListActivity
    public static String[] poiTypes = {"shop", "fishing_place", "wharf", "parking", "picnic", "rent", "weather", "info"};
    // DocPoi tags of the fishing marks, in the order of the icons of PoiListRecyclerViewAdapter
    public static String[] poiTags = {"bulb", "tin_can", "bug", "hook", "rock", "weeds", "dead_fish", "busy_fish"};

    private static final int REQUEST_POI = 1;
    private static final int REQUEST_PLACE = 2;

    private DeeperMapView mapView;
    private ChartRenderer chartRenderer;
    private int sonarMode;
    private final AtomicBoolean destroyedFlag = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deeper_map);

        sonarMode = SettingsUtils.Companion.getSonarMode(this);
        mapView = new DeeperMapView(this, null);
        ((RelativeLayout) findViewById(R.id.map_container)).addView(mapView);
        MapScaleBarView scalebar = (MapScaleBarView) findViewById(R.id.map_scalebar);
        chartRenderer = new ChartRenderer(this, 1, mapView, sonarMode, scalebar);
        mapView.setMapEventListener(new DefaultMapEventListener(mapView, new WeakReference<>(scalebar)));

        findViewById(R.id.map_locations).setOnClickListener(v ->
                startActivityForResult(new Intent(this, PoiListActivity.class), REQUEST_POI));
        findViewById(R.id.map_search).setOnClickListener(v ->
                startActivityForResult(new Intent(this, SearchActivity.class), REQUEST_PLACE));
        findViewById(R.id.map_packages).setOnClickListener(v -> startActivity(MapsPackagesActivity.createIntent(this)));

        LocationService locationService = LocationService.Companion.getInstance(getApplicationContext());
        if (locationService != null) {
            locationService.requestLastLocation(this::showLocation);
        }
    }

    private void showLocation(Location location) {
        if (chartRenderer == null || location == null) {
            return;
        }
        chartRenderer.getMapService().focusOn(Geo.INSTANCE.toMapPos(location), 0.5F,
                chartRenderer.getMapService().zoomForScale(sonarMode));
        chartRenderer.updateFromGps(location);
        AsyncTask.execute(() -> loadChartFor(location));
    }

    private void loadChartFor(Location location) {
        DocSession session = ChartLoader.findNearbySession(app.getCouchbase(), location, sonarMode);
        if (session != null) {
            ChartingUtils.loadChart(app.getCouchbase(), getContentResolver(), session, 1, chartRenderer, 7,
                    destroyedFlag, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a place picked in the list: the map goes to it
        if (requestCode == REQUEST_POI && data != null && data.hasExtra("lat")) {
            chartRenderer.getMapService().focusOn(Geo.INSTANCE.createMapPos(data.getDoubleExtra("lat", 0),
                    data.getDoubleExtra("lng", 0)), 0.5F, 16F);
        }
        // a place found by the search: the map centres on it
        if (requestCode == REQUEST_PLACE && resultCode == RESULT_OK && data != null) {
            chartRenderer.getMapService().focusOn(Geo.INSTANCE.toMapPos(data.getParcelableExtra("result_s")), 0.5F, 16F);
        }
    }

    @Override
    protected void onDestroy() {
        destroyedFlag.set(true);
        chartRenderer.release();
        chartRenderer = null;
        super.onDestroy();
    }
}

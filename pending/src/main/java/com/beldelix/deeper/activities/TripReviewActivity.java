/*
 * Shows one trip on a map chart together with a time-scrubbed scene view, or a live view when the
 * intent's state extra is true. createIntent packs the trip URI, title, JSON bounds and live flag.
 * onCreate wires the seek bar, scene view and chart, and defers map positioning to buildFrame,
 * which runs on the timeline's next frame through call(). The scene view, seek bar and scroll
 * gestures share the atomics position and maxProgress. The render handler reports rendered
 * timestamps so the chart shows the matching time, and an edited title is written back to the trip
 * row on pause.
 */
package com.beldelix.deeper.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.crashlytics.android.Crashlytics;
import com.lanreren.deeper.ChartLoader;
import com.lanreren.deeper.ChartRenderer;
import com.lanreren.deeper.Charting;
import com.lanreren.deeper.TravelPath;
import com.lanreren.deeper.db.TripContentProvider;
import com.lanreren.deeper.ui.DeeperMapView;
import com.lanreren.deeper.ui.KeyboardAwareEditText;
import com.lanreren.deeper.ui.ViewTools;
import com.lanreren.service.MapService;
import com.lanreren.util.AsyncDelegate;
import com.lanreren.util.AtomicDouble;
import com.lanreren.util.Geo;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.renvinor.core.MapBounds;
import com.renvinor.core.MapPos;
import com.beldelix.deeper.activities.listener.TripReviewMapEventListener;
import com.beldelix.deeper.animation.RenderHandler;
import com.beldelix.deeper.animation.SceneView;
import com.beldelix.utilities.DisplayUtils;
import com.beldelix.utilities.deeper.SettingsUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** Provides UI functionality related to reviewing an awesome fishing trip. */
public class TripReviewActivity extends TrackedActivity implements LocationListener,
        SeekBar.OnSeekBarChangeListener, KeyboardAwareEditText.OnKeyboardClosedListener, RenderHandler.RenderListener, Callable {

    ChartRenderer chartRenderer;

    /**
     * Holds a live travel path that finished loading while no renderer existed; setupChart shows
     * it and then clears it.
     */
    TravelPath travelPath;
    private LatLngBounds bounds;

    private DeeperMapView mapView;
    SceneView sceneView;

    SeekBar timeline;
    private KeyboardAwareEditText titleField;

    /**
     * Passed to the chart loaders started here and set in onDestroy.
     */
    AtomicBoolean destroyed = new AtomicBoolean(false);

    /**
     * initialized becomes true on the first buildFrame, after the scene's crop is set; onResume
     * reactivates the scene only after that.
     */
    private boolean initialized = false, live = false;

    RenderHandler renderHandler;

    /**
     * Starts at -1, meaning the length is not known yet; every progress calculation here skips the
     * division while it is not positive.
     */
    AtomicInteger maxProgress = new AtomicInteger(-1);
    AtomicDouble position = new AtomicDouble(0);
    /**
     * Sets the seek bar to its max scaled by position.a() over maxProgress. For example, max 1000
     * with 30 of 120 gives 250. While maxProgress is unknown it reposts itself every 100 ms on the
     * render handler, and onPause removes the pending repost.
     */
    private Runnable updateProgress = new Runnable() {
        @Override public void run() {
            int duration = maxProgress.get();
            if (duration > 0) {
                timeline.setProgress((int) (timeline.getMax() * position.a() / duration));
            } else renderHandler.postDelayed(this, 100);
        }
    };

    private GestureDetector gestureDetector;
    /**
     * onDown returns true so the detector keeps the gesture and can report scrolls.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The horizontal scroll distance in pixels is added to position.a() unit for unit and
            // clamped between 0 and maxProgress.
            double scrolledTo = position.a() + distanceX;
            if (scrolledTo < 0) scrolledTo = 0;
            else if (scrolledTo > maxProgress.get()) scrolledTo =  maxProgress.get();
            position.a(scrolledTo);
            sceneView.redraw();
            int duration = maxProgress.get();
            if (duration > 0) timeline.setProgress((int) (scrolledTo * timeline.getMax() / duration));
            // Returning false leaves the move unconsumed, so onTouchEvent also passes it to the
            // superclass.
            return false;
        }
    };

    /**
     * Lets ViewTools.runOnNextFrame run buildFrame through the Callable interface.
     */
    @Override public Object call() {
        return buildFrame();
    }

    /**
     * Bounds is a JSON string that may be null, and the live flag travels under the state key;
     * onCreate reads each value back.
     */
    public static Intent createIntent(Context context, long tripId, String title, String bounds, boolean live) {
        return new Intent(context, TripReviewActivity.class).setData(TripContentProvider.getTripUri(tripId))
                .putExtra("title", title).putExtra("bounds", bounds)
                .putExtra("state", live);
    }

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_trip_review);
        // Location callbacks are delivered on the main looper after onCreate returns, and by then
        // setupChart has created chartRenderer.
        startLocationUpdates(this);

        mapView = (DeeperMapView) findViewById(R.id.chartContainer);
        sceneView = (SceneView) findViewById(R.id.scene);
        sceneView.setRenderSettings(new SceneView.RenderSettings(false));

        final Uri data = getIntent().getData();

        titleField = (KeyboardAwareEditText) findViewById(R.id.title);
        titleField.setText(getIntent().getStringExtra("title"));
        titleField.setOnKeyboardClosingListener(this);

        live = getIntent().getBooleanExtra("state", false);
        // In live mode the position starts at Integer.MAX_VALUE, and the seek bar is set to its
        // end to match.
        if (live) position.a(Integer.MAX_VALUE);

        // Ice fishing counts as on only when the ice_fishing preference equals 2.
        boolean iceFishing = SettingsUtils.getPreferences(this).getInt("ice_fishing", 0) == 2;
        timeline = (SeekBar) findViewById(R.id.timeline);
        timeline.setProgress(live ? timeline.getMax() : 0);
        timeline.setOnSeekBarChangeListener(this);

        renderHandler = new RenderHandler();
        sceneView.bindData(data, maxProgress, position, renderHandler);

        String bounds = getIntent().getStringExtra("bounds");
        // The bounds panel is hidden only when no bounds were passed and the view is not a live
        // ice-fishing one. Otherwise the JSON is parsed, and Gson yields null for null input, so
        // this.bounds may still be null.
        if (bounds == null && !(live && iceFishing)) findViewById(R.id.boundsContainer).setVisibility(View.GONE);
        else {
            findViewById(R.id.boundsContainer).setVisibility(View.VISIBLE);
            this.bounds = new Gson().fromJson(bounds, LatLngBounds.class);
        }

        setupChart();
        // A live trip's travel path loads in the background. Its result goes straight to the
        // renderer if one exists, or is parked in travelPath for setupChart.
        if (live) new AsyncDelegate() {
            final ChartLoader loader = new ChartLoader(getContentResolver(), data, 4, TripReviewActivity.this.destroyed, 1);

            @Override
            protected void doInBackground() {
                try {
                    loader.load();
                } catch (Exception e) {
                    Crashlytics.a(e);
                }
            }

            @Override protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (chartRenderer != null) chartRenderer.showTravelPath(loader.getTravelPath());
                else travelPath = loader.getTravelPath();
            }
        }.runOnThreadPool();

        // Runs buildFrame on the timeline's next frame, when the views read there have laid-out
        // sizes for the crop.
        ViewTools.runOnNextFrame(timeline, this);
        gestureDetector = new GestureDetector(this, gestureListener);
    }

    @Override protected void onResume() {
        super.onResume();
        // Reactivates the scene only when buildFrame has already set its crop.
        if (initialized) sceneView.setActive(true);
        renderHandler.setListener(this);
        // Restarts the progress sync that onPause removed.
        updateProgress.run();
        chartRenderer.updateLocation(getLastLocation());
    }

    @Override protected void onPause() {
        super.onPause();
        sceneView.setActive(false);
        renderHandler.setListener(null);
        renderHandler.removeCallbacks(updateProgress);
        // The title is written to the trip row only when it differs from the title the activity
        // was started with.
        String newTitle = titleField.getText().toString();
        if (!newTitle.equals(getIntent().getStringExtra("title"))) {
            ContentValues data = new ContentValues();
            data.put("title", newTitle);
            getContentResolver().update(getIntent().getData(), data, null, null);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        destroyed.set(true);
        chartRenderer.getMapView().setMapEventListener(null);
    }

    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only user drags move the position: the bar fraction times maxProgress, e.g. 50 of
            // 200 with maxProgress 800 gives 200. setProgress calls from the poll and scroll paths
            // pass fromUser false, so they do not feed back into position.
            position.a((progress * 1.0 / seekBar.getMax()) * maxProgress.get());
            sceneView.redraw();
        }
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override public void onStopTrackingTouch(SeekBar seekBar) {}

    public ViewTools.NextFrame buildFrame() {
        if (!initialized) {
            View mainContent = findViewById(R.id.mainContent);
            View spacer = findViewById(R.id.spacer);
            View boundsContainer = findViewById(R.id.boundsContainer);

            // The inset is the part of mainContent's width not covered by the visible bounds
            // panel, or 0 when the panel is hidden; setCrop also receives the spacer's height.
            int inset = boundsContainer.getVisibility() == View.VISIBLE ? mainContent.getWidth() - boundsContainer.getWidth() : 0;

            sceneView.setCrop(mainContent.getWidth(), mainContent.getHeight(), inset, spacer.getHeight());
            sceneView.setActive(true);
        }

        initialized = true;

        if (live) {
            // A live view centres at once on Charting's last location, or else on the passive
            // provider's last fix; with neither, the map is left where it is.
            LatLng knownLocation = Charting.getLastLocation();
            MapPos mapPos = null;
            if (knownLocation != null) mapPos = Geo.fromLatLon(knownLocation.latitude, knownLocation.longitude);
            else {
                LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (lastKnownLocation != null) mapPos = Geo.fromLocation(lastKnownLocation);
            }
            if (mapPos != null) chartRenderer.getMapService().centerOnWithDuration(mapPos, 0);
        } else if (bounds != null) {
            double lat = bounds.getCenter().latitude;
            // latitude padding in degrees, widened for longitude by the latitude's cosine
            double lonPadding = 0.00017996400719856028 / Math.cos(Math.toRadians(lat));

            // Each corner is pushed outward by the padding, and the longitude padding grows as the
            // cosine shrinks; at latitude 60 the cosine is 0.5, so it is twice the latitude
            // padding. The padded box is then converted to map coordinates and fitted with 10 dp
            // of screen padding.
            MapPos sw = Geo.fromLatLon(bounds.southwest.latitude - 0.00017996400719856028, bounds.southwest.longitude - lonPadding);
            MapPos ne = Geo.fromLatLon(bounds.northeast.latitude + 0.00017996400719856028, bounds.northeast.longitude + lonPadding);

            MapService mapService = chartRenderer.getMapService();
            MapPos swPos = mapService.fromWgs84(sw);
            MapPos nePos = mapService.fromWgs84(ne);
            int padding = DisplayUtils.dpToPx(this, 10);
            mapService.zoomToFitBounds(new MapBounds(swPos, nePos), padding, 0);
        }

        // Every path returns SKIP.
        return ViewTools.NextFrame.SKIP;
    }

    public void setupChart() {
        // The renderer gets mode 0 for a live view and 1 for review.
        int mode = live ? 0 : 1;
        chartRenderer = new ChartRenderer(this, mode, mapView);

        chartRenderer.getMapView().setMapEventListener(new TripReviewMapEventListener(chartRenderer));

        if (travelPath != null) {
            chartRenderer.showTravelPath(travelPath);
            travelPath = null;
        }

        // Live mode hides the progress panel at once and rebuilds the chart; review loads the
        // trip's chart through the content resolver and hands hideProgress to the loader.
        if (live) {
            findViewById(R.id.progressContainer).setVisibility(View.GONE);
            Charting.rebuildChart(chartRenderer);
        } else Charting.loadChart(this.getContentResolver(), 1, chartRenderer, this.getIntent().getData(), 7, destroyed, hideProgress);
    }

    private Runnable hideProgress = new Runnable() {
        @Override public void run() {
            findViewById(R.id.progressContainer).setVisibility(View.GONE);
        }
    };

    @Override public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees each event first; events it does not consume go to the default
        // handler.
        return gestureDetector.onTouchEvent(event)  || super.onTouchEvent(event);
    }

    @Override public void onRendered(long timestamp) {
        // Called through the render handler, which has this activity as its listener only between
        // onResume and onPause.
        if (chartRenderer != null) chartRenderer.showTime(timestamp);
    }

    @Override public void onKeyboardClosed(KeyboardAwareEditText view) {
        // Moves focus to the spacer so the title field loses focus when the keyboard closes.
        findViewById(R.id.spacer).requestFocus();
    }

    @Override public void onLocationChanged(Location location) {
        chartRenderer.updateLocation(location);
    }

    @Override public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override public void onProviderEnabled(String provider) {}

    @Override public void onProviderDisabled(String provider) {}
}

/*
 * Map view that builds its vector base layer on a background task and tracks recent user touches.
 * The constructor applies the zoom attribute, turns off rotation, starts LoadBaseLayerTask and
 * installs a DefaultMapEventListener. The task decodes the bundled style asset off the UI thread,
 * pairs offline map packages with a cached online source, and inserts the finished layer on the UI
 * thread. dispatchTouchEvent writes the touch flag and timestamp that isRecentlyTouched reads and
 * clearTouch resets.
 */
package com.lanreren.deeper.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lanreren.deeper.R;
import com.lanreren.service.OfflineOnlineTileDataSource;
import com.lanreren.util.TimeSpan;
import com.renvinor.datasources.CacheTileDataSource;
import com.renvinor.datasources.CompressedCacheTileDataSource;
import com.renvinor.datasources.RenvinorOnlineTileDataSource;
import com.renvinor.datasources.PackageManagerTileDataSource;
import com.renvinor.datasources.PersistentCacheTileDataSource;
import com.renvinor.datasources.TileDataSource;
import com.renvinor.layers.VectorTileLayer;
import com.renvinor.packagemanager.RenvinorPackageManager;
import com.renvinor.ui.MapView;
import com.renvinor.utils.AssetUtils;
import com.renvinor.vectortiles.MBVectorTileDecoder;
import com.renvinor.vectortiles.MBVectorTileStyleSet;
import com.renvinor.wrappedcommons.UnsignedCharVector;
import com.beldelix.deeper.DeeperApplication;
import com.beldelix.deeper.activities.listener.DefaultMapEventListener;

/***
 * This class handles the main map view.
 */
public class DeeperMapView extends MapView {
    
    private MyLocationMarker myLocationMarker;
    /**
     * Set on ACTION_DOWN and cleared only by clearTouch; lastTouchTime holds System.nanoTime of
     * the latest touch event of any kind.
     */
    private boolean touchActive = false;
    private long lastTouchTime;

    public DeeperMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyleAttributes(context, attrs);
        getOptions().setRotatable(false);
        // load the base layer in the background
        new LoadBaseLayerTask(this).execute();
        // handle map events
        setMapEventListener(new DefaultMapEventListener(this));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchActive = true;
			break;
		}
    	// Every event, including moves and ups, refreshes the timestamp, so an ongoing drag keeps
    	// the map counting as recently touched.
    	lastTouchTime = System.nanoTime();
        return super.dispatchTouchEvent(ev);
    }
    
	/***
	 * Returns whether the map was touched lately.
	 * @param msecs amount of milliseconds to consider "lately" 
	 * @return true if the map was touched lately
	 */
	public final boolean isRecentlyTouched(final long msecs) {
		// Example: last event 300 ms ago with msecs 500 gives true, but after clearTouch the
		// result is false whatever the time.
		return touchActive && TimeSpan.nanosToMillis(System.nanoTime() - lastTouchTime) <= msecs;
	}
	

	/***
	 * Clears the {@link #isRecentlyTouched} status; clients should call this
	 * when they change the map themselves.
	 */
	public final void clearTouch() {
		touchActive = false;
	}

    public MyLocationMarker getMyLocationMarker() {
        // Created lazily on first request and reused afterwards; the null check is unsynchronized.
        if (this.myLocationMarker == null) {
            myLocationMarker = new MyLocationMarker(this);
        }
        return this.myLocationMarker;
    }

    final TileDataSource createBaseTileDataSource() {
        RenvinorPackageManager packageManager = ((DeeperApplication) getContext().getApplicationContext()).getMapPackageManager();
        // Called from the background task; the application's map package manager feeds the first
        // source and the cached online source is passed as the second.
        return new OfflineOnlineTileDataSource(new PackageManagerTileDataSource(packageManager), createOnlineCacheTileDataSource());
    }

    private TileDataSource createOnlineCacheTileDataSource() {
        CacheTileDataSource persistentCacheDataSource;
        final RenvinorOnlineTileDataSource onlineDataSource = new RenvinorOnlineTileDataSource("renvinor.osm");

        // With write permission the cache is kept in mapcache.db under the app's external files
        // directory with a set capacity; otherwise a CompressedCacheTileDataSource wraps the same
        // online source.
        if (hasExternalStoragePermission()) {
            String cacheFolderPath = getContext().getExternalFilesDir(null) + "/mapcache.db";
            persistentCacheDataSource = new PersistentCacheTileDataSource(onlineDataSource, cacheFolderPath);
            ((PersistentCacheTileDataSource) persistentCacheDataSource).setCapacity(10240000L);
        } else {
            persistentCacheDataSource = new CompressedCacheTileDataSource(onlineDataSource);
        }
        return persistentCacheDataSource;
    }

    private boolean hasExternalStoragePermission() {
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        // checkCallingOrSelfPermission also counts this process's own grant, so outside an IPC
        // call it answers for the app itself.
        int res = getContext().checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    private void applyStyleAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DeeperMapView, 0, 0);
        try {
            setZoom(a.getFloat(R.styleable.DeeperMapView_zoom, 0), 0);
        } finally {
            // Recycling in finally releases the TypedArray even if reading the attribute throws; a
            // missing zoom attribute reads as 0.
            a.recycle();
        }
    }

    /*
     * Do all the heavy & time-consuming work in the background
     * and add the base layer as fast as possible when it's ready.
     */
	private static class LoadBaseLayerTask extends AsyncTask<Void, Void, VectorTileLayer> {

		/**
		 * Strong reference to the view, kept until the layer is built and inserted.
		 */
		final DeeperMapView mapView;

		LoadBaseLayerTask(final DeeperMapView mapView) {
			this.mapView = mapView;
		}

		@Override
		protected VectorTileLayer doInBackground(Void... params) {
			return createBaseLayer();
		}

		@Override
		protected void onPostExecute(VectorTileLayer result) {
			// Runs on the UI thread; index 0 puts the base layer ahead of any layers added while
			// it was loading.
			mapView.getLayers().insert(0, result);
		}

		private VectorTileLayer createBaseLayer() {
			final String styleAssetName = "nutibright-v2a.zip";
			final UnsignedCharVector vectorTileStyles = AssetUtils.loadBytes(styleAssetName);

			// Thrown inside doInBackground, so the failure happens on the background thread
			// instead of a layer being returned.
			if (vectorTileStyles == null) {
				throw new IllegalArgumentException("MapView style cannot be null! Please cehck styles file: '"
						+ styleAssetName + "' exists in assets directory");
			}

			MBVectorTileStyleSet vectorTileStyleSet = new MBVectorTileStyleSet(vectorTileStyles);
			MBVectorTileDecoder vectorTileDecoder = new MBVectorTileDecoder(vectorTileStyleSet);
			TileDataSource dataSource = mapView.createBaseTileDataSource();
			VectorTileLayer baseLayer = new VectorTileLayer(dataSource, vectorTileDecoder);
			baseLayer.setPreloading(true);
			return baseLayer;
		}
	}
}

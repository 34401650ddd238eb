/*
 * A map view whose base vector layer is built off the UI thread by an AsyncTask started at
 * construction, then inserted at the bottom of the layer stack. Its tile source prefers installed
 * offline packages and falls back to a cached online source. A refresh requested before the layer
 * exists is remembered in pendingRefresh and replayed in onPostExecute. A local broadcast,
 * registered only while attached to a window, triggers refreshes on network changes, and touch
 * timing is tracked for callers through wasTouchedWithin.
 */
package eu.eldenia.app.map.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.support.v4.content.LocalBroadcastManager
import android.util.AttributeSet
import android.view.MotionEvent
import com.rallevia.datasources.MemoryCacheTileDataSource
import com.rallevia.datasources.PackageManagerTileDataSource
import com.rallevia.datasources.PersistentCacheTileDataSource
import com.rallevia.datasources.TileDataSource
import com.rallevia.layers.CartoBaseMapStyle
import com.rallevia.layers.CartoOnlineVectorTileLayer
import com.rallevia.layers.CartoVectorTileLayer
import com.rallevia.layers.TileSubstitutionPolicy
import com.rallevia.layers.VectorTileLayer
import com.rallevia.packagemanager.PackageManager
import com.rallevia.ui.MapView
import eu.eldenia.app.map.R
import eu.eldenia.app.map.offline.OfflineMapsManagerRef
import eu.eldenia.app.map.offline.OfflineOnlineTileDataSource
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class DeeperMapView(
    context: Context,
    attrs: AttributeSet?
) : MapView(context, attrs) {

    /**
     * The base map layer; it is created on a background thread, so it may still be null
     * when a tile refresh is requested, see [pendingRefresh].
     */
    private var baseLayer: VectorTileLayer? = null

    /**
     * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow; it acts only on
     * the NETWORK_STATE_CHANGED action sent by notifyNetworkStateChanged.
     */
    private val onNetworkStateChanged: BroadcastReceiver

    /**
     * Whether a tile refresh was requested before the base layer was available.
     */
    private var pendingRefresh: Boolean = false

    /**
     * Set on ACTION_DOWN and reset only by clearTouching, so it stays true after the finger lifts.
     */
    private var touching = false
    /**
     * Updated on every dispatched touch event, whatever its action.
     */
    private var lastTouchNanos: Long = 0

    init {
        // Reads the initial zoom from XML attributes, defaulting to 0 when the attribute is
        // absent.
        applyStyleAttributes(context, attrs)

        options.setRotatable(true)
        setZOrderMediaOverlay(true)
        // baseLayer stays null until the background task assigns it; see refreshTiles.
        LoadBaseLayerTask().execute()
        // No scale bar reference is passed, so the listener's onMapMoved does nothing here.
        setMapEventListener(DefaultMapEventListener(this, null))

        this.onNetworkStateChanged = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == NETWORK_STATE_CHANGED) {
                    refreshTiles()
                }
            }
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            touching = true
        }
        lastTouchNanos = System.nanoTime()
        return super.dispatchTouchEvent(event)
    }

    fun wasTouchedWithin(milliseconds: Long): Boolean {
        // Both conditions must hold: with touching true and the last event 300 ms ago, a 500 ms
        // window gives true and a 200 ms window gives false; after clearTouching the result is
        // false whatever the time.
        return touching &&
                TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - lastTouchNanos) <= milliseconds
    }

    fun clearTouching() {
        touching = false
    }

    /**
     * @return [TileDataSource] based on the offline maps happen to be loaded on the device.
     */
    private fun createHybridTileDataSource(): TileDataSource {
        val offlineMapsManager = (context.applicationContext as OfflineMapsManagerRef)
            .offlineMapsManager
        // With no installed package ids the package manager is not awaited at all.
        if (offlineMapsManager.packageIds.isEmpty()) {
            return createOnlineDataSource()
        }
        val futureQueue = LinkedBlockingQueue<Array<PackageManager?>>()
        // The continuation hands the result to a queue so this background thread can block on it;
        // the one-element array lets a null result through, since the queue rejects null elements.
        offlineMapsManager.packageManager.continueWith {
            futureQueue.add(arrayOf<PackageManager?>(it.result))
            null
        }

        // block until the asynchronously loaded package manager is delivered
        var packageManager: PackageManager? = null
        try {
            packageManager = futureQueue.take()[0]
        } catch (e: InterruptedException) {
            // Restores the interrupt flag; packageManager stays null, so the online source is
            // used.
            Thread.currentThread().interrupt()
        }

        return when {
            packageManager == null -> createOnlineDataSource()
            else -> OfflineOnlineTileDataSource(
                PackageManagerTileDataSource(packageManager),
                createOnlineDataSource())
        }
    }

    private fun createOnlineDataSource(): TileDataSource {
        val onlineVectorTileLayer = CartoOnlineVectorTileLayer(CartoBaseMapStyle.CARTO_BASEMAP_STYLE_VOYAGER)
        val onlineDataSource: TileDataSource = onlineVectorTileLayer.dataSource
        var dataSource: TileDataSource

        val cacheDir = context.getExternalFilesDir(null)
        dataSource = when {
            // The disk cache needs both the write-storage permission and an external files
            // directory; otherwise tiles are cached only in memory.
            hasStoragePermission() && cacheDir != null -> PersistentCacheTileDataSource(
                onlineDataSource, cacheDir.absolutePath + "/" + "mapcache.db").also {
                // 10L * 1024 * 1000 evaluates to 10,240,000.
                it.capacity = 10L * 1024 * 1000
            }
            else -> MemoryCacheTileDataSource(onlineDataSource)
        }
        return dataSource
    }

    private fun hasStoragePermission() =
        context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                android.content.pm.PackageManager.PERMISSION_GRANTED

    private fun applyStyleAttributes(context: Context, attrs: AttributeSet?) {
        val a = context.theme.obtainStyledAttributes(
            attrs, R.styleable.DeeperMapView, 0, 0)
        try {
            setZoom(a.getFloat(R.styleable.DeeperMapView_zoomLevel, 0f), 0f)
        } finally {
            // Recycling in finally releases the TypedArray even if reading the attribute throws.
            a.recycle()
        }
    }

    /**
     * Forces a redraw of the visible tiles, or marks the refresh as pending
     * while the base layer is not available yet.
     */
    fun refreshTiles() {
        // baseLayer is written on the background thread in createBaseLayer; while it is still null
        // the refresh is deferred to onPostExecute.
        if (baseLayer != null) {
            pendingRefresh = false
            baseLayer?.dataSource?.notifyTilesChanged(true)
        } else {
            pendingRefresh = true
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LocalBroadcastManager.getInstance(context).run {
            val filter = IntentFilter()
            filter.addAction(NETWORK_STATE_CHANGED)
            this.registerReceiver(onNetworkStateChanged, filter)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(onNetworkStateChanged)
        } catch (e: IllegalArgumentException) {
        }
    }

    private inner class LoadBaseLayerTask : AsyncTask<Void, Void, VectorTileLayer>() {

        override fun doInBackground(vararg params: Void?): VectorTileLayer {
            return createBaseLayer()
        }

        override fun onPostExecute(vectorTileLayer: VectorTileLayer) {
            // Index 0 places the base map beneath every layer already added.
            layers.insert(0, vectorTileLayer)
            // Replays a refresh that was requested while the layer was still being built.
            if (pendingRefresh) refreshTiles()
        }

        private fun createBaseLayer(): VectorTileLayer {
            baseLayer = CartoVectorTileLayer(
                createHybridTileDataSource(),
                CartoBaseMapStyle.CARTO_BASEMAP_STYLE_VOYAGER)
            baseLayer?.tileSubstitutionPolicy = TileSubstitutionPolicy.TILE_SUBSTITUTION_POLICY_VISIBLE

            baseLayer?.setPreloading(true)
            baseLayer?.dataSource?.notifyTilesChanged(true)
            return baseLayer as VectorTileLayer
        }

    }

    companion object {

        private const val NETWORK_STATE_CHANGED = "networkStateChanged"

        fun onConnectivityChanged(context: Context) = notifyNetworkStateChanged(context) // the name DeeperApplication uses

        /**
         * Each DeeperMapView currently attached in this process receives the broadcast and
         * refreshes its tiles.
         */
        fun notifyNetworkStateChanged(context: Context) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent().apply {
                action = NETWORK_STATE_CHANGED
            })
        }
    }
}

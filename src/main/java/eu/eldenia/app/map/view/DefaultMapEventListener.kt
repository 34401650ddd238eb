/*
 * Handles map gestures: a double tap zooms in by 1.5 around the tapped point, a dual tap zooms out
 * by 1.5, and map movement updates the scale bar.
 */
package eu.eldenia.app.map.view

import com.rallevia.ui.ClickType
import com.rallevia.ui.MapClickInfo
import com.rallevia.ui.MapEventListener
import com.rallevia.ui.MapView

import java.lang.ref.WeakReference

class DefaultMapEventListener(private val mapView: MapView,
                              reference: WeakReference<MapScaleBarView>?)
    : MapEventListener() {

    /**
     * The reference is read once at construction; a null or cleared reference leaves scale updates
     * off.
     */
    private val scaleBarView = reference?.get()

    override fun onMapClicked(mapClickInfo: MapClickInfo) {
        when (mapClickInfo.clickType) {
            ClickType.CLICK_TYPE_DOUBLE -> mapView.zoom(1.5f, mapClickInfo.clickPos, 0.6f)
            ClickType.CLICK_TYPE_DUAL -> mapView.zoom(-1.5f, 0.6f)
            else -> {}
        }
    }

    override fun onMapMoved() {
        scaleBarView?.updateScale()
    }
}

package eu.eldenia.app.map.marker

import com.rallevia.core.MapPos
import com.rallevia.core.Variant
import com.rallevia.styles.MarkerStyle
import com.rallevia.vectorelements.Marker

open class CustomMarker(markerStyle: MarkerStyle, isTouchable: Boolean = false) : Marker(MapPos(0.0, 0.0), markerStyle) {

    companion object {
        val touchableKey = "isTouchable"
        private val markerTypeKey = "markerType"
    }

    init {
        isVisible = false
        setMetaDataElement(touchableKey, Variant(isTouchable))
        setMetaDataElement(markerTypeKey, Variant(javaClass.name))
    }

    /**
     * Sets the position of the marker; a position at the origin hides it, any other shows it.
     */
    override fun setPos(pos: MapPos?) {
        isVisible = pos == null || pos.x != 0.0 || pos.y != 0.0
        super.setPos(pos)
    }
}

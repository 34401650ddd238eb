/*
 * A touchable marker for ice holes that stores depth and creation timestamp as metadata, so click
 * handlers can read them back from click info through the companion getters. The holeCreatedAt
 * constructor value is a plain property; only setHoleCreatedTimestamp writes the metadata entry.
 */
package eu.eldenia.app.map.marker

import com.rallevia.core.MapPos
import com.rallevia.core.Variant
import com.rallevia.styles.MarkerStyle
import com.rallevia.ui.VectorElementClickInfo

class IceHoleMarker(val holeCreatedAt: Long, markerStyle: MarkerStyle) : CustomMarker(markerStyle, true) {
    companion object {
        private val DEPTH_KEY = "depth"
        private val HOLE_CREATED_TIMESTAMP_KEY = "holeCreatedTimestamp"

        /**
         * Depth is stored as a double by setDepth and narrowed back to Float here.
         */
        fun getDepth(clickInfo: VectorElementClickInfo): Float {
            return clickInfo.vectorElement
                .getMetaDataElement(DEPTH_KEY)
                .double
                .toFloat()
        }

        fun getHoleCreatedTimestamp(clickInfo: VectorElementClickInfo): Long {
            return clickInfo.vectorElement
                .getMetaDataElement(HOLE_CREATED_TIMESTAMP_KEY)
                .long
        }
    }

    /**
     * Visibility is set before delegating: a position at the origin hides the marker, while null
     * or any other position shows it.
     */
    override fun setPos(pos: MapPos?) {
        isVisible = pos == null || pos.x != 0.0 || pos.y != 0.0
        super.setPos(pos)
    }

    fun setDepth(depth: Float) {
        setMetaDataElement(DEPTH_KEY, Variant(depth.toDouble()))
    }

    fun setHoleCreatedTimestamp(timestamp: Long) {
        setMetaDataElement(HOLE_CREATED_TIMESTAMP_KEY, Variant(timestamp))
    }
}

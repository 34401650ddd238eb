/*
 * Builds the style objects the map layers draw with: balloon popups, lines, polygons and markers.
 * Each call makes a new builder, configures it and returns its buildStyle result, so no state is
 * kept between calls. Line and polygon colours are shared constants in the companion object, while
 * callout colours are read from app resources on each call. Drawable-based markers go through
 * createMarkerStyleBuilder, which turns a drawable resource into a library bitmap and sets its
 * size and anchor; the oriented variant also sets an orientation mode before building.
 */
package eu.eldenia.app.map

import android.content.Context
import android.support.v4.content.ContextCompat
import com.rallevia.graphics.Bitmap
import com.rallevia.graphics.Color
import com.rallevia.styles.BalloonPopupMargins
import com.rallevia.styles.BalloonPopupStyle
import com.rallevia.styles.BalloonPopupStyleBuilder
import com.rallevia.styles.BillboardOrientation
import com.rallevia.styles.BillboardScaling
import com.rallevia.styles.LineJoinType
import com.rallevia.styles.LineStyle
import com.rallevia.styles.LineStyleBuilder
import com.rallevia.styles.MarkerStyle
import com.rallevia.styles.MarkerStyleBuilder
import com.rallevia.styles.PolygonStyle
import com.rallevia.styles.PolygonStyleBuilder
import com.rallevia.utils.BitmapUtils
import eu.eldenia.app.R
import eu.eldenia.common.utils.drawableToBitmap

class MapStyleProvider {

    companion object {
        /**
         * The literal is above Int.MAX_VALUE, so Kotlin types it as Long; toInt keeps the low 32
         * bits for the Int-taking Color constructor, while 0x20000000 already fits in an Int.
         */
        private val lineColor = Color(0x90FFFFFF.toInt())
        private val thinLineColor = Color(0x20000000)

        private val polygonColor = Color(0x40008CFF)
        private val polygonLineColor = Color(0x80008CFF.toInt())
    }

    fun createBalloonStyle(): BalloonPopupStyle {
        val builder = BalloonPopupStyleBuilder()
        builder.leftMargins = BalloonPopupMargins(0, 0, 0, 0)
        builder.titleMargins = BalloonPopupMargins(6, 3, 6, 3)
        // Uses placement priority 10, below the 20 that createCalloutStyle sets, with the same
        // zero left margins and 6/3 title margins.
        builder.placementPriority = 10
        return builder.buildStyle()

    }

    fun createLineStyle(): LineStyle {
        val builder = LineStyleBuilder()
        builder.color = lineColor
        builder.lineJoinType = LineJoinType.LINE_JOIN_TYPE_ROUND
        builder.stretchFactor = 2f
        builder.width = 2f
        return builder.buildStyle()
    }

    fun createThinLineStyle(): LineStyle {
        val builder = LineStyleBuilder()
        builder.color = thinLineColor
        builder.lineJoinType = LineJoinType.LINE_JOIN_TYPE_ROUND
        builder.stretchFactor = 2f
        // Identical to createLineStyle except for its colour and its 0.6 width instead of 2.
        builder.width = 0.6f
        return builder.buildStyle()
    }

    /**
     * The fill and its 1-unit outline come from the two polygon colour constants; the outline is
     * built as a separate LineStyle and attached to the polygon builder.
     */
    fun createPolygonStyle(): PolygonStyle {
        val builder = PolygonStyleBuilder()
        builder.color = polygonColor

        val line = LineStyleBuilder()
        line.color = polygonLineColor
        line.width = 1f
        builder.setLineStyle(line.buildStyle())

        return builder.buildStyle()
    }

    /**
     * Takes a ready library Bitmap rather than a resource. The marker stays shown when it overlaps
     * others, and it keeps a constant screen size of 40 scaled by screen DPI.
     */
    fun createMarkerStyle(markerBitmap: Bitmap): MarkerStyle {
        val builder = MarkerStyleBuilder()
        builder.setBitmap(markerBitmap)
        builder.setHideIfOverlapped(false)
        builder.setSize(40f)
        builder.setScaleWithDPI(true)
        builder.setScalingMode(BillboardScaling.BILLBOARD_SCALING_CONST_SCREEN_SIZE)
        return builder.buildStyle()
    }

    /**
     * Creates a marker style for people.
     */
    fun createPeopleMarkerStyle(context: Context) =
        createResourceMarkerStyle(context, R.drawable.people_map_icon, 16, -0.2f)

    /**
     * Creates a marker style for a deeper.
     */
    fun createDeeperMarkerStyle(context: Context) =
        createResourceMarkerStyle(context, R.drawable.deeper_map_icon, 16, 0.2f)

    /**
     * Creates a marker style for boats, oriented to the ground.
     */
    fun createBoatMarkerStyle(context: Context) =
        createOrientedMarkerStyle(context, R.drawable.boat_symbol, 14, 0.2f, BillboardOrientation.BILLBOARD_ORIENTATION_GROUND)

    /**
     * Creates a marker style for an inactive ice hole.
     */
    fun createInactiveIceHoleMarkerStyle(context: Context) =
        createResourceMarkerStyle(context, R.drawable.ic_ice_hole_inactive_on_map, 34, -0.2f)

    /**
     * Creates a marker style for an ice hole.
     */
    fun createIceHoleMarkerStyle(context: Context) =
        createResourceMarkerStyle(context, R.drawable.ic_ice_hole_on_map, 50, -0.2f)

    /**
     * Used by the people, deeper and ice-hole styles; these differ only in drawable, size (16, 34
     * or 50) and vertical anchor (-0.2 or 0.2).
     */
    private fun createResourceMarkerStyle(context: Context, drawableRes: Int, size: Int, yOffset: Float): MarkerStyle =
        createMarkerStyleBuilder(context, drawableRes, size, yOffset)
            .buildStyle()

    /**
     * Only the boat style uses this, passing ground orientation and a size of 14.
     */
    private fun createOrientedMarkerStyle(context: Context, drawableRes: Int, size: Int, yOffset: Float, mode: BillboardOrientation): MarkerStyle =
        createMarkerStyleBuilder(context, drawableRes, size, yOffset)
            .apply {
                orientationMode = mode
            }
            .buildStyle()

    /**
     * Shared by both marker helpers. The horizontal anchor is fixed at 0 and yOffset is passed
     * unchanged as the vertical anchor, so people markers get (0, -0.2) and deeper markers get (0,
     * 0.2).
     */
    private fun createMarkerStyleBuilder(context: Context, drawableRes: Int, size: Int, yOffset: Float): MarkerStyleBuilder {
        val bitmap = drawableToBitmap(context, drawableRes, -1, -1)
        // MarkerStyleBuilder takes the library's Bitmap type, so the Android bitmap is converted
        // first.
        val carto = BitmapUtils.createBitmapFromAndroidBitmap(bitmap)
        return MarkerStyleBuilder()
            .apply {
                setBitmap(carto)
                setSize(size.toFloat())
                setAnchorPoint(0f, yOffset)
            }
    }

    /**
     * Colours are resolved through ContextCompat on each call, so they follow the resources of the
     * given context at that moment.
     */
    fun createCalloutStyle(context: Context): BalloonPopupStyle {
        val color1 = Color(ContextCompat.getColor(context, R.color.callout_bg))
        val color2 = Color(ContextCompat.getColor(context, R.color.callout_text))
        val color3 = Color(ContextCompat.getColor(context, R.color.callout_stroke))
        // with returns its last expression, so the built style is returned directly from this
        // block.
        return with(BalloonPopupStyleBuilder()) {
            color = color1
            leftMargins = BalloonPopupMargins(0, 0, 0, 0)
            titleMargins = BalloonPopupMargins(6, 3, 6, 3)
            placementPriority = 20
            titleColor = color2
            strokeColor = color3
            strokeWidth = 2
            cornerRadius = 16

            buildStyle()
        }
    }

    /**
     * Sets only the fill colour from a raw colour Int; no outline style is attached, unlike
     * createPolygonStyle.
     */
    fun createColoredPolygonStyle(color: Int): PolygonStyle {
        val polygonStyleBuilder = PolygonStyleBuilder()
        polygonStyleBuilder.color = Color(color)
        return polygonStyleBuilder.buildStyle()
    }
}

package eu.eldenia.app.map.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View

import com.rallevia.core.MapPos
import com.rallevia.core.ScreenPos
import com.rallevia.projections.Projection
import com.rallevia.ui.MapView

import eu.eldenia.app.map.R
import eu.eldenia.common.utils.adapter.LocationUtils

import kotlin.math.cos

class MapScaleBarView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * The drawing mode, one of the modes.
     */
    private var drawMode : Int = MapScaleBarView.MODE_CENTER
    /**
     * The preferred unit of measurement, one of the units.
     */
    private var measurementUnit: Int = 0

    /**
     * The current scale bar length in pixels.
     */
    private var barLength: Float = 0.toFloat()
    /**
     * The current scale measurement units text label, eg. "1m"
     */
    private var text: String? = null
    /**
     * Whether the scale is currently valid.
     */
    private var isScaleValid: Boolean = false
    /**
     * The height of bar area in dp.
     */
    private val barHeightDp = 16
    /**
     * The minimum length of bar in pixels.
     */
    private var minBarWidth = 32
    /**
     * The maximum length of bar in pixels.
     */
    private var maxBarWidth = 128
    /**
     * The map view for the scale bar.
     */
    private var mapView: MapView?=null

    // DPI aware rectangular area in which scale bar will be drawn
    private val barAreaWidth: Int
    private val barAreaHeight: Int

    // Cached paddings
    private val paddingTop: Int
    private val paddingBottom: Int
    private val paddingLeft: Int
    private val paddingRight: Int

    private val paint: Paint

    private val handler = Handler()

    // Allowed lengths of scale bar in meters
    internal var allowedScalesInMeters = intArrayOf(1000 * 10000, 1000 * 5000, 1000 * 2000, 1000 * 1000, 1000 * 500, 200 * 1000, 100 * 1000, 50 * 1000, 20 * 1000, 10 * 1000, 5 * 1000, 2 * 1000, 1 * 1000, 500, 200, 100, 50, 20, 10, 5, 2, 1)
    // Allowed lengths of scale bar in feets
    internal var allowedScalesInFeets = intArrayOf(1000 * 5280, 500 * 5280, 200 * 5280, 100 * 5280, 50 * 5280, 20 * 5280, 10 * 5280, 5 * 5280, 2 * 5280, 1 * 5280, 2640, 1056, 528, 200, 100, 50, 20, 10, 5, 2, 1)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(barAreaWidth, barAreaHeight)
    }

    override fun onDraw(c: Canvas) {
        super.onDraw(c)

        if (isScaleValid) {
            if (drawMode == MODE_LEFT) {
                c.drawText(text!!, paddingLeft.toFloat(), barAreaHeight - paddingTop - paint.strokeWidth * 2, paint)
                c.drawLine(paddingLeft.toFloat(), (barAreaHeight - paddingTop).toFloat(), barLength + paddingLeft, (barAreaHeight - paddingTop).toFloat(), paint)
            } else if (drawMode == MODE_CENTER) {
                c.drawText(text!!, barAreaWidth / 2 - paint.measureText(text) / 2, barAreaHeight - paddingTop - paint.strokeWidth * 2, paint)
                c.drawLine((barAreaWidth / 2 - barLength / 2), (barAreaHeight - paddingTop).toFloat(), (barAreaWidth / 2 + barLength / 2), (barAreaHeight - paddingTop).toFloat(), paint)
            } else if (drawMode == MODE_RIGHT) {
                c.drawText(text!!, barAreaWidth - paddingRight - paint.measureText(text), barAreaHeight - paddingTop - paint.strokeWidth * 2, paint)
                c.drawLine((barAreaWidth - paddingRight) - barLength, (barAreaHeight - paddingTop).toFloat(), (barAreaWidth - paddingRight).toFloat(), (barAreaHeight - paddingTop).toFloat(), paint)
            }
        } else {
            c.drawColor(Color.TRANSPARENT)
        }
    }

    /**
     * Updates and redraws the scale bar.
     */
    fun updateScale() {
        handler.post {
            if (mapView!!.zoom >= 5) {
                if (measurementUnit == 0) {
                    // center of the screen 1 pix offset
                    val p1 = mapView!!.screenToMap(ScreenPos((mapView!!.width / 2).toFloat(), (mapView!!.height / 2).toFloat()))
                    val p2 = mapView!!.screenToMap(ScreenPos((mapView!!.width / 2 + 1).toFloat(), (mapView!!.height / 2).toFloat()))
                    val diffInMeters = measureDistance(mapView!!.options.baseProjection, p1, p2)
                    val latitude = mapView!!.options.baseProjection.toWgs84(mapView!!.focusPos).y
                    val unitsPerPixel = diffInMeters.toFloat()

                    // Iterate and find best scale bar width
                    isScaleValid = false
                    var i = allowedScalesInMeters.size
                    while (--i >= 0) {
                        barLength = allowedScalesInMeters[i] / unitsPerPixel
                        if (barLength >= minBarWidth && barLength <= maxBarWidth) {
                            if (allowedScalesInMeters[i] >= 1000)
                                text = (allowedScalesInMeters[i] / 1000).toString() + " km"
                            else
                                text = allowedScalesInMeters[i].toString() + " m"
                            isScaleValid = true
                            break
                        }
                    }
                } else if (measurementUnit != 0) {
                    // center of the screen 1 pix offset
                    val p1 = mapView!!.screenToMap(ScreenPos((mapView!!.width / 2).toFloat(), (mapView!!.height / 2).toFloat()))
                    val p2 = mapView!!.screenToMap(ScreenPos((mapView!!.width / 2 + 1).toFloat(), (mapView!!.height / 2).toFloat()))
                    val diffInMeters = measureDistance(mapView!!.options.baseProjection, p1, p2)
                    val latitude = mapView!!.options.baseProjection.toWgs84(mapView!!.focusPos).y
                    val unitsPerPixel = diffInMeters.toFloat() * 3.28084f //meters to feet

                    // Iterate and find best scale bar width
                    isScaleValid = false
                    var i = allowedScalesInFeets.size
                    while (--i >= 0) {
                        barLength = allowedScalesInFeets[i] / unitsPerPixel
                        if (barLength >= minBarWidth && barLength <= maxBarWidth) {
                            if (allowedScalesInFeets[i] >= 528) {
                                val miles = allowedScalesInFeets[i] * 1.0f / 5280f
                                if (miles >= 1) {
                                    text = miles.toInt().toString() + " mi"
                                } else {
                                    text = miles.toString() + " mi"
                                }
                            } else {
                                text = allowedScalesInFeets[i].toString() + " ft"
                            }
                            isScaleValid = true
                            break
                        }
                    }
                }
            } else {
                isScaleValid = false
            }

            invalidate()
        }
    }

    /**
     * Sets the map view for the scale bar.

     * @param mapView The map view
     */
    fun setMapView(mapView: MapView) {
        this.mapView = mapView
        updateScale()
    }

    /**
     * Sets the drawing mode.
     * @param drawMode One of the modes.
     */
    fun setDrawMode(drawMode: Int) {
        this.drawMode = drawMode
        invalidate()
    }

    /**
     * Set the measurement unit.
     * @param unit Unit to set. One of the units.
     */
    fun setMeasurementUnit(unit: Int) {
        measurementUnit = unit
        updateScale()
    }

    companion object {

        // Bar modes
        private val MODE_LEFT = 1
        private val MODE_CENTER = 2
        private val MODE_RIGHT = 3

        fun measureDistance(projection : Projection, location1 : MapPos, location2: MapPos) : Float {
            val pos = projection.toWgs84(location1)
            val pos1 = projection.toWgs84(location2)
            return LocationUtils.distanceBetween(pos.y, pos.x, pos1.y, pos1.x)
        }
    }

    init {
        // Cache padding for later use
        paddingTop = getPaddingTop()
        paddingBottom = getPaddingBottom()
        paddingLeft = getPaddingLeft()
        paddingRight = getPaddingRight()

        // Read metrics for DPI scaling
        val metrics = resources.displayMetrics

        // Convert drawing lengths according to current UI density
        minBarWidth = (minBarWidth * metrics.density).toInt()
        maxBarWidth = (maxBarWidth * metrics.density).toInt()
        barAreaWidth = maxBarWidth + paddingLeft + paddingRight
        barAreaHeight = ((barHeightDp * metrics.density).toInt() + paddingBottom
                + paddingTop)

        paint = Paint()
        paint.color = ContextCompat.getColor(context, R.color.action_bar_bg)
        paint.strokeWidth = 2 * metrics.density
        paint.textSize = 13 * metrics.density
    }
}

/*
 * Turns taps, drags and pinches on the scene view into moves of the two zoom markers, whether the
 * finger is on the flasher strip or in the zoom range. One instance serves as both the gesture
 * listener and the scale listener, and the two share one state field: onDown resets it to none,
 * onScaleBegin sets it to pending, and onScaleEnd resets it again. The first scroll or scale event
 * of a gesture picks a mode, and crossing into the other area sets the cancelled state, which
 * lasts until the next reset. Every accepted change writes the local marker copies, passes them to
 * setZoomMarkers and requests a render.
 */
package eu.eldenia.data.animation

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import eu.eldenia.app.draw.util.MathUtils

class GestureConsumer(private val sceneView: SceneView)
    : GestureDetector.SimpleOnGestureListener(),
    ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Only STATE_NONE lets onScroll choose a drag mode. onScale accepts none, pending and the two
     * scale states, so during a drag the scale handler refuses, and during a pinch the scroll
     * handler finds no drag state and returns false.
     */
    companion object {
        private const val STATE_NONE = 0
        private const val STATE_DRAG_FLASHER = 1
        private const val STATE_SCALE_FLASHER = 2
        private const val STATE_DRAG_RANGE = 3
        private const val STATE_SCALE_RANGE = 4
        private const val STATE_SCALE_PENDING = -2
        private const val STATE_CANCELLED = -1
    }

    private fun isOnFlasher(x: Float, y: Float): Boolean {
        // _flasher is dereferenced only after the visibility and vertical checks pass; a hit also
        // needs x to be within the flasher plus depthRuler width from the right edge.
        return (sceneView._zoomFlasherVisible.get() && sceneView.rd.flasherTop <= y && y <= sceneView.rd.flasherBottom &&
                sceneView.width - sceneView._flasher!!.width - sceneView.depthRuler.width <= x)
    }

    private fun isInZoomRange(x: Float, y: Float): Boolean {
        return (sceneView._zoomFlasherVisible.get() && sceneView.rd.flasherTop <= y && y <= sceneView.rd.flasherBottom &&
                sceneView.rd.zoomLeft <= x && x <= sceneView.rd.zoomRight)
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        if (!isOnFlasher(e.x, e.y)) return false
        // A tap centres the marker window on the tap y and keeps its size. With flasher 0..100 and
        // markers 20..40, a tap at 95 is clamped to 90, which gives markers 80..100.
        val zoomRangeHalfSize = (sceneView._localCopyOf_zoomMarkerBottom - sceneView._localCopyOf_zoomMarkerTop) / 2

        val depth = MathUtils.clamp(e.y, sceneView.rd.flasherTop + zoomRangeHalfSize, sceneView.rd.flasherBottom - zoomRangeHalfSize)
        sceneView._localCopyOf_zoomMarkerTop = depth - zoomRangeHalfSize
        sceneView._localCopyOf_zoomMarkerBottom = depth + zoomRangeHalfSize
        sceneView._sonarPainter.setZoomMarkers(sceneView._localCopyOf_zoomMarkerTop, sceneView._localCopyOf_zoomMarkerBottom)
        sceneView._renderer.requestRender()

        return true
    }

    override fun onScroll(e1: MotionEvent?,
                          e2: MotionEvent?,
                          distanceX: Float,
                          distanceY: Float): Boolean {
        // The platform may pass null events; no mode is chosen then.
        if (e1 == null || e2 == null) return false
        // The mode is fixed on the first scroll after onDown, and it needs both the start point
        // and the current point in the same area.
        if (state == STATE_NONE) {
            if (isOnFlasher(e1.x, e1.y) && isOnFlasher(e2.x, e2.y))
                state = STATE_DRAG_FLASHER
            else if (isInZoomRange(e1.x, e1.y) && isInZoomRange(e2.x, e2.y))
                state = STATE_DRAG_RANGE
            else
                return false
        }

        var dy = 0f
        var hasScroll = false
        if (state == STATE_DRAG_FLASHER) {
            if (isInZoomRange(e2.x, e2.y)) {
                // Prevent jump from flasher drag to range drag
                state = STATE_CANCELLED
                return false
            }
            // distanceY is the previous y minus the current y, and the clamp keeps both markers
            // inside flasherTop..flasherBottom. With markers 20..40 in 0..100 the allowed range is
            // [-60, 20], so the window follows the finger 1:1.
            dy = MathUtils.clamp(distanceY, sceneView._localCopyOf_zoomMarkerBottom - sceneView.rd.flasherBottom, sceneView._localCopyOf_zoomMarkerTop - sceneView.rd.flasherTop)
            hasScroll = true
        } else if (state == STATE_DRAG_RANGE) {
            if (isOnFlasher(e2.x, e2.y)) {
                // Prevent jump from range drag to flasher drag
                state = STATE_CANCELLED
                return false
            }

            // k is the marker span divided by the flasher span.
            val k = (sceneView._localCopyOf_zoomMarkerBottom - sceneView._localCopyOf_zoomMarkerTop) / (sceneView.rd.flasherBottom - sceneView.rd.flasherTop)

            // A range drag moves the window against the finger, scaled by k. With markers 20..40
            // in 0..100, k=0.2, so a 50 px downward drag gives distanceY -50, and the markers move
            // to 10..30.
            dy = -MathUtils.clamp(k * distanceY, sceneView.rd.flasherTop - sceneView._localCopyOf_zoomMarkerTop, sceneView.rd.flasherBottom - sceneView._localCopyOf_zoomMarkerBottom)
            hasScroll = true
        }

        if (hasScroll) {
            sceneView._localCopyOf_zoomMarkerTop -= dy
            sceneView._localCopyOf_zoomMarkerBottom -= dy
            sceneView._sonarPainter.setZoomMarkers(sceneView._localCopyOf_zoomMarkerTop, sceneView._localCopyOf_zoomMarkerBottom)
            // Force immediate redraw
            sceneView._renderer.requestRender()
            return true
        }
        return false
    }

    override fun onDown(e: MotionEvent): Boolean {
        // Each new touch clears any drag or cancelled state.
        state = STATE_NONE
        return super.onDown(e)
    }

    //*****************************************************************
    //******************* ScaleGestureListener methods ****************
    //*****************************************************************
    private var state = STATE_NONE
    /**
     * pinchScale carries the scale factor of the first onScale event into the next one.
     * pinchAnchorY is the previous focus y, or NaN before the first onScale event.
     */
    private var pinchScale = 1f
    private var pinchAnchorY = java.lang.Float.NaN

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        if (state != STATE_NONE && state != STATE_SCALE_PENDING && state != STATE_SCALE_FLASHER && state != STATE_SCALE_RANGE)
            return false

        val sceneFactor = detector.scaleFactor
        val ax = detector.focusX
        val ay = detector.focusY
        // The focus point picks the mode. A pinch that moves from one area to the other is
        // cancelled rather than switched.
        if (isOnFlasher(ax, ay)) {
            // Can not change onto range scaling directly
            state = if (state == STATE_SCALE_RANGE) STATE_CANCELLED else STATE_SCALE_FLASHER
        } else if (isInZoomRange(ax, ay)) {
            // Can not change onto flahser scaling directly
            state = if (state == STATE_SCALE_FLASHER) STATE_CANCELLED else STATE_SCALE_RANGE
        } else {
            state = STATE_CANCELLED
        }
        if (state == STATE_CANCELLED) return false

        // The first event only records the anchor and the factor. For example, a factor of 1.1
        // followed by 1.05 gives a scale of 1.155 on the second event.
        var scale = sceneFactor * pinchScale
        if (java.lang.Float.isNaN(pinchAnchorY)) {
            pinchScale = scale
            pinchAnchorY = ay
            return true
        }

        // scaleK is the negated ratio of marker span to flasher span, so range translation runs
        // opposite to the fingers, as a range drag does. Flasher scaling translates 1:1.
        val scaleK = if (state == STATE_SCALE_RANGE) (sceneView._localCopyOf_zoomMarkerTop - sceneView._localCopyOf_zoomMarkerBottom) / (sceneView.rd.flasherBottom - sceneView.rd.flasherTop) else 1f

        if (state == STATE_SCALE_RANGE)
            // Inverting the scale makes spreading the fingers in the range shrink the window,
            // while in the flasher it grows the window.
            scale = 1 / scale

        // The half spans around the focus stand for the top and bottom fingers, now and at the
        // previous event.
        val spanY = detector.currentSpanY * 0.5f
        val prevSpanY = detector.previousSpanY * 0.5f

        val markersBottom = ay + spanY
        val markersTop = ay - spanY

        val prevMarkersBottom = pinchAnchorY + prevSpanY
        val prevMarkersTop = pinchAnchorY - prevSpanY
        val allMarkersDy = markersBottom - prevMarkersBottom
        val allMarkersDy2 = markersTop - prevMarkersTop

        val dTop: Float
        // The shared translation is the smaller of the two edge moves when both go the same way,
        // otherwise 0. If the top edge moves +2 and the bottom edge +6, dTop is 2 and sizeChange
        // is 4.
        if (allMarkersDy > 0f && allMarkersDy2 > 0f) {
            dTop = Math.min(allMarkersDy, allMarkersDy2)
        } else if (allMarkersDy < 0f && allMarkersDy2 < 0f) {
            dTop = Math.max(allMarkersDy, allMarkersDy2)
        } else {
            dTop = 0f
        }

        val sizeChange = Math.abs(allMarkersDy2 - allMarkersDy)
        if (sizeChange < 1e-6) {
            // Zoom point is undefined, only translation
            val dYZoomTrans = scaleK * dTop
            sceneView._localCopyOf_zoomMarkerTop += dYZoomTrans
            sceneView._localCopyOf_zoomMarkerBottom += dYZoomTrans
            sceneView._sonarPainter.setZoomMarkers(sceneView._localCopyOf_zoomMarkerTop, sceneView._localCopyOf_zoomMarkerBottom)
        } else {
            var zoomPoint: Float
            if (state == STATE_SCALE_RANGE) {
                // The focus fraction within zoomTop..zoomBottom is mapped onto the marker window.
                // With zoom 0..200 and focus 50, frac is 0.25, so markers 20..40 give a zoom point
                // of 25.
                val frac = (ay - sceneView.rd.zoomTop) / (sceneView.rd.zoomBottom - sceneView.rd.zoomTop)
                zoomPoint = MathUtils.lerp(sceneView._localCopyOf_zoomMarkerTop, sceneView._localCopyOf_zoomMarkerBottom, frac)
            } else {
                val sizeChange1 = Math.abs(allMarkersDy2)
                // sizeProp places the zoom point between the two fingers at the one that moved
                // less. If only the bottom edge moves, sizeProp is 0 and the top finger stays
                // fixed.
                val sizeProp = sizeChange1 / sizeChange

                zoomPoint = markersTop + (markersBottom - markersTop) * sizeProp

                if (!(sceneView._localCopyOf_zoomMarkerTop < zoomPoint && zoomPoint < sceneView._localCopyOf_zoomMarkerBottom))
                    // A zoom point outside the marker window falls back to the window's middle.
                    zoomPoint = (sceneView._localCopyOf_zoomMarkerTop + sceneView._localCopyOf_zoomMarkerBottom) * 0.5f
            }

            // Calculate if markers have less than minimum depth to show.
            // If so - increase range so it covers minimum depth
            var newTopDepth = interpolateMarker(sceneView._localCopyOf_zoomMarkerTop, zoomPoint, scale) + scaleK * dTop
            var newBottomDepth = interpolateMarker(sceneView._localCopyOf_zoomMarkerBottom, zoomPoint, scale) + scaleK * dTop
            // The minimum span is the flasher span divided by the max depth. With span 100 and
            // depth 50 that is 2, so a window of 10..11 widens evenly to 9.5..11.5.
            var range = ((sceneView.rd.flasherBottom - sceneView.rd.flasherTop) / sceneView._markingsRangeMaxDepth.value).toFloat()
            val zoomRangeDeficit = range - (newBottomDepth - newTopDepth)
            if (zoomRangeDeficit > 0) {
                val zoomTopAdd = zoomRangeDeficit / 2
                val zoomBottomAdd = zoomRangeDeficit / 2
                newTopDepth -= zoomTopAdd
                newBottomDepth += zoomBottomAdd
            }

            run {
                //make sure no part of window is out of bounds
                val underBound = sceneView.rd.flasherTop - newTopDepth
                // Past the top, the whole window shifts down and keeps its size.
                if (underBound > 0) {
                    newTopDepth += underBound
                    newBottomDepth += underBound
                }
                val aboveBound = sceneView.rd.flasherBottom - newBottomDepth
                // Past the bottom, the window shifts up, but the top is clamped at flasherTop, so
                // the window can shrink.
                if (aboveBound < 0) {
                    newBottomDepth += aboveBound
                    newTopDepth = Math.max(sceneView.rd.flasherTop, newTopDepth + aboveBound)
                }
            }
            // In case of range scaling special case: lock one end of range to NOM zoom limit
            if (state == STATE_SCALE_RANGE) {
                // Exact float equality is used. When the top equals zoomTop, the bottom moves only
                // 20% toward its new value, so an old bottom of 40 and a new one of 50 give 42.
                if (newTopDepth == sceneView.rd.zoomTop) {
                    newBottomDepth = MathUtils.lerp(sceneView._localCopyOf_zoomMarkerBottom, newBottomDepth, 0.2f)
                } else if (newBottomDepth == sceneView.rd.zoomBottom) {
                    newTopDepth = MathUtils.lerp(sceneView._localCopyOf_zoomMarkerTop, newTopDepth, 0.2f)
                }
            }

            sceneView._localCopyOf_zoomMarkerTop = newTopDepth
            sceneView._localCopyOf_zoomMarkerBottom = newBottomDepth
            sceneView._sonarPainter.setZoomMarkers(sceneView._localCopyOf_zoomMarkerTop, sceneView._localCopyOf_zoomMarkerBottom)
        }
        // Rebasing on the current focus makes the next event measure finger movement from this
        // one.
        pinchScale = 1f
        pinchAnchorY = ay
        sceneView._renderer.requestRender()
        return true
    }

    /**
     * Returns pinch - (pinch - depthMarker) * scale, so a scale of 1 leaves the marker unchanged.
     */
    private fun interpolateMarker(depthMarker: Float, pinch: Float, scale: Float): Float {
        val delta = pinch - depthMarker
        return pinch - delta * scale
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        pinchScale = 1f
        pinchAnchorY = java.lang.Float.NaN
        // Pending lets the first onScale choose the flasher or the range mode, and the NaN anchor
        // makes it only record.
        state = STATE_SCALE_PENDING
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        pinchScale = 1f
        pinchAnchorY = java.lang.Float.NaN
        // Returning to none clears a cancelled pinch for the next gesture.
        state = STATE_NONE
    }
}

/*
 * Turns a raw touch stream into pinch-scale callbacks without relying on the framework detector's
 * own tracking. For each event, onTouchEvent computes the centroid of the active pointers and a
 * span from their mean distance to it, then decides whether to begin, continue or end a scale on
 * the listener. The focus, span, time and progress fields are shared state: they are written only
 * by onTouchEvent, and every getter simply returns what the last call stored. The whole event
 * stream must be fed in, starting with ACTION_DOWN.
 */
package com.lanreren.android;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

/**
 * Helper class for Old Androids support
 */
public class OldScaleGestureDetector extends ScaleGestureDetector {

    private int touchSlop;

    private float focusX;
    private float focusY;

    private boolean inProgress;

    private float spanAnchor;
    private float currentSpan;
    private float previousSpan;

    private float currentSpanX;
    private float currentSpanY;
    private float previousSpanX;
    private float previousSpanY;

    private long previousEventTime;
    private long eventTime;

    private final ScaleGestureDetector.OnScaleGestureListener listener;

    public OldScaleGestureDetector(Context context, ScaleGestureDetector.OnScaleGestureListener listener) {
        super(context, listener);
        this.listener = listener;
        // A scale may begin only once the span has moved more than this distance from spanAnchor;
        // the doubled slop makes accidental two-finger touches less likely to start one.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        eventTime = event.getEventTime();
        final boolean streamComplete = action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL;

        // DOWN and UP/CANCEL both end any scale still running. UP/CANCEL then return at once, so
        // no span is computed for the final event.
        if (action == MotionEvent.ACTION_DOWN || streamComplete) {
            // Reset any scale in progress with the listener.
            // If it's an ACTION_DOWN we're beginning a new event stream.
            // This means the app probably didn't give us all the events. Shame on it.
            if (inProgress) {
                listener.onScaleEnd(this);
                inProgress = false;
                spanAnchor = 0;
            }

            if (streamComplete) {
                return true;
            }
        }

        boolean configChange = action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_POINTER_DOWN;

        final boolean pointerUp = action == MotionEvent.ACTION_POINTER_UP;
        // On ACTION_POINTER_UP the lifting pointer is still in the event, so its index is skipped
        // here and the divisor below is reduced.
        final int skipIndex = pointerUp ? event.getActionIndex() : -1;

        // Determine focal point
        float sumX = 0, sumY = 0;
        final int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;
            sumX += event.getX(i);
            sumY += event.getY(i);
        }
        // Example: three pointers with one lifting gives count 3 and div 2, so only the two
        // remaining pointers are averaged.
        final int div = pointerUp ? count - 1 : count;
        final float focusX = sumX / div;
        final float focusY = sumY / div;

        // Determine average deviation from focal point
        float devSumX = 0, devSumY = 0;
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;
            devSumX += Math.abs(event.getX(i) - focusX);
            devSumY += Math.abs(event.getY(i) - focusY);
        }
        final float devX = devSumX / div;
        final float devY = devSumY / div;
        // Example: pointers at (0,0) and (100,0) give focus (50,0), devX 50 and spanX 100. With
        // spanY 0, span is 100.
        final float spanX = devX * 2;
        final float spanY = devY * 2;
        final float span = (float) Math.sqrt(spanX * spanX + spanY * spanY);

        // Spans are cumulative.
        final boolean wasInProgress = inProgress;
        this.focusX = focusX;
        this.focusY = focusY;
        // A zero span or a change in pointer count ends the current scale. If the span is still
        // nonzero, the begin check below restarts it in the same call, because wasInProgress is
        // true.
        if (inProgress && (span == 0 || configChange)) {
            listener.onScaleEnd(this);
            inProgress = false;
            spanAnchor = span;
        }
        // After a pointer change the previous values are set equal to the current ones, so the
        // next scale factor starts at 1 rather than jumping.
        if (configChange) {
            currentSpanX = previousSpanX = spanX;
            currentSpanY = previousSpanY = spanY;
            currentSpan = previousSpan = span;
            spanAnchor = span;
        }

        // spanAnchor starts at 0, so the first begin needs a span larger than touchSlop. If
        // onScaleBegin returns false, inProgress stays false and the check repeats on later
        // events.
        if (!inProgress && span != 0 &&
                (wasInProgress || Math.abs(span - spanAnchor) > touchSlop)) {
            currentSpanX = previousSpanX = spanX;
            currentSpanY = previousSpanY = spanY;
            currentSpan = previousSpan = span;
            previousEventTime = eventTime;
            inProgress = listener.onScaleBegin(this);
        }

        if (action == MotionEvent.ACTION_MOVE) {
            currentSpanX = spanX;
            currentSpanY = spanY;
            currentSpan = span;

            // When onScale returns false, the previous values are kept, so the next factor is
            // measured from the last accepted event.
            boolean updatePrev = true;

            if (inProgress) {
                updatePrev = listener.onScale(this);
            }

            if (updatePrev) {
                previousSpanX = currentSpanX;
                previousSpanY = currentSpanY;
                previousSpan = currentSpan;
                previousEventTime = eventTime;
            }
        }

        return true;
    }

    @Override
    public boolean isInProgress() {
        return inProgress;
    }

    @Override
    public float getFocusX() {
        return focusX;
    }

    @Override
    public float getFocusY() {
        return focusY;
    }

    @Override
    public float getCurrentSpan() {
        return currentSpan;
    }

    @Override
    public float getCurrentSpanX() {
        return currentSpanX;
    }

    @Override
    public float getCurrentSpanY() {
        return currentSpanY;
    }

    @Override
    public float getPreviousSpan() {
        return previousSpan;
    }

    @Override
    public float getPreviousSpanX() {
        return previousSpanX;
    }

    @Override
    public float getPreviousSpanY() {
        return previousSpanY;
    }

    /**
     * Return the scaling factor from the previous scale event to the current
     * event. This value is defined as
     * ({@link #getCurrentSpan()} / {@link #getPreviousSpan()}).
     *
     * @return The current scaling factor.
     */
    @Override
    public float getScaleFactor() {
        // A zero previous span yields 1 instead of a division by zero. Example: spans 150 and 100
        // give 1.5.
        return previousSpan > 0 ? currentSpan / previousSpan : 1;
    }

    @Override
    public long getTimeDelta() {
        // Measured from the event at which the previous values were last updated, either at begin
        // or at an accepted onScale.
        return eventTime - previousEventTime;
    }


    @Override
    public long getEventTime() {
        return eventTime;
    }
}

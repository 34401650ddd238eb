/*
 * Frame layout that notes touch activity without changing it: every event through
 * dispatchTouchEvent updates lastTouchTime, then is dispatched as usual.
 */
package com.lanreren.deeper.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchTrackingLayout extends FrameLayout {

    private long lastTouchTime;
    private boolean touched = false;

    public TouchTrackingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchTrackingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch(ev.getAction()) {
            // touched is set on ACTION_DOWN and not cleared anywhere in this class.
            case MotionEvent.ACTION_DOWN:
                touched = true;
                break;
        }

        // A nanoTime value, only good for measuring intervals, not as clock time.
        lastTouchTime = System.nanoTime();

        return super.dispatchTouchEvent(ev);
    }
}

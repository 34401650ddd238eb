package eu.eldenia.app.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanreren.deeper.R;

/**
 * A view that contains two panels side by side, separated by a handle. The handle can be dragged
 * to resize the primary panel and tapped to open or close it.
 */
public class SplitView extends RelativeLayout implements View.OnTouchListener {

    private static final String logTag = SplitView.class.getSimpleName() + " > ";

    private OnSplitViewListener listener;

    private View primaryPanel;
    private View secondaryPanel;
    private View handle;
    private View shadowView;

    private GestureDetector gestureDetector;
    private int primaryPanelResId;
    private int secondaryPanelResId;
    private int handleResId;
    private int shadowResId;

    private int dragOffset;
    private int handlePosition;

    private boolean handleDragEnabled = true;
    private boolean secondaryPanelResizable = false;
    private boolean laidOut = false;
    private boolean primaryPanelVisible = true;
    /** The minimum position of the drag bar. */
    private int minHandlePosition = 0;
    private int maxHandleMargin = 0;
    private int animationDuration = 500;

    public SplitView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SplitView);
        readAttributes(typedArray);
        typedArray.recycle();

        gestureDetector = new GestureDetector(context, new GestureListener());

    }

    private void readAttributes(TypedArray typedArray) {
        handleResId = typedArray.getResourceId(2, 0);

        if (handleResId == 0) {
            throw new IllegalArgumentException(typedArray.getPositionDescription()
                    + ": The required attribute handle must refer to a valid child view.");
        }

        shadowResId = typedArray.getResourceId(1, 0);

        primaryPanelResId = typedArray.getResourceId(5, 0);

        if (primaryPanelResId == 0) {
            throw new IllegalArgumentException(typedArray.getPositionDescription()
                    + ": The required attribute primaryPanel must refer to a valid child view.");
        }

        secondaryPanelResId = typedArray.getResourceId(7, 0);

        if (secondaryPanelResId == 0) {
            throw new IllegalArgumentException(typedArray.getPositionDescription()
                    + ": The required attribute secondaryPanel must refer to a valid child view.");
        }

        handleDragEnabled = typedArray.getBoolean(3, true);
        secondaryPanelResizable = typedArray.getBoolean(8, false);
        minHandlePosition = typedArray.getDimensionPixelSize(4, 0);
        maxHandleMargin = typedArray.getDimensionPixelSize(6, 0);

        animationDuration = typedArray.getInteger(0, 500);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (!isLandscape()) {
            //only do the magic set up on landscape
            return;
        }

        if (!laidOut || changed) {
            laidOut = true;

            setHandlePosition(handle.getLeft());
            updatePanels();

            if (!primaryPanelVisible) {
                close();
            }

            if (listener != null) {
                listener.onHandleMoved(handle.getLeft());
            }
        }
    }

    @Override
    public void addOnLayoutChangeListener(OnLayoutChangeListener listener) {
        // SplitView extends RelativeLayout which extends ViewGroup
        // ViewGroup does not trigger onLayoutChange when adding OnLayoutChangeListener
        // this method overrides add add the trigger call!
        updatePanels();
        super.addOnLayoutChangeListener(listener);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        handle = findViewById(handleResId);

        if (handle == null) {
            throw new RuntimeException(
                    "Your Panel must have a child View whose id attribute is 'R.id."
                            + getResources().getResourceEntryName(handleResId) + "'");
        }

        shadowView = findViewById(shadowResId);

        primaryPanel = findViewById(primaryPanelResId);

        if (primaryPanel == null) {
            throw new RuntimeException(
                    "Your Panel must have a child View whose id attribute is 'R.id."
                            + getResources().getResourceEntryName(primaryPanelResId) + "'");
        }

        secondaryPanel = findViewById(secondaryPanelResId);

        if (secondaryPanel == null) {
            throw new RuntimeException(
                    "Your Panel must have a child View whose id attribute is 'R.id."
                            + getResources().getResourceEntryName(secondaryPanelResId) + "'");
        }

        handle.setOnTouchListener(this);
    }

    public boolean onTouch(View view, MotionEvent event) {
        gestureDetector.onTouchEvent(event);

        final int x = (int) event.getRawX();
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                final LayoutParams params = (LayoutParams) view.getLayoutParams();
                final int touchX = params.leftMargin == 0 ? view.getLeft() : params.leftMargin;
                dragOffset = x - touchX;
                if (shadowView != null) {
                    shadowView.setPressed(true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!handleDragEnabled || !primaryPanelVisible) {
                    break;
                }

                int handleX = x - dragOffset;

                // clamp to the min position
                if (handleX < minHandlePosition) {
                    handleX = minHandlePosition;
                }

                // dragging the handle too far to the right keeps it where it is
                if ((getWidth() - handleX) < maxHandleMargin) {

                    // reset position by redrawing at the current position
                    handleX = view.getLeft();
                }

                setHandlePosition(handleX);
                break;

            case MotionEvent.ACTION_UP:
                updatePanels();
                if (shadowView != null) {
                    shadowView.setPressed(false);
                }

                if (primaryPanel.getVisibility() == VISIBLE) {
                    if (listener != null) {
                        listener.onHandleMoved(handlePosition);
                    }
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Use to manually set the position of the handler.
     *
     * @param handlePosition A left margin
     */
    public void setHandlePosition(final int handlePosition) {
        this.handlePosition = handlePosition;

        // if the view is not yet laid out it is useless to continue
        if (!laidOut) {
            return;
        }

        // update the drag bar
        RelativeLayout.LayoutParams barParams =
            new LayoutParams(new MarginLayoutParams(handle.getLayoutParams()));
        barParams.setMargins(handlePosition, handle.getTop(), 0, 0);
        barParams = new LayoutParams(barParams);
        handle.setLayoutParams(barParams);

        if (shadowView == null) {
            return;
        }

        int visibilityModifier = GONE;
        if (handlePosition >= 1) {
            visibilityModifier = VISIBLE;
        }
        shadowView.setVisibility(visibilityModifier);

        // create new layout parameters
        LayoutParams params =
            new LayoutParams(new MarginLayoutParams(shadowView.getLayoutParams()));
        params.setMargins(handlePosition, shadowView.getTop(), 0, 0);
        params = new RelativeLayout.LayoutParams(params);
        shadowView.setLayoutParams(params);
    }

    /**
     * Updates the panels margin taking in a accorded the position or visibility of the handle.
     * Both panels should cover all the space on the screen.
     */
    public void updatePanels() {
        if (!laidOut || !isLandscape()) {
            return;
        }

        // update primary panel margin
        // assign new margins by update the layout params
        int paddingRight = getWidth() - this.handlePosition;

        if (!primaryPanelVisible) {
            paddingRight++;
        }

        MarginLayoutParams paramsPrimary =
            (MarginLayoutParams) primaryPanel.getLayoutParams();
        paramsPrimary.setMargins(0, 0, paddingRight, 0);
        debugPanel(primaryPanel, "  primaryPanel >");

        if (secondaryPanelResizable) {
            final MarginLayoutParams paramsSecondary =
                (MarginLayoutParams) secondaryPanel.getLayoutParams();

            int paddingLeft = 0;
            if (primaryPanelVisible) {
                paddingLeft = this.handlePosition;
            }
            paramsSecondary.setMargins(paddingLeft, 0, 0, 0);
        }
        debugPanel(secondaryPanel, "secondaryPanel >");

        // ask to be rearranged, to adapt for the updated margins
        requestLayout();
        secondaryPanel.requestLayout();
    }

    /** Debug hook for panel layout; does nothing. */
    private void debugPanel(final View view, final String prePend) {
    }

    /**
     * Opens the primary panel without animation.
     */
    public void open() {
        openAnimated(false);
    }

    /**
     * Opens the primary panel, optionally animated.
     */
    public void openAnimated(final boolean animate) {
        primaryPanelVisible = true;

        if (!laidOut) {
            return;
        }

        animatePanels(animate, 0);
    }

    /**
     * Closes the {@link #primaryPanel} without animation.
     */
    public void close() {
        closeAnimated(false);
    }

    /**
     * Closes the primary panel, optionally animated.
     */
    public void closeAnimated(final boolean animate) {
        primaryPanelVisible = false;

        if (!laidOut) {
            return;
        }

        animatePanels(animate, -this.handlePosition);
    }

    private void animatePanels(final boolean animate, final int translation) {
        primaryPanel.animate()
            .setListener(getAnimatorListener())
            .translationX(translation)
            .setDuration(animate ? animationDuration : 0)
            .start();

        handle.animate()
            .translationX(translation)
            .setDuration(animate ? animationDuration : 0)
            .start();

        if (shadowView != null) {
            shadowView.animate()
                .translationX(translation)
                .setDuration(animate ? animationDuration : 0)
                .start();
        }
    }

    private AnimatorListenerAdapter getAnimatorListener() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    if (primaryPanelVisible) {
                        listener.onPrimaryPanelOpened();
                    } else {
                        listener.onPrimaryPanelClosed();
                    }
                }

                setPrimaryPanelVisible(primaryPanelVisible);
                updatePanels();
            }
        };
    }

    /**
     * Sets the visibility of the {@link #primaryPanel}.
     *
     * @param visible True to show the {@link #primaryPanel} false to hide it.
     */
    public void setPrimaryPanelVisible(final boolean visible) {
        if (!visible) {
            primaryPanelVisible = false;
        }
        primaryPanel.setVisibility(visible ? VISIBLE : INVISIBLE);
        setChildrenVisibility(primaryPanel, visible);

        if (shadowView != null) {
            shadowView.setVisibility(!visible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Sets the visibility of the children of the passed parent.
     *
     * @param parent The parent object.
     * @param visible True to show them false else.
     */
    private void setChildrenVisibility(final View parent, final boolean visible) {
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;

            int count = group.getChildCount();
            View child;

            for (int i = 0; i < count; i++) {
                child = group.getChildAt(i);

                if (child.getVisibility() != GONE) {
                    child.setVisibility(visible ? VISIBLE : INVISIBLE);
                    setChildrenVisibility(child, visible);
                }
            }
        }
    }

    /** @return True if the primary panel is visible, false else. */
    public boolean isPrimaryPanelVisible() {
        return primaryPanelVisible;
    }

    /**
     * Sets the visibility of the handle view.
     *
     * @param visible True to show it, false else.
     */
    public void setHandleVisible(final boolean visible) {
        handle.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /** @return The reference to secondary panel {@link View}. */
    public View getSecondaryPanel() {
        return secondaryPanel;
    }

    public void setOnSplitViewListener(OnSplitViewListener listener) {
        this.listener = listener;
    }

    /**
     * @param enabled True if it is possible to drag the handle around.
     */
    public void setHandleDragEnabled(final boolean enabled) {
        this.handleDragEnabled = enabled;
    }

    /**
     * @param resizable Set to true if the secondary panel can be resized.
     */
    public void setSecondaryPanelResizable(final boolean resizable) {
        this.secondaryPanelResizable = resizable;

        // make sure we rearrange the view to show the result of this
        requestLayout();
    }

    // the names the home screen calls: the primary panel is its map
    public void collapse() {
        close();
    }

    public void expand() {
        open();
    }

    public boolean isExpanded() {
        return isPrimaryPanelVisible();
    }

    public void relayout() {
        updatePanels();
    }

    public void setExpandable(final boolean expandable) {
        setHandleDragEnabled(expandable);
    }

    /** @return The handle view. */
    public View getHandle() {
        return handle;
    }

    public interface OnSplitViewListener {
        void onPrimaryPanelOpened();

        void onHandleMoved(final int position);

        void onPrimaryPanelClosed();
    }

    /**
     * @return True if the current screen orientation is landscape, false else.
     */
    private boolean isLandscape() {
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (primaryPanelVisible) {
                closeAnimated(true);
            } else {
                openAnimated(true);
            }

            return super.onSingleTapUp(e);
        }
    }
}

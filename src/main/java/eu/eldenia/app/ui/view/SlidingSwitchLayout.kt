/*
 * Constraint layout acting as a segmented switch: the quick-settings image and text children are
 * the segments, and the first other child is a thumb that slides under the chosen one. A touch
 * release or a selectSegment call turns an x position into a segment index through
 * findSegmentIndex. That method rewires the thumb's constraints in an animated transition and
 * recolours the segments through updateColors. Segment ids are cached in blockIds by
 * collectBlockIds, which only selectSegment calls, so selectSegment must run before any touch is
 * resolved. The selected and unselected colours come from the layout's styled attributes.
 */
package eu.eldenia.app.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver

import com.lanreren.deeper.R

/**
 * A [ConstraintLayout] subclass that supports sliding switch.
 * This layout supports [QuickSettingsImageView] and [QuickSettingsTextView].
 * Thumb of sliding switch is identified as first child that is neither [QuickSettingsTextView] nor [QuickSettingsImageView].
 * If there is no such child then sliding action is disabled.
 */
class SlidingSwitchLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Set true once a thumb move has started; findSegmentIndex then ignores taps that land on the
     * thumb's current span.
     */
    private var animating: Boolean = false

    /**
     * Both colours stay red only when the layout is built without attributes; otherwise
     * readStyledColors replaces them and uses black for any colour that is unset.
     */
    private var selectedColor = Color.RED

    private var unselectedColor = Color.RED

    /**
     * Ids of the segment children in child order, so index i is segment i and is used to align the
     * thumb.
     */
    private val blockIds = mutableListOf<Int>()

    init {
        readStyledColors(attrs)
    }

    /**
     * Interface that represents callback of the [SlidingSwitchLayout].
     */
    interface SlidingSwitchListener {

        /**
         * Notifies index of selected sliding segment.
         *
         * @param index - index of segment in range (0..size).
         */
        fun onIndexAvailable(index: Int)
    }

    /**
     * Replaces any earlier touch listener. The segment is resolved only on ACTION_UP, from the
     * release x, and returning true consumes every event so the release is delivered. A -1 result,
     * such as a tap on the thumb while animating is set, is not reported, and with no thumb child
     * nothing happens.
     */
    fun setSlidingListener(listener: SlidingSwitchListener) {
        this@SlidingSwitchLayout.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event!!.action == MotionEvent.ACTION_UP) {
                    findFirstNonTextId()?.let {
                        val index = findSegmentIndex(it, event.x)
                        if (index >= 0)
                            listener.onIndexAvailable(index)
                    }
                }
                return true
            }
        })
    }

    private fun readStyledColors(attrs: AttributeSet?) {
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.SlidingSwitchLayout)
            // Values are read by position: index 0 is the unselected colour and index 1 the
            // selected one, and the array is recycled once both are read.
            unselectedColor = array.getColor(0, Color.BLACK)
            selectedColor = array.getColor(1, Color.BLACK)
            array.recycle()
        }
    }

    private fun collectBlockIds() {
        // Runs once, because the ids are cached on the first call, so children added or reordered
        // later are not picked up.
        if (!blockIds.isEmpty()) return
        // The range reaches childCount, one past the last child; getChildAt returns null there and
        // the ?.let skips it.
        for (i in 0..this@SlidingSwitchLayout.childCount) {
            this@SlidingSwitchLayout.getChildAt(i)?.let {
                if (it is QuickSettingsImageView) blockIds.add(it.id)
                else if (it is QuickSettingsTextView) blockIds.add(it.id)
            }
        }
    }

    private fun findFirstNonTextId(): Int? {
        for (i in 0..this@SlidingSwitchLayout.childCount) {
            this@SlidingSwitchLayout.getChildAt(i)?.let {
                // return@let only skips a segment child and moves on to the next index, while
                // return exits with the id of the first other child.
                if (it is QuickSettingsTextView || it is QuickSettingsImageView) return@let
                else return it.id
            }
        }
        return null
    }

    /**
     * Programmatically changes selected sliding switch segment.
     *
     * @param segment - integer value in range from 0 to size of [SlidingSwitchLayout] children.
     */
    fun selectSegment(segment: Int) {
        // Deferred to a global layout pass because the block width depends on the measured width;
        // passes with zero size are ignored, and the listener removes itself after the first pass
        // that has a size.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (measuredWidth <= 0 || measuredHeight <= 0) return
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                // One child is the thumb and the rest are segments; for example, 3 segments plus a
                // thumb in a 300 px layout give 100 px blocks.
                val size = childCount - 1
                val smallBlockWidth = measuredWidth / size
                collectBlockIds()
                val idThumb = findFirstNonTextId() ?: return
                // Targets the block's centre, so segment 1 gives x = 150 with 100 px blocks, which
                // findSegmentIndex maps back to index 1 while it moves the thumb and recolours;
                // the returned index is not used.
                findSegmentIndex(idThumb, (segment * smallBlockWidth + smallBlockWidth / 2).toFloat())
            }
        })
    }

    /**
     * Maps x to a segment using bucket edges at multiples of the block width, moves the thumb
     * there and recolours, returning the index or -1.
     */
    private fun findSegmentIndex(idThumb: Int, x: Float): Int {
        val size = childCount - 1
        val smallBlockWidth = width / size
        val child = findViewById<View>(idThumb)
        val next = child.x + smallBlockWidth
        // While animating is set, a tap inside the thumb's span, from its x up to x plus one block
        // width, yields -1 and moves nothing.
        if (animating && child.x < x && next > x) {
            return -1
        }
        // With 100 px blocks and 3 segments the buckets are 100, 200 and 300, each being the right
        // edge of a segment.
        val buckets = mutableListOf<Int>()
        for (i in 1..size) {
            buckets.add(i * smallBlockWidth)
        }

        for (i in 0..buckets.size) {
            // For example x = 50 lies at or before the first edge, so index 0 is chosen and the
            // thumb is pinned to the parent start.
            if (i == 0 && x <= buckets[i]) {
                moveBlock(idThumb, blockIds[i], true, ConstraintSet.START, -1)
                updateColors(i)
                return i
            }
            // The last segment takes anything past the second-to-last edge, so x = 250 > 200 picks
            // index 2 and pins the thumb to the parent end.
            if (i == buckets.size - 1 && x > buckets[i - 1]) {
                moveBlock(idThumb, blockIds[i], true, -1, ConstraintSet.END)
                updateColors(i)
                return i
            }
            // Middle segments lie between two edges, so x = 150 between 100 and 200 gives index 1
            // and aligns the thumb to that segment's start and end.
            if (i - 1 >= 0 && buckets[i - 1] <= x && x <= buckets[i]) {
                moveBlock(idThumb, blockIds[i], false, -1, -1)
                updateColors(i)
                return i
            }
        }

        return -1
    }

    /**
     * With isRight true the thumb is pinned to the parent on whichever of startSide or endSide is
     * not -1; otherwise it is aligned to both edges of idView.
     */
    private fun moveBlock(idThumb: Int, idView: Int, isRight: Boolean, startSide: Int, endSide: Int) {

        //apply the layout transformations
        ConstraintSet().apply {
            // Cloning keeps every other child's constraints, and clearing both horizontal ends
            // first leaves no constraint from the thumb's previous position.
            clone(this@SlidingSwitchLayout)
            clear(idThumb, ConstraintSet.START)
            clear(idThumb, ConstraintSet.END)
            if (isRight) {
                if (startSide != -1) connect(idThumb, startSide, ConstraintSet.PARENT_ID, startSide, 0)
                else if (endSide != -1) connect(idThumb, endSide, ConstraintSet.PARENT_ID, endSide, 0)
            } else {
                connect(idThumb, ConstraintSet.START, idView, ConstraintSet.START, 0)
                connect(idThumb, ConstraintSet.END, idView, ConstraintSet.END, 0)
            }
            val autoTransition = AutoTransition().setDuration(CUSTOM_TRANSITION_ANIM_DURATION)
            // The delayed transition must begin before applyTo so that the constraint change
            // animates over 150 ms instead of jumping.
            TransitionManager.beginDelayedTransition(this@SlidingSwitchLayout, autoTransition)
            applyTo(this@SlidingSwitchLayout)
            animating = true
        }
    }

    /**
     * mainSegment counts only segment children, so a thumb or any other view between them does not
     * shift the numbering compared with segment.
     */
    private fun updateColors(segment: Int) {
        var mainSegment = 0;
        for (i in 0..this@SlidingSwitchLayout.childCount) {
            val child = this@SlidingSwitchLayout.getChildAt(i)

            if (child != null) {
                if (child is QuickSettingsTextView) {
                    // The selected segment gets the selected colour; the others get the unselected
                    // colour when enabled and gray when disabled, and userSelected mirrors whether
                    // the segment is selected.
                    with(selectionState(mainSegment, segment)) {
                        if (this.first) {
                            child.setTextColor(second)
                        } else {
                            if (child.isEnabled) {
                                child.setTextColor(second)
                            } else {
                                child.setTextColor(Color.GRAY)
                            }
                        }
                        child.userSelected = this.first
                    }
                    mainSegment++;
                } else if (child is QuickSettingsImageView) {
                    with(selectionState(mainSegment, segment)) {
                        if (this.first) {
                            // SRC_IN tints the drawable's opaque pixels with the colour and keeps
                            // its shape.
                            child.setColorFilter(second, PorterDuff.Mode.SRC_IN)
                        } else {
                            if (child.isEnabled) {
                                child.setColorFilter(second, PorterDuff.Mode.SRC_IN)
                            } else {
                                child.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN)
                            }
                        }
                        child.userSelected = this.first
                    }
                    mainSegment++;
                }
            }
        }
    }

    private fun selectionState(current: Int, selected: Int): Pair<Boolean, Int> {
        // first tells whether this segment is the chosen one, and second is the colour to apply to
        // it.
        return if (current == selected) return Pair(true, selectedColor)
        else Pair(false, unselectedColor)
    }

    companion object {
        private const val CUSTOM_TRANSITION_ANIM_DURATION = 150L
    }
}

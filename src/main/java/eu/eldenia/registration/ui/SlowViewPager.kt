/*
 * Makes every page scroll take a fixed duration by putting its own Scroller in place of
 * ViewPager's private mScroller field through reflection. If the field cannot be found or set, the
 * error is logged and the default scroller stays.
 */
package eu.eldenia.registration.ui

class SlowViewPager : android.support.v4.view.ViewPager {

    private var mScroller: FixedSpeedScroller? = null

    constructor(context: android.content.Context) : super(context) {
        init()
    }

    constructor(context: android.content.Context, attributeSet: android.util.AttributeSet) : super(context, attributeSet) {
        init()
    }

    private fun init() {
        try {
            val scrollerField = android.support.v4.view.ViewPager::class.java.getDeclaredField("mScroller")

            scrollerField.setAccessible(true)

            val interpolator = android.view.animation.DecelerateInterpolator()

            mScroller = FixedSpeedScroller(this, getContext(), interpolator)

            scrollerField.set(this, mScroller)
        } catch (t: Exception) {
            com.crashlytics.android.Crashlytics.logException(t)
        }
    }

    private class FixedSpeedScroller(private val pager: SlowViewPager,
                                     context: android.content.Context,
                                     interpolator: android.view.animation.Interpolator) : android.widget.Scroller(context, interpolator) {

        /**
         * Scroller durations are in milliseconds, so each scroll takes half a second.
         */
        private val mDuration = 500

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            // The duration asked for by the caller is ignored.
            super.startScroll(startX, startY, dx, dy, mDuration)
        }

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
            super.startScroll(startX, startY, dx, dy, mDuration)
        }
    }
}

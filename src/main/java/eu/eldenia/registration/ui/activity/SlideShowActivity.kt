/*
 * Shows an intro slide show of four pages that moves on by itself every four seconds, with a
 * background video and a row of page bubbles. A Handler posts mPageChanger, which selects the next
 * page and posts itself again. onStart starts this loop, onStop cancels it, and every touch on the
 * pager restarts the delay. onPageSelected records the page and repaints the bubbles. The
 * launching intent carries a continuation intent, which is started on skip or on a matching
 * activity result.
 */
package eu.eldenia.registration.ui.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewPager
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import eu.eldenia.common.utils.toast
import eu.eldenia.registration.R
import eu.eldenia.registration.ui.SlideShowPagerAdapter
import eu.eldenia.registration.ui.activity.base.AccountSetupActivity
import okhttp3.RequestBody

/**
 * findViewById runs on every access, so neither view is cached.
 */
private val SlideShowActivity.slideShowPager: ViewPager get() = findViewById(R.id.slideShowPager)
private val SlideShowActivity.videoView: android.widget.VideoView? get() = findViewById(R.id.videoView)

class SlideShowActivity : AccountSetupActivity<RequestBody>() {

    // Kept up to date by onPageSelected; mPageChanger reads it to pick the next page.
    private var mCurrentPageNumber: Int = 0

    private var mPageChangeScheduler: Handler? = null

    private var mPageIndicatorsHolderLayout: LinearLayout? = null

    // Video position in milliseconds, saved in onPause and sought to in onResume so playback goes
    // on where it stopped.
    private var stopPosition = 0

    // Drawable ids, -1 until createPageIndicators assigns them, so changePageIndicator must not
    // run before that.
    private var notActiveBubble = -1
    private var activeBubble = -1

    companion object {
        /**
         * The continuation is stored as a parcelable extra and read back in startContinuation.
         */
        fun createIntent(context: Context, continuation: Intent): Intent {
            val intent =
                AccountSetupActivity.Constants.createIntent(context, SlideShowActivity::class.java,
                    true)
            intent.putExtra("continuation", continuation)
            return intent
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        val configuration = resources.configuration

        if (!isTablet(configuration)) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_slide_show)

        mPageChangeScheduler = Handler()

        val adapter = SlideShowPagerAdapter(supportFragmentManager)
        slideShowPager.adapter = adapter
        slideShowPager.addOnPageChangeListener(getOnPageChangeListener())
        slideShowPager.setOnTouchListener(getPagerTouchListener())

        createPageIndicators()
    }

    override fun onStart() {
        super.onStart()
        schedulePageChange()
    }

    override fun onResume() {
        super.onResume()
        videoView?.seekTo(stopPosition)
        videoView?.start()
    }

    override fun onPause() {
        super.onPause()
        stopPosition = videoView?.currentPosition ?: 0 //stopPosition is an int
        videoView?.pause()
        videoView?.suspend()
    }

    override fun onStop() {
        super.onStop()
        stopPageChangeScheduler()
    }

    override fun onDestroy() {
        super.onDestroy()
        videoView?.stopPlayback()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request and result code pair starts the continuation; other results are
        // ignored.
        if (requestCode == 1 && resultCode == 2) {
            startContinuation()
        }
    }

    override fun onDataReceived(data: RequestBody?) {
        // ignore
    }

    override fun onClickSkip(view: View) {
        super.onClickSkip(view)
        startContinuation()
    }

    fun onClickIntroduction(view: View) {
        toast("Introduction not implemented yet!")
    }

    private val mPageChanger = object : Runnable {
        override fun run() {
            // Wraps after the last of four pages: from page 3, 3 + 1 = 4 fails the check and the
            // pager goes back to page 0.
            if (mCurrentPageNumber + 1 < 4) {
                slideShowPager.currentItem = mCurrentPageNumber + 1
            } else {
                slideShowPager.currentItem = 0
            }
            // Posting again here keeps the loop going until stopPageChangeScheduler removes the
            // pending callback.
            schedulePageChange()
        }
    }

    private fun startContinuation() {
        val continuation: Intent? = intent.getParcelableExtra("continuation")
        startActivity(continuation)
    }

    private fun getOnPageChangeListener() : ViewPager.OnPageChangeListener {
        return object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                mCurrentPageNumber = position
                changePageIndicator(mCurrentPageNumber)
            }
        }
    }

    private fun getPagerTouchListener() : View.OnTouchListener{
        return object : View.OnTouchListener{
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // Removing the pending change before posting again restarts the four second delay,
                // so no second timer is added.
                stopPageChangeScheduler()
                schedulePageChange()
                // Returning false leaves the event to the pager, so swipes still work.
                return false
            }

        }
    }

    private fun changePageIndicator(position: Int) {
        // Resets all four bubbles before highlighting the selected one; a missing child is skipped
        // by the safe call.
        for(i in 0 until 4){
            mPageIndicatorsHolderLayout?.getChildAt(i)?.setBackgroundResource(notActiveBubble)
        }
        mPageIndicatorsHolderLayout?.getChildAt(position)?.setBackgroundResource(activeBubble)
    }

    private fun createPageIndicators(){
        notActiveBubble = R.drawable.registration_shape_ring_white_transparent
        activeBubble = R.drawable.registration_shape_ring_orange

        mPageIndicatorsHolderLayout = findViewById(R.id.slide_show_current_page_ind_layout) as LinearLayout
        for(i in 0 until 4){
            val bulletImageView = ImageView(this)
            bulletImageView.setBackgroundResource(notActiveBubble)
            // Each bubble is 8 dp square with 4 dp margins; at density 2.0 that is 16 px with 8 px
            // margins.
            val pix = getPix(8f, this)
            val params = LinearLayout.LayoutParams(pix,pix)
            val pix2 = getPix(4f, this)
            params.setMargins(pix2,pix2,pix2,pix2)

            bulletImageView.layoutParams = params
            mPageIndicatorsHolderLayout?.addView(bulletImageView)
        }
        // Highlights the first bubble to match the pager's starting page.
        changePageIndicator(0)
    }

    fun onClickLogin(view: View) {
        startRegistrationStep(LoginActivity.createIntent(this, true))
    }

    fun onClickGoToRegistration(view: View) {
        startRegistrationStep(RegisterActivity.createIntent(this, true))
    }

    private fun schedulePageChange() {
        mPageChangeScheduler?.postDelayed(mPageChanger, 4000L)
    }

    private fun stopPageChangeScheduler() {
        mPageChangeScheduler?.removeCallbacks(mPageChanger)
    }

    private fun getPix(dp: Float, context: Context): Int {
        val r = context.resources

        // applyDimension scales dp by display density and toInt truncates, so 8 dp at density 1.5
        // gives 12 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.displayMetrics).toInt()
    }
}

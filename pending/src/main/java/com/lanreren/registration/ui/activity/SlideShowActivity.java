/*
 * Intro screen with a paged slide show, a row of ring indicators, and buttons that open login or
 * registration as skippable screens with the same success intent. The pager advances one page
 * every four seconds and wraps from the last page to the first. The timer is a chain of one-shot
 * tasks: each switch runs on the UI thread, shuts down its own executor and starts the next one.
 * Touching the pager or destroying the screen shuts the current executor down. The page listener
 * writes currentPageNumber, and the timer reads it to choose the next page.
 */
package com.lanreren.registration.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanreren.registration.R;
import com.lanreren.registration.ui.fragment.adapter.SlideShowPagerAdapter;
import com.lanreren.registration.ui.view.ViewPagerCustomDuration;
import com.lanreren.registration.util.DeviceUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SlideShowActivity extends AbstractAuthorizationActivity {

    /**
     * Delay before each automatic page switch, in seconds.
     */
    private static final int PAGE_CHANGE_PERIOD_SECONDS = 4;
    /**
     * Sets both the number of indicators and the wrap point of automatic paging, so indicator
     * indexes run from 0 to 3.
     */
    private static final int NUMBER_OF_PAGES = 4;

    private LinearLayout pageIndicatorsHolderLayout;
    int currentPageNumber = 0;
    ViewPagerCustomDuration pager;
    /**
     * Executor of the pending switch. A task whose executor is no longer this one does nothing.
     */
    ScheduledExecutorService pageChangeScheduler;

    public static Intent createIntent(Context context, Intent successIntent) {
        return buildIntent(context, successIntent, SlideShowActivity.class, true);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityFinishService().registerActivity(SlideShowActivity.this);

        setContentView(R.layout.activity_slide_show);

        if (!DeviceUtil.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        SlideShowPagerAdapter pagerAdapter = new SlideShowPagerAdapter(getSupportFragmentManager());
        pager = (ViewPagerCustomDuration) findViewById(R.id.slide_show_pager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(getOnPageChangeListener());
        pager.setOnTouchListener(getPagerTouchListener());

        createPageIndicators();
        periodicallyChangePage();
    }

    @Override protected void onDestroy() {
        // Stops any pending switch. The UI-thread check in periodicallyChangePage also drops a
        // task that was already queued.
        pageChangeScheduler.shutdownNow();
        super.onDestroy();
    }

    /**
     * Resets every indicator to the plain ring, then marks one orange. pageNumber must be between
     * 0 and NUMBER_OF_PAGES - 1, because getChildAt returns null outside that range.
     */
    final void changePageIndicator(int pageNumber) {
        for (int i = 0; i < NUMBER_OF_PAGES; i++) {
            pageIndicatorsHolderLayout.getChildAt(i).setBackgroundResource(R.drawable.registration_shape_ring_white_transparent);
        }
        pageIndicatorsHolderLayout.getChildAt(pageNumber).setBackgroundResource(R.drawable.registration_shape_ring_orange);
    }

    private void createPageIndicators() {
        pageIndicatorsHolderLayout = (LinearLayout) findViewById(R.id.slide_show_current_page_ind_layout);
        for (int i = 0; i < NUMBER_OF_PAGES; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(R.drawable.registration_shape_ring_white_transparent);
            // 8 dp and 4 dp converted to pixels. At a density of 2.0 this gives a 16 px square
            // with 8 px margins on every side.
            int pxSize = getPix(8, SlideShowActivity.this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pxSize, pxSize);
            int pxMargin = getPix(4, SlideShowActivity.this);
            layoutParams.setMargins(pxMargin, pxMargin, pxMargin, pxMargin);
            imageView.setLayoutParams(layoutParams);
            pageIndicatorsHolderLayout.addView(imageView);
        }
        // The first indicator starts highlighted, matching currentPageNumber's initial value of 0.
        changePageIndicator(0);
    }

    public void onClickLogin(View view) {
        startActivity(LoginActivity.createIntent(this, getSuccessIntent(), true));
    }

    public void onClickGoToRegistration(View view) {
        startActivity(RegisterActivity.createIntent(this, getSuccessIntent(), true));
    }

    private ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override public void a(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Stores the given position and highlights its indicator, so the timer advances from
            // the stored position.
            @Override public void a(int position) {
                currentPageNumber = position;
                changePageIndicator(currentPageNumber);
            }

            @Override public void b(int state) {

            }
        };
    }

    // Schedules a single switch to the next page (wrapping to the first); each switch schedules the next one.
    final void periodicallyChangePage() {

        // A new one-thread executor for each switch. It is stored before scheduling so the touch
        // listener and onDestroy can shut down the pending one.
        final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        pageChangeScheduler = scheduler;
        scheduler.schedule(new Runnable() {
            @Override public void run() {
                // Page and indicator changes must happen on the UI thread, so the scheduled task
                // only posts work there.
                SlideShowActivity.this.runOnUiThread(new Runnable() {

                    @Override public void run() {
                        // By the time this runs, a touch may have replaced the executor or
                        // onDestroy may have shut it down. In either case this stale switch is
                        // dropped.
                        if (scheduler != pageChangeScheduler || scheduler.isShutdown()) {
                            return;
                        }
                        // This executor has done its one task. The call below creates the next
                        // one.
                        scheduler.shutdown();
                        // Example: from page 2 it moves to 3. From page 3, 3 + 1 is not below 4,
                        // so it wraps to 0.
                        if (currentPageNumber + 1 < NUMBER_OF_PAGES) {
                            pager.setCurrentItem(currentPageNumber + 1);
                        } else {
                            pager.setCurrentItem(0);
                        }
                        periodicallyChangePage();
                    }

                });
            }
        }, PAGE_CHANGE_PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    // Touching the pager restarts the page change timer.
    private View.OnTouchListener getPagerTouchListener() {
        return new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent event) {
                // Cancels the pending switch and starts a full four-second wait again.
                pageChangeScheduler.shutdownNow();
                periodicallyChangePage();
                // Returning false leaves the touch unconsumed, so the pager still handles swiping.
                return false;
            }
        };
    }

    private int getPix(float x, Context mContext) {
        // Converts dp to pixels as x times the display density, truncated by the int cast.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, mContext.getResources().getDisplayMetrics()));
    }

}

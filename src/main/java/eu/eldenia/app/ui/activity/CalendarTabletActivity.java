package eu.eldenia.app.ui.activity;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lanreren.deeper.R;

import eu.eldenia.app.ui.view.EvaluationTablePhoneView;
import eu.eldenia.app.ui.view.EvaluationTableView;
import eu.eldenia.data.service.location.locationProvider.LocationService;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The calendar screen, opened from the home screen's menu (after the location permission): a page for each month
 * from this one on, its days with their fishing rates, rating and moon (EvaluationTablePhoneView; on tablets
 * EvaluationTableView), estimated by FishingEstimationTask for the current location.
 */
public class CalendarTabletActivity extends TrackedActivity {

    private static final int MONTHS = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        LocationService locationService = LocationService.Companion.getInstance(getApplicationContext());
        if (locationService != null) {
            locationService.requestLastLocation(this::showMonths);
        }
    }

    private void showMonths(Location location) {
        if (location == null) {
            return;
        }
        ((ViewPager) findViewById(R.id.calendarPager)).setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return MONTHS;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                GregorianCalendar now = new GregorianCalendar();
                GregorianCalendar month = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + position, 1);
                int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
                View page;
                if (tablet) {
                    EvaluationTableView table = new EvaluationTableView(CalendarTabletActivity.this, month, days, location);
                    table.requestEstimation();
                    page = table;
                } else {
                    EvaluationTablePhoneView table = new EvaluationTablePhoneView(CalendarTabletActivity.this, month, days, location);
                    table.requestEstimation();
                    page = table;
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}

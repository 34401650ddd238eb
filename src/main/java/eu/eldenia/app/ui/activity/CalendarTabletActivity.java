package eu.eldenia.app.ui.activity;

import android.os.Bundle;

import com.lanreren.deeper.R;

/**
 * The calendar screen, opened from the home screen's menu (after the location permission): a month calendar.
 * Its fishing forecast (EvaluationTableView with FishingEstimationTask) waits for the missing astronomy classes.
 */
public class CalendarTabletActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
    }
}

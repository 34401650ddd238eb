/*
 * Builds a vertical phone layout for a run of consecutive days: a month-and-year header, then one
 * inflated row per day with the date, weekday name, a diagram, evaluation markers and a moon icon.
 * The constructor creates every row up front and keeps the row layouts and diagrams in parallel
 * lists indexed by day offset. Rates arrive later: requestEstimation starts a
 * FishingEstimationTask with this view as listener, and onAsyncRequestCompleted passes the
 * finished task to applyTask, which stores moon icons and then calls showRates to fill each row.
 * isEstimated reports whether every diagram already holds rates, which stops repeat requests.
 */
package eu.eldenia.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanreren.deeper.R;

import eu.eldenia.app.astronomy.FishingEstimationTask;
import eu.eldenia.app.draw.util.CalendarUtils;
import eu.eldenia.common.utils.adapter.DisplayUtils;
import eu.eldenia.data.service.task.AsyncRequest;
import eu.eldenia.data.sql.LocationData;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class EvaluationTablePhoneView extends LinearLayout implements AsyncRequest.OnCompleteListener {

    /**
     * Captured once at construction, so the today highlight reflects the day the view was built.
     */
    private final Calendar today = new GregorianCalendar();
    private boolean highlighted = false;
    /**
     * diagrams and dayLayouts are filled in the same loop, so index i in both refers to the row
     * for startDate plus i days.
     */
    private final ArrayList<EvaluationPhoneDiagram> diagrams = new ArrayList<EvaluationPhoneDiagram>();
    private final ArrayList<RelativeLayout> dayLayouts = new ArrayList<RelativeLayout>();
    private final GregorianCalendar startDate;
    private final int daysCount;
    private Location location;
    /**
     * One drawable resource per day; all zeros until applyTask replaces the array, and showRates
     * reads it by row index.
     */
    private int[] moonImages;

    @Override
    public void onAsyncRequestCompleted(Object data) {
        applyTask((FishingEstimationTask) data);
    }

    public EvaluationTablePhoneView(Context context, GregorianCalendar calendar, int daysCount, Location location) {
        super(context);
        this.daysCount = daysCount;
        this.location = location;
        // Kept as passed in; the row loop advances a clone so this field still marks the first
        // day.
        this.startDate = calendar;

        // Rows are added with weight 1 and the header with weight 0, so with a weight sum of
        // daysCount the rows split the remaining height equally.
        setWeightSum(daysCount);
        moonImages = new int[daysCount];

        setOrientation(LinearLayout.VERTICAL);
        setPadding(0, DisplayUtils.dipToPx(5.0F, context), 0, DisplayUtils.dipToPx(5.0F, context));

        final TextView myTextView = new TextView(context);
        myTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
        myTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        myTextView.setBackgroundResource(2131231252);
        myTextView.setTextColor(Color.BLACK);
        myTextView.setTypeface(null, Typeface.BOLD);
        myTextView.setText(new DateFormatSymbols().getMonths()[startDate.get(Calendar.MONTH)] + " " + startDate.get(Calendar.YEAR));
        addView(myTextView);

        final LayoutInflater inflater = LayoutInflater.from(context);
        final GregorianCalendar cloned = (GregorianCalendar) calendar.clone();

        for (int i = 0; i < daysCount; i++) {
            final RelativeLayout layout = (RelativeLayout) inflater.inflate(2131492953, null);
            layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

            boolean isToday = today.get(Calendar.YEAR) == cloned.get(Calendar.YEAR)
                    && today.get(Calendar.MONTH) == cloned.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) == cloned.get(Calendar.DAY_OF_MONTH);

            // Row background depends on its position and on whether the previous row was today
            if (i == 0) {
                // highlighted carries over to the next iteration so the row right after today gets
                // its own background; e.g. with today at i = 1 of 3 days, row 2 takes the
                // highlighted last-row variant and clears the flag.
                if (isToday) {
                    layout.setBackgroundResource(2131230951);
                    highlighted = true;
                } else {
                    layout.setBackgroundResource(2131230950);
                }
            } else if (i == daysCount - 1) {
                if (isToday) {
                    layout.setBackgroundResource(2131230945);
                } else if (highlighted) {
                    layout.setBackgroundResource(2131230946);
                    highlighted = false;
                } else {
                    layout.setBackgroundResource(2131230944);
                }
            } else {
                if (isToday) {
                    layout.setBackgroundResource(2131230949);
                    highlighted = true;
                } else if (highlighted) {
                    layout.setBackgroundResource(2131230947);
                    highlighted = false;
                } else {
                    layout.setBackgroundResource(2131230948);
                }
            }


            final EvaluationPhoneDiagram diagram = (EvaluationPhoneDiagram) layout.findViewById(R.id.diagram);

            dayLayouts.add(layout);
            diagrams.add(diagram);

            final TextView day = (TextView) layout.findViewById(R.id.day);
            final TextView week = (TextView) layout.findViewById(R.id.week);
            week.setTextColor(Color.WHITE);
            if (CalendarUtils.Companion.isWeekend(cloned)) {
                week.setTextColor(Color.parseColor("#F55600"));
            }

            final int date = cloned.get(Calendar.DAY_OF_MONTH);
            final int weekDay = cloned.get(Calendar.DAY_OF_WEEK);
            final String weekDayName = CalendarUtils.Companion.getDayOfWeekName(weekDay, context);

            day.setText(Integer.toString(date));
            week.setText(weekDayName);

            addView(layout);

            // Adding to DAY_OF_YEAR rolls over month and year, so 31 December becomes 1 January of
            // the next year.
            cloned.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    public void setLocation(LocationData data) {
        // A latitude of -666 leaves the current location unchanged; otherwise a new Location is
        // built with the title as its provider name.
        if (data.getLatitude() != -666) {
            location = new Location(data.getTitle());
            location.setLatitude(data.getLatitude());
            location.setLongitude(data.getLongitude());
        }
    }

    /**
     * rates and visibleCount need at least daysCount entries, in row order.
     */
    public void showRates(List<double[]> rates, int[] visibleCount) {
        for (int i = 0; i < daysCount; i++) {
            diagrams.get(i).setRatesArray(rates.get(i));
        }

        for (int i = 0; i < daysCount; i++) {
            LinearLayout evaluationLayout = (LinearLayout) dayLayouts.get(i).findViewById(R.id.evaluation);
            int count = visibleCount[i];
            // Only the first count children of the row's evaluation layout are made visible; the
            // others keep their current visibility.
            for (int j = 0; j < count; j++) {
                View view = evaluationLayout.getChildAt(j);
                view.setVisibility(VISIBLE);
            }

            ImageView moonInfo = (ImageView) dayLayouts.get(i).findViewById(R.id.moon);
            moonInfo.setImageResource(moonImages[i]);
        }
    }

    public Calendar getCalendar() {
        return startDate;
    }

    public Location getLocation() {
        return location;
    }

    public int getDaysCount() {
        return daysCount;
    }

    public boolean isEstimated() {
        for (int i = 0; i < daysCount; i++) {
            // Any row without rates makes this false; with daysCount 0 the loop is skipped and it
            // returns true.
            if (!diagrams.get(i).hasRates()) return false;
        }

        return true;
    }

    public void requestEstimation() {
        // No task is started without a usable location or once every row has rates.
        if (location != null && location.getLatitude() != -666 && !isEstimated()) {
            FishingEstimationTask task = new FishingEstimationTask(this, location, startDate, daysCount);
            task.start();
        }
    }

    public void applyTask(FishingEstimationTask result) {
        // Moon icons are stored first because showRates reads moonImages for each row.
        moonImages = result.getMoonIcons();
        showRates(result.getRates(), result.getEvaluations());
    }

}

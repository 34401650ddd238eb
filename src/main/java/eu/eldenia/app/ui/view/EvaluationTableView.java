/*
 * Shows a month-and-year header above a single inflated layout whose EvaluationDiagram draws all
 * days at once. The constructor clones the start date, places the layout below the header and
 * tells the diagram how many days it covers. requestEstimation starts a FishingEstimationTask with
 * this view as listener; its completion goes through applyTask, which stores moon phases and calls
 * showRates to pack each day into a ForecastData and hand the array to the diagram.
 */
package eu.eldenia.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanreren.deeper.R;

import eu.eldenia.app.astronomy.FishingEstimationTask;
import eu.eldenia.common.utils.adapter.DisplayUtils;
import eu.eldenia.data.service.task.AsyncRequest;
import eu.eldenia.data.sql.LocationData;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class EvaluationTableView extends RelativeLayout implements AsyncRequest.OnCompleteListener {

    private final EvaluationDiagram diagram;
    private final GregorianCalendar startDate;
    private final int daysCount;
    private Location location;
    private int[] moonPhases;

    @Override
    public void onAsyncRequestCompleted(Object data) {
        applyTask((FishingEstimationTask) data);
    }

    /**
     * Per-day bundle handed to EvaluationDiagram.setData: the day's rates, its date, a moon value
     * taken from the task's moon icons and a visible evaluation count.
     */
    public static class ForecastData {
        public double[] rates;
        public GregorianCalendar date;
        public int moonPhase;
        public int visibleCount;
    }

    public EvaluationTableView(Context context, GregorianCalendar calendar, int daysCount, Location location) {
        super(context);
        this.daysCount = daysCount;
        this.location = location;
        // Cloned so showRates derives each day's date from a fixed start, unaffected by later
        // changes to the caller's calendar.
        this.startDate = (GregorianCalendar) calendar.clone();
        moonPhases = new int[daysCount];

        setPadding(
                DisplayUtils.dipToPx(10.0F, context),
                DisplayUtils.dipToPx(5.0F, context),
                DisplayUtils.dipToPx(10.0F, context),
                DisplayUtils.dipToPx(5.0F, context)
        );

        final TextView myTextView = new TextView(context);
        myTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        myTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        myTextView.setBackgroundResource(2131231252);
        myTextView.setTextColor(Color.BLACK);
        myTextView.setTypeface(null, Typeface.BOLD);
        // This id must match the BELOW rule on the inflated layout, which keeps the diagram under
        // the header.
        myTextView.setId(65);
        myTextView.setText(new DateFormatSymbols().getMonths()[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR));
        addView(myTextView);

        final LayoutInflater inflater = LayoutInflater.from(context);

        final RelativeLayout layout = (RelativeLayout) inflater.inflate(2131492954, null);

        final LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, 65);
        layout.setLayoutParams(lp);

        diagram = (EvaluationDiagram) layout.findViewById(R.id.diagram);
        diagram.setDaysCount(daysCount);

        addView(layout);
    }

    public void setLocation(LocationData data) {
        // A latitude of -666 keeps the previous location; otherwise the title becomes the provider
        // name of the new Location.
        if (data.getLatitude() != -666) {
            location = new Location(data.getTitle());
            location.setLatitude(data.getLatitude());
            location.setLongitude(data.getLongitude());
        }
    }

    public void showRates(List<double[]> rates, int[] visibleCount) {
        ForecastData[] datas = new ForecastData[daysCount];
        for (int i = 0; i < daysCount; i++) {
            ForecastData data = new ForecastData();
            data.rates = rates.get(i);
            // Each date is a fresh clone shifted by i days, e.g. a 30 January start gives 2
            // February at i = 3; startDate itself is never advanced.
            data.date = (GregorianCalendar) startDate.clone();
            data.date.add(Calendar.DAY_OF_MONTH, i);
            // moonPhases is all zeros until applyTask stores the task's icons.
            data.moonPhase = moonPhases[i];
            data.visibleCount = visibleCount[i];
            datas[i] = data;
        }

        diagram.setData(datas);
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
        // Delegates to the diagram, which receives data only through showRates.
        return diagram.hasData();
    }

    public void requestEstimation() {
        if (location != null && location.getLatitude() != -666 && !isEstimated()) {
            FishingEstimationTask task = new FishingEstimationTask(
                    this, location, startDate, daysCount);
            task.start();
        }
    }

    public void applyTask(FishingEstimationTask result) {
        // Stored before showRates, which copies moonPhases[i] into each ForecastData.
        moonPhases = result.getMoonIcons();
        showRates(result.getRates(), result.getEvaluations());
    }
}

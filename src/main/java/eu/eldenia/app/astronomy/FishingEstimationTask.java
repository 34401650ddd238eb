/*
 * Computes fishing estimates and per-day moon icons off the calling thread. start() schedules
 * runInBackground through executeOnThreadPool. runInBackground stores the estimates from
 * AstronomyTools, then walks forward one day at a time, turning each day's moon phase and waxing
 * state into an icon id. buildResult hands the task itself to the completion listener, which reads
 * the results through the getters.
 */
package eu.eldenia.app.astronomy;

import android.location.Location;

import eu.eldenia.app.util.weather.WeatherCodeUtils;
import eu.eldenia.data.astronomy.AstronomyTools;
import eu.eldenia.data.astronomy.Moon;
import eu.eldenia.data.service.task.AsyncRequest;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class FishingEstimationTask extends AsyncRequest<FishingEstimationTask> {
    private final Location location;
    private final GregorianCalendar startDate;
    private final int days;
    private List<double[]> results;
    private final int[] weatherCodes;
    private final int[] moonData;

    @Override
    protected FishingEstimationTask buildResult() {
        return this.self();
    }

    public FishingEstimationTask(AsyncRequest.OnCompleteListener<FishingEstimationTask> onFinishListener, Location location, GregorianCalendar startDate, int days) {
        super(onFinishListener);
        this.location = location;
        // The calendar is cloned here and again in runInBackground, so advancing the day never
        // changes the caller's calendar or startDate.
        this.startDate = (GregorianCalendar) startDate.clone();
        this.days = days;
        this.weatherCodes = new int[this.days];
        this.moonData = new int[this.days];
    }

    public List<double[]> getRates() {
        return results;
    }

    /**
     * Returns the moonData array that was handed to estimateFishing.
     */
    public int[] getEvaluations() {
        return this.moonData;
    }

    /**
     * Returns the icon ids written by the day loop.
     */
    public int[] getMoonIcons() {
        return this.weatherCodes;
    }

    @Override
    protected void runInBackground() {
        GregorianCalendar today = (GregorianCalendar) this.startDate.clone();
        // If the task is cancelled, the loop stops early and the remaining icon entries keep their
        // default of 0.
        this.results = Arrays.asList(AstronomyTools.estimateFishing(today, this.location, this.moonData));
        // Get moon results for selected day: (moon phase and its half of the cycle)
        for (int i = 0; i < this.days && !this.isCancelled(); i++) {
            Moon moon = AstronomyTools.getMoon(today);
            int phase = moon.getPercent();
            boolean waxing = moon.isWaxing();
            // Update the moon icon
            this.weatherCodes[i] = WeatherCodeUtils.getSkyIconResId(phase, waxing, this.location);
            // Update date
            today.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    protected FishingEstimationTask self() {
        return this;
    }

    public void start() {
        executeOnThreadPool();
    }
}

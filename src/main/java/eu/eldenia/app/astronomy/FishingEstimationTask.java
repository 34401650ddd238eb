package com.lanreren.astronomy;

import android.location.Location;

import com.lanreren.util.AsyncRequest;
import com.koniaris.astronomy.Moon;
import com.beldelix.utilities.weather.WeatherCodeUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class FishingEstimationTask extends AsyncRequest {
    private final Location location;
    private final GregorianCalendar startDate;
    private final int days;
    private List<double[]> results;
    private final int[] weatherCodes;
    private final int[] moonData;

    @Override
    protected AsyncRequest asRequest() {
        return this.self();
    }

    public FishingEstimationTask(AsyncRequest.OnCompleteListener<FishingEstimationTask> onFinishListener, Location location, GregorianCalendar startDate, int days) {
        super(onFinishListener);
        this.location = location;
        this.startDate = (GregorianCalendar) startDate.clone();
        this.days = days;
        this.weatherCodes = new int[this.days];
        this.moonData = new int[this.days];
    }

    public List<double[]> getResults() {
        return results;
    }

    public int[] getMoonData() {
        return this.moonData;
    }

    public int[] getWeatherCodes() {
        return this.weatherCodes;
    }

    @Override
    protected void doInBackground() {
        GregorianCalendar today = (GregorianCalendar) this.startDate.clone();
        this.results = Arrays.asList(AstronomyTools.estimateFishing(today, this.location, this.moonData));
        // Get moon results for selected day: (moon phase and visibility)
        for (int i = 0; i < this.days && !this.isCancelled(); i++) {
            Moon moon = AstronomyTools.getMoon(today);
            int phase = moon.getPhase();
            boolean visible = moon.isVisible();
            // Update weather code
            this.weatherCodes[i] = WeatherCodeUtils.getWeatherCode(phase, visible, this.location);
            // Update date
            today.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    protected FishingEstimationTask self() {
        return this;
    }
}

package com.lanreren.astronomy;

import com.lanreren.util.LocalTime;

/**
 * Represents of times of various celestial movements
 */
public class CelestialMovements {

    /**
     * Time of a first celestial movement
     */
    public final LocalTime firstTime;

    /**
     * Time of a second celestial movement
     */
    public final LocalTime secondTime;

    /**
     * Time of a third celestial movement
     */
    public final LocalTime thirdTime;

    /**
     * Time of a fourth celestial movement
     */
    public final LocalTime fourthTime;

    /**
     * Polar flag; when built with it, the first and second times are not set
     */
    public final boolean polar;

    private CelestialMovements(boolean polar, LocalTime thirdTime, LocalTime fourthTime) {
        this.polar = polar;
        this.firstTime = null;
        this.secondTime = null;
        this.thirdTime = thirdTime;
        this.fourthTime = fourthTime;
    }

    private CelestialMovements(LocalTime firstTime, LocalTime secondTime) {
        this(firstTime, secondTime, null, null);
    }

    private CelestialMovements(LocalTime firstTime, LocalTime secondTime, LocalTime thirdTime, LocalTime fourthTime) {
        this.firstTime = firstTime;
        this.secondTime = secondTime;
        this.thirdTime = thirdTime;
        this.fourthTime = fourthTime;
        this.polar = false;
    }

    public static CelestialMovements of(LocalTime firstTime, LocalTime secondTime) {
        return new CelestialMovements(firstTime, secondTime);
    }

    public static CelestialMovements of(LocalTime firstTime, LocalTime secondTime, LocalTime thridTime, LocalTime fourthTime) {
        return new CelestialMovements(firstTime, secondTime, thridTime, fourthTime);
    }

    public static CelestialMovements of(boolean polar, LocalTime thirdTime, LocalTime fourthTime) {
        return new CelestialMovements(polar, thirdTime, fourthTime);
    }
}

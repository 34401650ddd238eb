/*
 * Converts metric readings of speed, depth and temperature to the unit picked by an int code;
 * codes without a case keep metric output.
 */
package eu.eldenia.app.draw.util;

public final class UnitUtils {
    public static final UnitUtils INSTANCE = new UnitUtils();

    private UnitUtils() {
    }

    /**
     * Converts speed to current unit
     */
    public static double convertSpeed(double speed, int unit) {
        // Codes 1 to 3 give mph and every other code gives km/h; e.g. 10 m/s is 36 km/h or about
        // 22.37 mph.
        switch (unit) {
            case 1:
            case 2:
            case 3:
                return metersPerSecondToMph(speed);
            default:
                return metersPerSecondToKmh(speed);
        }
    }

    private static double metersPerSecondToMph(double speed) {
        return metersPerSecondToKmh(speed) * 0.62137119223733;
    }

    private static double metersPerSecondToKmh(double speed) {
        return speed * 3600 / 1000;
    }

    /**
     * Converts depth to current unit
     */
    public static double convertDepth(double depth, int unit) {
        // Codes 1 and 3 give feet, 2 gives fathoms, and others leave metres unchanged; e.g. 10 m
        // is about 32.81 ft or 5.47 fathoms.
        switch (unit) {
            case 1:
            case 3:
                return depth * 3.280839895; // feet
            case 2:
                return depth * 0.546806649; // fathoms
            default:
                return depth;
        }
    }

    /**
     * Converts temperature to current unit
     */
    public static double convertTemperature(double temp, int unit) {
        double convertedTemperature = temp;
        switch (unit) {
            // Only codes 1 and 2 switch to Fahrenheit, so code 3 keeps Celsius; e.g. 20 becomes 20
            // * 9 / 5 + 32 = 68.
            case 1:
            case 2:
                convertedTemperature = convertedTemperature * 9 / 5 + 32;
                break;
        }
        return convertedTemperature;
    }
}

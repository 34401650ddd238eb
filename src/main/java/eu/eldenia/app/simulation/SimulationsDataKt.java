/*
 * Holds one static date formatter for the pattern yyyy.MM.dd HH:mm:ss, shared by all callers
 * through its getter.
 */
package eu.eldenia.app.simulation;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public final class SimulationsDataKt {

    @SuppressLint("SimpleDateFormat")
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    public static final DateFormat getDateFormat() {
        return dateFormat;
    }
}

/*
 * Builds a SimulationService by passing the context and both listeners straight into a new
 * SimulationServiceImpl on every call.
 */
package eu.eldenia.app.simulation;

import android.content.Context;

public class SimulationServiceFactory {

    public static SimulationService create(Context context, SimulationJsonLoadListener jsonLoadListener, SimulationCalloutsListener calloutsListener) {
        return new SimulationServiceImpl(context, jsonLoadListener, calloutsListener);
    }
}

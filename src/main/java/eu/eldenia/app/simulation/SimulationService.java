/*
 * Loads a simulation from JSON, seeks within it and exposes the current item.
 */
package eu.eldenia.app.simulation;

public interface SimulationService {
    void seekTo(long currentTime);

    void loadJson(String json, SimulationJsonLoadListener listener);

    SimulationItem getCurrentItem();
}

/*
 * Callbacks reporting progress and the finished item of a JSON simulation load.
 */
package eu.eldenia.app.simulation;

public interface SimulationJsonLoadListener {
    void onSimulationLoaded(SimulationItem item);

    void onLoadProgress(long progress);
}

/*
 * Callback set through which the simulation asks the UI to show or hide toasts, map, UI and sonar
 * callouts, and reports errors as text.
 */
package eu.eldenia.app.simulation;

import java.util.List;

public interface SimulationCalloutsListener {

    void showToast(SimulationToast toast);

    void hideToast(SimulationToast toast);

    void showMapCallout(MapCallout mapCallout);

    void hideMapCallout(MapCallout mapCallout);

    void showUiCallout(UiCallout uiCallout);

    void hideUiCallout(UiCallout uiCallout);

    void showSonarCallouts(List<SonarCallout> items);

    void onSimulationError(String error);
}

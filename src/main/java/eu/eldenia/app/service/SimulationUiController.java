/*
 * Callbacks the simulation handler invokes on the UI to render signals, move the map position and
 * reset.
 */
package eu.eldenia.app.service;

import com.rallevia.core.MapPos;

import eu.eldenia.data.animation.SceneView;

public interface SimulationUiController {

    void updateView();

    int getCurrentMode();

    SceneView getSceneView();

    void onReset();

    void setPosition(MapPos mapPos);

    void setPositionAnimated(MapPos mapPos, boolean b);

}

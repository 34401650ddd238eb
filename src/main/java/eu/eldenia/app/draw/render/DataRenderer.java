/*
 * Scene resource that measures a sequence of sonar signals and draws them into a rectangular frame
 * of a canvas, given a progress value and a recycled width.
 */
package eu.eldenia.app.draw.render;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.lanreren.deeper.presentation.SonarSignal;

import eu.eldenia.app.draw.animation.SceneResource;
import eu.eldenia.app.draw.animation.Sequence;

public interface DataRenderer extends SceneResource
{
    float measure(Sequence<SonarSignal> signals);

    void drawSignals(
        Canvas canvas, RectF frame, Sequence<SonarSignal> signals, float progress, int recycledWidth);
}

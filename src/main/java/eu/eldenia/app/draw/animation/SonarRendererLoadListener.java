/*
 * Callback, with no arguments, for when a sonar renderer has finished loading.
 */
package eu.eldenia.app.draw.animation;

public interface SonarRendererLoadListener
{
    void onRendererLoaded();
}

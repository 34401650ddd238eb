/*
 * Marks a SceneResource as renderable without adding methods beyond prepare.
 */
package eu.eldenia.app.draw.animation;

public interface Renderable extends SceneResource
{

}

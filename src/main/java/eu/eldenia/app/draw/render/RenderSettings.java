/*
 * Immutable flag, fixed at construction, telling whether rendering is animated.
 */
package eu.eldenia.app.draw.render;

public final class RenderSettings
{
    private final boolean animated;

    public RenderSettings(boolean animated)
    {
        this.animated = animated;
    }

    public final boolean isAnimated()
    {
        return animated;
    }
}

/*
 * Mutable holder for two flags, animation and sound, each read and written through its own getter
 * and setter; both start false until set.
 */
package eu.eldenia.app.draw.animation;

public final class RenderSettings
{
    private boolean animationEnabled;
    private boolean soundEnabled;

    public final void setAnimationEnabled(boolean enabled)
    {
        animationEnabled = enabled;
    }

    public final boolean isAnimationEnabled()
    {
        return animationEnabled;
    }

    public final void setSoundEnabled(boolean soundEnabled)
    {
        this.soundEnabled = soundEnabled;
    }

    public final boolean isSoundEnabled()
    {
        return soundEnabled;
    }
}

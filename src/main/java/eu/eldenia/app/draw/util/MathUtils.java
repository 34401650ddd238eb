/*
 * Static float helpers for clamping and linear interpolation.
 */
package eu.eldenia.app.draw.util;

public final class MathUtils
{
    public static final MathUtils INSTANCE = new MathUtils();

    private MathUtils()
    {
    }

    public static float clamp(float value, float start, float end)
    {
        return Math.min(Math.max(value, start), end);
    }

    /**
     * The result is not clamped; e.g. lerp(2, 10, 0.25) = 2 + 0.25 * 8 = 4.
     */
    public static float lerp(float from, float to, float coeff)
    {
        return from + coeff * (to - from);
    }
}

/*
 * Mutable bag of a float scale and int layout sizes (width, height, paddings, label width and
 * height), each set one by one through its setter. Besides the plain getters, six float getters
 * expose the same int fields under flasher and zoom names. Calling one of the plain setters
 * therefore also moves the matching flasher or zoom bound.
 */
package eu.eldenia.app.draw.render;

public final class RenderDimensions
{
    /**
     * Stays 0 until setScale is called, as every field here does until its setter runs, since no
     * constructor sets anything.
     */
    private float scale;
    private int width;
    private int height;
    private int paddingTop;
    private int paddingBottom;
    private int labelWidth;
    private int labelHeight;

    // The zoom flasher and the ruler in the names GestureConsumer reads: SceneView keeps the ruler's
    // top and bottom in labelHeight/labelWidth, the zoom flasher's x range in paddingBottom..paddingTop
    // and its y range in width..height.
    public final float getFlasherTop()
    {
        // The value is widened from an int field, so flasher and zoom bounds are always whole
        // numbers even though they are returned as float.
        return labelHeight;
    }

    public final float getFlasherBottom()
    {
        return labelWidth;
    }

    public final float getZoomLeft()
    {
        return paddingBottom;
    }

    public final float getZoomRight()
    {
        return paddingTop;
    }

    public final float getZoomTop()
    {
        return width;
    }

    public final float getZoomBottom()
    {
        return height;
    }

    public final float getScale()
    {
        return scale;
    }

    /**
     * Scale is the only field stored as float and has no counterpart among the flasher or zoom
     * getters.
     */
    public final void setScale(float scale)
    {
        this.scale = scale;
    }

    public final void setWidth(int width)
    {
        this.width = width;
    }

    public final int getWidth()
    {
        return width;
    }

    public final void setHeight(int height)
    {
        this.height = height;
    }

    public final int getHeight()
    {
        return height;
    }

    public final void setPaddingTop(int paddingTop)
    {
        this.paddingTop = paddingTop;
    }

    public final int getPaddingTop()
    {
        return paddingTop;
    }

    public final void setPaddingBottom(int paddingBottom)
    {
        this.paddingBottom = paddingBottom;
    }

    public final int getPaddingBottom()
    {
        return paddingBottom;
    }

    public final void setLabelWidth(int labelWidth)
    {
        this.labelWidth = labelWidth;
    }

    public final int getLabelWidth()
    {
        return labelWidth;
    }

    public final void setLabelHeight(int labelHeight)
    {
        this.labelHeight = labelHeight;
    }

    public final int getLabelHeight()
    {
        return labelHeight;
    }
}

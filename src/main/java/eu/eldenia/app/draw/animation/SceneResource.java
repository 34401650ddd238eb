/*
 * Resource that is prepared with an Android Context and an integer size.
 */
package eu.eldenia.app.draw.animation;

import android.content.Context;

public interface SceneResource
{
    void prepare(Context context, int size);
}

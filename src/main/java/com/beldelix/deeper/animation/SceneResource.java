package com.beldelix.deeper.animation;

import android.content.Context;

/**
 * Resource that has to be prepared with a context before use.
 */
public interface SceneResource {
    public void prepare(Context context);
}

/* Stand-in for Google Tag Manager v3 (com.google.tagmanager, not served): the entry point of the container API. */
package com.google.tagmanager;

import android.content.Context;

public final class TagManager {
    private static TagManager instance;
    final Context context;

    private TagManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TagManager(context);
        }
        return instance;
    }
}

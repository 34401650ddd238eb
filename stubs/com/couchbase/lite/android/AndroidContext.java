/*
 * Stand-in for Couchbase Lite 1.4's AndroidContext: gives the Manager the app's files directory,
 * where the databases live.
 */
package com.couchbase.lite.android;

import android.content.Context;

import java.io.File;

public class AndroidContext {

    private final Context context;

    public AndroidContext(Context context) {
        this.context = context;
    }

    public File getFilesDir() {
        return context.getFilesDir();
    }
}

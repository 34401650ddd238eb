/* Stand-in for Fabric (io.fabric.sdk.android, the Crashlytics client's host; not served): starts the kits it is given. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private Fabric() { }

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
    }
}

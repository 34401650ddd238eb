/*
 * Builds a Uri for a resource id by delegating to UriExtKt.fromResource with a null first argument
 * and the given context.
 */
package eu.eldenia.common.utils.adapter;

import android.content.Context;
import android.net.Uri;

import eu.eldenia.common.utils.UriExtKt;

public final class ResourcesUtils {
    public static Uri getUriForResource(Context context, int id) {
        return UriExtKt.fromResource(null, context, id);
    }
}

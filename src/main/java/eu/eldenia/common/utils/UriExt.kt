package eu.eldenia.common.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri

/** Returns the android.resource:// Uri of a resource of this app */
fun Uri?.fromResource(context: Context, resId: Int): Uri {
    val resources = context.resources
    return Uri.Builder()
        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
        .authority(resources.getResourcePackageName(resId))
        .appendPath(resources.getResourceTypeName(resId))
        .appendPath(resources.getResourceEntryName(resId))
        .build()
}

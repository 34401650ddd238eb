package eu.eldenia.app.draw.util

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Lazily loads a bitmap only when needed.
 *
 * @param _resources The resources.
 * @param resourceId The resource ID.
 */
class DeferredLoader(
    _resources: Resources,
    private val resourceId: Int
) {

    private val resources: Resources = _resources

    private var bitmap: Bitmap? = null

    fun getBitmap(): Bitmap {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(resources, resourceId)
        }
        return bitmap!!
    }

}

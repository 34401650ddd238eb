/*
 * Wraps a context so getPackageName returns one fixed name, not the base's.
 */
package eu.eldenia.registration

import android.content.Context
import android.content.ContextWrapper

class DeeperContextWrapper(base: Context) : ContextWrapper(base) {
    override fun getPackageName(): String = "com.lanreren.deeper"
}

/*
 * Base for the app's DialogFragment dialogs. Subclasses build their AlertDialog through a
 * Holo-themed builder, report each start to the crash tracker under their own runtime class, and
 * close without throwing after state has been saved. A caller can also show a dialog synchronously
 * through showImmediately.
 */
package eu.eldenia.app.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.view.ContextThemeWrapper
import eu.eldenia.data.service.analytics.CrashlyticsTracker
import java.util.HashMap

/**
 * Parent for all dialogs.
 */
abstract class AbstractDialog : DialogFragment() {

    /**
     * Applies the Holo dialog theme whatever the activity's own theme is.
     */
    protected fun createBuilder(activity: Activity): AlertDialog.Builder {
        return AlertDialog.Builder(ContextThemeWrapper(activity, android.R.style.Theme_Holo_Dialog))
    }

    /**
     * Shows the dialog and executes the pending fragment transactions right away.
     */
    fun showImmediately(manager: FragmentManager?) {
        if (manager != null) {
            show(manager, null)
            // Forces the queued add to run now, so the fragment is attached by the time this
            // returns.
            manager.executePendingTransactions()
        }
    }

    override fun onStart() {
        super.onStart()
        CrashlyticsTracker.logScreen(javaClass)
    }

    override fun dismiss() {
        if (!isHidden) {
            super.dismissAllowingStateLoss()
        }
    }

    open fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }


    private var cache: HashMap<*, *>? = null
}

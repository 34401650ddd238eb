/*
 * Shows a progress dialog with a custom layout. Back can cancel it only when mIsCancelable is
 * true, and touching outside never does.
 */
package eu.eldenia.registration.ui

import android.content.Context
import android.os.Bundle

import eu.eldenia.registration.R

open class TransparentProgressDialog @JvmOverloads constructor(context: Context,
                                     private val mIsCancelable: Boolean = false) : android.app.ProgressDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_transparent_progress)
        setCancelable(mIsCancelable)
        setCanceledOnTouchOutside(false)
    }
}

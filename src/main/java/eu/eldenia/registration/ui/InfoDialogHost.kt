/*
 * Hosts a single AlertDialog inside a view-less fragment added under a tag, so the dialog can be
 * rebuilt after the activity is recreated. The message id, button label ids and two broadcast
 * action strings are kept in fields, written to the saved state and read back in onCreateView,
 * which then rebuilds the dialog. Button clicks and cancels clear the dialog field and send a
 * local broadcast with the stored action. The owner must call save from its own
 * onSaveInstanceState so that obtainHost can later find this instance in the same bundle.
 */
package eu.eldenia.registration.ui

import android.os.Bundle
import android.support.v4.app.FragmentManager

class InfoDialogHost : android.support.v4.app.Fragment(),
                       android.content.DialogInterface.OnCancelListener,
                       android.content.DialogInterface.OnClickListener {

    private var mDialog: android.app.AlertDialog? = null
    private var mDialogMessage: Int = 0
    private var mPositiveButtonTextId: Int = 0
    private var mNegativeButtonTextId: Int = 0
    private var mBroadcastOk: String? = null
    private var mBroadcastCancel: String? = null

    override fun onCreateView(inflater: android.view.LayoutInflater,
                              container: android.view.ViewGroup?,
                              savedInstanceState: Bundle?): android.view.View? {
        var hasInfoDialog = false

        if (savedInstanceState != null) {
            // True only if a dialog was open at save time, because onClick and onCancel set
            // mDialog to null.
            hasInfoDialog = savedInstanceState.getBoolean("showing")

            mDialogMessage = savedInstanceState.getInt("text-message")
            mPositiveButtonTextId = savedInstanceState.getInt("text-positive")
            mNegativeButtonTextId = savedInstanceState.getInt("text-negative")
            mBroadcastOk = savedInstanceState.getString("broadcast-ok")
            mBroadcastCancel = savedInstanceState.getString("broadcast-cancel")
        }

        // Also rebuilds when this same instance still holds a dialog, since onDestroyView
        // dismisses it without clearing the field.
        if (hasInfoDialog || mDialog != null) {
            createDialog()
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    fun save(outState: Bundle) {
        // Stores a reference under NAME, which obtainHost reads back from the same bundle.
        fragmentManager?.putFragment(outState, NAME, this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean("showing", mDialog != null)

        outState.putInt("text-message", mDialogMessage)
        outState.putInt("text-positive", mPositiveButtonTextId)
        outState.putInt("text-negative", mNegativeButtonTextId)
        outState.putString("broadcast-ok", mBroadcastOk)
        outState.putString("broadcast-cancel", mBroadcastCancel)
    }

    override fun onClick(dialog: android.content.DialogInterface,
                         which: Int) {
        // Cleared first so a later save records that no dialog is showing.
        mDialog = null

        // Every button other than the positive one, including the negative one, maps to the cancel
        // action. For example, BUTTON_NEGATIVE sends mBroadcastCancel.
        val intent = when (which) {
            android.content.DialogInterface.BUTTON_POSITIVE -> if (mBroadcastOk != null) android.content.Intent(mBroadcastOk) else null
            else -> if (mBroadcastCancel != null) android.content.Intent(mBroadcastCancel) else null
        }

        // While the fragment is detached there is no context, and nothing is sent.
        val context = activity?.applicationContext

        if (context != null && intent != null)
            android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    override fun onCancel(dialog: android.content.DialogInterface) {
        mDialog = null

        val context = activity?.applicationContext

        if (context != null && mBroadcastCancel != null) {
            android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(android.content.Intent(mBroadcastCancel))
        }
    }

    /**
     * Shows a single button whose label is the string resource named "ok", looked up by name. A
     * negative id of 0 means no negative button, and text and extra become the ok and cancel
     * broadcast actions.
     */
    fun showDialog(messageId: Int, text: String? = null, extra: String? = null) {
        val positiveId = resources.getIdentifier("ok", "string", activity?.packageName)

        showDialog(messageId, positiveId, 0, text, extra)
    }

    fun showDialog(messageId: Int,
                   positiveId: Int,
                   negativeId: Int,
                   broadcastOk: String?,
                   broadcastCancel: String?) {
        mDialogMessage = messageId
        mPositiveButtonTextId = positiveId
        mNegativeButtonTextId = negativeId

        mBroadcastOk = broadcastOk
        mBroadcastCancel = broadcastCancel

        // Any dialog already showing is dismissed, so only one is on screen and its listeners stop
        // firing.
        if (mDialog != null)
            mDialog!!.dismiss()

        createDialog()
    }

    private fun createDialog() {
        // Builds from the current field values, so the fields must be set first; it also needs the
        // fragment to be attached to an activity.
        mDialog = android.app.AlertDialog.Builder(activity)
                                         .setMessage(mDialogMessage)

                                         .setPositiveButton(mPositiveButtonTextId, this)
                                         .setOnCancelListener(this)

                                         .let {
                                             // A label id of 0 means the dialog gets no negative
                                             // button.
                                             if (mNegativeButtonTextId != 0)
                                                 it.setNegativeButton(mNegativeButtonTextId, this)
                                             it
                                         }
                                         .create()

        if (mDialog != null)
            mDialog!!.show()
    }

    override fun onDestroyView() {
        // Dismissed with the view; the field is kept so onCreateView can show the dialog again.
        mDialog?.dismiss()
        super.onDestroyView()
    }

    companion object {
        /**
         * Used both as the fragment tag and as the saved-state key.
         */
        private val NAME = "eu.eldenia.registration.ui.InfoDialogHost"

        fun obtainHost(fragmentManager: FragmentManager, savedInstanceState: Bundle?): InfoDialogHost {
            val result: InfoDialogHost

            if (savedInstanceState != null) {
                // This lookup only works if save was called with this same bundle.
                result = fragmentManager.getFragment(savedInstanceState, NAME) as InfoDialogHost // Restore dialog if any
            } else {
                result = InfoDialogHost()
                fragmentManager.beginTransaction()
                        .add(result, NAME)
                        .commit()
            }
            return result
        }
    }
}

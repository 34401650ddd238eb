/*
 * Plain framework dialog, not a fragment, that offers two logout choices and hands each click to
 * the supplied listener. The buttons do not close the dialog themselves; the listener decides what
 * happens next.
 */
package eu.eldenia.app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.Button
import com.lanreren.deeper.R

class CustomSyncDialog(
        context: Context,
        private val listener: DialogListener
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before any content is set, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_sync)
        findViewById<Button>(R.id.syncThenLogout).setOnClickListener { listener.syncThenLogout() }
        findViewById<Button>(R.id.loseDataAndLogout).setOnClickListener { listener.loseDataAndLogout() }
    }

    interface DialogListener {
        fun syncThenLogout()

        fun loseDataAndLogout()
    }
}

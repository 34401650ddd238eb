/*
 * A single shared click handler whose only action is dismissing the clicked dialog.
 */
package eu.eldenia.app.ui.activity

import android.content.DialogInterface

internal object SyncDialogDismissListener : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) {
    dialog.dismiss()
  }
}

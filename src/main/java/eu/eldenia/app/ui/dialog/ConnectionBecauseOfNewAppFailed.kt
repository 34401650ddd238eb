/*
 * Tells the user that the named device is already in use and, on OK, broadcasts a request to
 * disconnect from it.
 */
package eu.eldenia.app.ui.dialog

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import com.elvishew.xlog.XLog
import com.lanreren.deeper.R
import java.util.HashMap

class ConnectionBecauseOfNewAppFailed : AbstractDialog() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val deeperName = arguments?.getString("deeper")

        val builder = createBuilder(activity)
        builder.setMessage(deeperName + " " + getString(R.string.device_used))
        builder.setPositiveButton(getString(R.string.ok)) { dialog, which ->
            val intent = Intent()
            // The action is a plain string, so only receivers registered for this exact text
            // react. The dialog then closes through AlertDialog's default button handling.
            intent.action = "smart_sonar.action.DISCONNECT_FROM_DEEPER"
            XLog.d("onCreateDialog() called with: intent = [$intent]")
            activity.sendBroadcast(intent)
        }
        return builder.create()
    }

    override fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }


    private var cache: HashMap<*, *>? = null
}

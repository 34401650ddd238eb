/*
 * Asks the user to change the GPS mode, with one button that opens the system location settings
 * and another that closes the dialog.
 */
package eu.eldenia.app.ui.dialog

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import com.lanreren.deeper.R
import java.util.HashMap

class GpsChangeModeDialog : AbstractDialog() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = createBuilder(activity)
        // The settings button starts the location-source settings screen from the fragment. The
        // dialog then closes through AlertDialog's default button behavior.
        builder.setMessage(getString(R.string.gps_mode_message))
                .setPositiveButton(getString(R.string.settings)) { dialog, which -> startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
                .setNegativeButton(R.string.cancel) { dialog, which -> dialog.dismiss() }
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

/*
 * Shows the details of one session document in a data-bound view with an OK button.
 * showSessionInfo parcels the session into the arguments under sessionKey, onCreateDialog unwraps
 * it and builds the view model, and onDestroyView clears that model.
 */
package eu.eldenia.app.ui.dialog

import android.app.Dialog
import android.app.FragmentManager
import android.os.Bundle
import com.lanreren.deeper.R
import com.lanreren.deeper.databinding.DialogSessionInfoBinding
import eu.eldenia.app.ui.model.SessionInfoDialogViewModel
import eu.eldenia.data.couchbase.document.DocSession
import java.util.HashMap
import org.parceler.Parcels

class SessionInfoDialog : AbstractDialog() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Expects the arguments set by showSessionInfo; a dialog created without them has no
        // session to unwrap.
        val session = Parcels.unwrap<DocSession>(arguments.getParcelable(sessionKey))

        this.viewModel = SessionInfoDialogViewModel(activity, session)

        val inflater = activity.layoutInflater
        val builder = createBuilder(activity)
        builder.setCancelable(true)
        val binding: DialogSessionInfoBinding = DialogSessionInfoBinding.inflate(inflater)
        binding.setViewModel(this.viewModel)
        builder.setView(binding.root)
        builder.setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }

        return builder.create()
    }

    lateinit var viewModel: SessionInfoDialogViewModel


    override fun onDestroyView() {
        super.onDestroyView()
        // viewModel is set only in onCreateDialog, so this relies on that method having run first;
        // otherwise the lateinit access throws.
        this.viewModel.onCleared()
        clearCache()
    }

    override fun clearCache() {
        cache?.clear()
    }

    private var cache: HashMap<*, *>? = null

    companion object {
        val sessionKey: String
            get() = "keySession"

        fun showSessionInfo(manager: FragmentManager, session: DocSession) {
            val dialog = SessionInfoDialog()
            val bundle = Bundle()
            bundle.putParcelable(sessionKey, Parcels.wrap(session))
            dialog.arguments = bundle
            // Unlike showImmediately, show only commits the transaction, so the dialog is attached
            // later. The tag is the class's simple name.
            dialog.show(manager, SessionInfoDialog::class.java.simpleName)
        }


    }

}

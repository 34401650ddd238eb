/*
 * Shows a one-button message dialog from title, message and button text kept in its arguments, and
 * reports to the host activity when it implements MessageDialogListener. Building the dialog
 * reports onMessageShown; closing it reports onRemindLater and then onMessageClosed, but dismiss()
 * clears dialogShown first, so closing through it reports only onMessageClosed.
 */
package eu.eldenia.app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class MessageDialogFragment extends DialogFragment {

    /**
     * True from building the dialog until dismiss() is called; decides whether onDismiss reports
     * onRemindLater.
     */
    private boolean dialogShown;

    public static MessageDialogFragment newInstance(String title, String message, String button) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("button", button);
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getString("title"));
        builder.setMessage(getArguments().getString("message"));
        // A null listener gives a button that just closes the dialog, leaving dialogShown true.
        builder.setPositiveButton(getArguments().getString("button"), null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Set on every build, so a rebuilt dialog counts as shown again and reports onMessageShown
        // again.
        dialogShown = true;
        if (getActivity() instanceof MessageDialogListener) {
            ((MessageDialogListener) getActivity()).onMessageShown();
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (getActivity() instanceof MessageDialogListener) {
            MessageDialogListener listener = (MessageDialogListener) getActivity();
            if (dialogShown) {
                listener.onRemindLater();
            }
            listener.onMessageClosed();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void dismiss() {
        dialogShown = false;
        super.dismiss();
    }

    public interface MessageDialogListener {

        /** The user closed the message (its button: remind later). */
        public void onRemindLater();

        /**
         * Called from onCreateDialog each time a dialog is built.
         */
        public void onMessageShown();

        /**
         * Called on every dismissal, after onRemindLater when that runs.
         */
        public void onMessageClosed();
    }
}

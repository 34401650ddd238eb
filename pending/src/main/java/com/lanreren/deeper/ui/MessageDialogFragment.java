package com.lanreren.deeper.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Simple message dialog; the host activity is told of the dismissal if it implements
 * MessageDialogListener.
 */
public class MessageDialogFragment extends DialogFragment {

    private boolean dialogShown;

    public static MessageDialogFragment newInstance(String title, String message, String button) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("button", button);
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.g(args);
        return fragment;
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(j());
        builder.setTitle(i().getString("title"));
        builder.setMessage(i().getString("message"));
        builder.setPositiveButton(i().getString("button"), null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Marks that a dialog was actually built, so a dismissal without one does not notify the
        // listener.
        dialogShown = true;
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialogShown && j() instanceof MessageDialogListener) {
            MessageDialogListener listener = (MessageDialogListener) j();
            listener.onDialogDismissed();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void a() {
        // Cleared before the parent call so the dismissal that follows does not notify the
        // listener.
        dialogShown = false;
        super.a();
    }

    public interface MessageDialogListener {

        public void onDialogDismissed();
    }
}

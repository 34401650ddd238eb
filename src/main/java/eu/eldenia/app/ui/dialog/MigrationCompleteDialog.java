package eu.eldenia.app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lanreren.deeper.R;

/**
 * Simple dialog that tells the user the data conversion has been successfully.
 */
public class MigrationCompleteDialog extends DialogFragment {

    /**
     * Factory Constructor
     *
     * @return a MigrationCompleteDialog instance
     */
    public static MigrationCompleteDialog newInstance() {
        return new MigrationCompleteDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.converted_successfully);
        builder.setMessage(R.string.converted_successfully_message);
        builder.setPositiveButton(R.string.ok, this::onOkPressed);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * called when user pressed the positive button. Will dismiss the dialog
     *
     * @param dialog the dialog which holds the button
     * @param which ignored
     */
    private void onOkPressed(DialogInterface dialog, int which) {
        dismiss();
    }

}

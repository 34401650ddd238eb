package eu.eldenia.app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;

import com.lanreren.deeper.R;

/**
 * A modal Dialog notifying user about problems with sync
 */
public class ChangeSyncOptionsDialog extends DialogFragment {
    /**
     * creates the modal builder which defines title, message and button labels.<br>
     * ok button leads to {@link #onOkClicked(DialogInterface, int)}.
     *
     * @param activity root activity for the dialog
     * @return ready to use builder
     */
    public AlertDialog.Builder createBuilder(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.sync_with_wifi_only_not_possible)
                .setMessage(R.string.sync_with_wifi_only_not_possible_explained)
                .setCancelable(false)
                .setNeutralButton(R.string.ok, ChangeSyncOptionsDialog::onOkClicked);
        return builder;
    }


    private static void onOkClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void dismiss() {
        if (!isHidden()) {
            super.dismissAllowingStateLoss();
        }
    }
}

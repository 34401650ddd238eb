package eu.eldenia.app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;

import com.lanreren.deeper.R;

/**
 * A modal Dialog notifying user about missing internet access
 */
public class NoInternetDialog extends DialogFragment {
    /**
     * creates the modal builder which defines title and button labels.<br>
     * ok button leads to {@link #onOkClicked(DialogInterface, int)}.
     *
     * @param activity root activity for the dialog
     * @return ready to use builder
     */
    public AlertDialog.Builder createBuilder(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.no_internet_access)
                .setCancelable(false)
                .setNeutralButton(R.string.ok, NoInternetDialog::onOkClicked);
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

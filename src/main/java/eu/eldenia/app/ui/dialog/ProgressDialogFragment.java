package eu.eldenia.app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanreren.deeper.R;

import java.text.NumberFormat;

/**
 * a dialog that displays a progress bar and an optional text message
 * <p>
 */
public class ProgressDialogFragment extends DialogFragment {

    private ProgressBar progressBar;

    private TextView percentText;

    private NumberFormat percentFormat;

    /**
     * creates a new fragment object
     *
     * @param message text message
     * @return the new ProgressDialogFragment object
     */
    public static ProgressDialogFragment newInstance(String message) {

        Bundle args = new Bundle();
        args.putString("message", message);
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Use the Builder class for convenient dialog construction

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(2131492948, null);

        // setup progress views
        progressBar = view.findViewById(R.id.progress);
        percentText = view.findViewById(R.id.progress_percent);
        percentFormat = NumberFormat.getPercentInstance();

        // setup initial state
        progressBar.setMax(10000);
        progressBar.setProgress(0);

        // setup message text
        builder.setMessage(getArguments().getString("message"));

        // finalize the dialog view
        builder.setView(view);

        AlertDialog dialog = builder.create();

        // disable cancel
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // consume the back key
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        return dialog;
    }

    /**
     * updates the displayed progress
     *
     * @param progress current progress, 1 meaning complete
     */
    public void setProgress(float progress) {

        // setup progress bar
        int progressValue = (int) Math.floor(10000f * progress);
        progressBar.setProgress(progressValue);

        // setup progress info text
        percentText.setText(percentFormat.format(progress));
    }
}

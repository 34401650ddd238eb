/*
 * Shows a dialog with a message, a determinate progress bar and a percent label, which the user
 * cannot close. newInstance puts the message in the arguments, c(Bundle) builds the dialog and its
 * views, and setProgress then updates them from a fraction in [0, 1]. setProgress needs c(Bundle)
 * to have run first, as only that method assigns progressBar and progressText.
 */
package com.lanreren.deeper.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanreren.deeper.R;

import java.text.NumberFormat;

public class ProgressDialogFragment extends DialogFragment {

    private ProgressBar progressBar;
    private TextView progressText;
    private NumberFormat percentFormat;

    public static ProgressDialogFragment newInstance(String message) {
        Bundle args = new Bundle();
        args.putString("message", message);
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.g(args);
        return fragment;
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(j());
        
        View content = j().getLayoutInflater().inflate(R.layout.progress_layout, null);
        progressBar = (ProgressBar) content.findViewById(R.id.progress_bar);
        progressText = (TextView) content.findViewById(R.id.progress_text);
        percentFormat = NumberFormat.getPercentInstance();
        // A maximum of 10000 lets the bar move in steps of 0.01%.
        progressBar.setMax(10000);
        progressBar.setProgress(0);

        builder.setMessage(i().getString("message"));
        builder.setView(content);
        
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Returning true for the back key consumes it, adding to setCancelable(false) so back
        // never closes the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        return dialog;
    }

    /**
     * Sets the progress value.
     *
     * @param progress progress value in the range [0, 1]
     */
    public void setProgress(float progress) {
        // 0.4567 gives floor(4567.0) = 4567 of 10000, while the percent format rounds the same
        // value to whole percent, such as "46%" depending on locale.
        int progressValue = (int) Math.floor(10000 * progress);
        progressBar.setProgress(progressValue);
        progressText.setText(percentFormat.format(progress));
    }
}

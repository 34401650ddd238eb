package eu.eldenia.app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanreren.deeper.R;

import eu.eldenia.common.utils.adapter.DisplayUtils;
import eu.eldenia.data.couchbase.migration.DataFixService;
import eu.eldenia.data.couchbase.migration.MigrateToCouchbaseService;
import eu.eldenia.data.events.SessionImportProgressEvent;
import eu.eldenia.data.sql.services.SessionImportExportService;

import java.util.Locale;

/**
 * A modal dialog which shows user the progress of the data migration. In blocking mode all key presses are
 * consumed while the dialog is shown.
 */
public class MigrateDialog extends AbstractDialog {

    /**
     * a reference to the current instance. Using static method the caller can avoid the need the hold the instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static MigrateDialog instance;

    /**
     * Use static method to show.
     * <p>
     * if a dialog is already shown, the method does nothing.
     *
     * @param fragmentManager Fragment manager which will hold the dialog
     */
    public static void showMigration(FragmentManager fragmentManager) {
        showBlocking(fragmentManager, false);
    }

    /**
     * Use static method to show.
     * <p>
     * if a dialog is already shown, the method does nothing.
     *
     * @param fragmentManager Fragment manager which will hold the dialog
     * @param blocking if true, key presses are consumed and the back key shows a hint
     */
    public static void showBlocking(FragmentManager fragmentManager, boolean blocking) {
        if (instance == null) {
            instance = new MigrateDialog();
            instance.showImmediately(fragmentManager);
            if (blocking) {
                instance.getDialog().setOnKeyListener((dialog, keyCode, event) -> {
                    return onKeyPressed(dialog, keyCode, event);
                });
            }
        }
    }

    private static boolean onKeyPressed(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showKeepOpenToast();
        }
        return true;
    }

    private static void showKeepOpenToast() {
        if (instance == null) {
            return;
        }

        Activity activity = instance.getActivity();

        if (activity == null) {
            return;
        }

        Toast.makeText(activity, R.string.keep_open_while_migrating, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = createBuilder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(R.string.data_migration_in_progress);
        builder.setMessage(R.string.converting_history_data);

        progressBar = createProgressBar();
        builder.setView(progressBar);

        return builder.create();
    }

    /**
     * reference to the progress bar
     */
    private ProgressBar progressBar;

    /**
     * creates and configures the ProgressBar.
     *
     * @return newly created Progressbar instance
     */
    private ProgressBar createProgressBar() {
        if (getActivity() == null) {
            return null;
        }

        ProgressBar progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        progressBar.requestLayout();
        progressBar.setPadding(0, 0, 0, DisplayUtils.dpToPx(getActivity(), 40));
        progressBar.setMax(100);
        progressBar.setProgress(0);
        return progressBar;
    }

    /**
     * this method can be called from any thread, the update itself runs on the UI thread
     *
     * @param event migration progress
     */
    public static void onProgressEvent(SessionImportProgressEvent event) {
        MigrateDialog current = instance;
        if (current == null || current.getProgressBar() == null) {
            return;
        }

        Activity activity = current.getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> updateProgress(event));
    }

    /**
     * internal method for Thread safety
     *
     * @param event migration progress
     */
    private static void updateProgress(SessionImportProgressEvent event) {
        if (instance == null || instance.getProgressBar() == null || instance.getDialog() == null) {
            return;
        }
        instance.getProgressBar().setIndeterminate(false);
        instance.getProgressBar().setProgress(event.getPercent());

        //set message + current session
        TextView textView = instance.getDialog().findViewById(android.R.id.message);
        String message = textView.getResources().getString(R.string.converting_history_data);
        if (TextUtils.isEmpty(event.getSessionName())) {
            textView.setText(message);
        } else {
            textView.setText(String.format(Locale.US, message + "\n %d/%d '%s'", event.getCurrent(), event.getTotal(), event.getSessionName()));
        }
    }

    /**
     * this method posts the dismiss action to the main thread.
     */
    public static void dismissLater() {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> MigrateDialog.dismissDialog());

    }

    /**
     * this method dismisses the running MigrateDialog
     */
    private static void dismissDialog() {
        if (instance != null) {
            instance.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (isMigrationRunning()) {
            if (getActivity() != null) {
                getActivity().finish(); // close activity while migration is still running
            }
        }
        super.onDismiss(dialog);
        instance = null;
    }

    /**
     * checks whether the migration, import or data fix service is running
     *
     * @return true if migration is running
     */
    public static boolean isMigrationRunning() {
        return MigrateToCouchbaseService.Companion.isMigrating() ||
                SessionImportExportService.Companion.isImporting() ||
                DataFixService.Companion.isRunning();
    }

    /**
     * @return gets the progress bar
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

}

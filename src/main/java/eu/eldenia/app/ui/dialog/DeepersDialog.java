package eu.eldenia.app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanreren.deeper.R;
import com.lanreren.deeper.communication.DeeperConnector;

import eu.eldenia.app.ui.adapter.DeeperConnectorsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Can display the progress while searching for devices
 */
public class DeepersDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * contains all devices found so far
     */
    private List<DeeperConnector> connectors = new ArrayList<>();

    /**
     * adapter between all connectors found and the dialog's rows
     */
    private DeeperConnectorsAdapter adapter;

    private ProgressBar progressBar;

    private TextView titleText;

    private boolean found = false;

    private boolean shown;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //create a fresh adapter from all the connectors
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // custom title layout with title text and progress bar
        View view = LayoutInflater.from(builder.getContext()).inflate(2131493034, null);

        titleText = view.findViewById(R.id.dialog_deepers_title_text);
        progressBar = view.findViewById(R.id.dialog_deepers_progress_bar);

        adapter = new DeeperConnectorsAdapter(getContext(), connectors);

        builder.setAdapter(adapter, this);
        builder.setCustomTitle(view);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        updateStatus();

        shown = true;
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // notify listener on activity
        if (getActivity() instanceof ConnectorDialogListener) {
            DeeperConnector connector = connectors.get(which);
            ConnectorDialogListener activity = (ConnectorDialogListener) getActivity();
            activity.onConnectorSelected(connector);

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        if (shown && getActivity() instanceof ConnectorDialogListener) {
            connectors.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        super.onDismiss(dialog);
    }

    @Override
    public void dismiss() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        shown = false;
        if (isAdded() && !isHidden() && getActivity() != null && !getActivity().isFinishing()) {
            super.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // notify listener on activity
        if (getActivity() instanceof ConnectorDialogListener) {
            ConnectorDialogListener activity = (ConnectorDialogListener) getActivity();
            activity.onDialogCancelled();
        }

        super.onCancel(dialog);
    }

    /**
     * <em>connectors</em> will be <em>copied</em> into current <em>connectors</em> instance. Adapter will be notified
     *
     * @param connectors list of devices to be displayed
     * @param found true if a reporting device has been found
     */
    public void setConnectors(List<DeeperConnector> connectors, boolean found) {
        this.found = found;
        this.connectors.clear();
        this.connectors.addAll(connectors);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateStatus();
    }

    private void updateStatus() {
        if (!isAdded()) {
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(found ? View.GONE : View.VISIBLE);
        }
        if (titleText != null) {
            titleText.setText(getResources().getString(found ? R.string.please_select : R.string.deeper_searching));
        }
    }

    public void showSafely(FragmentManager manager) {
        if (manager != null) {
            try {
                show(manager, "connection");
                manager.executePendingTransactions();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /**
     * a callback interface used for communication between {@link DeeperConnector} Dialog and connecting activity
     */
    public interface ConnectorDialogListener {
        /**
         * called when the user selected a device
         *
         * @param connector the selected device
         */
        void onConnectorSelected(DeeperConnector connector);

        /**
         * called when dialog has been cancelled without further action from user
         */
        void onDialogCancelled();

    }
}

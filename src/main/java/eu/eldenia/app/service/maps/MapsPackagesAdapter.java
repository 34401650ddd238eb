/*
 * Shows offline map packages as list rows and gives each row an action button that downloads,
 * cancels, deletes or lowers priority, depending on the package's state. getView reuses rows
 * through a MapsPackagesHolder stored as the view tag and sets a background for the row's place in
 * the list. Then bindHolder reads the package info and status to choose the button label, the
 * progress and the click handler. The click handlers call the PackageManager and then notify the
 * optional MapsListUpdateListener. Rows without package info show an arrow instead of a button,
 * and isEnabled reports them as clickable rows.
 */
package eu.eldenia.app.service.maps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.rallevia.packagemanager.PackageManager;
import com.lanreren.deeper.R;

import eu.eldenia.app.map.offline.OfflineMapPackage;
import eu.eldenia.common.utils.DeviceUtils;

import java.util.ArrayList;

public class MapsPackagesAdapter extends ArrayAdapter<OfflineMapPackage> {

    /**
     * Callbacks fired after a package changes, through a click or, for unknown actions, during
     * binding. The listener may be null, so every call site checks it first.
     */
    public interface MapsListUpdateListener {
        void onDownloadStarted(OfflineMapPackage omp);

        void onPackageRemoved(String packageId);

        void onPackageStateChanged(String packageId);
    }

    private Context context;

    /**
     * Layout inflated for each new row. The same id is also passed to the ArrayAdapter superclass.
     */
    private int layoutResId;

    /**
     * The same list given to the superclass. getView and isEnabled index it directly, so positions
     * are checked against its size.
     */
    private ArrayList<OfflineMapPackage> packages;

    private PackageManager packageManager;

    private MapsListUpdateListener listener;

    public MapsPackagesAdapter(Context context, int textViewResourceId, ArrayList<OfflineMapPackage> objects, PackageManager packageManager, MapsListUpdateListener listener) {
        super(context, textViewResourceId, objects);

        this.context = context;
        this.layoutResId = textViewResourceId;
        this.packages = objects;
        this.packageManager = packageManager;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MapsPackagesHolder holder;
        View rowView = convertView;
        if (rowView == null) {
            // The cast requires the adapter to be built with an Activity context. Any other
            // context throws ClassCastException on the first new row.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(layoutResId, parent, false);

            holder = new MapsPackagesHolder(rowView);
            rowView.setTag(holder);
        }
        else {
            holder = (MapsPackagesHolder) rowView.getTag();
        }
        // Set before the bounds check, so a row past the end of the list still gets its
        // background.
        holder.getItemRow().setBackgroundResource(getItemBackground(position));

        // A position past the end of the list returns the row without binding it. A reused row
        // then keeps the text it last showed.
        if (position >= packages.size()) {
            return rowView;

        }

        OfflineMapPackage omp = packages.get(position);
        bindHolder(holder, omp);

        return rowView;
    }

    /**
     * Public so a single holder can be rebound outside getView. Every branch sets the name, then
     * chooses the busy state, the status text and the button from the package info and status.
     */
    public void bindHolder(MapsPackagesHolder holder, OfflineMapPackage omp) {
        holder.getNameView().setText(omp.getName());
        // Without package info the row acts as a plain item: the arrow is shown, the button is
        // hidden and the name is stored on the row under MAP_PACKAGE_NAME.
        if (omp.getPackageInfo() == null) {
            holder.getItemRow().setTag(R.id.MAP_PACKAGE_NAME, omp.getName());
            holder.getStatusView().setText("");

            setBusy(holder, false);

            holder.getProgressBar().setVisibility(View.INVISIBLE);
            return;
        } else {

            setBusy(holder, true);

            String statusString = "";
            // Size is shown in whole megabytes, cut down by integer division. For example,
            // 5,767,168 bytes gives " 5 MB", and anything under 1,048,576 bytes gives " < 1 MB".
            if (omp.getPackageInfo().getSize().longValue() < (1024 * 1024)) {
                statusString += "" + " < 1 MB";
            } else {
                statusString += " " + omp.getPackageInfo().getSize().longValue() / 1024 / 1024 + " MB";
            }

            if (omp.getPackageStatus() == null) {
                // Not downloaded yet
                setActionButton(holder, R.string.download);

                // The listener is replaced on every bind because holders are reused across rows.
                // Each lambda captures this row's package and holder.
                holder.getActionButton().setOnClickListener((View v) -> {
                    startDownload(omp, holder, v);
                });

                holder.getStatusView().setText(statusString);

                return;
            }

            // Ready packages offer delete with a confirmation. Waiting packages offer cancel.
            // Downloading packages show a percentage and either lower the priority (when paused)
            // or cancel and remove.
            switch (omp.getPackageStatus().getCurrentAction()) {
                case PACKAGE_ACTION_READY:
                    setActionButton(holder, R.string.delete);

                    holder.getActionButton().setOnClickListener((v) -> {
                        onDeleteClick(holder, omp, v);
                    });
                    break;

                case PACKAGE_ACTION_WAITING:
                    setActionButton(holder, R.string.cancel);

                    holder.getActionButton().setOnClickListener((View v) -> {
                        onCancelClick(omp, v);
                    });

                    break;
                case PACKAGE_ACTION_DOWNLOADING:
                    setActionButton(holder, R.string.cancel);

                    // Progress is cut to an int for both the text and the bar, so 42.7 shows as
                    // "42%".
                    statusString += "  " + Integer.toString((int) omp.getPackageStatus().getProgress()) + "%";

                    holder.getProgressBar().setProgress((int) omp.getPackageStatus().getProgress());

                    if (omp.getPackageStatus().isPaused()) {
                        holder.getActionButton().setOnClickListener((View v) -> {
                            lowerPriority(omp, v);
                        });

                    } else {
                        holder.getActionButton().setOnClickListener((View v) -> {
                            removePackage(omp, holder, v);
                        });

                    }

                    break;
                // Copying changes no button or progress state here. Only the size text is set
                // below.
                case PACKAGE_ACTION_COPYING:
                    break;
                // Any other action is not drawn. Instead the listener is told the state changed,
                // and this happens while the row is being bound.
                default:
                    if (null != listener) {
                        listener.onPackageStateChanged(omp.getPackageId());
                    }
                    break;
            }

            holder.getStatusView().setText(statusString);

        }
    }

    /**
     * Compares the free data storage with the package size before asking the PackageManager to
     * download. If space is short, only a toast is shown. Otherwise the row switches to its
     * in-progress look at once, without waiting for the next bind.
     */
    private void startDownload(OfflineMapPackage omp, MapsPackagesHolder holder, View v) {
        if (DeviceUtils.INSTANCE.getDataAvailableBytes() < omp.getPackageInfo().getSize().longValue()) {
            Toast.makeText(context,
                    R.string.not_enough_memory,
                    Toast.LENGTH_LONG).show();
            return;
        }

        packageManager.startPackageDownload(omp.getPackageInfo().getPackageId());
        holder.getActionButton().setBackgroundResource(android.R.color.transparent);
        holder.getProgressBar().setVisibility(View.VISIBLE);

        if (null != listener) {
            listener.onDownloadStarted(omp);
        }
    }

    /**
     * Deleting always goes through a confirmation dialog and never removes the package directly.
     */
    private void onDeleteClick(MapsPackagesHolder holder, OfflineMapPackage omp, View v) {
        showDeleteConfirmation(holder, omp);

    }

    private void onCancelClick(OfflineMapPackage omp, View v) {
        packageManager.cancelPackageTasks(omp.getPackageInfo().getPackageId());

        if (null != listener) {
            listener.onPackageStateChanged(omp.getPackageId());
        }

    }

    /**
     * Sets the package's priority to 0 in the PackageManager, then notifies the listener.
     */
    private void lowerPriority(OfflineMapPackage omp, View v) {
        packageManager.setPackagePriority(omp.getPackageInfo().getPackageId(), 0);
        if (null != listener) {
            listener.onPackageStateChanged(omp.getPackageId());

        }
    }

    /**
     * Handler for the button of a download that is running and not paused. It clears the package's
     * queued tasks before starting removal, then resets the button background to the download
     * look.
     */
    private void removePackage(OfflineMapPackage omp, MapsPackagesHolder holder, View v) {
        // Cancel any operatons currently in our queue.
        packageManager.cancelPackageTasks(omp.getPackageInfo().getPackageId());
        // Start removal
        packageManager.startPackageRemove(omp.getPackageInfo().getPackageId());
        holder.getActionButton().setBackgroundResource(R.drawable.button_download);

        if (null != listener) {
            listener.onPackageStateChanged(omp.getPackageId());
        }
    }

    /**
     * Progress visibility, background and opacity depend on which label string id is passed. Ids
     * other than these three change only the text. Delete is drawn at half opacity.
     */
    private void setActionButton(MapsPackagesHolder holder, int actionId) {
        holder.getActionButton().setText(context.getString(actionId));

        switch (actionId) {
            case R.string.download:
                holder.getProgressBar().setVisibility(View.INVISIBLE);
                holder.getActionButton().setBackgroundResource(R.drawable.button_download);
                holder.getActionButton().setAlpha(1f);
                break;
            case R.string.cancel:
                holder.getProgressBar().setVisibility(View.VISIBLE);
                holder.getActionButton().setBackgroundResource(android.R.color.transparent);
                holder.getActionButton().setAlpha(1f);
                break;
            case R.string.delete:
                holder.getProgressBar().setVisibility(View.INVISIBLE);
                holder.getActionButton().setBackgroundResource(R.drawable.button_download);
                holder.getActionButton().setAlpha(.50f);
                break;
        }
    }

    /**
     * With three rows, positions 0, 1 and 2 get top, middle and bottom. A list with one row gets
     * the singleton drawable instead.
     */
    private int getItemBackground(int position) {
        if (getCount() == 1) {
            return R.drawable.list_item_singleton;
        }

        if (position == 0) {
            return R.drawable.list_item_top;
        } else if (position == getCount() - 1) {
            return R.drawable.list_item_bottom;
        } else {
            return R.drawable.list_item_middle;
        }
    }

    /**
     * Busy rows show the action button and hide the arrow, and other rows do the opposite. GONE
     * rather than INVISIBLE also removes the hidden view's space.
     */
    private void setBusy(MapsPackagesHolder holder, boolean isBusy) {
        holder.getActionButton().setVisibility(isBusy ? View.VISIBLE : View.GONE);
        holder.getArrowView().setVisibility(!isBusy ? View.VISIBLE : View.GONE);

    }

    /**
     * Rows with package info are disabled, so only their button reacts to taps. An empty list or
     * an out-of-range position reports enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        if (this.packages.size() == 0
                || (position > this.packages.size() - 1)) {
            return true;
        }

        OfflineMapPackage omp = this.packages.get(position);
        return (omp.getPackageInfo() == null);
    }

    private void showDeleteConfirmation(MapsPackagesHolder holder, OfflineMapPackage omp) {

        // Back presses and outside taps do not close the dialog, so only its two buttons can.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getString(R.string.locations_ask_delete))
                .setCancelable(false)
                .setPositiveButton(context.getString(android.R.string.yes),
                        (dialog, which) -> removePackageConfirmed(omp, holder, dialog, which))
                .setNegativeButton(context.getString(android.R.string.cancel),

                        (dialog, which) -> cancelDialog(dialog, which));

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Starts removal after the user confirms, hides the progress and restores the download
     * background. The listener gets onPackageRemoved rather than onPackageStateChanged.
     */
    private void removePackageConfirmed(OfflineMapPackage omp, MapsPackagesHolder holder, DialogInterface dialog, int which) {
        packageManager.startPackageRemove(omp.getPackageId());
        holder.getProgressBar().setVisibility(View.INVISIBLE);
        holder.getActionButton().setBackgroundResource(R.drawable.button_download);

        if (null != listener) {
            listener.onPackageRemoved(omp.getPackageId());
        }
    }

    /**
     * The negative button only closes the dialog. The package is left untouched.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}

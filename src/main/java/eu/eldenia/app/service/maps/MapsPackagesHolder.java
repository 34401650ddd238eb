/*
 * Caches the child views of one map-package row, so the adapter looks them up once per inflated
 * row instead of on every bind. The constructor finds each view by id. If the layout lacks one of
 * these ids, that field stays null and its getter returns null.
 */
package eu.eldenia.app.service.maps;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanreren.deeper.R;

public class MapsPackagesHolder {

    private TextView nameView;

    private TextView statusView;

    private Button actionButton;

    private ProgressBar progressBar;

    private LinearLayout itemRow;

    private ImageView arrowView;

    /**
     * Must be given the inflated row root, since each lookup searches that view's subtree.
     */
    public MapsPackagesHolder(View view) {
        nameView = (TextView) view.findViewById(R.id.map_package_name);
        statusView = (TextView) view.findViewById(R.id.map_package_status);
        actionButton = (Button) view.findViewById(R.id.map_package_action);
        progressBar = (ProgressBar) view.findViewById(R.id.map_package_progressbar);
        itemRow = (LinearLayout) view.findViewById(R.id.map_package_item_row);
        arrowView = (ImageView) view.findViewById(R.id.map_package_arrow);
    }


    public TextView getNameView() {
        return nameView;
    }

    public TextView getStatusView() {
        return statusView;
    }

    public Button getActionButton() {
        return actionButton;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public ImageView getArrowView() {
        return arrowView;
    }

    public LinearLayout getItemRow() {
        return itemRow;
    }
}

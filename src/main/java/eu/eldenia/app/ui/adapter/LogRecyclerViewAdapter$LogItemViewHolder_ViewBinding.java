/*
 * Fills the four view fields of a LogRecyclerViewAdapter item holder from its inflated view and
 * clears them again on unbind. If any id is missing, it fails with an error naming the field.
 */
package eu.eldenia.app.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanreren.deeper.R;

public class LogRecyclerViewAdapter$LogItemViewHolder_ViewBinding implements Unbinder {

    private LogRecyclerViewAdapter.LogItemViewHolder target;

    /**
     * Sets no click listeners, so unbind only has fields to clear.
     */
    public LogRecyclerViewAdapter$LogItemViewHolder_ViewBinding(LogRecyclerViewAdapter.LogItemViewHolder target, View source) {
        this.target = target;

        target.imgsRecyclerView = Utils.findRequiredViewAsType(source, R.id.imgsRecyclerView, "field 'imgsRecyclerView'", RecyclerView.class);
        target.logNote = Utils.findRequiredViewAsType(source, R.id.log_note, "field 'logNote'", TextView.class);
        target.location = Utils.findRequiredViewAsType(source, R.id.location, "field 'location'", TextView.class);
        target.dateTimeHeader = Utils.findRequiredViewAsType(source, R.id.date_time_header, "field 'dateTimeHeader'", TextView.class);
    }

    @Override
    public void unbind() {
        LogRecyclerViewAdapter.LogItemViewHolder target = this.target;
        // Guards against a second unbind, which would otherwise silently null fields that are
        // already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgsRecyclerView = null;
        target.logNote = null;
        target.location = null;
        target.dateTimeHeader = null;
    }
}

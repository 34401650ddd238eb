package eu.eldenia.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.couchbase.lite.LiveQuery;
import com.couchbase.lite.QueryEnumerator;

import eu.eldenia.data.couchbase.document.DocFactory;
import eu.eldenia.data.couchbase.document.DocGeneral;

/**
 * A RecyclerView adapter over the rows of a Couchbase live query: the list follows the query's results.
 */
public abstract class LiveQueryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    private QueryEnumerator rows;
    private Boolean syncing;

    public LiveQueryRecyclerViewAdapter(Activity context, LiveQuery liveQuery) {
        this.context = context;
        liveQuery.addChangeListener(event -> context.runOnUiThread(() -> onRows(event.getRows())));
        liveQuery.start();
    }

    private void onRows(QueryEnumerator rows) {
        if (rows == null || context == null) {
            return;
        }
        this.rows = rows;
        notifyDataSetChanged();
        onDataChanged();
    }

    /** The query's results changed. */
    public abstract void onDataChanged();

    @Override
    public int getItemCount() {
        return rows == null ? 0 : rows.getCount();
    }

    public DocGeneral getDocument(int position) {
        if (rows == null || position < 0 || position >= rows.getCount()) {
            return null;
        }
        return DocFactory.INSTANCE.fromDocument(rows.getRow(position).getDocument());
    }

    public DocGeneral getItem(int position) {
        return getDocument(position);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /** Whether a sync runs (null: no sync service). */
    public void setSyncState(Boolean syncing) {
        this.syncing = syncing;
    }
}

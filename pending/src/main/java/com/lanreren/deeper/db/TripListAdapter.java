/*
 * Binds rows of a trip cursor to RecyclerView items and handles taps and long presses on them.
 * bindHolder reads the cursor by position, so the cursor must carry the columns array in that
 * order. It fills the views, loads the thumbnail with Picasso and stores _id, title, bounds and a
 * completed flag in a ContentValues tag on the item view. ViewHolder reads that tag back: a tap
 * opens TripReviewActivity or feeds the shared SelectionController's multi-selector, and a long
 * press starts selection only for trips that are not completed.
 */
package com.lanreren.deeper.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.android.multiselector.MultiSelectorBindingHolder;
import com.lanreren.deeper.ui.SelectionController;
import com.squareup.picasso.Picasso;
import com.beldelix.deeper.activities.TripReviewActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TripListAdapter extends BasicCursorAdapter {

    private final Context context;
    private final SelectionController selectionController;
    private final java.text.DateFormat dateFormat;
    private final java.text.DateFormat timeFormat;
    /**
     * Shared by dayName and formatDateTime, which each set its time right before formatting; both
     * must therefore run on the same thread.
     */
    private final Date date = new Date();
    /**
     * Full weekday name in the default locale, used as the title when a trip has none.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");

    /**
     * Column order matters: bindHolder reads index 0 as _id, 1 as start, 2 as state, 3 as title, 4
     * as duration, 5 as size, 6 as bounds and 7 as thumbnail.
     */
    public static final String[] columns = {"_id", "start", "state", "title", "duration", "size", "bounds", "thumbnail"};

    public TripListAdapter(Context context, SelectionController selectionController) {
        this.context = context;
        this.selectionController = selectionController;
        this.dateFormat = android.text.format.DateFormat.getMediumDateFormat(this.context);
        this.timeFormat = android.text.format.DateFormat.getTimeFormat(this.context);
    }

    public static class ViewHolder extends MultiSelectorBindingHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView thumbnailView;
        public TextView titleView;
        public TextView dateView;
        public TextView durationView;
        public TextView sizeView;
        public View rowView;
        private SelectionController selectionController;

        public ViewHolder(View view, SelectionController selectionController) {
            super(view, selectionController.getMultiSelector());
            this.selectionController = selectionController;
            thumbnailView = (ImageView)view.findViewById(R.id.trip_item_thumbnail);
            titleView = (TextView)view.findViewById(R.id.trip_item_title);
            dateView = (TextView)view.findViewById(R.id.trip_item_date);
            durationView = (TextView)view.findViewById(R.id.trip_item_duration);
            sizeView = (TextView)view.findViewById(R.id.trip_item_size);
            rowView = view.findViewById(R.id.trip_item_row);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A completed trip ignores taps while the multi-selector is selectable, so only trips
            // that are not completed can be toggled.
            if(!isNotCompleted() && selectionController.getMultiSelector().isSelectable()) {
                return;
            }
            // When tapSelection returns true the selection is cleared; otherwise the tap opens the
            // review screen with the values bindHolder stored in the tag.
            if(selectionController.getMultiSelector().tapSelection(this)) {
                selectionController.clearSelection();
            } else {
                ContentValues values = (ContentValues)v.getTag();
                Context context = v.getContext();
                context.startActivity(TripReviewActivity.createIntent(context, values.getAsLong("_id"), values.getAsString("title"), values.getAsString("bounds"), values.getAsBoolean("state")));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Completed rows do nothing on a long press, but the press is still consumed by
            // returning true.
            if(isNotCompleted()) {
                selectionController.finishSelection();
                selectionController.getMultiSelector().setSelected(this, true);
            }
            return true;
        }

        private boolean isNotCompleted() {
            // Reads the flag bindHolder stores from state == 1; a view that has not been bound has
            // no tag, so this must run only after binding.
            return !((ContentValues)itemView.getTag()).getAsBoolean("state");
        }

        @Override
        public void a(boolean active) {
            itemView.setActivated(active);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void bindView(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        bindHolder((ViewHolder) viewHolder, cursor);
    }

    public TripListAdapter.ViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(2130903143, parent, false);
        return new ViewHolder(v, selectionController);
    }

    public void bindHolder(ViewHolder holder, Cursor cursor) {
        // Only state 1 counts as completed; every other state, including 2 and 3 written
        // elsewhere, is treated as not completed.
        boolean completed = cursor.getInt(2) == 1;
        holder.rowView.setBackgroundResource(completed ? 2130837584 : 2130837610);
        String title = displayTitle(cursor);
        holder.titleView.setText(title);
        holder.dateView.setText(formatDateTime(cursor.getLong(1)));
        holder.durationView.setText(durationText(cursor, holder.durationView.getResources()));
        holder.sizeView.setText(cursor.getString(5));
        // The column holds either a map URL or a file URI string; a null value shows the fixed
        // placeholder image directly.
        String thumbnail = cursor.getString(7);
        if(thumbnail != null) {
            Picasso.with(context).load(thumbnail).a(2130837900).into(holder.thumbnailView);
        } else {
            holder.thumbnailView.setImageResource(2130837900);
        }
        // Bundles what the click handlers need into the tag, so they never touch the cursor, which
        // may have moved on by the time of the tap.
        ContentValues values = new ContentValues();
        values.put("_id", cursor.getLong(0));
        values.put("title", title);
        values.put("bounds", cursor.getString(6));
        values.put("state", completed);
        holder.itemView.setTag(values);
    }

    private String durationText(Cursor cursor, Resources resources) {
        // A null duration returns null, which leaves the duration view empty.
        if(cursor.isNull(4)) {
            return null;
        }
        long duration = cursor.getLong(4);
        // Divides by 60 and rounds half up, with a floor of 1: 89 gives 1, 90 gives 2, and 10
        // gives 0, which is raised to 1.
        duration = Math.max(1, (duration + 30) / 60);
        return String.valueOf(duration) + " " + resources.getString(2131099872);
    }

    /**
     * An empty or null title falls back to the weekday of the start timestamp.
     */
    public String displayTitle(Cursor cursor) {
        String title = cursor.getString(3);
        if(TextUtils.isEmpty(title)) {
            return dayName(cursor.getLong(1));
        }
        return title;
    }

    private String dayName(long timestamp) {
        date.setTime(timestamp);
        return dayFormat.format(date);
    }

    private String formatDateTime(long timestamp) {
        date.setTime(timestamp);
        return dateFormat.format(date) + " " + timeFormat.format(date);
    }

}

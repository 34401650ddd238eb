/*
 * RecyclerView adapter backed by a Cursor: subclasses bind one row at a time through bindView, and
 * item ids come from the row's first column, so ids stay stable across changeCursor calls.
 */
package com.lanreren.deeper.db;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

public abstract class BasicCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
{
    protected Cursor cursor;

    public BasicCursorAdapter()
    {
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position)
    {
        if (cursor == null) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }

        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        bindView(holder, cursor);
    }

    public abstract void bindView(VH holder, Cursor cursor);

    /**
     * Replaces the cursor without closing the previous one and redraws all items; null empties the
     * list.
     */
    public void changeCursor(Cursor cursor)
    {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(final int position)
    {
        // Reads column 0 as an int, and returns 0 when there is no cursor or the position can't be
        // reached.
        return cursor != null && cursor.moveToPosition(position) ? cursor.getInt(0) : 0;
    }

    @Override
    public int getItemCount()
    {
        return cursor == null ? 0 : cursor.getCount();
    }
}

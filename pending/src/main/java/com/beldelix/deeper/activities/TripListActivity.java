/*
 * Lists trips newest first: a loader queries the trip content provider and hands each cursor to
 * the RecyclerView adapter. Trips can be deleted or exported from a multi-selection action mode or
 * from a per-item context menu. When the first loaded row is still recording, the action bar shows
 * a recording prompt with a stop button. That button stops the session, finishes with
 * RESULT_CANCELED and starts trip info extraction. finishSelection and clearSelection manage the
 * actionMode field, and every handled action-mode item resets that field to null.
 */
package com.beldelix.deeper.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bignerdranch.android.multiselector.ModalMultiSelectorCallback;
import com.bignerdranch.android.multiselector.MultiSelector;
import com.lanreren.deeper.SessionRecorder;
import com.lanreren.deeper.SonarSession;
import com.lanreren.deeper.db.TripContentProvider;
import com.lanreren.deeper.db.TripDataEraser;
import com.lanreren.deeper.db.TripInfoExtraction;
import com.lanreren.deeper.db.TripListAdapter;
import com.lanreren.deeper.ui.SelectionController;

public class TripListActivity extends ActionBarActivity implements View.OnClickListener, SelectionController {

    private int columns = 1;
    private RecyclerView recyclerView;

    TripListAdapter adapter;
    View stopButton;
    ActionBar actionBar;
    /**
     * Set from the first loaded row's state on each load; the stop button's click does nothing
     * unless it is true.
     */
    boolean recording;

    MultiSelector multiSelector = new MultiSelector();
    /**
     * Callback bound to multiSelector; it adds the selection menu to the mode's menu and acts on
     * the currently selected positions.
     */
    private ActionMode.Callback actionModeCallback = new ModalMultiSelectorCallback(multiSelector) {
        @Override public boolean a(ActionMode mode, Menu menu) {
            super.a(mode, menu);
            getMenuInflater().inflate(R.menu.menu_selection, menu);
            return true;
        }

        @Override public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            boolean handled = true;
            // Each selected adapter position is mapped through the adapter to a long, giving one
            // id per selection in the same order; the eraser and exporter receive this array.
            int[] positions = multiSelector.c();
            long[] ids = new long[positions.length];
            int i = 0;
            for (int position : positions) ids[i++] = adapter.formatDateTime(position);

            switch (item.getItemId()) {
                case R.id.menuDelete:
                    // Every handled item clears actionMode before acting, so a later
                    // clearSelection call does not act on this mode again.
                    mode.c();
                    actionMode = null;
                    // Deletion is handed to the eraser's thread pool rather than run in this
                    // callback.
                    new TripDataEraser(getApplication(), ids).runOnThreadPool();
                    break;
                case R.id.menuExport:
                    mode.c();
                    actionMode = null;
                    exportTrips(ids);
                    break;
                case R.id.menuShare:
                    mode.c();
                    actionMode = null;
                    shareTrip();
                    break;
                // Unrecognised items return false so other handlers can take them.
                default:
                    handled = false;
            }
            return handled;
        }
    };

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_trip_list);

        // RESULT_OK is the default result; only the stop button replaces it with RESULT_CANCELED.
        setResult(Activity.RESULT_OK);

        recyclerView = (RecyclerView) findViewById(R.id.rvItems);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TripListAdapter(this, this);
        recyclerView.setAdapter(adapter);

        actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.a(2130903144);

        getSupportLoaderManager().a(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Keeps rows that have a duration or have state 1, ordered by start descending, so
                // the first row is the most recently started trip and decides the recording state.
                return new CursorLoader(TripListActivity.this, TripContentProvider.tripDataUri,
                        TripListAdapter.columns, "duration IS NOT NULL OR state=1", null, "start DESC");
            }

            @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                adapter.changeCursor(data);
                if (data.moveToFirst()) {
                    // Column 2 of TripListAdapter.columns is read as the state; 1 means a
                    // recording is in progress.
                    int state = data.getInt(2);
                    recording = state == 1;
                    if (actionBar != null && recording) {
                        actionBar.a(true);
                        // The stop button is looked up and given its listener once, on the first
                        // load that shows a recording.
                        if (stopButton == null) {
                            stopButton = findViewById(R.id.btnStop);
                            if (stopButton != null) stopButton.setOnClickListener(TripListActivity.this);
                        }
                        TextView text = (TextView) findViewById(R.id.text);
                        // The prompt embeds the adapter's summary of the first row, which is the
                        // trip being recorded.
                        text.setText(getResources().getString(R.string.promptRecording, adapter.formatSummary(data)));
                    } else if (actionBar != null) actionBar.a(false);
                } else if (actionBar != null) actionBar.a(false);
            }

            @Override public void onLoaderReset(Loader<Cursor> loader) {
                // Passing null makes the adapter drop the reset cursor.
                adapter.changeCursor(null);
            }
        });

        int thumbWidth = getResources().getDimensionPixelOffset(R.dimen.button_thumbnail);

        // Extraction gets the thumbnail width in pixels from the button_thumbnail dimension;
        // onClick uses the same width.
        new TripInfoExtraction(getApplication(), thumbWidth).runIsolated();
    }

    @Override public void onClick(View v) {
        if (recording) {
            // The session is split and sonar stopped before finishing. Extraction is started after
            // finish(), which only schedules the activity's end, so the extraction can cover the
            // trip just stopped.
            SessionRecorder.getInstance().split();
            SonarSession.getInstance().stop();
            setResult(Activity.RESULT_CANCELED);
            finish();
            int thumbWidth = getResources().getDimensionPixelOffset(R.dimen.button_thumbnail);
            new TripInfoExtraction(getApplication(), thumbWidth).runOnThreadPool();
        }
    }

    @Override public MultiSelector getMultiSelector() {
        return multiSelector;
    }

    ActionMode actionMode = null;

    @Override public void finishSelection() {
        // Keeps the started mode so clearSelection and the action items can refer to it.
        actionMode = startSupportActionMode(actionModeCallback);
    }

    @Override public void clearSelection() {
        // Acts only while a mode is open and multiSelector.d() returns 0, then forgets the mode so
        // repeated calls do nothing.
        if (multiSelector.d() == 0 && actionMode != null) {
            actionMode.c();
            actionMode = null;
        }
    }

    /**
     * Trip row remembered between opening the context menu and choosing an item; it is cleared
     * after every choice.
     */
    private ContentValues selectedTrip = null;
    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item views carry their trip's ContentValues as the tag. A trip whose state is true gets
        // no menu, so it cannot be deleted or exported from here.
        ContentValues trip = (ContentValues) v.getTag();
        if (!trip.getAsBoolean("state")) {
            getMenuInflater().inflate(R.menu.menu_selection, menu);
            this.selectedTrip = trip;
            menu.setHeaderTitle(this.selectedTrip.getAsString("title"));
        }
    }

    @Override public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuDelete:
                long[] ids = { selectedTrip.getAsLong("_id") };
                new TripDataEraser(getApplication(), ids).runOnThreadPool();
                break;
            case R.id.menuExport:
                exportTrips(new long[] { selectedTrip.getAsLong("_id") });
                break;
            case R.id.menuShare:
                shareTrip();
                break;
        }
        // Cleared whichever item was chosen, before the default handling runs.
        selectedTrip = null;
        return super.onContextItemSelected(item);
    }

    final void shareTrip() {
    }

    private void exportTrips(long[] tripIds) {
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

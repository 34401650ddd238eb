/*
 * Shows the notes for a selected month in a list, loading them in the background from
 * DeeperCouchbase and narrowing them in memory by a search phrase. onCreate reads the date and
 * phrase from the arguments and starts a search, and onResume registers on the event bus and
 * reloads using the last phrase. Each load runs through ReadNotes, which keeps the raw result in
 * notes and then either filters it or shows it. Photo taps from the adapter or the bus open an
 * image chooser, and tapping the empty-state icon posts an add-note event.
 */
package eu.eldenia.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanreren.deeper.R;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.event.OnAddButtonClickEvent;
import eu.eldenia.app.event.OnTakePictureClickEvent;
import eu.eldenia.app.ui.adapter.LogRecyclerViewAdapter;
import eu.eldenia.app.ui.view.OnLogListener;
import eu.eldenia.app.util.PhotoFilesUriCreator;
import eu.eldenia.data.couchbase.DeeperCouchbase;
import eu.eldenia.data.couchbase.document.DocNote;
import eu.eldenia.data.utils.EventBusUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LogFragment extends WrapperFragment implements View.OnClickListener, OnLogListener {

    /**
     * Null when no date was given; loads then pass -1, and the add event uses the current time
     * instead.
     */
    private Calendar selectedDate;
    private RelativeLayout emptyView;
    /**
     * Last unfiltered query result, so filterNotes can apply a new phrase without querying again;
     * null until the first load finishes.
     */
    private List<DocNote> notes;
    private RecyclerView recyclerView;
    private LogRecyclerViewAdapter adapter;
    private DeeperCouchbase couchbase;
    private int containerHeight;
    private int containerWidth;
    private ImageView emptyIcon;
    /**
     * Kept so that each onResume reloads with the same filter.
     */
    private String currentSearchPhrase;

    @Override
    public void onPhotoClick(String photoPath) {
        if (photoPath == null) return;

        openImage(photoPath);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Present only when the fragment is being recreated; otherwise the container sizes stay at
        // zero.
        if (savedInstanceState != null) {
            containerHeight = savedInstanceState.getInt("container_height");
            containerWidth = savedInstanceState.getInt("container_width");
        }

        Bundle args = this.getArguments();
        // Requires arguments to be set; a missing "selected_date" leaves the date null and means
        // the no-date load.
        selectedDate = (Calendar) args.getSerializable("selected_date");
        DeeperApplication app = (DeeperApplication) getActivity().getApplicationContext();
        couchbase = app.getCouchbase();
        String searchPhrase = args.getString("search_phrase");
        // A null phrase skips this load, but onResume loads anyway.
        searchLog(searchPhrase);
    }

    public void searchLog(String phrase) {
        // Null is ignored, which keeps the previous phrase and starts no load.
        if (phrase != null) {
            currentSearchPhrase = phrase;
            loadNotes(phrase);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.fragment_log_layout, null);
        recyclerView = (RecyclerView) rl.findViewById(R.id.log_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        emptyView = (RelativeLayout) rl.findViewById(R.id.empty);
        emptyIcon = (ImageView) rl.findViewById(R.id.empty_icon);
        emptyIcon.setOnClickListener(this);


        setPanelWeight(container, false);

        // Passing this as the listener routes the adapter's photo taps to onPhotoClick.
        adapter = new LogRecyclerViewAdapter(getContext(), this, true);
        recyclerView.setAdapter(adapter);

        return rl;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putInt("container_height", containerHeight);
        outState.putInt("container_width", containerWidth);

        super.onSaveInstanceState(outState);
    }


    private void openImage(String photoPath) {
        Activity activity = getActivity();
        if (activity != null) {

            Context context = activity.getApplicationContext();
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);


            // The raw path is parsed as a file URI to get a plain path, and PhotoFilesUriCreator
            // then turns that path into the Uri sent out; the read-grant flag lets the chosen
            // viewer open it.
            Uri uri = PhotoFilesUriCreator.getUriForFile(context, new File(Uri.parse("file://" + photoPath).getPath()));
            intent.setDataAndType(uri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent, "");
            getActivity().startActivity(chooser);
        }
    }

    @Override
    public void onResume() {
        // Paired with the unregister in onStop, so bus events arrive only between resume and stop.
        EventBusUtils.INSTANCE.register(this);
        // Reloads on every resume so that changes made elsewhere appear; a null phrase shows the
        // whole month.
        loadNotes(currentSearchPhrase);
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusUtils.INSTANCE.unregister(this);

    }

    @Subscribe
    public void onImgClicked(OnTakePictureClickEvent event) {
        if (event.getPhotoPath() == null) {
            return;
        }

        openImage(event.getPhotoPath());
    }

    public void loadNotes(String searchPhrase) {
        if (selectedDate == null) {
            // -1 is passed to the query when no date is selected.
            new ReadNotes(searchPhrase).execute(-1l);
        } else {
            new ReadNotes(searchPhrase).execute(selectedDate.getTimeInMillis());
        }
    }

    public void setSelectedDate(Calendar selectedDate) {
        this.selectedDate = selectedDate;
        // Shows the new month unfiltered, but currentSearchPhrase is left unchanged, so the next
        // onResume applies the old phrase again.
        loadNotes(null);
    }

    public void filterNotes(String phrase) {
        currentSearchPhrase = phrase;
        if (notes != null) {
            // An empty phrase shows every note.
            if (phrase != null && phrase.length() == 0) {
                displayNotes(notes);
            } else {
                List<DocNote> filteredNotes = new ArrayList<>();
                for (DocNote docNote : notes) {
                    String text = docNote.getText();
                    // Case-insensitive match that ignores spaces
                    if (phrase != null && text.toLowerCase().replace(" ", "").contains(phrase.toLowerCase().replace(" ", ""))) {
                        filteredNotes.add(docNote);
                    }
                }
                displayNotes(filteredNotes);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the empty-state icon posts an add event carrying the selected day's millis, or
        // the current time when no date is set.
        if (selectedDate == null) {
            EventBus.getDefault()
                    .post(new OnAddButtonClickEvent(System.currentTimeMillis()));
        } else {
            EventBus.getDefault().post(new OnAddButtonClickEvent(selectedDate.getTimeInMillis()));
        }
    }

    private void displayNotes(List<DocNote> list) {
        // Cleared first so that an empty result does not leave old rows on screen.
        adapter.clearNotes();
        if (list.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            adapter.setNotes(list);
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs the query off the main thread and applies the result on the main thread through
     * onPostExecute.
     */
    private class ReadNotes extends AsyncTask<Long, Void, List<DocNote>> {

        private String searchPhrase;

        private ReadNotes(String searchPhrase) {
            this.searchPhrase = searchPhrase;
        }

        @Override
        protected List<DocNote> doInBackground(Long... params) {
            return queryNotes(params);
        }

        @Override
        protected void onPostExecute(List<DocNote> results) {
            onNotesLoaded(results);
        }

        protected List<DocNote> queryNotes(Long... params) {
            // Only the first parameter is used: the month millis or -1.
            return couchbase.getNotesByMonth(params[0]);
        }

        protected void onNotesLoaded(List<DocNote> results) {
            super.onPostExecute(results);
            // Stored before filtering so that filterNotes works on the fresh data.
            notes = results;
            if (searchPhrase != null) {
                filterNotes(searchPhrase);
            } else {
                displayNotes(notes);
            }
        }
    }
}

package eu.eldenia.app.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lanreren.deeper.R;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.event.OnAddButtonClickEvent;
import eu.eldenia.app.event.OnEditClickEvent;
import eu.eldenia.app.event.OnShareClickEvent;
import eu.eldenia.app.ui.fragment.LogEditFragment;
import eu.eldenia.app.ui.fragment.LogFragment;
import eu.eldenia.data.couchbase.document.DocNote;
import eu.eldenia.data.utils.EventBusUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.greenrobot.eventbus.Subscribe;

/**
 * The notes (log): the list of notes ({@link LogFragment}) and the editor of a new or a listed one ({@link LogEditFragment});
 * a listed note's text is shared through the chooser. The bar's search field filters the list as typed, and its
 * day pick lists the notes of one day (a note added then is dated on it).
 * Extras: {@code sterted_by} (1: opened by the camera, the screen closes with the editor) and
 * {@code new_photo} (the photo the new note starts with).
 */
public class LogActivity extends TrackedActivity implements LogEditFragment.OnLogEditListener {

    private static final String editTag = LogEditFragment.class.getName();
    private static final String listTag = LogFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        if (savedInstanceState != null) {
            return;
        }
        LogFragment logFragment = new LogFragment();
        logFragment.setArguments(new Bundle());
        showFragment(R.id.log_container, logFragment, false, false, listTag);
        String photo = getIntent().getStringExtra("new_photo");
        if (photo != null) {
            openEditor(photo, null, 0);
        }
    }

    private LogFragment notes() {
        return (LogFragment) getSupportFragmentManager().findFragmentByTag(listTag);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SearchView search = new SearchView(getSupportActionBar().getThemedContext());
        search.setIconifiedByDefault(false);
        search.setQueryHint(getString(R.string.search));
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String phrase) {
                notes().filterNotes(phrase);
                return true;
            }
        });
        menu.add(R.string.search).setActionView(search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(R.string.menu_calendar);
        return true;
    }

    /** The day pick (the search field is no item to select). */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Calendar day = Calendar.getInstance();
        new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            day.set(year, month, dayOfMonth);
            notes().setSelectedDate(day);
        }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBusUtils.INSTANCE.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBusUtils.INSTANCE.unregister(this);
    }

    /** {@code created}: the new note's time (0: now). */
    private void openEditor(String photo, String noteId, long created) {
        LogEditFragment editor = new LogEditFragment();
        Bundle args = new Bundle();
        args.putBoolean("search_for_location", noteId == null);
        args.putString("new_photo", photo);
        args.putString("note_id", noteId);
        args.putLong("created", created);
        editor.setArguments(args);
        showFragment(R.id.log_container, editor, true, true, editTag);
    }

    @Subscribe
    public void onAddButtonClick(OnAddButtonClickEvent event) {
        runOnUiThread(() -> openEditor(null, null, event.getFolderId()));
    }

    /** The row's Edit (and its add-photo tile) posts the note's id as the title. */
    @Subscribe
    public void onEditClick(OnEditClickEvent event) {
        runOnUiThread(() -> openEditor(null, event.getTitle(), 0));
    }

    /** The row's Share posts the note's id as the text. */
    @Subscribe
    public void onShareClick(OnShareClickEvent event) {
        DocNote note = ((DeeperApplication) getApplication()).getCouchbase().getNote(event.getText());
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, note.getText());
        runOnUiThread(() -> startActivity(Intent.createChooser(send, getString(R.string.share))));
    }

    private void closeEditor() {
        if (getIntent().getIntExtra("sterted_by", 0) == 1) {
            finish();
            return;
        }
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onLogEditClosed() {
        closeEditor();
    }

    @Override
    public void onLogSaved(DocNote log, boolean resetText, GregorianCalendar created) {
        notesObserver.notifyChanged();
        closeEditor();
    }

    @Override
    public void onLogError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        closeEditor();
    }

    @Override
    public void onLogEditAction(Object object) {
    }

    @Override
    public void onLogEditFinished(Object trigger) {
    }
}

/*
 * Lets the user type a place query, geocodes it on a background task, lists the returned
 * locations, and returns the one tapped to the caller as a result. A search starts 1.2 seconds
 * after typing stops, at once on Done or Enter, or on opening when a query is left from an earlier
 * visit. At most one GeocodingTask is referenced at a time: each new search stops the previous one
 * first, and onDestroy stops the last. The results list and the list adapter are set together in
 * onGeocodingResult, so a tapped row's position indexes the matching Location.
 */
package eu.eldenia.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanreren.deeper.R;

import eu.eldenia.data.service.location.GeocodingTask;
import eu.eldenia.data.utils.ConnectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends TrackedActivity implements GeocodingTask.GeocodingListener {
    /**
     * Static, so the last query outlives this activity and refills the field the next time the
     * screen opens in the same process.
     */
    private static String savedQuery = "";
    private EditText searchField;
    private ProgressBar progressBar;
    private ListView resultList;
    private boolean cursorAtEndPending = false;
    /**
     * Row n of the list shows results.get(n); this stays at the previous value when a search
     * returns nothing.
     */
    private List<Location> results = null;
    GeocodingTask geocodingTask = null;


    /**
     * Built without a looper, so it runs on the thread that creates the activity; each message
     * carries the query text in obj.
     */
    Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String query = (String) msg.obj;

            startGeocoding(query);
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Landscape is forced on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // The check's return value is ignored, so the screen opens with or without a network
        // connection.
        ConnectionUtils.instance.isNetOnWithDialog(this);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The keyboard is shown on entry; onPause switches the input mode back to hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        setContentView(R.layout.activity_search);

        searchField = findViewById(R.id.search_field);

        resultList = findViewById(R.id.listview);

        progressBar = findViewById(R.id.search_location_progress_bar);

        setupSearchField();

        resultList.setOnItemClickListener(
                (parent, view, position, id) -> onResultPicked(parent, view, position, id));
    }

    private void onResultPicked(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent();
        // Location is Parcelable, so the chosen item travels in the intent under the key result_s.
        i.putExtra("result_s", results.get(position));
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending debounced search so none starts after the activity is gone.
        searchHandler.removeCallbacksAndMessages(null);
        if (geocodingTask != null) {
            geocodingTask.stop();
            geocodingTask = null;
        }
        super.onDestroy();
    }

    private void setupSearchField() {
        searchField.setHint(getString(R.string.search));
        // The text is set before the watcher is added, so restoring it schedules no delayed
        // search; the direct call below starts one instead.
        searchField.setText(savedQuery);
        // Selecting everything lets the first keystroke replace the restored query.
        searchField.selectAll();

        if (!TextUtils.isEmpty(savedQuery)) {
            startGeocoding(searchField.getText().toString());
        }

        searchField.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Stored on every edit, so the query survives the next time the screen opens.
                savedQuery = searchField.getText().toString();

                // Debounce: search only once typing has paused
                Message msg = new Message();
                // 1234 only tags these messages; removeMessages cancels the pending one, so with
                // keys 300 ms apart only the last edit fires, 1200 ms after it.
                msg.what = 1234;
                msg.obj = editable.toString();

                searchHandler.removeMessages(1234);
                searchHandler.sendMessageDelayed(msg, 1200);
            }
        });
    }

    /**
     * The soft keyboard's Done action arrives with a null event; a hardware Enter arrives as an
     * event, and only its key-down triggers, so the key-up does not search again. Returning true
     * consumes the action.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event == null) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                startGeocoding(searchField.getText().toString());
                return true;
            }
        } else if (actionId == EditorInfo.IME_ACTION_DONE
                || event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            startGeocoding(searchField.getText().toString());
            return true;
        }
        return false;
    }

    private void startGeocoding(String place) {
        if (geocodingTask != null) {
            // Stopped before being replaced so that only the newest query's task stays referenced.
            geocodingTask.stop();
        }

        progressBar.setVisibility(View.VISIBLE);

        geocodingTask = new GeocodingTask(getApplicationContext(), place);
        geocodingTask.setListener(this);
        // Runs on the shared thread pool rather than the default serial executor, so the task does
        // not queue behind other AsyncTasks.
        geocodingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onGeocodingResult(List<Location> result) {
        progressBar.setVisibility(View.GONE);

        if (result != null && !result.isEmpty()) {
            List<String> libs = new ArrayList<>();

            for (Location item : result) {
                // Each row is labelled with the Location's provider string plus a trailing space.
                String s = item.getProvider() + " ";
                libs.add(s);
            }

            ArrayAdapter<String> itemsAdapter =
                    new ArrayAdapter<>(this, R.layout.list_row, R.id.textview, libs);

            resultList.setAdapter(itemsAdapter);
            results = result;

            if (cursorAtEndPending) {
                String queryString = searchField.getText().toString();
                searchField.setText(queryString);
                searchField.setSelection(searchField.getText().length());
            }

            cursorAtEndPending = false;
        } else {
            // A null or empty result clears the list but leaves results unchanged.
            resultList.setAdapter(null);
        }
    }
}

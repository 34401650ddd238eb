/*
 * Lists saved points of interest from the app database, filters them by text as the user types,
 * deletes one after confirmation, or returns the chosen one's location to the caller.
 * FetchDataTask loads the points off the main thread, picking the types from the "started_by"
 * extra, and onPostExecute fills allPois and attaches the adapter. Filtering works on allPois in
 * memory and never changes it; a deletion removes the point from allPois, the adapter and the
 * database and marks the back-press result with "deleted". A selection returns its created value,
 * coordinates and list index, then finishes.
 */
package eu.eldenia.app.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.lanreren.deeper.R;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.ui.dialog.ContentLoadingDialog;
import eu.eldenia.app.util.SearchBarBuilder;
import eu.eldenia.data.couchbase.DeeperCouchbase;
import eu.eldenia.data.couchbase.document.DocPoi;
import eu.eldenia.data.utils.ConnectionUtils;

import java.util.ArrayList;
import java.util.List;

public class PoiListActivity extends TrackedActivity implements PoiListRecyclerViewAdapter.PoiListListener {

    /**
     * Static, shared by all instances and refilled in each onCreate; slot i of iconResIds pairs
     * with slot i of labelResIds.
     */
    public static int[] iconResIds = new int[8];
    public static int[] labelResIds = new int[8];

    /**
     * ButterKnife.bind sets these fields, so they cannot be private.
     */
    @BindView(R.id.no_location_first_line)
    TextView noLocationFirstLine;
    @BindView(R.id.no_location_second_line)
    LinearLayout noLocationSecondLine;

    private DeeperCouchbase database;
    /**
     * Full unfiltered list; its positions are what deletePoi checks and what onPoiSelected returns
     * as "docPos".
     */
    private ArrayList<DocPoi> allPois = null;
    /**
     * Stays -1 without extras; FetchDataTask loads a single type for 2 or 3 and every type
     * otherwise.
     */
    private int startedBy = -1;
    private RecyclerView recyclerView;
    private RelativeLayout emptyLocationsView;
    private RelativeLayout noResultsView;
    private PoiListRecyclerViewAdapter poiAdapter;

    private ProgressDialog loadingDialog;
    /**
     * Null until a deletion, so back press returns RESULT_OK with no data when nothing was
     * deleted.
     */
    private Intent resultIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectionUtils.instance.isGpsOnWithDialog(this);
        ConnectionUtils.instance.isNetOnWithDialog(this);
        iconResIds[0] = 2131231033;
        iconResIds[1] = 2131231031;
        iconResIds[2] = 2131231035;
        iconResIds[3] = 2131231029;
        iconResIds[4] = 2131231030;
        iconResIds[5] = 2131231032;
        iconResIds[6] = 2131231034;
        iconResIds[7] = 2131231027;

        labelResIds[0] = R.string.map_shop;
        labelResIds[1] = R.string.map_places;
        labelResIds[2] = R.string.map_wharf;
        labelResIds[3] = R.string.map_parking;
        labelResIds[4] = R.string.map_picnic;
        labelResIds[5] = R.string.map_rent;
        labelResIds[6] = R.string.map_weather;
        labelResIds[7] = R.string.map_info;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is missing, so extras without "started_by" load every
            // type.
            startedBy = extras.getInt("started_by");
        }

        // The window feature must be requested before setContentView, which comes after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(2131492969);

        ButterKnife.bind(this);

        database = ((DeeperApplication) getApplication()).getCouchbase();

        final LinearLayout searchContainer = (LinearLayout) findViewById(R.id.searchContainer);
        final SearchBarBuilder builder = new SearchBarBuilder(this);
        builder.addSearchField();
        searchContainer.addView(builder.getView());

        View searchField = builder.getView().findViewById(R.id.SEARCH_FIELD_ID);
        EditText searchBox = (AutoCompleteTextView) searchField.findViewById(R.id.search_field);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        emptyLocationsView = (RelativeLayout) findViewById(R.id.empty_locations);
        noResultsView = (RelativeLayout) findViewById(R.id.no_results);
        poiAdapter = new PoiListRecyclerViewAdapter(this);

        allPois = new ArrayList<>();

        // Stays visible until FetchDataTask.onPostExecute dismisses it.
        loadingDialog = new ContentLoadingDialog(this);
        loadingDialog.show();

        (new FetchDataTask()).execute();

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Matching ignores case and spaces on both sides, so query "Big Lake" matches "big
                // lake shore" as "biglake" in "biglakeshore". Points with null text never match,
                // and an empty query shows the whole list again.
                String searchQuery = editable.toString();
                if (searchQuery.length() == 0) {
                    showPois(allPois);
                    return;
                }
                final List<DocPoi> filteredPois = new ArrayList<>();
                for (DocPoi poi : allPois) {
                    String text = poi.getText();
                    if (text == null) {
                        continue;
                    }
                    text = text.toLowerCase().replace(" ", "");
                    if (text.contains(searchQuery.toLowerCase().replace(" ", ""))) {
                        filteredPois.add(poi);
                    }
                }
                showPois(filteredPois);
            }
        });
    }

    /**
     * Clears the adapter first, so an empty filter result leaves it empty behind the no-results
     * view.
     */
    private void showPois(List<DocPoi> pois) {
        poiAdapter.clear();
        if (pois.isEmpty()) {
            showNoResults();
        } else {
            poiAdapter.setItems(pois);
            showList();
        }
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyLocationsView.setVisibility(View.GONE);
        noResultsView.setVisibility(View.GONE);
    }

    /**
     * Shown when no points are saved at all, unlike showNoResults, which covers a filter that
     * matched none.
     */
    private void showNoLocation() {
        recyclerView.setVisibility(View.GONE);
        emptyLocationsView.setVisibility(View.VISIBLE);
        noResultsView.setVisibility(View.GONE);
        noLocationFirstLine.setVisibility(View.VISIBLE);
        noLocationSecondLine.setVisibility(View.VISIBLE);
    }

    private void showNoResults() {
        recyclerView.setVisibility(View.GONE);
        emptyLocationsView.setVisibility(View.GONE);
        noResultsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, resultIntent);
        super.onBackPressed();
    }

    @Override
    public void onPoiClicked(final DocPoi object, final int position) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.locations_ask_delete))
                .setCancelable(false)
                .setPositiveButton(getString(android.R.string.yes), (dialog, which) -> PoiListActivity.this.deletePoi(position, object, dialog, which))
                .setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> PoiListActivity.cancelDialog(dialog, which));

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * position is checked against allPois and used for the adapter, while allPois drops the point
     * by equality and the database by id. resultIntent is marked "deleted" whenever Yes is
     * pressed, even when the check skipped the removal.
     */
    private void deletePoi(int position, DocPoi object, DialogInterface dialog, int which) {
        if (allPois.size() > position) {
            if (allPois.get(position) != null) {
                allPois.remove(object);
                poiAdapter.removeItem(position);
                database.deleteDocById(object.getId());
            }
        }

        if (allPois.size() == 0) {
            showNoLocation();
        }
        resultIntent = new Intent();
        resultIntent.putExtra("deleted", true);
    }

    private static void cancelDialog(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }


    @Override
    public void onPoiSelected(DocPoi object, int position) {
        // Points without a location are ignored; "docPos" is the point's index in allPois, or -1
        // if it is not there.
        if (object == null || object.getLocation() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("created", object.getCreated());
        intent.putExtra("lat", object.getLocation().getLatitude());
        intent.putExtra("lng", object.getLocation().getLongitude());
        intent.putExtra("docPos", allPois.indexOf(object));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Background load: startedBy 2 reads the type at index 6 of DeeperMapActivity.poiTypes, 3
     * reads index 1, and any other value joins every type in array order. Any exception is logged
     * and an empty list is returned, so the no-location view appears.
     */
    private class FetchDataTask extends AsyncTask<Void, Void, List<DocPoi>> {
        @Override
        protected List<DocPoi> doInBackground(Void... voids) {
            try {
                if (startedBy == 2) {
                    return database.getPoisByType(DeeperMapActivity.poiTypes[6]);
                } else if (startedBy == 3) {
                    return database.getPoisByType(DeeperMapActivity.poiTypes[1]);
                }

                List<DocPoi> all = new ArrayList<>();
                for (int i = 0; i < DeeperMapActivity.poiTypes.length; ++i) {
                    all.addAll(database.getPoisByType(DeeperMapActivity.poiTypes[i]));
                }
                return all;
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
            return new ArrayList<>();
        }

        @Override
        protected void onPostExecute(List<DocPoi> docPois) {
            super.onPostExecute(docPois);
            loadingDialog.dismiss();
            allPois.addAll(docPois);
            if (allPois.size() > 0) {
                showList();
            } else {
                showNoLocation();
            }
            poiAdapter.setItems(allPois);
            recyclerView.setAdapter(poiAdapter);
        }
    }
}

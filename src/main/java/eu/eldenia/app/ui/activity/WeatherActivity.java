package eu.eldenia.app.ui.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanreren.deeper.R;

import eu.eldenia.app.ui.adapter.WeatherAdapter;
import eu.eldenia.data.service.location.locationProvider.LocationService;

/**
 * The weather screen, opened from the home screen's menu (after the location permission): a forecast page for the
 * current location, then one for each saved weather place (WeatherAdapter). Its menu lists the weather places
 * (PoiListActivity), where one is picked (its page is shown) or deleted.
 */
public class WeatherActivity extends TrackedActivity {

    private static final int REQUEST_PLACES = 1;

    @BindView(R.id.loadingBar)
    ProgressBar progressBar;

    private Unbinder unbinder;
    private ViewPager pager;
    private WeatherAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        unbinder = ButterKnife.bind(this);
        pager = findViewById(R.id.weatherPager);
        adapter = new WeatherAdapter(this, tablet);
        pager.setAdapter(adapter);
        loadPlaces();
        LocationService locationService = LocationService.Companion.getInstance(getApplicationContext());
        if (locationService != null) {
            locationService.requestLastLocation(this::showLocation);
        }
    }

    private void showLocation(Location location) {
        if (location != null) {
            adapter.updateCurrentLocation(location);
        }
        progressBar.setVisibility(View.GONE);
    }

    private void loadPlaces() {
        adapter.setPois(app.getCouchbase().getPoisByType(DeeperMapActivity.poiTypes[6]));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.weather_places);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivityForResult(new Intent(this, PoiListActivity.class).putExtra("started_by", 2), REQUEST_PLACES);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the list gives the picked place's "created" time, or "deleted" after deleting places
        if (requestCode == REQUEST_PLACES && data != null) {
            loadPlaces();
            int index = adapter.findPoiIndex(data.getLongExtra("created", -1));
            if (index >= 0) {
                pager.setCurrentItem(index);
            }
        }
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }
}

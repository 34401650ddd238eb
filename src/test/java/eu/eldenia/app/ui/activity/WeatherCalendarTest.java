package eu.eldenia.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanreren.deeper.R;

import eu.eldenia.BackendHost;
import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.ui.view.EvaluationTablePhoneView;
import eu.eldenia.app.util.weather.WeatherCodeUtils;
import eu.eldenia.app.util.weather.WeatherService;
import eu.eldenia.data.couchbase.document.DocPoi;
import eu.eldenia.data.preferencies.SettingsUtils;
import eu.eldenia.data.service.location.locationProvider.LocationService;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home screen's Weather and Calendar buttons, with the phone at HERE (its last GPS fix). */
@RunWith(RobolectricTestRunner.class)
public class WeatherCalendarTest {

    private static final double[] HERE = {54.69, 25.28};
    private static final double[] LAKE = {-1.05, 33.1};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final DeeperApplication app = (DeeperApplication) RuntimeEnvironment.getApplication();
    private ActivityController<MainDeeperActivity> home;

    @Before
    public void phoneWithALocation() throws Exception {
        // the app's location and weather singletons of an earlier test hold that test's application
        for (Class<?> singleton : new Class<?>[] {LocationService.class, WeatherService.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(HERE));
        SettingsUtils.INSTANCE.getPreferences(app).edit().putInt("units", 0).commit(); // metric
    }

    @After
    public void closeHomeAndForgetPlaces() {
        if (home != null) {
            home.pause().stop().destroy();
        }
        for (DocPoi place : app.getCouchbase().getPoisByType("weather")) { // the database outlives the test
            app.getCouchbase().deleteDocById(place.getId());
        }
    }

    @Test
    public void weatherPagesShowTheStandInsForecastForHereAndTheSavedPlace() throws Exception {
        BackendHost host = new BackendHost(tmp.newFolder());
        DocPoi lake = new DocPoi.Builder().withText("Lake").withTag("weather").withLocation(location(LAKE)).build();
        app.getCouchbase().saveDoc(lake, true);

        WeatherActivity weather = open(R.id.menu_weather, WeatherActivity.class);
        ViewPager pager = weather.findViewById(R.id.weatherPager);
        waitFor(pager, () -> pager.getChildCount() == 2 && !text(pager.getChildAt(0), R.id.temperature).equals("-")
                && !text(pager.getChildAt(1), R.id.temperature).equals("-"));

        Set<String> shown = new HashSet<>();
        Set<String> served = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            View page = pager.getChildAt(i);
            StringBuilder s = new StringBuilder(text(page, R.id.todayCondition) + text(page, R.id.temperature)
                    + text(page, R.id.humidityValue) + text(page, R.id.pressureValue)
                    + text(page, R.id.todayHighValue) + text(page, R.id.todayLowValue));
            for (int day : new int[] {R.id.day2, R.id.day3, R.id.day4, R.id.day5}) {
                s.append(text(page.findViewById(day), R.id.temperature));
            }
            shown.add(s.toString());
        }
        for (double[] place : new double[][] {HERE, LAKE}) {
            JsonObject data = forecast(host, place).getAsJsonObject("data");
            JsonObject now = data.getAsJsonArray("current_condition").get(0).getAsJsonObject();
            JsonArray days = data.getAsJsonArray("weather");
            StringBuilder s = new StringBuilder(WeatherCodeUtils.getDescription(app, now.get("weatherCode").getAsInt())
                    + now.get("temp_C").getAsString() + "°C " + now.get("humidity").getAsString() + "% "
                    + now.get("pressure").getAsString() + " hPa " + day(days, 0, "maxtempC") + "°C " + day(days, 0, "mintempC") + "°C");
            for (int i = 1; i <= 4; i++) {
                s.append(day(days, i, "mintempC")).append("°C/").append(day(days, i, "maxtempC")).append("°C");
            }
            served.add(s.toString());
        }
        assertEquals(2, served.size());
        assertEquals(served, shown);

        // the menu lists the weather places; the one picked there is the page shown
        shadowOf(weather).clickMenuItem(0);
        Intent places = shadowOf(weather).getNextStartedActivity();
        assertEquals(2, places.getIntExtra("started_by", 0));
        shadowOf(weather).receiveResult(places, Activity.RESULT_OK, new Intent().putExtra("created", lake.getCreated()));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void withTheBackendUnreachableThePageHasNoForecastOnlyItsSunAndMoon() throws Exception {
        new BackendHost(tmp.newFolder()).server.stop();

        ViewPager pager = open(R.id.menu_weather, WeatherActivity.class).findViewById(R.id.weatherPager);
        waitFor(pager, () -> pager.getChildCount() > 0 && !text(pager.getChildAt(0), R.id.sunriseValue).isEmpty());

        View page = pager.getChildAt(0); // here, or a place saved before: none gets a forecast
        for (int value : new int[] {R.id.todayCondition, R.id.temperature, R.id.todayHighValue, R.id.windValue, R.id.pressureValue}) {
            assertEquals("-", text(page, value));
        }
        assertEquals("-", text(page.findViewById(R.id.day2), R.id.temperature));
        assertNotEquals("-", text(page, R.id.sunsetValue));
        assertNotEquals("", text(page, R.id.todayMoon));
    }

    @Test
    public void calendarMonthShowsEachDaysRatesRatingAndMoonForTheLocation() throws Exception {
        ViewPager pager = open(R.id.menu_calendar, CalendarTabletActivity.class).findViewById(R.id.calendarPager);
        Calendar today = Calendar.getInstance();
        EvaluationTablePhoneView[] month = new EvaluationTablePhoneView[1];
        waitFor(pager, () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                EvaluationTablePhoneView page = (EvaluationTablePhoneView) pager.getChildAt(i);
                if (page.getCalendar().get(Calendar.MONTH) == today.get(Calendar.MONTH) && page.isEstimated()) {
                    month[0] = page;
                }
            }
            return month[0] != null;
        });

        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), month[0].getDaysCount());
        int fullOrNew = 0;
        for (int day = 1; day <= month[0].getDaysCount(); day++) {
            View row = month[0].getChildAt(day); // after the month's title
            assertEquals(String.valueOf(day), text(row, R.id.day));
            ViewGroup fish = row.findViewById(R.id.evaluation);
            int shown = 0;
            for (int i = 0; i < fish.getChildCount(); i++) {
                shown += fish.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
            }
            assertTrue(shown >= 1 && shown <= 4);
            int moon = shadowOf(((ImageView) row.findViewById(R.id.moon)).getDrawable()).getCreatedFromResId();
            if (moon == eu.eldenia.data.R.drawable.moon_full_moon_100 || moon == eu.eldenia.data.R.drawable.moon_new_moon) {
                fullOrNew++;
                assertEquals("the best days are those of the new and the full moon", 4, shown);
            } else {
                assertNotEquals(0, moon);
            }
        }
        assertTrue("a month has a new or a full moon", fullOrNew > 0);
    }

    /** Starts the home screen, taps its menu item and starts the screen it opens (after its location check). */
    private <T extends Activity> T open(int menuItem, Class<T> screen) {
        home = Robolectric.buildActivity(MainDeeperActivity.class).setup();
        home.get().findViewById(menuItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next; (next = shadowOf(home.get()).getNextStartedActivity()) != null; ) {
            if (screen.getName().equals(next.getComponent().getClassName())) {
                return Robolectric.buildActivity(screen, next).setup().get();
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not opened");
    }

    private static void waitFor(ViewPager pager, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 480, 800);
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String day(JsonArray days, int index, String field) {
        return days.get(index).getAsJsonObject().get(field).getAsString();
    }

    private static JsonObject forecast(BackendHost host, double[] place) throws Exception {
        URL url = new URL(host.server.getUrl() + "premium/v1/weather.ashx?q=" + place[0] + "," + place[1] + "&format=json&num_of_days=5");
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    private static Location location(double[] place) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(place[0]);
        l.setLongitude(place[1]);
        l.setTime(System.currentTimeMillis());
        return l;
    }
}

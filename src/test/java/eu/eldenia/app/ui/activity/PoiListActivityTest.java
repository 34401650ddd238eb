package eu.eldenia.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanreren.deeper.R;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.data.couchbase.DeeperCouchbase;
import eu.eldenia.data.couchbase.document.DocPoi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PoiListActivityTest {

    @Test
    public void placesSavedAreListedOneFoundBySearchDeletedTheOtherPicked() throws Exception {
        DeeperApplication app = (DeeperApplication) RuntimeEnvironment.getApplication();
        DeeperCouchbase db = app.getCouchbase();
        db.saveDoc(poi("Jetty", "fishing_place", 54.70, 25.30), true);
        db.saveDoc(poi("Bait shop", "shop", 54.71, 25.31), true);

        PoiListActivity list = Robolectric.buildActivity(PoiListActivity.class,
                new Intent(app, PoiListActivity.class)).setup().get(); // as the map screen starts it
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && rows.getChildCount() < 2; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 480, 800);
        }
        assertEquals(2, rows.getChildCount());

        // the place listed second is searched for, so it stands first in the list, and deleted there
        String first = address(rows.getChildAt(0)), second = address(rows.getChildAt(1));
        EditText search = list.findViewById(R.id.search_field);
        search.setText(second);
        shadowOf(Looper.getMainLooper()).idle();
        rows.layout(0, 0, 480, 800);
        row(rows, second).findViewById(R.id.del_icon).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, db.getAllPois().size());

        search.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        rows.layout(0, 0, 480, 800);
        assertEquals("the place left is listed alone", 1, rows.getChildCount());
        row(rows, first).performClick();
        assertTrue(list.isFinishing());
        Intent picked = shadowOf(list).getResultIntent();
        assertEquals(first.equals("Jetty") ? 54.70 : 54.71, picked.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(first.equals("Jetty") ? 25.30 : 25.31, picked.getDoubleExtra("lng", 0), 1e-9);
    }

    private static String address(View row) {
        return ((TextView) row.findViewById(R.id.address)).getText().toString();
    }

    private static View row(RecyclerView rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text.equals(address(rows.getChildAt(i)))) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not listed");
    }

    private static DocPoi poi(String text, String tag, double lat, double lng) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        return new DocPoi.Builder().withText(text).withTag(tag).withLocation(l).build();
    }
}

package eu.eldenia.data.couchbase;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;

import eu.eldenia.common.CommonConfig;
import eu.eldenia.common.service.DeeperXLogPrinter;
import eu.eldenia.common.utils.adapter.LocationUtils;
import eu.eldenia.data.couchbase.document.DocFactory;
import eu.eldenia.data.couchbase.document.DocNote;
import eu.eldenia.data.couchbase.document.DocPoi;
import eu.eldenia.data.couchbase.document.DocSession;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeeperCouchbaseTest {

    private final DeeperCouchbase couchbase;

    public DeeperCouchbaseTest() {
        CommonConfig.INSTANCE.setDebugFlag(false); // as DeeperApplication starts
        XLog.init(new LogConfiguration.Builder().build(), new DeeperXLogPrinter());
        couchbase = DeeperCouchbaseSingleton.INSTANCE.get(RuntimeEnvironment.getApplication());
    }

    @After
    public void emptyTheStore() { // as SynchronisationWrapperService does
        couchbase.close();
        couchbase.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savesAndListsANoteAndAPointOfInterest() {
        Location place = LocationUtils.createLocation(54.7234, 25.3374);
        DocNote note = DocFactory.INSTANCE.createNote("Pike by the reeds", 1436355892789L, null, place);
        DocPoi poi = new DocPoi.Builder().withText("Jetty").withTag("fishing_place").withLocation(place).build();
        couchbase.saveDoc(note, true, null);
        couchbase.saveDoc(poi, true, null);
        note.setText("Two pikes by the reeds");
        couchbase.saveDoc(note, true, null);

        List<DocNote> notes = couchbase.getNotesByMonth(-1); // the notes screen's list
        assertEquals(1, notes.size());
        assertEquals("Two pikes by the reeds", notes.get(0).getText());
        assertEquals(1436355892789L, notes.get(0).getCreated());
        assertEquals(54.7234, notes.get(0).getLocation().getLatitude(), 1e-9);

        List<DocPoi> pois = couchbase.getPoisByType("fishing_place"); // the POI list's query
        assertEquals(1, pois.size());
        assertEquals(poi.getId(), pois.get(0).getId());
        assertEquals("Jetty", pois.get(0).getText());
    }

    @Test
    public void aSessionWithoutDebugUploadCrossesAParcel() { // as screens and the sync service pass it
        DocSession session = DocFactory.INSTANCE.createSession(1, "f1", "AA:BB:CC:DD:EE:FF", null);
        Bundle extras = new Bundle();
        extras.putParcelable("type", Parcels.wrap(session));
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(extras);
        parcel.setDataPosition(0);
        DocSession back = Parcels.unwrap(parcel.readBundle(getClass().getClassLoader()).getParcelable("type"));
        assertEquals(session, back);
    }
}

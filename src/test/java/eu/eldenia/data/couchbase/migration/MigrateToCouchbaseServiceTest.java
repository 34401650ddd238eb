package eu.eldenia.data.couchbase.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import eu.eldenia.data.couchbase.DeeperCouchbase;
import eu.eldenia.data.couchbase.DeeperCouchbaseSingleton;
import eu.eldenia.data.couchbase.document.DocNote;
import eu.eldenia.data.couchbase.document.DocPoi;
import eu.eldenia.data.preferencies.SettingsUtils;
import eu.eldenia.data.sql.DeeperDatabase;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MigrateToCouchbaseServiceTest {

    @Test
    public void oldNotesAndPoisMoveToCouchbaseOnce() {
        Context context = RuntimeEnvironment.getApplication(); // DeeperApplication: its start starts the migration
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        DeeperDatabase legacy = DeeperDatabase.getInstance(context);
        legacy.getWritableDatabase().execSQL("INSERT INTO notes (date, title, body, latitude, longitude) VALUES (1436355892789, 'Pike', 'by the reeds', 54.7, 25.3)");
        legacy.getWritableDatabase().execSQL("INSERT INTO locations (title, address, latitude, longitude, precision) VALUES ('Jetty', 'Lake road 1', 54.8, 25.4, 1)");

        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        MigrateToCouchbaseService service = Robolectric.buildService(MigrateToCouchbaseService.class, start).create().get();
        service.onHandleIntent(start);

        assertNull(SettingsUtils.INSTANCE.getMigrationError(context));
        assertTrue(SettingsUtils.INSTANCE.isMigratedToCouchbase(context));
        assertTrue(new File(legacy.getReadableDatabase().getPath() + ".back").exists());
        DeeperCouchbase couchbase = DeeperCouchbaseSingleton.INSTANCE.get(context);
        List<DocNote> notes = couchbase.getAllNotes();
        assertEquals(1, notes.size());
        assertEquals("Pike by the reeds", notes.get(0).getText());
        assertEquals(1436355892789L, notes.get(0).getCreated());
        List<DocPoi> pois = couchbase.getPoisByType("fishing_place");
        assertEquals(1, pois.size());
        assertEquals("Lake road 1", pois.get(0).getAddress());
        couchbase.close(); // empties the store for the other tests, as SynchronisationWrapperService does
        couchbase.init(context);
    }
}

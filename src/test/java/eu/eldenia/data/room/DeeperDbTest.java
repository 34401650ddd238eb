package eu.eldenia.data.room;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import eu.eldenia.data.room.table.PendingDocsTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeeperDbTest {

    @Test
    public void pendingDocsAreStoredOnceAndDeleted() throws Exception {
        DeeperRoom room = DeeperDb.Companion.getDatabase(RuntimeEnvironment.getApplication());
        Thread worker = new Thread(() -> {
            room.pendingDocsDao().insert(new PendingDocsTable("doc-1"));
            room.pendingDocsDao().insert(new PendingDocsTable("doc-1"));
            room.pendingDocsDao().insert(new PendingDocsTable("doc-2"));
            room.pendingDocsDao().deleteByDocId("doc-2");
        });
        worker.start();
        worker.join();

        try (Cursor cursor = room.getOpenHelper().getReadableDatabase().query("SELECT docId FROM PendingDocs WHERE docId LIKE 'doc-%'")) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("doc-1", cursor.getString(0));
        }
    }
}

package eu.eldenia.data.sql.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import eu.eldenia.data.sql.DeeperDatabase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeeperLocationRegistrationTaskTest {

    @Test
    public void deviceIsRecordedOnceAndItsMissingCoordinatesFilledLater() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DeeperDatabase db = DeeperDatabase.getInstance(context);
        Location fix = new Location("gps");
        fix.setLatitude(54.69);
        fix.setLongitude(25.28);

        new DeeperLocationRegistrationTask(context, db, "AA:BB", "mcu1", "Deeper PRO+", null, 7L).runInBackground();
        new DeeperLocationRegistrationTask(context, db, "AA:BB", "mcu1", "Deeper PRO+", fix, 7L).runInBackground();
        new DeeperLocationRegistrationTask(context, db, "AA:BB", "mcu1", "Deeper PRO+", fix, 7L).runInBackground();

        List<DeeperLocationRecord> records = db.getRecords();
        assertEquals(1, records.size());
        DeeperLocationRecord record = records.get(0);
        assertEquals("AA:BB", record.getMac());
        assertEquals("Deeper PRO+", record.getModel());
        assertEquals(Long.valueOf(7L), record.getUserId());
        assertEquals(54.69, record.getLatitude(), 0);
        assertEquals(25.28, record.getLongitude(), 0);
        assertTrue(record.getTimestamp() > 0);

        db.clearRecords(record.getTimestamp());
        assertTrue(db.getRecords().isEmpty());
        assertNull(db.getLocation("AA:BB"));
    }
}

package eu.eldenia.data.sql.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;

import eu.eldenia.common.CommonConfig;
import eu.eldenia.common.service.DeeperXLogPrinter;
import eu.eldenia.data.preferencies.SettingsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void sessionDatabaseIsCreatedWrittenInBatchesAndReadBack() throws Exception {
        CommonConfig.INSTANCE.setDebug(false); // as DeeperApplication starts
        XLog.init(new LogConfiguration.Builder().build(), new DeeperXLogPrinter());
        String fileId = SettingsUtils.INSTANCE.getSessionName(RuntimeEnvironment.getApplication());
        Uri session = SessionContentProvider.Companion.buildUriForFile(fileId);

        // the recorder writes from a worker thread; rows are batched until 3 s after the last flush
        Thread recorder = new Thread(() -> {
            resolver.insert(session.buildUpon().appendPath("data").build(), sonar(1000L, 4.5));
            SystemClock.sleep(4000);
            resolver.insert(session.buildUpon().appendPath("data").build(), sonar(3000L, 5.0));
        });
        recorder.start();
        recorder.join();

        try (Cursor data = resolver.query(session.buildUpon().appendPath("data").build(), null, null, null, null)) {
            assertEquals(2, data.getCount());
            data.moveToLast();
            assertEquals(5.0, data.getDouble(data.getColumnIndex("depth")), 0);
        }
        try (Cursor duration = resolver.query(session.buildUpon().appendPath("duration").build(), null, null, null, null)) {
            assertTrue(duration.moveToFirst());
            assertEquals(2000L, duration.getLong(0));
        }
        assertTrue(SessionDbHelper.Companion.queryDuration(RuntimeEnvironment.getApplication(), session) > 0);
    }

    @Test
    public void theUpgradeOfOldTripsGoesOnPastATripWithoutItsOwnDatabaseFile() {
        CommonConfig.INSTANCE.setDebug(false);
        XLog.init(new LogConfiguration.Builder().build(), new DeeperXLogPrinter());
        Context app = RuntimeEnvironment.getApplication();
        app.getDatabasePath("trips.db").getParentFile().mkdirs();
        try (SQLiteDatabase trips = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("trips.db"), null)) {
            trips.execSQL("create table trip(_id integer primary key autoincrement, start int, sync int, bounds text, sonar_mode integer)");
            trips.execSQL("insert into trip(_id, start, bounds, sonar_mode) values (1, 1000, '', 0), (2, 2000, '', 0)");
            trips.setVersion(4);
        }
        // trip 1's own file is gone; trip 2's holds a located fix
        try (SQLiteDatabase trip2 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("trip_2.db"), null)) {
            trip2.execSQL("create table Location(latitude real)");
            trip2.execSQL("insert into Location values (54.7)");
        }

        try (Cursor trip1 = resolver.query(SessionContentProvider.Companion.getContentUri(), new String[]{"sonar_mode"},
                "_id = ?", new String[]{"1"}, null)) {
            assertTrue(trip1.moveToFirst());
            assertEquals(2, trip1.getInt(0));
        }
    }

    private static ContentValues sonar(long time, double depth) {
        ContentValues values = new ContentValues();
        values.put("mode", 0);
        values.put("time", time);
        values.put("algorithm", 6);
        values.put("colorMatrix", 0L);
        values.put("depth", depth);
        values.put("gain", 0.0);
        values.put("weedHeight", 0.0);
        return values;
    }
}

package eu.eldenia.data.sql.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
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

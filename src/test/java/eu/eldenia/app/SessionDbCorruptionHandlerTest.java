package eu.eldenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;

import eu.eldenia.common.CommonConfig;
import eu.eldenia.common.service.DeeperXLogPrinter;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionDbCorruptionHandlerTest {

    @Test
    public void junkJournalsGoAndAnOldSessionDatabaseGetsItsMissingColumns() throws Exception {
        CommonConfig.INSTANCE.setDebug(false); // as DeeperApplication starts
        XLog.init(new LogConfiguration.Builder().build(), new DeeperXLogPrinter());
        Context context = RuntimeEnvironment.getApplication();
        File session = context.getDatabasePath("0b0c4f5e-8d2a-4c1b-9e3f-123456789abc");
        session.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(session, null);
        old.execSQL("create table BATHYMETRY_DATA( _id integer primary key autoincrement, time integer, latitude real, longitude real, accuracy real, depth real, frequency integer, weedHeight real, fish integer)");
        old.setVersion(13);
        old.close();
        File duplicate = new File(session.getPath() + "-journal-journal");
        File journal = new File(session.getPath() + "-journal");
        assertTrue(duplicate.createNewFile() && journal.createNewFile());

        // the two fixes DeeperApplication runs once at start
        SessionDbCorruptionHandler.fixJunkFiles(context);
        assertFalse(duplicate.exists());
        assertTrue(journal.exists());
        SessionDbCorruptionHandler.removeCorruptedColumnAnomalyAndReinstallDatabase(context);

        assertFalse(journal.exists());
        SQLiteDatabase repaired = SQLiteDatabase.openDatabase(session.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(14, repaired.getVersion());
        try (Cursor columns = repaired.rawQuery("SELECT * FROM BATHYMETRY_DATA", null)) {
            assertTrue(Arrays.asList(columns.getColumnNames()).contains("userLatitude"));
        }
        repaired.close();
    }
}

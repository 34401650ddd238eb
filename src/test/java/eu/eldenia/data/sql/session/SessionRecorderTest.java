package eu.eldenia.data.sql.session;

import static com.lanreren.deeper.communication.DeviceHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.lanreren.deeper.communication.DeeperConnector;
import com.lanreren.deeper.communication.DeeperDescriptor;
import com.lanreren.deeper.communication.DeviceHost;

import eu.eldenia.NetTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class SessionRecorderTest {

    @Test
    public void deviceFramesAreWrittenIntoTheSessionWithTheDevicesDepths() throws Exception {
        DeviceHost host = new DeviceHost("02:00:00:00:01:01", "--depths", "4.0,6.5,9.25");
        DeeperConnector connector = DeeperConnector.create(2, "02:00:00:00:01:01", DeviceHost.SSID);
        SessionRecorder recorder = SessionRecorder.getInstance();
        android.provider.Settings.Secure.putString(host.app.getContentResolver(), "android_id", "0123456789abcdef");
        try {
            // as MainDeeperActivity joins the recorder to the device
            recorder.init(host.app);
            recorder.setSonarMode(2);
            connector.addStateListener(recorder);
            connector.addStateListener(c -> {
                DeeperDescriptor d = c.getDescriptor();
                if (c.getState() == 2 && d != null) {
                    recorder.setDeviceInfo(d.getFirmwareVersion(), d.getHardwareVersion(), d.getSerialNumber(),
                            c.getAddress(), d.getModel(), d.getBatteryLevel());
                }
            });
            host.bind().connect(connector, recorder, 2, 2, false);
            assertTrue(await(() -> recorder.isRecording() && rows(recorder.getCurrentSession().getDbUri()) >= 20, 20000));

            Uri session = recorder.getCurrentSession().getDbUri();
            Set<Float> matched = new HashSet<>();
            try (Cursor data = host.app.getContentResolver().query(session.buildUpon().appendPath("data").build(),
                    null, null, null, null)) {
                while (data.moveToNext()) {
                    float depth = data.getFloat(data.getColumnIndex("depth"));
                    for (float expected : new float[]{4.0f, 6.5f, 9.25f}) {
                        if (Math.abs(depth - expected) < 0.03f) { // a bin of this model is 0.027 m
                            matched.add(expected);
                        }
                    }
                }
            }
            assertEquals(3, matched.size());
        } finally {
            host.close(connector);
        }
    }

    private static long rows(Uri session) {
        try (Cursor count = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .query(session.buildUpon().appendPath("data").appendPath("count").build(), null, null, null, null)) {
            return count != null && count.moveToFirst() ? count.getLong(0) : 0;
        }
    }
}

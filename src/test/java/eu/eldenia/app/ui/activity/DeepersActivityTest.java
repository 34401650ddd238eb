package eu.eldenia.app.ui.activity;

import static com.lanreren.deeper.communication.DeviceHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanreren.deeper.R;
import com.lanreren.deeper.communication.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepersActivityTest {

    @Test
    public void listsTheDeviceItsSearchFindsAndReturnsThePickedOne() throws Exception {
        DeviceHost host = new DeviceHost("02:00:00:00:00:21", "--depths", "5");
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        host.bind();
        DeepersActivity activity = Robolectric.buildActivity(DeepersActivity.class, new Intent(host.app, DeepersActivity.class)).setup().get();
        ViewGroup list = activity.findViewById(R.id.deepers_list);
        assertTrue(await(() -> list.getChildCount() > 0, 10000));
        assertEquals(DeviceHost.SSID, ((TextView) list.getChildAt(0).findViewById(R.id.deeper_item_title)).getText().toString());
        list.getChildAt(0).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("02:00:00:00:00:21", shadowOf(activity).getResultIntent().getStringExtra("DEVICE_ADDRESS"));
        host.close(null);
    }
}

package eu.eldenia.app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.lanreren.deeper.R;
import com.lanreren.deeper.communication.DeeperConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeepersDialogTest {

    public static class Host extends FragmentActivity implements DeepersDialog.ConnectorDialogListener {
        DeeperConnector picked;

        @Override public void onConnectorSelected(DeeperConnector connector) { picked = connector; }
        @Override public void onDialogCancelled() { }
    }

    @Test
    public void listsTheFoundDevicesAndHandsThePickToItsActivity() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        DeeperConnector first = DeeperConnector.create(2, "02:00:00:00:01:01", "AndroidWifi");
        DeeperConnector second = DeeperConnector.create(2, "02:00:00:00:01:02", "WiredSSID");
        DeepersDialog dialog = new DeepersDialog();
        dialog.setConnectors(Arrays.asList(first, second), true);
        dialog.showSafely(host.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog shown = (AlertDialog) dialog.getDialog();
        ListView list = shown.getListView();
        TextView row = (TextView) list.getAdapter().getView(1, null, list);
        assertEquals("WiredSSID", row.getText().toString());
        TextView title = shown.findViewById(R.id.dialog_deepers_title_text);
        assertEquals(host.getString(R.string.please_select), title.getText().toString());

        list.performItemClick(row, 1, 1);
        assertSame(second, host.picked);
    }
}

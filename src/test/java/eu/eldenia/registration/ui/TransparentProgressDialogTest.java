package eu.eldenia.registration.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import eu.eldenia.registration.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransparentProgressDialogTest {

    @Test
    public void showsItsLayoutFromTheAppResourcesUnderTheGivenId() {
        assertEquals(2131492950, R.layout.dialog_transparent_progress);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("dialog_transparent_progress",
                activity.getResources().getResourceEntryName(R.layout.dialog_transparent_progress));

        TransparentProgressDialog dialog = new TransparentProgressDialog(activity);
        dialog.show();

        assertTrue(dialog.isShowing());
        ViewGroup content = dialog.findViewById(android.R.id.content);
        View root = content.getChildAt(0);
        assertTrue(root instanceof FrameLayout);
        assertTrue(((ViewGroup) root).getChildAt(0) instanceof ProgressBar);
    }
}

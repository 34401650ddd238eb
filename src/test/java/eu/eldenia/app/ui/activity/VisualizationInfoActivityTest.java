package eu.eldenia.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanreren.deeper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VisualizationInfoActivityTest {

    /** The quick settings open the info page with this layout; the slide's labels are placed on its picture. */
    private static TextView label(int layout, int label) {
        VisualizationInfoActivity a = Robolectric.buildActivity(VisualizationInfoActivity.class,
                VisualizationInfoActivity.createIntent(RuntimeEnvironment.getApplication(), layout)).setup().get();
        return a.findViewById(label);
    }

    @Test
    public void theInfoPagesShowTheirSlides() {
        TextView water = label(2131492962, R.id.slide_explanation_water);
        assertTrue(water.isShown());
        assertEquals("Water", water.getText().toString());
        assertTrue(((RelativeLayout.LayoutParams) water.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_RIGHT) != 0);

        TextView ice = label(2131492963, R.id.slide_explanation_ice);
        assertTrue(ice.isShown());
        assertEquals("Ice", ice.getText().toString());
        assertTrue(((RelativeLayout.LayoutParams) ice.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) != 0);
    }
}

package eu.eldenia.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lanreren.deeper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchViaWebLinkActivityTest {

    @Test
    public void aWebLinkOpensTheHomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        ResolveInfo entry = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(LaunchViaWebLinkActivity.class.getName(), entry.activityInfo.name);

        ActivityController<LaunchViaWebLinkActivity> screen = Robolectric.buildActivity(LaunchViaWebLinkActivity.class,
                link.setClassName(app, entry.activityInfo.name)).setup();
        assertTrue(screen.get().findViewById(R.id.depth).isShown());
        screen.pause().stop().destroy();
    }
}

package eu.eldenia.app.ui.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.tagmanager.Container;
import com.google.tagmanager.ContainerOpener;
import com.google.tagmanager.TagManager;
import com.lanreren.deeper.R;

import eu.eldenia.BackendHost;
import eu.eldenia.app.integration.LoginType;
import eu.eldenia.app.integration.User;
import eu.eldenia.app.ui.activity.VisualizationInfoActivity;
import eu.eldenia.app.util.Promo;
import eu.eldenia.data.preferencies.SettingsUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PromoReviewTest.CampaignHost.class, instrumentedPackages = "com.google.tagmanager")
public class PromoReviewTest {

    /** Tag Manager's servers hand the app its container, with the US review campaign running. */
    @Implements(ContainerOpener.class)
    public static class CampaignHost {
        @Implementation
        public static void openContainer(TagManager tagManager, String containerId, ContainerOpener.OpenType openType,
                                         Long timeoutMillis, ContainerOpener.Notifier notifier) throws Exception {
            Constructor<Container> container = Container.class.getDeclaredConstructor(Map.class);
            container.setAccessible(true);
            notifier.containerAvailable(container.newInstance(Collections.singletonMap("Amazon_booster5_end_US", "2099-12-31")));
        }
    }

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static ActivityController<VisualizationInfoActivity> nextInfoPage(Activity from) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (VisualizationInfoActivity.class.getName().equals(i.getComponent().getClassName())) {
                return Robolectric.buildActivity(VisualizationInfoActivity.class, i).setup();
            }
        }
        throw new AssertionError("no info page opened");
    }

    private static void aBrowserOpensTheReviewPage(BackendHost host) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(DEFAULT_REVIEW)), browser);
    }

    private static final String DEFAULT_REVIEW = "https://www.amazon.com/review/create-review?ie=UTF8&asin=B00GOJWQ08#";

    @Test
    public void rateWithNoDeviceKnownOpensTheDefaultReviewPage() throws Exception {
        BackendHost host = new BackendHost(dir.getRoot());
        host.app.getUserManager().setUser(new User(5, "", "fan@example.com", null, null, true, 0, LoginType.NATIVE));
        Promo.saveUserLocation(SettingsUtils.INSTANCE.getPreferences(host.app), "us", "Austin", 30.3f, -97.7f);
        aBrowserOpensTheReviewPage(host);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Promo.showReviewPromo(home, host.app.getUserManager(), host.app.getGaTracker());
        ActivityController<VisualizationInfoActivity> request = nextInfoPage(home);
        request.get().findViewById(R.id.amazon_promo_rate).performClick();
        assertEquals(Uri.parse(DEFAULT_REVIEW), shadowOf(request.get()).getNextStartedActivity().getData());
    }

    @Test
    public void theReviewPromoShowsItsRequestAndReportsTheGivenEmailToTheBackend() throws Exception {
        BackendHost host = new BackendHost(dir.getRoot());
        host.app.getUserManager().setUser(new User(5, "", "fan@example.com", null, null, true, 0, LoginType.NATIVE));
        // the user's country and sonar are known, and a browser opens the store's review pages
        Promo.saveUserLocation(SettingsUtils.INSTANCE.getPreferences(host.app), "us", "Austin", 30.3f, -97.7f);
        SettingsUtils.INSTANCE.getPreferences(host.app).edit().putString("deeper_name", "Deeper-AB12").commit();
        aBrowserOpensTheReviewPage(host);

        // the home screen's first frame shows the request page (its native device link can't load in this test's
        // sandbox, so a plain screen stands in for it)
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Promo.showReviewPromo(home, host.app.getUserManager(), host.app.getGaTracker());
        ActivityController<VisualizationInfoActivity> request = nextInfoPage(home);
        assertEquals("Enjoying your sonar?", ((TextView) request.get().findViewById(R.id.amazon_promo_greeting)).getText().toString());

        // the user rates it in the store, comes back and sends the e-mail address for the gift card
        request.get().findViewById(R.id.amazon_promo_rate).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(request.get()).getNextStartedActivity().getAction());
        request.pause().resume();
        assertTrue(request.get().isFinishing());
        VisualizationInfoActivity response = nextInfoPage(request.get()).get();
        TextView email = response.findViewById(R.id.amazon_promo_email);
        assertEquals("fan@example.com", email.getText().toString());
        response.findViewById(R.id.amazon_promo_send).performClick();

        File report = new File(dir.getRoot(), "promo/PODIO_APP_ID/1.json");
        for (long end = System.currentTimeMillis() + 10_000; !report.exists() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(Files.readString(report.toPath()).contains("\"fan@example.com\""));
    }
}

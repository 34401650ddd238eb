package eu.eldenia.app.gdpr.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import eu.eldenia.BackendHost;
import eu.eldenia.app.DeeperApplication;
import eu.eldenia.common.service.OkHttpClientBuilder;
import eu.eldenia.data.preferencies.NetworkUrls;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GdprServiceImplTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private BackendHost host;
    private DeeperApplication app;

    @Before
    public void setUp() throws Exception {
        host = new BackendHost(tmp.getRoot());
        app = host.app;
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    /** The agreements state as AccountsActivity asks for it: the name of the listener method called. */
    private String state(String token) throws InterruptedException {
        String[] called = new String[1];
        new GdprServiceImpl(OkHttpClientBuilder.INSTANCE.build(app), NetworkUrls.INSTANCE.getApiUrl(app))
                .shouldShowAgreements(app, token, new GdprAgreementsStatusListener() {
                    public void gdprOnHasRejectedMandatoryAgreements() { called[0] = "rejected"; }
                    public void gdprOnHasNotBlankAgreements() { called[0] = "signed"; }
                    public void gdprOnHasBlankAgreements() { called[0] = "blank"; }
                    public void gdprCouldNotGetAgreements(String error) { called[0] = "error"; }
                });
        for (int i = 0; i < 500 && called[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return called[0];
    }

    private void sign(String token, String json) throws Exception {
        Request request = new Request.Builder().url(NetworkUrls.INSTANCE.getApiUrl(app) + "user/agreements?lang=en")
                .header("Authorization", token).post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        OkHttpClientBuilder.INSTANCE.build(app).build().newCall(request).execute().close();
    }

    @Test
    public void readsTheAgreementsStateOfTheUser() throws Exception {
        String token = host.signIn("gdpr@example.com");
        assertEquals("blank", state(token));

        sign(token, "[{\"code\":\"terms\",\"status\":\"accept\"},{\"code\":\"marketing\",\"status\":\"reject\"}]");
        assertEquals("signed", state(token));
    }

    @Test
    public void aRejectedMandatoryAgreementOutranksABlankOne() throws Exception {
        String token = host.signIn("gdpr@example.com");
        sign(token, "[{\"code\":\"terms\",\"status\":\"reject\"}]");
        assertEquals("rejected", state(token));
    }

    @Test
    public void aWrongTokenOrNoTokenIsAnError() throws Exception {
        assertEquals("error", state("not-a-token"));
        assertEquals("error", state(" "));
    }
}

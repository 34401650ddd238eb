package eu.eldenia.app.mautic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import eu.eldenia.NetTestApp;
import eu.eldenia.common.service.OkHttpClientBuilder;
import eu.eldenia.data.preferencies.NetworkUrls;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class UpdateMauticUserDataTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sendsThePushIdOfEachEmailToTheMarketingCallback() throws Exception {
        NetTestApp app = NetTestApp.start(tmp.getRoot());
        MauticBackend backend = new Retrofit.Builder().client(OkHttpClientBuilder.INSTANCE.create(app).build())
                .addConverterFactory(GsonConverterFactory.create()).baseUrl(NetworkUrls.INSTANCE.getMauticUrl())
                .build().create(MauticBackend.class);
        List<Boolean> results = new ArrayList<>();

        UpdateMauticUserData.INSTANCE.updateUsers(backend, Arrays.asList("a@example.com", "b@example.com"),
                "push-1", "registration-1", results::add);
        for (int i = 0; i < 500 && results.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        app.server.stop();

        assertEquals(Arrays.asList(true, true), results);
        String state = new String(Files.readAllBytes(new File(tmp.getRoot(), "state.json").toPath()));
        assertTrue(state, state.contains("\"b@example.com\":{\"email\":\"b@example.com\",\"push_id\":\"push-1\",\"enabled\":true"));
    }
}

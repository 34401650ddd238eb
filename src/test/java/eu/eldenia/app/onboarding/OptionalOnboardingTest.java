package eu.eldenia.app.onboarding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import eu.eldenia.app.onboarding.service.BaseService;
import eu.eldenia.app.ui.activity.MainDeeperActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OptionalOnboardingTest {

    @Test
    public void theHomeScreenRunsTheOptionalScriptOfAPackageThatHoldsOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainDeeperActivity> home = Robolectric.buildActivity(MainDeeperActivity.class).setup();

        // the onboarding package unpacked holds the optional script; the unpacking announces it
        File content = new File(app.getFilesDir(), "en");
        content.mkdirs();
        Files.writeString(new File(content, "optional_onbording.js").toPath(),
                "function main(app) { app.write('tips', 'shown on ' + app.get('phone.os')); }");
        app.sendBroadcast(new Intent(BaseService.Companion.getName2()));
        shadowOf(Looper.getMainLooper()).idle();
        home.pause().stop().destroy();

        assertEquals("shown on Android", PreferencesManager.INSTANCE.getPreferences(app).getString("tips", null));
    }
}

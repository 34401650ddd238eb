package eu.eldenia.registration;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;

import eu.eldenia.data.preferencies.DevOptions;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import server.BackendServer;

/** What the tests do as the world outside the app: the backend, the user opening mailed links, accounts made beforehand, time. */
final class Host {
    static BackendServer server;
    static File serverData;

    private Host() {
    }

    static synchronized BackendServer server() {
        if (server == null) {
            try {
                serverData = Files.createTempDirectory("backend").toFile();
                server = BackendServer.start(0, serverData);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Points the app at the backend stand-in, gives the device its id and starts the Facebook SDK's provider, as Android starts it before the app. */
    static void useBackend() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef"); // a device has one
        DevOptions.INSTANCE.getPreferences(app).edit().putString("backendUrl", server().getUrl()).commit();
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** True if a shown TextView of the activity has this text. */
    static boolean shows(Activity a, int stringId) {
        return find(a.getWindow().getDecorView(), a.getString(stringId)) != null;
    }

    /** Clicks the shown view whose text is this string. */
    static void click(Activity a, int stringId) {
        View v = find(a.getWindow().getDecorView(), a.getString(stringId));
        if (v == null) throw new AssertionError("nothing shows " + a.getString(stringId));
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String post(String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server().getUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    static String register(String email, String password, boolean validated) throws IOException {
        String reply = post("user/new", "{\"email\":\"" + email + "\",\"name\":\"Anna\",\"familyName\":\"Lake\","
                + "\"password\":\"" + password + "\",\"locale\":\"en\"}");
        if (validated) openMailedLink(email, "user/validate");
        return reply;
    }

    /** The user opens the last link of this kind mailed to this address; returns the page. */
    static String openMailedLink(String email, String kind) throws IOException {
        File[] mails = new File(serverData, "outbox").listFiles();
        Arrays.sort(mails);
        for (int i = mails.length - 1; i >= 0; i--) {
            String text = Files.readString(mails[i].toPath());
            Matcher m = Pattern.compile("http\\S*" + kind + "\\?code=\\S+").matcher(text);
            if (text.startsWith("To: " + email + "\n") && m.find()) {
                HttpURLConnection c = (HttpURLConnection) new URL(m.group()).openConnection();
                return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        throw new AssertionError("no " + kind + " mail to " + email);
    }

    /** The backend's saved state (accounts, marketing contacts). */
    static String state() {
        try {
            return Files.readString(new File(serverData, "state.json").toPath());
        } catch (IOException e) {
            return "";
        }
    }

    /** An identity token as the sign-in services issue them (JWT-shaped; the stand-in reads its claims). */
    static String idToken(String email, String subject, String name) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String claims = "{\"email\":\"" + email + "\",\"sub\":\"" + subject + "\",\"name\":\"" + name + "\"}";
        return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".sig";
    }
}

/* Stand-in for Google Tag Manager v3's ContainerOpener (com.google.tagmanager, not served). No Tag Manager
 * server here: a container opens from the app's default container, assets/tagmanager/<containerId> (a JSON
 * object of string values; none: an empty container), as the real client does when it can't fetch one, and
 * is handed to the notifier on the main thread. */
package com.google.tagmanager;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ContainerOpener {
    public enum OpenType { PREFER_NON_DEFAULT, PREFER_FRESH }

    public interface Notifier {
        void containerAvailable(Container container);
    }

    private ContainerOpener() { }

    public static void openContainer(TagManager tagManager, String containerId, OpenType openType, Long timeoutMillis,
                                     Notifier notifier) {
        new Thread(() -> {
            Map<String, String> values = new HashMap<>();
            try (InputStream in = tagManager.context.getAssets().open("tagmanager/" + containerId)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                JSONObject json = new JSONObject(bytes.toString("UTF-8"));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, json.getString(key));
                }
            } catch (IOException | org.json.JSONException e) {
                // no default container: an empty one
            }
            Container container = new Container(values);
            new Handler(Looper.getMainLooper()).post(() -> notifier.containerAvailable(container));
        }).start();
    }
}

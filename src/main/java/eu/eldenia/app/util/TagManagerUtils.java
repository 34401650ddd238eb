package eu.eldenia.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.tagmanager.Container;
import com.google.tagmanager.ContainerOpener;
import com.google.tagmanager.TagManager;

/**
 * Campaign values (end dates of the promotions) from the Tag Manager container. Until the container is
 * open, the value last stored in the settings (or the default date) is used.
 */
public final class TagManagerUtils {

    private static final String CONTAINER_ID = "GTM-XXXXXX";
    private static final String DEFAULT_VALUE = "2015-10-01";

    private static volatile Container container;

    private TagManagerUtils() {
    }

    /** Opens the app's container. */
    public static void setSelectedTenant(Context context) {
        ContainerOpener.openContainer(TagManager.getInstance(context), CONTAINER_ID,
                ContainerOpener.OpenType.PREFER_FRESH, null, c -> container = c);
    }

    /** The container's value of the tag, stored in the settings; the stored one while the container is not open. */
    public static String getValue(SharedPreferences preferences, String tagName) {
        Container c = container;
        if (c == null) {
            String value = preferences.getString(tagName, DEFAULT_VALUE);
            preferences.edit().putString(tagName, value).apply();
            return value;
        }
        String value = c.getString(tagName);
        preferences.edit().putString(tagName, value).apply();
        return value;
    }
}

/*
 * Declares operations to show or hide a page by id and to store and fetch string values by key.
 */
package eu.eldenia.app.onboarding.deeperObj;

import android.support.annotation.Keep;

@Keep
public interface DeeperApp {

    void showPage(String pageId);

    void hidePage();

    void set(String key, String value);

    String get(String key);

    void write(String key, String value);

    String read(String key);
}

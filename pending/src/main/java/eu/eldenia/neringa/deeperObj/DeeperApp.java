/*
 * Declares key–value access in two pairs, get/set and read/write, plus calls to show and hide a
 * named page; @Keep stops shrinking from removing these names.
 */
package eu.eldenia.neringa.deeperObj;

import android.support.annotation.Keep;

@Keep
public interface DeeperApp {

    String get(String key);

    void hidePage();

    String read(String key);

    void set(String key, String value);

    void showPage(String pageName);

    void write(String key, String value);
}

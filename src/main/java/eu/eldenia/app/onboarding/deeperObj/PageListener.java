/*
 * Declares callbacks for showing or hiding a page by id, setting keyed values, keeping current,
 * last and previous connected deeper strings, and reporting errors. Implementers supply every
 * method except the default error wrapper.
 */
package eu.eldenia.app.onboarding.deeperObj;

import android.support.annotation.Keep;

@Keep
public interface PageListener {

    void showPage(String pageId);

    void hidePage();

    void set(String key, String value);

    void setConnectedDeeper(String deeper);

    void setLastConnectedDeeper(String deeper);

    void setPrevConnectedDeeper(String deeper);

    String getConnectedDeeper();

    String getPrevConnectedDeeper();

    String getLastConnectedDeeper();

    void onErrorOccurs(String error, String message, boolean removeOldErrors);

    /** onErrorOccurs with its default last argument (false), the form the Kotlin callers use. */
    default void onErrorOccursWithDefaults(String error, String message) {
        onErrorOccurs(error, message, false);
    }
}

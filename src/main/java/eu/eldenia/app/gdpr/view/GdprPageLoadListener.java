/*
 * Callbacks for the start, finish, error and integer progress changes of a page load.
 */
package eu.eldenia.app.gdpr.view;

import android.support.annotation.Keep;

@Keep
public interface GdprPageLoadListener {
    void onPageLoadStarted();
    void onPageLoadFinished();
    void onPageLoadError();
    void onPageLoadProgressChanged(final int newProgress);
}

/*
 * Receives the two calls that GdprJavaScriptInterface forwards from page JavaScript.
 */
package eu.eldenia.app.gdpr.view;

import android.support.annotation.Keep;

@Keep
public interface GdprJavaScriptInterfaceListener {
    void onClickGoBackToApp();
    void enableBackToApp(final boolean disactiveBackButton);
}

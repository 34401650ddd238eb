/*
 * Bridge object whose two @JavascriptInterface methods let JavaScript on a page in a WebView
 * forward calls to a listener.
 */
package eu.eldenia.app.gdpr.view;

import android.webkit.JavascriptInterface;

public final class GdprJavaScriptInterface {
    private final GdprJavaScriptInterfaceListener listener;

    public GdprJavaScriptInterface(GdprJavaScriptInterfaceListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public final void goBackToApp() {
        // With a null listener, both JavaScript calls do nothing instead of throwing.
        if (listener != null) {
            listener.onClickGoBackToApp();
        }
    }

    @JavascriptInterface
    public final void enableBackToApp(final boolean disactiveBackButton) {
        if (listener != null) {
            listener.enableBackToApp(disactiveBackButton);
        }
    }
}

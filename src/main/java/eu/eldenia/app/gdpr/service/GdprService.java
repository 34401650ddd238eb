/*
 * Asks, for a given Context and language, whether agreements should be shown, and reports the
 * answer through the listener.
 */
package eu.eldenia.app.gdpr.service;

import android.content.Context;
import android.support.annotation.Keep;

@Keep
public interface GdprService {
    void shouldShowAgreements(Context context, String language,
                              GdprAgreementsStatusListener listener);
}

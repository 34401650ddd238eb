/*
 * Callbacks for the outcomes of an agreements check; only the failure callback carries an error
 * string.
 */
package eu.eldenia.app.gdpr.service;

import android.support.annotation.Keep;

@Keep
public interface GdprAgreementsStatusListener {
    void gdprOnHasRejectedMandatoryAgreements();
    void gdprOnHasNotBlankAgreements();
    void gdprOnHasBlankAgreements();
    void gdprCouldNotGetAgreements(String error);
}

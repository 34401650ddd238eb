/*
 * Accepts a token through the base settings and, when that succeeds, hands session updates to a
 * new thread, so addAuthentication returns without waiting for them. The thread acts only if the
 * settings report enabled; it then stores the token's user id, refreshes the session service and
 * passes account info to the crash tracker.
 */
package eu.eldenia.app.service;

import android.content.SharedPreferences;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.data.preferencies.SettingsUtils;
import eu.eldenia.data.service.analytics.CrashlyticsTracker;
import eu.eldenia.data.sql.session.MetaDataTable;
import eu.eldenia.registration.account.AccountSettings;
import eu.eldenia.registration.network.TokenData;

public class DeeperAccountSettings extends AccountSettings {

    private final DeeperApplication deeperApplication;

    public DeeperAccountSettings(SharedPreferences prefs,
                                 DeeperApplication deeperApplication) {
        super(prefs);
        this.deeperApplication = deeperApplication;
    }

    @Override
    public boolean addAuthentication(int accId, TokenData token) {
        // When the base class returns false, no thread starts and nothing is stored.
        if (super.addAuthentication(accId, token)) {
            // Store the session data off the calling thread
            new Thread(() -> storeAuthentication(token)).start();
            return true;
        }
        return false;
    }

    private void storeAuthentication(TokenData token){
        if (SettingsUtils.Companion.isEnabled(deeperApplication)) {
            MetaDataTable.Companion.updateUserId(deeperApplication, token.getUserId());
            deeperApplication.getSessionService().refresh();
            CrashlyticsTracker.Companion.setUserInfo(deeperApplication.getAccountInfo());
        }
    }
}

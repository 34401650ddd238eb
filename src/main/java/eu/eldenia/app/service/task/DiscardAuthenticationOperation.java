/*
 * Signs the user out through a Courier exchange. It makes one delayTokenExpiration call with the
 * current token, then clears the stored user. With no user it reports success at once. If the call
 * throws IOException, the user is kept and false is returned.
 */
package eu.eldenia.app.service.task;

import com.crashlytics.android.Crashlytics;

import courier.Courier;
import courier.Exchange;
import courier.Terminal;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.integration.LoginType;
import eu.eldenia.app.integration.TokenData;
import eu.eldenia.app.integration.User;
import eu.eldenia.registration.network.HttpTerminal;
import eu.eldenia.registration.network.Token;
import eu.eldenia.registration.network.UserBackend;

import java.io.IOException;

import retrofit2.Call;

public class DiscardAuthenticationOperation implements Terminal<LoginType, Boolean> {

    /**
     * Sends the login type through the courier and always returns false, whatever happens to the
     * request.
     */
    public static boolean submitLogin(final Courier<LoginType, Boolean> courier, final LoginType data) {
        courier.send(data);
        return false;
    }

    @Override
    public Boolean exchange(Exchange exchange,
                     LoginType input) {
        DeeperApplication application = (DeeperApplication) exchange.getApplicationContext();
        UserBackend userBackend = application.getUserBackend();
        User user = application.getUserManager().getUser();
        if (user == null) return true;

        Call<TokenData> call = userBackend.delayTokenExpiration(new Token(user.getToken()));
        // Cancelling the exchange also cancels this HTTP call.
        exchange.addCancellationListener(new HttpTerminal.CallCanceller(call));
        try {
            call.execute(); /* we'll try only one attempt */
        } catch (IOException e) {
            /* network failure - server not responding. Give up */
            Crashlytics.logException(e);
            return false;
        }
        // Reached even when the server answers with an error status, since Retrofit's execute
        // throws only on I/O failure.
        application.getUserManager().setUser(null);
        return true;
    }


}

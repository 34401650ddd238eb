/*
 * Renews the stored user's session token with the user backend and updates or clears the local
 * user according to the reply. exchange runs the HTTP call synchronously, and
 * UserBackendInterpreter then routes the result to a RefreshClient, whose flag becomes the return
 * value. refreshUserToken runs the same operation on a new thread with an Exchange that drops
 * cancellation listeners, and it discards the result.
 */
package eu.eldenia.app.service.task;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import courier.CancellationListener;
import courier.Exchange;
import courier.Terminal;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.integration.TokenData;
import eu.eldenia.app.integration.User;
import eu.eldenia.app.integration.UserManager;
import eu.eldenia.registration.network.HttpResult;
import eu.eldenia.registration.network.HttpTerminal;
import eu.eldenia.registration.network.Token;
import eu.eldenia.registration.network.UserBackend;
import eu.eldenia.registration.network.UserBackendError;
import eu.eldenia.registration.network.UserBackendInterpreter;

import java.io.IOException;
import java.util.ServiceConfigurationError;

import retrofit2.Call;
import retrofit2.Response;

public class UpdateUserOperation implements Terminal<DeeperApplication,Boolean> {

    @Override
    public Boolean exchange(Exchange exchange, DeeperApplication application) {
        UserBackend userBackend = application.getUserBackend();
        UserManager userManager = application.getUserManager();

        User user = userManager.getUser();
        // Without a user or with an empty token, no request is made and the result is false.
        if (user != null && !TextUtils.isEmpty(user.getToken())) {
            final Token token = new Token(user.getToken());
            final Call<TokenData> call = userBackend.delayTokenExpiration(token);
            // The canceller is registered before execute, so cancelling the exchange can abort the
            // blocking call.
            exchange.addCancellationListener(new HttpTerminal.CallCanceller(call));
            try {
                RefreshClient client = new RefreshClient(userManager);
                // execute blocks the calling thread until the reply arrives; an IOException here
                // is logged and yields false.
                final Response<TokenData> response = call.execute();
                HttpResult<TokenData> result = HttpResult.Companion.fromResponse(response);
                // The interpreter invokes the client's callbacks, so refreshSucceeded has to be
                // read only after this returns.
                UserBackendInterpreter.INSTANCE.process(result, client);
                return client.getRefreshSucceeded();
            } catch (IOException e) {
                Crashlytics.logException(e);
            }
        }

        return false;
    }

    public static void refreshUserToken(final DeeperApplication application) {
        // This Exchange ignores the listener registered in exchange, so a refresh started here
        // cannot be cancelled through it.
        final Exchange exchange = new Exchange(application) {
            @Override
            public void addCancellationListener(CancellationListener cancellationListener) {
            }
        };
        new Thread() {
            @Override
            public void run() {
                new UpdateUserOperation().exchange(exchange, application);
            }
        }.start();
    }

    private static class RefreshClient implements UserBackendInterpreter.Client<TokenData> {

        private final UserManager userManager;
        /**
         * Starts false and becomes true only after applyTokenData stores a user, so any other
         * outcome reports failure.
         */
        private boolean refreshSucceeded;

        public RefreshClient(UserManager userManager) {
            this.userManager = userManager;
        }

        @Override
        public void onDataReceived(TokenData data) {
            applyTokenData(data);
        }

        public void applyTokenData(TokenData data) {
            User user = userManager.getUser();
            if (user == null) {
                return;
            }

            // Takes the id, token, validation state and expiry from the reply, with a null expiry
            // stored as 0, and keeps email, name, image and login type from the current user. If
            // the user was removed in the meantime, nothing is stored and the flag stays false.
            user = user.copy(data.getUserId(), data.getToken(), user.getEmail(),
                    user.getName(), user.getImageUrl(), data.getValidated(),
                    data.getValidTill() == null ? 0 : data.getValidTill(),
                    user.getLoginType());

            userManager.setUser(user);
            refreshSucceeded = true;
        }

        @Override
        public void onConnectionError(IOException e) {
            refreshSucceeded = false;
        }

        @Override
        public void onBackendError(int code, UserBackendError error) {
            refreshSucceeded = false;
            // An invalid token signs the user out by clearing the stored user. Any other backend
            // error is only logged as a ServiceConfigurationError tagged with the code and error.
            if (error == UserBackendError.INVALID_TOKEN) {
                userManager.setUser((User) null);
            } else {
                ServiceConfigurationError configurationError = new ServiceConfigurationError(
                        "refresh response " + code + "/" + error);
                Crashlytics.logException(configurationError);
            }
        }

        public boolean getRefreshSucceeded() {
            return refreshSucceeded;
        }
    }
}

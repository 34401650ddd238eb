/*
 * Declares the account HTTP endpoints as Retrofit calls, each path relative to the base URL of the
 * Retrofit instance that creates it. Native, Google and Facebook login, registration and token
 * refresh all answer with TokenData. Request bodies are written by that instance's converter,
 * while getUserData sends its token as a URL query parameter. updateUser posts a plain map, so any
 * set of fields can be sent.
 */
package eu.eldenia.registration.network;

import eu.eldenia.app.integration.TokenData;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserBackend {
    @POST("user/login")
    Call<TokenData> nativeLogin(@Body NativeAuthentication auth);

    @POST("user/login-google")
    Call<TokenData> googleLogin(@Body ExternalAuthentication auth);

    @POST("user/loginFb")
    Call<TokenData> facebookLogin(@Body ExternalAuthentication auth);

    @POST("user/new")
    Call<TokenData> registerNative(@Body Registration registration);

    @POST("user/reset")
    Call<ErrorInfo> resetPassword(@Body Email email);

    @POST("user/refresh")
    Call<TokenData> delayTokenExpiration(@Body Token token);

    @GET("user")
    Call<UserData> getUserData(@Query("token") String token);

    @POST("user/revalidate")
    Call<ResponseBody> resendVerificationEmail(@Body Email email);

    @POST("user/updateUser")
    Call<ResponseBody> updateUser(@Body HashMap<String, Object> userData);
}

/*
 * Retrofit API that posts user data as the request body and returns the raw response body.
 */
package eu.eldenia.app.mautic;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface MauticBackend
{
    @POST("notification/appcallback")
    Call<ResponseBody> sendUserData(@Body MauticUserData userData);
}

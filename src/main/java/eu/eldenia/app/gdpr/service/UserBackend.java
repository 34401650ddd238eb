/*
 * Retrofit API that fetches the user's agreements for a language, authorised by the Authorization
 * header value the caller passes in.
 */
package eu.eldenia.app.gdpr.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface UserBackend {
    @GET("user/agreements")
    Call<List<AgreementResponse>> getAgreements(
        @Header("Authorization") String authHeader,
        @Query("lang") String language);
}

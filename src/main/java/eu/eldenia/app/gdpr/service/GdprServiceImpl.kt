/*
 * Fetches the user's agreements from the backend and reports one of four outcomes to a listener.
 * The constructor builds a Retrofit client with Gson conversion from the given OkHttp builder and
 * host. shouldShowAgreements checks its inputs, then enqueues an asynchronous request, and the
 * callback sorts the returned list into an outcome. Each path ends in exactly one listener call.
 */
package eu.eldenia.app.gdpr.service

import android.content.Context

import eu.eldenia.app.gdpr.utils.ConnectionUtils

import java.util.Locale

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class GdprServiceImpl(builder: OkHttpClient.Builder, val restApiHostUrl: String) : GdprService {

    /**
     * Retrofit.Builder rejects an unusable base URL here, so a bad host fails when the object is
     * constructed.
     */
    val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(restApiHostUrl)
            .client(builder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    val userBackend: UserBackend = retrofit.create(UserBackend::class.java)

    override fun shouldShowAgreements(context: Context?, userToken: String, agreementsStatusListener: GdprAgreementsStatusListener) {
        // A null context, a blank token or no network reports failure at once, with no request
        // sent.
        if (context == null || userToken.isBlank() || !ConnectionUtils.isNetworkConnected(context)) {
            agreementsStatusListener.gdprCouldNotGetAgreements("you are not connected or connected with lakeview wifi")
            return
        }

        // Agreements are requested in the device's default language code, for example "en".
        val lang = Locale.getDefault().language
        val call = userBackend.getAgreements(userToken, lang)
        // enqueue returns immediately, and the result arrives later through Retrofit's callback
        // executor.
        call.enqueue(object : Callback<List<AgreementResponse>> {

            override fun onResponse(call: Call<List<AgreementResponse>>?, response: Response<List<AgreementResponse>>?) {
                if (response != null && response.isSuccessful) {
                    // Order matters: a rejected mandatory agreement outranks a blank one. A null
                    // body matches neither check and so reports gdprOnHasNotBlankAgreements.
                    if (hasAnyRejectedMandatoryAgreement(response.body()))
                        agreementsStatusListener.gdprOnHasRejectedMandatoryAgreements()
                    else if (hasAnyBlankAgreement(response.body()))
                        agreementsStatusListener.gdprOnHasBlankAgreements()
                    else
                        agreementsStatusListener.gdprOnHasNotBlankAgreements()
                    return
                }
                // This path covers a null response and any non-2xx status.
                agreementsStatusListener.gdprCouldNotGetAgreements("could not get response from server: $restApiHostUrl")
            }

            private fun hasAnyRejectedMandatoryAgreement(list: List<AgreementResponse>?): Boolean {
                if (list == null)
                    return false
                list.forEach {
                    // The status must equal "reject" exactly, case included, and optional
                    // agreements are ignored.
                    if (it.mandatory && it.status == "reject")
                        return true
                }
                return false
            }

            private fun hasAnyBlankAgreement(list: List<AgreementResponse>?): Boolean {
                if (list == null)
                    return false
                list.forEach {
                    // Any blank agreement counts, whether it is mandatory or not.
                    if (it.status == "blank")
                        return true
                }
                return false
            }

            override fun onFailure(call: Call<List<AgreementResponse>>?, throwable: Throwable?) {
                // Network and conversion failures report the same message as an unsuccessful
                // response.
                throwable?.printStackTrace()
                agreementsStatusListener.gdprCouldNotGetAgreements("could not get response from server: $restApiHostUrl")
            }
        })
    }

}

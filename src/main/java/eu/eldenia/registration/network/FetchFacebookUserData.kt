/*
 * Requests the Facebook user's profile fields from the Graph API for the given access token.
 * executeAndWait blocks the calling thread until the GraphResponse arrives.
 */
package eu.eldenia.registration.network

import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.HttpMethod
import courier.Exchange
import courier.Terminal

class FetchFacebookUserData : Terminal<AccessToken, GraphResponse> {

    // Returns user id, email, first_name, last_name, gender and name.
    override fun exchange(exchange: Exchange, token: AccessToken) =
            Bundle().let {
                val fields = "id,email,first_name,last_name,gender,name"
                it.putString("fields", fields)
                // The field list is sent both in the path query and in the parameters bundle.
                val graphPath = "/me?fields=" + fields
                GraphRequest(token, graphPath, it, HttpMethod.GET, null).executeAndWait()
            }
}

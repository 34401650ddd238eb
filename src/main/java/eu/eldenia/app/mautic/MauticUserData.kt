/*
 * Holds one contact's e-mail, push id and push flag, which Gson serializes as push_id and enabled.
 */
package eu.eldenia.app.mautic

import android.support.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class MauticUserData(val email: String?, @SerializedName("push_id") val pushId: String, @SerializedName("enabled") val isUserEnabledPush: Boolean)

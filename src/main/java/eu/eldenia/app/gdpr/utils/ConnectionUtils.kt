/*
 * Reports whether the active network is connected, giving false when the connectivity service or
 * network info is absent.
 */
package eu.eldenia.app.gdpr.utils

import android.content.Context
import android.net.ConnectivityManager

object ConnectionUtils {

    fun isNetworkConnected(context: Context) = isActiveNetworkConnected(context)

    private fun isActiveNetworkConnected(context: Context?) =
        (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo?.isConnected == true
}

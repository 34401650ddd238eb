/*
 * Binds the whole process to a cellular network with internet while ConnectionUtils.isOnline
 * reports true, and releases that binding once it reports false. It is a broadcast receiver for
 * Wi-Fi network state changes: each online broadcast asks ConnectivityManager for a cellular
 * network, and networkCallback binds the process when one becomes available. An offline broadcast
 * undoes the binding and drops the request. register must run first, since connectivityManager is
 * set there and every later use dereferences it with !!. The flags are shared between broadcast
 * delivery and network callbacks, so every access holds lock.
 */
package eu.eldenia.common.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import com.crashlytics.android.Crashlytics
import com.elvishew.xlog.XLog
import eu.eldenia.data.utils.ConnectionUtils

internal class MobileNetworkBinder : BroadcastReceiver() {
  private var connectivityManager: ConnectivityManager? = null
  /**
   * True while networkCallback is registered, so requestMobileNetwork does not register it twice
   * and onReceive unregisters it only when it is registered.
   */
  private var callbackRegistered = false
  private var boundToMobile = false
  /**
   * Last online state seen by onReceive, so a cellular network that arrives after going offline is
   * not bound.
   */
  private var connected = false
  private val lock = Any()

  fun bind(context: Context) = register(context) // the name DeeperApplication uses

  fun register(context: Context) {
    context.registerReceiver(this, IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION))
    connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
  }

  override fun onReceive(context: Context, intent: Intent) {
    // only react to broadcasts that carry the network info (the Wi-Fi info comes only while connected)
    if (!intent.hasExtra(WifiManager.EXTRA_NETWORK_INFO)) {
      return
    }

    if (ConnectionUtils.isOnline(context)) {
      synchronized(lock) {
        connected = true
        requestMobileNetwork()
      }
    } else {
      synchronized(lock) {
        XLog.d("binding process to any network")
        connected = false
        // Only a binding this class made is undone; binding to null returns the process to the
        // default network.
        if (boundToMobile) {
          bindToNetwork(null)
          boundToMobile = false
        }
        if (callbackRegistered) {
          // Dropping the request lets the next online broadcast register the callback again.
          connectivityManager!!.unregisterNetworkCallback(networkCallback)
          callbackRegistered = false
        }
      }
    }
  }

  fun bindToNetwork(network: Network?) {
    // bindProcessToNetwork exists from API 23; older releases use the static
    // setProcessDefaultNetwork.
    if (Build.VERSION.SDK_INT >= 23) {
      connectivityManager!!.bindProcessToNetwork(network)
    } else {
      ConnectivityManager.setProcessDefaultNetwork(network)
    }
  }

  private fun requestMobileNetwork() {
    if (callbackRegistered) {
      return
    }

    val request = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        .build()

    XLog.d("waiting for mobile network with internet")
    // If requestNetwork throws SecurityException, the flag stays false, so the next online
    // broadcast tries again.
    try {
      connectivityManager!!.requestNetwork(request, networkCallback)
      callbackRegistered = true
    } catch (e: SecurityException) {
      e.printStackTrace()
      Crashlytics.logException(e)
    }

  }

  private val networkCallback = object : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
      super.onAvailable(network)
      synchronized(lock) {
        // The callback can fire after an offline broadcast, so it binds only while still
        // connected.
        if (connected) {
          XLog.d("binding process to mobile data")
          bindToNetwork(network)
          boundToMobile = true
        }
      }
    }
  }
}

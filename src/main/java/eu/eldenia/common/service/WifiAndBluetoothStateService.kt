/*
 * Records whether Wi-Fi and Bluetooth are on when the service is created and restores both states
 * when the app's task is removed, then stops itself. The service cannot be bound, and createIntent
 * builds the Intent that starts it.
 */
package eu.eldenia.common.service

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.IBinder
import com.crashlytics.android.Crashlytics

class WifiAndBluetoothStateService : Service() {

  private var wifiManager: WifiManager? = null
  private var bluetoothAdapter: BluetoothAdapter? = null
  private var wasWifiEnabled = false
  private var wasBluetoothEnabled = false

  override fun onCreate() {
    super.onCreate()
    wifiManager = getSystemService(Context.WIFI_SERVICE) as WifiManager
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    // The snapshot is taken only here, so any change made to either radio later is undone in
    // onTaskRemoved.
    wasWifiEnabled = wifiManager != null && wifiManager!!.isWifiEnabled
    wasBluetoothEnabled = bluetoothAdapter != null && bluetoothAdapter!!.isEnabled
  }

  override fun onTaskRemoved(rootIntent: Intent) {
    try {
      wifiManager?.setWifiEnabled(wasWifiEnabled)
      if (wasBluetoothEnabled) {
        bluetoothAdapter?.enable()
      } else {
        bluetoothAdapter?.disable()
      }
    } catch (e: Exception) {
      Crashlytics.logException(e)
    }
    this.stopSelf()
  }

  override fun onBind(intent: Intent): IBinder? {
    return null
  }

  override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
    // If the process is killed, the system does not recreate the service.
    return Service.START_NOT_STICKY
  }

  companion object {

    fun createIntent(context: Context): Intent {
      return Intent(context, WifiAndBluetoothStateService::class.java)
    }
  }


}

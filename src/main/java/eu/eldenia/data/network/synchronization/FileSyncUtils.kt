package eu.eldenia.data.network.synchronization

import android.content.Context
import eu.eldenia.common.utils.WifiUtils
import eu.eldenia.common.utils.adapter.MobileDataUtils
import eu.eldenia.data.preferencies.SettingsUtils
import eu.eldenia.data.utils.ConnectionUtils

/*
    This class provide general methods for FileSync services
 */
object FileSyncUtils {

    /**
     * @return returns the syncMode for the network
     * 0 - WiFi Upload
     * 1 - General Upload
     * (-1) - No connection
     */
    fun getSyncMode(context: Context): Int {
        val isMobileDataEnabled = MobileDataUtils.isMobileDataEnabled(context)
        val isWifiEnabled = WifiUtils.isWifiConnected(context)

        val isWifiNetworkOn = ConnectionUtils.isWifiNetworkOn(context)
        val isWifiForInternetOn = isWifiEnabled && !isWifiNetworkOn

        return if (isWifiForInternetOn || isMobileDataEnabled) {
            val uploadSetting = SettingsUtils.getUploadSetting(context)
            if (uploadSetting == 1 && !isWifiForInternetOn)
                0
            else
                1
        } else {
            -1
        }
    }

}

/*
 * Reads the app's version details, the ANDROID_ID and the device name, and looks up resource IDs
 * by field name through reflection.
 */
package eu.eldenia.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import eu.eldenia.common.CommonConfig
import java.lang.reflect.Field
import java.text.SimpleDateFormat
import java.util.Locale

object AndroidUtils {

  fun getVersionName(context: Context): String {
    try {
      val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
      var versionInfo = packageInfo.versionName

      // Debug builds append the package's lastUpdateTime, formatted in the US locale, to the
      // version name.
      if (CommonConfig.isDebugFlag) {
        versionInfo += " Debug (" + SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.US).format(packageInfo.lastUpdateTime) + ")"
      }

      return versionInfo
    } catch (e: PackageManager.NameNotFoundException) {
      // The lookup is for the app's own package, so a failure is rethrown unchecked rather than
      // handled.
      throw IllegalStateException("Unrecoverable failure", e)
    }

  }

  fun getVersionCode(context: Context): String {
    try {
      // From API 28 the version code is read as longVersionCode, and before that from versionCode.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        return context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toString()
      } else {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
      }
    } catch (e: PackageManager.NameNotFoundException) {
      e.printStackTrace()
    }

    // An empty string is returned when the lookup fails, and the BuildNumber header then carries
    // it.
    return ""
  }

  @SuppressLint("HardwareIds")
  fun getAndroidId(context: Context): String {
    return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
  }

  fun getResourceId(resName: String, c: Class<*>): Int {
    try {
      val f: Field = c.getDeclaredField(resName)
      // For a static field getInt ignores its object argument, so passing f works. Given
      // R.drawable::class.java and "icon", it returns the constant's value.
      return f.getInt(f)
    } catch (e: Exception) {
      e.printStackTrace()
    }
    // The result is -1 for any failure, such as a missing field.
    return -1
  }

  // names the callers use
  fun getAppVersion(context: Context) = getVersionName(context)

  fun getResourceIdByName(resName: String, c: Class<*>) = getResourceId(resName, c)

  /** The phone the session is recorded with. */
  fun getDeviceId(context: Context): String = Build.MANUFACTURER + " " + Build.MODEL
}

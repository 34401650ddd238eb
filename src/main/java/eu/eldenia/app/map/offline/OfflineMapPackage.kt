/*
 * Wraps a package name with optional info and status; name keeps the last slash-separated segment,
 * so "europe/de" gives "de".
 */
package eu.eldenia.app.map.offline

import com.rallevia.packagemanager.PackageInfo
import com.rallevia.packagemanager.PackageStatus

class OfflineMapPackage(
    packageName: String,
    val packageInfo: PackageInfo?,
    val packageStatus: PackageStatus?
) {
    val name: String = packageName.split("/".toRegex()).let {
        if (it.size - 1 >= 0) it[it.size - 1] else ""
    }

    val packageId = packageInfo?.packageId
}

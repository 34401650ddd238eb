/*
 * Lazily creates and caches the library package manager on a background task and keeps its
 * packages in app-specific external storage, or in internal storage when none is available. The
 * installed package ids are mirrored into private preferences after start-up and after each
 * package update. Startup IOExceptions are reported to Crashlytics together with storage details.
 * saveInstalledPackages and addListener rely on fields set by getPackageManager, so it must run
 * first.
 */
package eu.eldenia.app.map.offline

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import android.support.v4.content.ContextCompat
import bolts.Task
import com.rallevia.packagemanager.CartoPackageManager
import com.rallevia.packagemanager.PackageManager
import com.crashlytics.android.Crashlytics
import com.elvishew.xlog.XLog
import eu.eldenia.common.BuildFlavor
import java.io.IOException
import java.util.concurrent.Callable
import android.content.pm.PackageManager as AndroidPackageManager

class OfflineMapsManagerImpl(private val context: Context) : OfflineMapsManager {

    private var packagesManager: MapsPackagesManager? = null
    private var cartoPackageManager: CartoPackageManager? = null

    private var packageManagerTask: Task<PackageManager>? = null

    /**
     * Synchronized so that concurrent first calls share one task; every later call returns the
     * same cached task, whatever its outcome.
     */
    @Synchronized
    override fun getPackageManager(): Task<PackageManager> {

        val tmpTask = packageManagerTask
        if (tmpTask != null) {
            return tmpTask
        }

        // Created before the background task starts, so createCartoPackageManagerOrNull can attach
        // it and addListener can reach it at once.
        packagesManager = MapsPackagesManager(this)

        val task = Task.callInBackground(
            Callable<PackageManager> {
                cartoPackageManager = createCartoPackageManagerOrNull()

                // If creation returned null after an IOException, this throws inside the callable
                // and the task ends with that exception.
                val tmpCartoPackageManager = cartoPackageManager!!

                // Saving right after start-up makes the stored ids match the packages already on
                // disk.
                saveInstalledPackages()
                tmpCartoPackageManager
            }
        )

        packageManagerTask = task
        return task
    }

    private fun createCartoPackageManagerOrNull(): CartoPackageManager? {
        val mapPackagesDirectory = getPackagesDir()
        // mkdirs also returns false when the directory already exists; the result is only used in
        // the report.
        val mapPackagesDirectoryCreated = mapPackagesDirectory.mkdirs()
        val mapPackagesDirectoryExists = getPackagesDir().isDirectory

        val packagesDirPath = getPackagesDir().absolutePath
        var manager: CartoPackageManager? = null
        try {
            manager = CartoPackageManager("carto.streets", packagesDirPath)
            // A failed start throws only in debug builds, through error(), which the IOException
            // catch does not handle; otherwise the listener is still attached.
            if (!manager.start()) {
                if (BuildFlavor.isDebug()) {
                    error("Carto db packages cartoPackageManager could not start")
                }
            }
            manager.setPackageManagerListener(packagesManager)
        } catch (e: IOException) {
            report(e, packagesDirPath, mapPackagesDirectoryCreated, mapPackagesDirectoryExists)
        }
        return manager
    }

    /**
     * The custom keys are set before logExceptionception so they are attached to this report.
     */
    private fun report(e: IOException, packagesDirPath: String, directoryCreated: Boolean, directoryExists: Boolean) {
        Crashlytics.setString("maps-package-dir", packagesDirPath)
        Crashlytics.setBool("maps-package-mkdirs", directoryCreated)
        Crashlytics.setBool("maps-package-dir-exists", directoryExists)
        Crashlytics.setBool("maps-package-internal", isInternalStorageEnabled())
        Crashlytics.setString("external-storage-state", Environment.getExternalStorageState())
        Crashlytics.setInt(
            "maps-package-permissions",
            if (hasStoragePermission()) {
                AndroidPackageManager.PERMISSION_GRANTED
            } else {
                AndroidPackageManager.PERMISSION_DENIED
            }
        )
        Crashlytics.logException(e)
    }

    // region storage

    private fun hasStoragePermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == AndroidPackageManager.PERMISSION_GRANTED

    private fun isInternalStorageEnabled() =
        getPreferences(context).getBoolean("offline-maps-internal", false)

    /**
     * Prefers the external app directory and falls back to internal storage when
     * getExternalFilesDir returns null.
     */
    private fun getPackagesDir() = getExternalPackagesDir() ?: getInternalPackagesDir()

    private fun getInternalPackagesDir() = context.filesDir.resolve("maps_packages")

    private fun getExternalPackagesDir() =
        context.getExternalFilesDir(null)?.resolve("maps_packages")

    private fun getLegacyPackagesDir() = context.filesDir.resolve("offlinemaps")

    // endregion

    // Saves the ids of the local packages into application preferences
    fun saveInstalledPackages() {
        // Requires cartoPackageManager to be created; this is called from the background task and
        // from MapsPackagesManager.onPackageUpdated.
        val packVector = cartoPackageManager!!.localPackages
        val size = packVector.size()
        // The library returns the size as a Long, so it is narrowed for the set capacity and the
        // index.
        val idSet = HashSet<String>(size.toInt())

        for (i in 0 until size) {
            val info = packVector[i.toInt()]

            idSet.add(info.packageId)
        }
        getPreferences(context)
            .edit()
            .putStringSet("offline-maps-packages", idSet)
            .apply()
        XLog.d("Current offline maps: $idSet")
    }

    fun migrateLegacyPackages() = migrate() // the name DeeperApplication uses

    /**
     * When external storage is in use, the legacy and internal directories are deleted outright
     * and their contents are not moved.
     */
    fun migrate() = if (getPackagesDir() == getExternalPackagesDir()) {
        getLegacyPackagesDir().deleteRecursively()
        getInternalPackagesDir().deleteRecursively()
    } else {
        if (getExternalPackagesDir()?.exists() == true) {
            getLegacyPackagesDir().deleteRecursively()
            getExternalPackagesDir()?.renameTo(getPackagesDir())
        } else if (getLegacyPackagesDir().exists()) {
            getLegacyPackagesDir().renameTo(getPackagesDir())
            getInternalPackagesDir().deleteRecursively()
        } else {
            // Unit gives the if-expression a value when there is nothing to migrate.
            Unit
        }
    }

    /**
     * Returns the set saved by saveInstalledPackages, or an empty set if none was stored yet.
     */
    override fun getPackageIds(): Set<String> {
        return getPreferences(context)
            .getStringSet("offline-maps-packages", HashSet()) ?: setOf<String>()
    }

    /**
     * Before getPackageManager has run, packagesManager is null and the listener is dropped.
     */
    override fun addListener(listener: MapsPackagesActivityListener?) {
        packagesManager?.setActivityListener(listener)
    }

    private fun getPreferences(context: Context): SharedPreferences = context
        .getSharedPreferences("offline-maps_prefs", Context.MODE_PRIVATE)
}

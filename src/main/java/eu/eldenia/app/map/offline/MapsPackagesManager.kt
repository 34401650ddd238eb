/*
 * Forwards package manager callbacks to whichever activity listener is currently registered, held
 * in an AtomicReference so it can be swapped from another thread. Every callback does nothing for
 * the listener when none is set. Package updates also persist the installed package ids through
 * the owning manager. A failed package shows a message and then, on the main thread, removes that
 * package from the listener's list.
 */
package eu.eldenia.app.map.offline

import com.rallevia.packagemanager.PackageErrorType
import com.rallevia.packagemanager.PackageManagerListener
import com.rallevia.packagemanager.PackageStatus
import eu.eldenia.common.utils.adapter.ThreadUtils
import java.util.concurrent.atomic.AtomicReference

class MapsPackagesManager(private val mManager: OfflineMapsManagerImpl) : PackageManagerListener() {

    private val activityListener = AtomicReference<MapsPackagesActivityListener>()

    fun setActivityListener(listener: MapsPackagesActivityListener?) {
        activityListener.set(listener)
    }

    override fun onPackageListUpdated() {
        val listener = activityListener.get() ?: return
        listener.setLoading(false)
    }

    /**
     * The reference is read again after setLoading, so refreshPackages is skipped if the listener
     * was cleared in between.
     */
    override fun onPackageListFailed() {
        val listener = activityListener.get() ?: return
        listener.setLoading(false)
        if (activityListener.get() == null)
            return
        listener.refreshPackages()
    }

    override fun onPackageStatusChanged(id: String, version: Int, status: PackageStatus) {
        activityListener.get()?.showMessage(id)
    }

    override fun onPackageCancelled(id: String, version: Int) {
        activityListener.get()?.showMessage(id)
    }

    override fun onPackageUpdated(id: String, version: Int) {
        activityListener.get()?.showMessage(id)
        // Runs even when no listener is registered, keeping the stored id set in step with local
        // packages.
        mManager.saveInstalledPackages()
    }

    override fun onPackageFailed(id: String, version: Int, errorType: PackageErrorType) {
        val listener = activityListener.get() ?: return
        listener.showMessage(id)

        // The captured listener is used even if it is cleared before this block runs on the main
        // thread.
        ThreadUtils.runOnMainThread {
            val labelPackages = listener.getPackages()
            val index = listener.indexOfPackage(labelPackages, id)
            // Checks that the index is within the package list
            if (index < labelPackages.size && index >= 0) {
                val omp = labelPackages[index]
                listener.removePackage(omp.name)
            }
        }
    }
}

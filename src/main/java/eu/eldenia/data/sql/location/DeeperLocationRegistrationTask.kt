/*
 * Records a device's location in the database from a background run, keyed by its MAC address. It
 * reads the stored row and the last registration time kept in shared preferences under the MAC,
 * then either inserts a fresh row once 24 hours have passed or fills coordinates into a stored row
 * that lacks them. start runs the task through executeSerial, and onPostExecute drops both weak
 * references afterwards.
 */
package eu.eldenia.data.sql.location

import android.content.Context
import android.location.Location
import eu.eldenia.common.tasks.AsyncDelegate
import eu.eldenia.data.sql.DeeperDatabase
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class DeeperLocationRegistrationTask(
        context: Context,
        deeperDatabase: DeeperDatabase,
        private val deeperMac: String,
        private val deeperMcu: String,
        private val deeperModel: String,
        private val location: Location?,
        private val userId: Long?
) : AsyncDelegate() {

    companion object {
        /**
         * A registration older than this many milliseconds is inserted again.
         */
        private val EXPIRY_MILLIS = TimeUnit.HOURS.toMillis(24)
    }

    /**
     * Weak references keep a queued task from holding the context or database; if either has been
     * collected, the background run does nothing.
     */
    private var contextRef: WeakReference<Context>? = WeakReference(context)
    private var databaseRef: WeakReference<DeeperDatabase>? = WeakReference(deeperDatabase)

    override fun runInBackground() {
        val context = contextRef?.get() ?: return
        val database = databaseRef?.get() ?: return

        val dbLocation = database.getLocation(deeperMac)

        val prefs = context.getSharedPreferences("deeper-registry", Context.MODE_PRIVATE)
        // -1 means this MAC has never been registered, which always forces an insert.
        val timestamp = prefs.getLong(deeperMac, -1)

        // Register again once the last registration for this device has expired
        if (timestamp == -1L || System.currentTimeMillis() > timestamp + EXPIRY_MILLIS) {
            database.insertLocation(userId, deeperMac, deeperMcu, location, deeperModel)
            prefs.edit().putLong(deeperMac, System.currentTimeMillis()).apply()
            return
        }

        // Fill in coordinates for a stored record that has none yet
        if (!isValidLocation(dbLocation) && isValidLocation(location)) {
            // A null stored row gives no timestamp to update by, so the task stops there.
            val locationTimestamp = dbLocation?.time ?: return
            database.updateLocation(locationTimestamp, deeperMac, location!!)
            prefs.edit().putLong(deeperMac, System.currentTimeMillis()).apply()
        }
    }

    fun start() = executeSerial()

    private fun isValidLocation(location: Location?): Boolean {
        location?.let {
            // Zero on either axis counts as no fix, so a latitude of 0.0 is rejected even with a
            // real longitude.
            return it.latitude != 0.0 && it.longitude != 0.0
        }
        return false
    }

    override fun onPostExecute(o: Any?) {
        super.onPostExecute(o)
        contextRef = null
        databaseRef = null
    }

}

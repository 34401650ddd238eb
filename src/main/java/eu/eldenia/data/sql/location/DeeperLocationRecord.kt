/*
 * Holds one device location entry; userId stays mutable while either coordinate may be missing.
 */
package eu.eldenia.data.sql.location

import android.support.annotation.Keep

@Keep
class DeeperLocationRecord(
        val timestamp: Long,
        val model: String,
        val mac: String,
        val mcu: String,
        var userId: Long?,
        val latitude: Double?,
        val longitude: Double?
)

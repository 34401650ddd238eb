/*
 * Pairs an optional request token with a batch of device location records.
 */
package eu.eldenia.data.sql.location

import android.support.annotation.Keep

@Keep
class LocationReport(
        val requestToken: String?,
        val deeperLocations: List<DeeperLocationRecord>
)

/*
 * Tracks ice-fishing holes and the groups they belong to during a recorded sonar session.
 * tryAddHole decides whether a new hole may start, by checking the recording, the device, the
 * depth and the GPS accuracy. findEntity then creates the hole and its group and writes it to the
 * SessionRecorder. getGroupAt moves the newest entry to fresher locations. isNearHole confirms the
 * hole once accuracy reaches accuracyThreshold or five minutes pass. After confirmation,
 * tryAddHole refuses every new hole until clearGroups, reload or update resets the state.
 */
package eu.eldenia.data.map

import android.location.Location
import android.text.TextUtils

import com.elvishew.xlog.XLog
import com.lanreren.deeper.communication.DeeperConnector

import eu.eldenia.common.BuildFlavor
import eu.eldenia.common.utils.adapter.LocationUtils
import eu.eldenia.data.sql.model.IceHoleEntity
import eu.eldenia.data.sql.model.IceHolesGroup
import eu.eldenia.data.sql.session.SessionRecorder
import eu.eldenia.data.sql.session.SonarSession

import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class IceHoleServiceImpl : IceHoleService {

    /**
     * Holds the groups of this session; setGroups can replace it with a caller's list, which is
     * then shared.
     */
    private var iceHolesGroups: MutableList<IceHolesGroup> = ArrayList()

    /**
     * Once true, tryAddHole rejects new holes until one of the three reset methods sets it false
     * again.
     */
    private var confirmed = false
    /**
     * Each of these three flags, when true, allows detecting a new hole; they start true so that
     * the first hole of a session can be found.
     */
    private var wasDeeperOutOfWater = true
    private var wasDeeperDisconnected = true
    private var newTrip = true

    /**
     * Index of the group created last; getGroupAt looks it up, and -1 means that no group exists
     * yet.
     */
    private var latestGroupId = -1
    private var currentIceHole: IceHoleEntity? = null
    private var lastLogMessage = ""
    /**
     * Start of the accuracy wait for the current hole, or -1 when no wait is running.
     */
    private var sessionStartTime = -1L

    override fun isEnabled(): Boolean = confirmed

    private fun setConfirmed(b: Boolean) {
        confirmed = b
    }

    /**
     * True after the device was out of water or disconnected, or when a trip has just started.
     */
    fun shouldDetectIceHole(): Boolean = wasDeeperDisconnected || wasDeeperOutOfWater || newTrip

    fun hasNoCurrentIceHole(): Boolean = currentIceHole == null

    private fun isSessionRecording(): Boolean = SessionRecorder.getInstance().isRecording

    /**
     * Returns the existing current hole unchanged; otherwise it builds one from the current time,
     * the location and the last sonar depth, and registers it in a new group.
     */
    override fun findEntity(location: Location): IceHoleEntity {
        if (hasNoCurrentIceHole()) {
            val currentIceHole = IceHoleEntity(
                startTime = System.currentTimeMillis(),
                latitude = location.latitude,
                longitude = location.longitude,
                depth = SonarSession.getInstance().lastDepth
            )
            this.currentIceHole = currentIceHole
            // The returned group is dropped; the call is made for its side effects of storing and
            // recording.
            this.currentIceHole?.let(this@IceHoleServiceImpl::findGroupOf)
            return this.currentIceHole!!
        } else {
            return this.currentIceHole!!
        }
    }

    /**
     * Starts a new one-entry group for every hole instead of searching existing groups, records
     * the hole, starts the timeout clock and ends the new-trip state.
     */
    override fun findGroupOf(iceHoleEntity: IceHoleEntity): IceHolesGroup {
        val group = IceHolesGroup()
        // Takes the current shared counter value and then increments it, so ids increase across
        // all instances.
        latestGroupId = IceHolesGroup.nextId++
        group.index = latestGroupId
        group.addEntry(iceHoleEntity)
        iceHolesGroups.add(group)
        SessionRecorder.getInstance().writeIceHole(iceHoleEntity)
        // Sets the start time that isNearHole uses for its five-minute timeout.
        sessionStartTime = iceHoleEntity.startTime
        newTrip = false
        return group
    }

    /**
     * Moves the latest group's newest entry to the given location, recomputes the group and
     * updates the recorded hole; it returns null when no group has been created.
     */
    override fun getGroupAt(location: Location): IceHolesGroup? {
        val group = findGroupById(latestGroupId)
        if (group == null) {
            XLog.w("Can't update ice hole group location, because group is null")
            return null
        }
        // The entry just added by findGroupOf is last in the list.
        val position = group.entries.size - 1
        val lastEntity = group.entries[position]
        lastEntity.latitude = location.latitude
        lastEntity.longitude = location.longitude
        group.entries[position] = lastEntity

        group.recalculate()
        SessionRecorder.getInstance().updateIceHoleLocation(lastEntity)
        return group
    }

    /**
     * Passes only when every check holds; each rejection goes through logInvalidReason, which
     * returns false.
     */
    override fun tryAddHole(deeper: DeeperConnector?, sonarSession: SonarSession?, location: Location?): Boolean {
        if (location == null) {
            return false
        }

        if (!isSessionRecording()) {
            return logInvalidReason("session is not in recording")
        }

        if (isEnabled()) {
            return logInvalidReason("ice hole already confirmed")
        }

        if (!shouldDetectIceHole()) {
            return logInvalidReason("wasn't out of water or wasn't disconnected or is not new trip")
        }

        if (deeper != null && sonarSession != null) {
            if (deeper.descriptor == null) {
                return logInvalidReason("deeper.getDeeper() is null")
            }
            if (deeper.descriptor!!.isCharging) {
                return logInvalidReason("deeper is charging")
            }
            if (deeper.descriptor!!.isOutOfWater) {
                return logInvalidReason("deeper is out of water")
            }
            if (sonarSession.isBottomLost) {
                return logInvalidReason("depth is unclear")
            }
            if (SonarSession.getInstance().lastDepth < 0) {
                return logInvalidReason("depth is unclear")
            }
            // This starts the accuracy wait only if findGroupOf has not already set it.
            if (shouldDetectIceHole() && sessionStartTime == -1L) {
                sessionStartTime = System.currentTimeMillis()
                XLog.d("Ice hole session start time: %d", sessionStartTime)
            }
            // Uses the fixed 15 m limit; a location without accuracy data passes. For example, an
            // accuracy of 20 is rejected and 10 passes.
            if (location.hasAccuracy() && location.accuracy > MAX_ACCURACY) {
                return logInvalidReason(if (location.hasAccuracy())
                    "to show marker location accuracy ${location.accuracy} is more then $MAX_ACCURACY"
                else
                    "location hasn't accuracy")
            } else {
                return true
            }
        }
        return logInvalidReason("deeper is null or sonarSession is null")
    }

    /**
     * Confirms the hole and clears the out-of-water and disconnected flags when accuracy is good
     * enough or the wait has run out.
     */
    override fun isNearHole(location: Location?): Boolean {
        if (location == null) {
            return false
        }

        if (!isSessionRecording()) {
            return logInvalidReason("session is not in recording")
        }

        // With a start of 1,000 ms, the wait times out at 301,000 ms; a start of -1 is excluded on
        // the next line.
        val timeOut = System.currentTimeMillis() > sessionStartTime + DETECTION_TIMEOUT_MILLIS
        if (sessionStartTime != -1L && timeOut) {
            XLog.d("Ice hole accuracy detection time out")
            sessionStartTime = -1L
            setConfirmed(true)
            wasDeeperOutOfWater = false
            wasDeeperDisconnected = false
            return true
        }

        // Uses the adjustable accuracyThreshold, stricter by default than MAX_ACCURACY: 4 m
        // against 15 m.
        if (location.hasAccuracy() && location.accuracy > accuracyThreshold) {
            return logInvalidReason(if (location.hasAccuracy())
                "location accuracy ${location.accuracy} is more then $accuracyThreshold"
            else
                "location hasn't accuracy")
        } else {
            sessionStartTime = -1L
            setConfirmed(true)
            wasDeeperOutOfWater = false
            wasDeeperDisconnected = false
            return true
        }
    }

    /**
     * Returns the first group in list order that lies within range, which need not be the closest
     * one.
     */
    override fun findGroupNear(location: Location, maxDistanceInMeters: Float): IceHolesGroup? =
        iceHolesGroups.firstOrNull {
            LocationUtils.distanceBetween(
                location.latitude,
                location.longitude,
                it.centerLocation.latitude,
                it.centerLocation.longitude
            ) < maxDistanceInMeters
        }

    /**
     * Treats the id as a timestamp and returns the group whose entry start time is nearest to it.
     */
    override fun getGroupById(id: Long): IceHolesGroup? =
        if (iceHolesGroups.isEmpty()) null
        else {
            findClosestGroupByTime(id)
        }

    /**
     * Scans every entry of every group. Ties keep the earlier group because the comparison is
     * strict: for time 1000, entries at 900 and 1100 both differ by 100, so the first group wins.
     */
    private fun findClosestGroupByTime(time: Long): IceHolesGroup? {
        if (iceHolesGroups.isEmpty()) {
            return null
        }

        var resultIndex = 0
        var bestDiff = Long.MAX_VALUE
        for (i in 0 until iceHolesGroups.size) {
            iceHolesGroups[i].entries.forEach {
                val diff = abs(time - it.startTime)
                if (bestDiff > diff) {
                    bestDiff = diff
                    resultIndex = i
                }
            }
        }

        return iceHolesGroups[resultIndex]
    }

    /**
     * Marks the device as having left the water and resets the current hole; the existing groups
     * are kept.
     */
    override fun clearGroups() {
        XLog.d("setWasDeeperOutOfWater: true")
        wasDeeperOutOfWater = true
        setConfirmed(false)
        latestGroupId = -1
        sessionStartTime = -1L
        currentIceHole = null
    }

    /**
     * Does the same reset as clearGroups, but flags a disconnection instead of leaving the water.
     */
    override fun reload() {
        XLog.d("setWasDeeperDisconnected: true")
        wasDeeperDisconnected = true
        setConfirmed(false)
        latestGroupId = -1
        sessionStartTime = -1L
        currentIceHole = null
    }

    /**
     * Stores the reference without copying it, so update() clears the caller's list as well.
     */
    override fun setGroups(allIceHoles: MutableList<IceHolesGroup>) {
        this.iceHolesGroups = allIceHoles
    }

    /**
     * Starts a fresh trip by emptying the groups and resetting all hole state.
     */
    override fun update() {
        XLog.d("Start ice hole session")
        iceHolesGroups.clear()
        newTrip = true
        setConfirmed(false)
        latestGroupId = -1
        sessionStartTime = -1L
        currentIceHole = null
    }

    private fun findGroupById(id: Int): IceHolesGroup? {
        val count = iceHolesGroups.size
        var i = 0
        while (i < count) {
            if (id == iceHolesGroups[i].index) {
                return iceHolesGroups[i]
            }
            i++
        }

        return null
    }

    /**
     * Always returns false so that callers can return its result directly as the rejection.
     */
    private fun logInvalidReason(reason: String): Boolean {
        if (BuildFlavor.isDebug()) {
            val currMessage = String.format(Locale.getDefault(), "Ice Hole is not valid because, %s", reason)
            // Logs a reason only when it differs from the previous one, so repeated checks with
            // the same outcome do not flood the log.
            if (!TextUtils.equals(lastLogMessage, currMessage)) {
                lastLogMessage = currMessage
                XLog.i(currMessage)
            }
        }
        return false
    }

    companion object {

        // Java callers reach the companion as companion
        @JvmField val companion = this

        private const val DEFAULT_ACCURACY_THRESHOLD = 4.0f

        private const val MAX_ACCURACY = 15.0F

        val defaultAccuracyThreshold: Float
            get() = DEFAULT_ACCURACY_THRESHOLD

        /**
         * Shared by all instances and changeable at runtime; isNearHole reads it on each call.
         */
        var accuracyThreshold = DEFAULT_ACCURACY_THRESHOLD

        /**
         * The wait after which isNearHole confirms the hole regardless of accuracy: 300,000 ms.
         */
        private val DETECTION_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(5)
    }
}

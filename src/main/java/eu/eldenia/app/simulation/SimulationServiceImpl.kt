/*
 * Reads a versioned JSON simulation from a raw resource and copies each item's database file into
 * the app's files directory. It then shows and hides callouts as time moves. loadJson parses the
 * simulation and applies its first item, and getCurrentItem moves on to the next item and applies
 * it. Applying an item refills calloutsById and colorModeItems, which seekTo
 * scans on every tick. Each tick shows or hides toast, UI and map callouts and reports colour-mode
 * changes.
 */
package eu.eldenia.app.simulation

import android.content.Context
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import eu.eldenia.common.utils.adapter.FileUtils
import com.google.gson.JsonParseException
import java.io.InputStream
import java.io.InputStreamReader

/**
 * Loads simulations from raw resources and reports callouts and colour mode changes
 * to the listeners as the simulation time moves.
 */
class SimulationServiceImpl(private val context: Context,
                            private val loadListener: SimulationJsonLoadListener,
                            private val calloutsListener: SimulationCalloutsListener) : SimulationService {

    private var currentIndex = 0
    private var simulationsData: SimulationsData? = null

    /**
     * Callouts of the applied item, keyed by hashCode, so callouts with equal fields collapse into
     * one entry.
     */
    private val calloutsById = mutableMapOf<Int, AbstractCallout>()
    /**
     * Callouts currently shown through calloutsListener, keyed the same way, so each callout is
     * shown once and hidden once per appearance.
     */
    private val shownCallouts = mutableMapOf<Int, AbstractCallout>()
    private var colorModeItems = mutableListOf<ColorModeItem>()
    private var currentColorMode = "CLASSIC"

    /**
     * Runs on a background thread through AsyncTask, so simulationLoadListener is called off the
     * caller's thread. Failures go to the constructor's loadListener as progress codes.
     * simulationLoadListener is called only when parsing and copying both succeed.
     */
    override fun loadJson(simulationJsonFileName: String, simulationLoadListener: SimulationJsonLoadListener) {
        AsyncTask.execute {
            currentIndex = 0
            simulationsData = loadSimulationsData(simulationJsonFileName)
            if (simulationsData == null) return@execute
            // get(0) throws if the simulation list is present but empty.
            val simulationItem = simulationsData?.simulation?.get(currentIndex)

            // Copy the items' database files out of raw resources
            val copied: Boolean = copyRawResources(simulationsData?.simulation)
            // The first item is applied before the listener hears of it, so its callouts are ready
            // for the first seekTo.
            if (copied) {
                applyItem(simulationItem)
                simulationLoadListener.onSimulationLoaded(simulationItem)
            }
        }
    }

    /**
     * Copies every item's file before any item is used. It stops at the first failure and leaves
     * earlier copies in place. A null list returns true.
     */
    private fun copyRawResources(simulation: MutableList<SimulationItem>?): Boolean {
        simulation?.let {
            for (item in simulation) {
                val fileName = requireNotNull(item.sqlFile)
                // The resource name is the file name up to its first dot, e.g. "lake.db.sql" gives
                // "lake".
                val fileNameWithoutExtension = fileName.substring(0, fileName.indexOf("."))
                val dbRawResId = context.resources.getIdentifier(context.packageName + ":raw/" + fileNameWithoutExtension, null, null)
                if (dbRawResId == 0) {
                    loadListener.onLoadProgress(4)
                    return false
                }
                val inputStream: InputStream = this.context.resources.openRawResource(dbRawResId)
                val path = FileUtils.getFilesDirPath(context)
                try {
                    FileUtils.writeStream(inputStream, path, item.sqlFile)
                } catch (throwable: Throwable) {
                    Crashlytics.logException(throwable)
                    loadListener.onLoadProgress(0)
                    return false
                }
            }
        }
        return true
    }

    /**
     * Returns the parsed data only when formatVersion is 1. Every other path reports its own
     * progress code and returns null: 1 for a missing resource, 2 for another version, 3 for a
     * JsonParseException and 0 for any other exception.
     */
    private fun loadSimulationsData(simulationJsonFileName: String): SimulationsData? {
        val jsonRawResId = context.resources.getIdentifier(context.packageName + ":raw/" + simulationJsonFileName, null, null)
        if (jsonRawResId == 0) {
            loadListener.onLoadProgress(1)
            return null
        }
        val inputStream: InputStream = this.context.resources.openRawResource(jsonRawResId)
        if (inputStream == null) {
            loadListener.onLoadProgress(1)
            return null
        }
        try {
            val gson = Gson()
            val reader = JsonReader(InputStreamReader(inputStream, Charsets.UTF_8))
            val simulationsData = gson.fromJson<SimulationsData>(reader, SimulationsData::class.java)
            if (simulationsData.formatVersion == 1) {
                return simulationsData
            } else {
                loadListener.onLoadProgress(2)
            }
        } catch (e: JsonParseException) {
            Crashlytics.logException(e)
            loadListener.onLoadProgress(3)
        } catch (e: Exception) {
            Crashlytics.logException(e)
            loadListener.onLoadProgress(0)
        } finally {
            inputStream.close()
        }
        return null
    }

    /**
     * Advances before reading, so the first call after loadJson returns the second item. Past the
     * last item it returns null without applying anything, while currentIndex keeps growing. A
     * loaded simulation list is required, or the !! throws.
     */
    override fun getCurrentItem(): SimulationItem? {
        currentIndex++
        val simulationsSize = simulationsData?.simulation?.size!!
        if (simulationsSize > currentIndex) {
            val item: SimulationItem? = simulationsData?.simulation!![currentIndex]
            applyItem(item)
            return item
        } else return null
    }

    /**
     * A callout is active from timeMillis through endTimeMillis inclusive, or from timeMillis
     * onward when endTimeMillis is -1.
     */
    override fun seekTo(time: Long) {
        // Callouts that are active at the given time
        val films = calloutsById.filter { it.value.timeMillis <= time && (it.value.endTimeMillis >= time || it.value.endTimeMillis == -1L) }

        // Check if there are toasts, uiCallouts or mapElement to show
        for (film in films.values) {
            when (film) {
                is SimulationToast -> {
                    // shownCallouts stops a callout from being shown again on each later tick
                    // while it stays active.
                    if (!shownCallouts.containsKey(film.hashCode())) {
                        shownCallouts[film.hashCode()] = film
                        calloutsListener.showToast(film)
                    }
                }
                is UiCallout -> {
                    if (!shownCallouts.containsKey(film.hashCode())) {
                        shownCallouts[film.hashCode()] = film
                        calloutsListener.showUiCallout(film)
                    }
                }
                is MapCallout -> {
                    if (!shownCallouts.containsKey(film.hashCode())) {
                        shownCallouts[film.hashCode()] = film
                        calloutsListener.showMapCallout(film)
                    }
                }
            }
        }
        // Drop active callouts of other types from calloutsById list
        for (film in films.values) {
            when (film) {
                is SimulationToast, is UiCallout, is MapCallout -> {
                    // Do not delete items from calloutsById list
                }
                else -> {
                    calloutsById.remove(film.hashCode())
                }
            }
        }
        // Check if there are some items already shown but need to be not shown
        val filmsToHide = calloutsById.filter { !(it.value.timeMillis <= time && (it.value.endTimeMillis > time || it.value.endTimeMillis == -1L)) }
        // Hide callouts that are no longer active
        for (film in filmsToHide.values) {
            when (film) {
                is SimulationToast -> {
                    if (shownCallouts.containsKey(film.hashCode())) {
                        shownCallouts.remove(film.hashCode())
                        calloutsListener.hideToast(film)
                    }
                }
                is UiCallout -> {
                    if (shownCallouts.containsKey(film.hashCode())) {
                        shownCallouts.remove(film.hashCode())
                        calloutsListener.hideUiCallout(film)
                    }
                }
                is MapCallout -> {
                    if (shownCallouts.containsKey(film.hashCode())) {
                        shownCallouts.remove(film.hashCode())
                        calloutsListener.hideMapCallout(film)
                    }
                }
            }
        }

        // The latest colour item that has started wins, whatever its list order. E.g. items at 0
        // ms and 5000 ms give the 5000 ms mode at time 6000 and the 0 ms mode at time 4000. Before
        // any item starts, the mode is "CLASSIC".
        val filter = colorModeItems.filter { it.timeMillis <= time }
        val colorMode = if (filter.isNotEmpty()) {
            filter.sortedBy { it.timeMillis }.last().mode
        } else "CLASSIC"
        // Reports only on a change, passing the new mode to onSimulationError.
        if (currentColorMode != colorMode) {
            currentColorMode = colorMode
            calloutsListener.onSimulationError(currentColorMode)
        }
    }

    /**
     * Replaces rather than merges the tracked callouts and colour items, and hides and clears
     * shownCallouts. A null item throws. Sonar callouts are not tracked by time but are handed to the
     * listener at once.
     */
    private fun applyItem(item: SimulationItem?) {
        // the next item is applied on the trip animation's thread; the listener hides views on the main thread
        val shown = shownCallouts.values.toList()
        Handler(Looper.getMainLooper()).post {
            shown.forEach {
                when (it) {
                    is SimulationToast -> calloutsListener.hideToast(it)
                    is UiCallout -> calloutsListener.hideUiCallout(it)
                    is MapCallout -> calloutsListener.hideMapCallout(it)
                }
            }
        }
        shownCallouts.clear()
        calloutsById.clear()
        colorModeItems.clear()
        item!!.let {
            // Save every callout type in list to check if there is anything to show when time is running
            item.toast?.forEach {
                calloutsById[it.hashCode()] = it
            }
            item.uiCallouts?.forEach {
                calloutsById[it.hashCode()] = it
            }
            item.mapCallouts?.forEach {
                calloutsById[it.hashCode()] = it
            }
            calloutsListener.showSonarCallouts(item.sonarCallouts)
            item.colorModes?.let {
                colorModeItems.addAll(it)
            }
        }
    }

}

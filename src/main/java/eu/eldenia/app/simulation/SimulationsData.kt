/*
 * Parsed simulation file; a missing formatVersion stays 0, which loading rejects.
 */
package eu.eldenia.app.simulation

data class SimulationsData(
        var formatVersion: Int = 0,
        var simulation: MutableList<SimulationItem>? = null
)

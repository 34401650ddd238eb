/*
 * Groups one simulation's title, an SQL file name, toasts and its lists of timed color-mode,
 * sonar, UI and map events, with value equality over all seven fields.
 */
package eu.eldenia.app.simulation

class SimulationItem {
    val sqlFile: String? = null

    val title: String? = null

    val toast: List<SimulationToast>? = null

    val colorModes: List<ColorModeItem>? = null
    val sonarCallouts: List<SonarCallout>? = null
    val uiCallouts: List<UiCallout>? = null
    val mapCallouts: List<MapCallout>? = null

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is SimulationItem -> false
            else -> {
                // List equality compares element by element, so it relies on each element class's
                // equals, and a null list never equals an empty one.
                sqlFile == other.sqlFile && title == other.title &&
                        toast == other.toast && colorModes == other.colorModes &&
                        sonarCallouts == other.sonarCallouts && uiCallouts == other.uiCallouts &&
                        mapCallouts == other.mapCallouts
            }
        }
    }

    override fun hashCode(): Int {
        // A null field adds 0, while an empty list adds 1 under the List hashCode contract, so
        // null and empty stay distinct here just as they do in equals.
        var result = sqlFile?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (toast?.hashCode() ?: 0)
        result = 31 * result + (colorModes?.hashCode() ?: 0)
        result = 31 * result + (sonarCallouts?.hashCode() ?: 0)
        result = 31 * result + (uiCallouts?.hashCode() ?: 0)
        result = 31 * result + (mapCallouts?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SimulationItem(sqlFile=$sqlFile, title=$title," +
                " toast=$toast, colorModes=$colorModes, " +
                "sonarCallouts=$sonarCallouts, uiCallouts=$uiCallouts, " +
                "mapCallouts=$mapCallouts)"
    }
}

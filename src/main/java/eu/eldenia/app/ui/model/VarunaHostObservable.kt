/*
 * Backs a host selector with a fixed list of two host names, where setting selectedIndex updates
 * selectedHost and notifies data binding.
 */
package eu.eldenia.app.ui.model

import android.databinding.BaseObservable

class VarunaHostObservable(host: String? = null): BaseObservable() {

    private var host: String? = host

    val hosts = arrayOf("Production", "Development")

    var selectedHost: String? = hosts.getOrNull(findHostIndex())
        private set

    var selectedIndex = findHostIndex()
        set(value) {
            field = value
            selectedHost = hosts[value]
            // data binding property id
            notifyPropertyChanged(6)
        }

    /**
     * Returns 0 for a null host and -1 for a name not in hosts. In the -1 case selectedHost starts
     * as null.
     */
    fun findHostIndex(): Int {
        return if (host != null){
            val index = hosts.indexOf(host)
            index
        } else 0
    }

}

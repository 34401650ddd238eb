/*
 * Mirrors the DevOptions preferences into observable fields for data binding. The constructor
 * loads them on a background thread. Each toggle or reset method writes one preference and then
 * reruns loadUi, so every field is re-read from storage. The first loadUi run also attaches a
 * callback that saves host selections made through varunaHost. onCleared drops the context, so any
 * later call does nothing.
 */
package eu.eldenia.app.ui.model

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.databinding.Observable
import android.databinding.ObservableField
import android.os.AsyncTask

import eu.eldenia.data.preferencies.DevOptions

class DevOptionsActivityViewModel(context: Context?) : ViewModel() {

    val optionOne = ObservableField<Boolean?>()
    val optionTwo = ObservableField<Boolean?>()
    val optionThree = ObservableField<Boolean?>()
    val optionFour = ObservableField<Boolean?>()
    val optionLevel = ObservableField<Int>()

    /**
     * The context must be non-null at construction time. The host is read synchronously here,
     * while the other fields wait for the background load.
     */
    val varunaHost = VarunaHostObservable(DevOptions.getVarunaHost(context!!))

    val enabledLiveData = MutableLiveData<Boolean?>()

    @SuppressLint("StaticFieldLeak")
    private var context: Context? = context

    private var enabledFlag = false

    /**
     * Because loadUi runs on every toggle, this flag makes sure the host callback is registered
     * only once.
     */
    private var hostCallbackAdded = false

    init {
        AsyncTask.execute {
            loadUi()
        }
    }

    private fun loadUi() {
        context?.let {

            optionOne.set(DevOptions.getOptionOne(it))
            optionTwo.set(DevOptions.getOptionTwo(it))
            optionThree.set(DevOptions.getOptionThree(it))
            optionFour.set(DevOptions.getOptionFour(it))
            optionLevel.set(DevOptions.getLevel(it))
            enabledFlag = DevOptions.isEnabled(it)
            // postValue is used because the first loadUi call runs on the AsyncTask thread rather
            // than the main thread.
            enabledLiveData.postValue(enabledFlag)

            if (hostCallbackAdded) return
            hostCallbackAdded = true
            varunaHost.addOnPropertyChangedCallback(object: Observable.OnPropertyChangedCallback() {
                override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                    if (sender is VarunaHostObservable) {
                        // Captures the context from the loadUi run that registered the callback,
                        // and stores whichever host the selector now holds.
                        DevOptions.setVarunaHost(it, sender.selectedHost)
                    }
                }

            })
        }
    }

    fun toggleOptionOne() {
        context?.let {
            // Flips the stored value rather than the field, so a toggle before the background load
            // finishes still inverts the real setting.
            DevOptions.setOptionOne(it, !DevOptions.getOptionOne(it))
            loadUi()
        }
    }

    fun toggleOptionTwo() {
        context?.let {
            DevOptions.setOptionTwo(it, !DevOptions.getOptionTwo(it))
            loadUi()
        }
    }

    fun toggleOptionThree() {
        context?.let {
            DevOptions.setOptionThree(it, !DevOptions.getOptionThree(it))
            loadUi()
        }
    }

    fun toggleOptionFour() {
        context?.let {
            DevOptions.setOptionFour(it, !DevOptions.getOptionFour(it))
            loadUi()
        }
    }

    fun resetLevel() {
        context?.let {
            DevOptions.setLevel(it, 0)
            loadUi()
        }
    }

    fun toggleEnabled() {
        context?.let {
            // Reads the stored flag rather than enabledFlag, so the cached value cannot fall out
            // of step with the preference.
            enabledFlag = !DevOptions.isEnabled(it)
            DevOptions.setEnabled(it, enabledFlag)
            loadUi()
        }
    }

    override fun onCleared() {
        super.onCleared()
        context = null
    }
}

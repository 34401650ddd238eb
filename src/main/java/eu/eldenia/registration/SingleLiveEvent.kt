/*
 * Delivers each value set on this LiveData to observers at most once. setValue raises a pending
 * flag, and the wrapping observer forwards a change only if it atomically clears that flag, so a
 * value LiveData re-delivers when an observer becomes active again is dropped.
 */
package eu.eldenia.registration

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.util.Log

import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val mPending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<T>) {

        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }

        // Observe the internal MutableLiveData
        super.observe(owner, Observer {
            // With several observers, only the first to clear the flag receives the value; the
            // others find it already false.
            if (mPending.compareAndSet(true, false)) {
                observer.onChanged(it)
            }
        })
    }

    override fun setValue(t: T?) {
        mPending.set(true)
        super.setValue(t)
    }

    companion object {

        private val TAG = "SingleLiveEvent"
    }
}

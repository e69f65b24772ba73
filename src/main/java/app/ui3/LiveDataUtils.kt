/*
 * Rebinds a single observer to a LiveData for one lifecycle owner.
 */
package app.ui3

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

object LiveDataUtils {

    @JvmStatic
    fun <T> clearObserve(liveData: LiveData<T>, lifecycleOwner: LifecycleOwner, observer: Observer<T>) {
        // Removing first drops every observer this owner had on the LiveData, so repeated calls
        // never stack observers.
        liveData.removeObservers(lifecycleOwner)
        liveData.observe(lifecycleOwner, observer)
    }

}

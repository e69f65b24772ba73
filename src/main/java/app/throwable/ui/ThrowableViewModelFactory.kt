/*
 * Makes ThrowableViewModel with a fixed throwable id for ViewModelProvider. Any other requested
 * class throws IllegalArgumentException.
 */
package app.throwable.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ThrowableViewModelFactory(
        private val throwableId: Long
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass == ThrowableViewModel::class.java) {
            // The unchecked cast holds because modelClass was just compared to this exact class.
            return ThrowableViewModel(throwableId) as T
        }
        throw IllegalArgumentException("Cannot create $modelClass")
    }
}

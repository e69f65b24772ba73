/*
 * Looks up one throwable record by id as LiveData from the repository's database when the view
 * model is built. If no repository is set, checkNotNull throws IllegalStateException with the
 * given message.
 */
package app.throwable.ui

import androidx.activity.o_2
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import entity.ThrowableEntity
import share.distinctUntilChanged

class ThrowableViewModel(throwableId: Long) : ViewModel() {
    val throwables: LiveData<ThrowableEntity>

    init {
        val repository = checkNotNull(o_2.f) {
            "You can't access the throwable repository if you don't initialize it!"
        }
        throwables = repository.database.throwableDao().getThrowableById(throwableId).distinctUntilChanged()
    }
}

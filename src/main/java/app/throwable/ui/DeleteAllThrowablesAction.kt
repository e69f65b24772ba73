/*
 * Works as a no-argument callback that starts ClearThrowablesSuspend.doIt in the fragment view
 * model's scope. The work is cancelled if that view model is cleared first.
 */
package app.throwable.ui

import androidx.lifecycle.viewModelScope
import app.chucker.main.ClearThrowablesSuspend
import com.chuckerteam.chucker.internal.ui.throwable.ThrowableListFragment
import kotlinx.coroutines.launch

class DeleteAllThrowablesAction(private val fragment: ThrowableListFragment) : () -> Unit {

    override fun invoke() {
        fragment.viewModel.viewModelScope.launch {
            ClearThrowablesSuspend.doIt()
        }
    }
}

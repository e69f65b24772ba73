package taskmanager

import androidx.lifecycle.MutableLiveData
import com.google.common.util.concurrent.SettableFuture
import app.tasks2.WorkState

/**
 * The result holder for tasks and otherwise arbitrary async work. The current state is
 * observable, and the final outcome is available as a future.
 */
class TaskStatusHolder {
    val state : MutableLiveData<WorkState>
    val future : SettableFuture<WorkState.SuccessState>

    init {
        state = MutableLiveData()
        future = SettableFuture.create<WorkState.SuccessState>()
        // A new holder starts as in progress, so observers see a state before any work reports
        // back.
        setState(WorkState.InProgressState)
    }

    /**
     * Only success or failure completes the future; any other state just updates the observable
     * value.
     */
    fun setState(workStatus : WorkState) {
        state.postValue(workStatus)
        if (workStatus is WorkState.SuccessState) {
            future.set(workStatus)
        }
        else if (workStatus is WorkState.FailureState) {
            future.setException(workStatus.throwable)
        }
    }
}

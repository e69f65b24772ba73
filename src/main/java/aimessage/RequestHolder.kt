package aimessage

class RequestHolder<RES> {

    var result: RES? = null

    var subscription: io.reactivex.rxjava3.disposables.Disposable? = null

    var secondSubscription: io.reactivex.rxjava3.disposables.Disposable? = null

    /**
     * Starts at -10, a state that no handler here sets.
     */
    var state = 0 - 10
        set(v) {
            field = v

            // Every assignment notifies the listener, even when the value is unchanged.
            notifyListener()
        }

    interface StateListener<RES> {

        fun onStateChanged(state: Int, res: RES?)
    }

    fun notifyListener() {
        val newState = state

        // states -1 and 3 release both subscriptions
        if (newState == 0 -  1 || newState == 3) {
            subscription = null
            secondSubscription = null
        }

        // Runs after the subscriptions are cleared and receives result even on error.
        listener?.onStateChanged(newState, result)
    }

    var listener: StateListener<RES>? = null
}

package aimessage

class RequestHolder<RES : Any> {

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

    /** The source of startFirst has ended (true when there is none). */
    private var firstDone = true

    /** The request of startRequest has completed. */
    private var answered = false

    /**
     * The source that must end before an answer is shown (the wand animation). Its subscription is
     * kept in secondSubscription; when it ends, an answer that already came is shown (3), otherwise
     * a running request waits for it (2).
     */
    @Suppress("UNCHECKED_CAST")
    fun startFirst(source: io.reactivex.rxjava3.core.Observable<Any>): io.reactivex.rxjava3.core.Observable<Any> {
        val holder = this as RequestHolder<Any>
        firstDone = false
        answered = false
        return source
            .doOnSubscribe { OnSecondSubscriptionSet(holder).invoke(it) }
            .doOnComplete {
                firstDone = true
                if (answered) {
                    state = 3
                } else if (state == 0) {
                    state = 2
                }
            }
    }

    /**
     * The request: subscribing sets state 0 (2 at once when startFirst's source has ended), its
     * result is kept, an error sets -1, and on completion the answer is shown (3) once the first
     * source has ended.
     */
    @Suppress("UNCHECKED_CAST")
    fun startRequest(source: io.reactivex.rxjava3.core.Observable<RES>): io.reactivex.rxjava3.core.Observable<RES> {
        val holder = this as RequestHolder<Any>
        answered = false
        return source
            .doOnSubscribe {
                OnSubscriptionSet(holder).invoke(it)
                if (firstDone) {
                    state = 2
                }
            }
            .doOnNext { OnResultSet(holder).invoke(it) }
            .doOnError { OnErrorHandler(holder).invoke(it) }
            .doOnComplete {
                answered = true
                if (firstDone) {
                    state = 3
                }
            }
    }
}

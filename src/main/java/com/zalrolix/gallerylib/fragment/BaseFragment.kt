/*
 * Root fragment that gives subclasses a coroutine scope on the main thread and a
 * CompositeDisposable for Rx work. Both are cancelled or cleared in onDestroy. The content view is
 * cached across onCreateView calls, and init() runs once, on the first onViewCreated.
 */
package com.zalrolix.gallerylib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

abstract class BaseFragment : Fragment, CoroutineScope {
    val TAG = javaClass.simpleName

    private var job: Job = Job()

    /**
     * Coroutines launched from this fragment run on Main by default and are children of job, so
     * cancelling it stops them all.
     */
    override val coroutineContext get() = job + Dispatchers.Main

    var compositeDisposable: CompositeDisposable = CompositeDisposable()

    constructor() : super()

    constructor(layoutId: Int) : super(layoutId)

    private var initialized = false

    private var contentView: View? = null

    var alreadyResumed = false

    abstract fun init()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Caches the first view, so a later onCreateView returns the same view instead of a new
        // one.
        if (contentView == null) {
            contentView = super.onCreateView(inflater, container, savedInstanceState)
        }
        return contentView
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        // The job is not recreated, so the scope stays cancelled for this instance.
        cancel()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Becomes true after the first pause, so any later resume is known not to be the first
        // one.
        alreadyResumed = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The flag makes init run once per instance, even when the view is created again.
        if (!initialized) {
            initialized = true
            init()
        }
    }
}

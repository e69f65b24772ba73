/*
 * Base activity that acts as its own coroutine scope on the main dispatcher, tied to a Job that is
 * cancelled in onDestroy. onPause sets the paused flag, and both lifecycle overrides are final.
 */
package com.zalrolix.gallerylib.activity

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

open class BaseActivity : FragmentActivity(), CoroutineScope {

    @JvmField
    var paused = false

    @JvmField
    var job: Job = Job()

    final override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    final override fun onPause() {
        super.onPause()
        paused = true
    }

    final override fun onDestroy() {
        super.onDestroy()
        cancel()
    }

}

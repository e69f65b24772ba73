/*
 * Suspends until a fragment with the given tag is attached to this FragmentManager, resuming at
 * once if one is already added.
 */
package app.gallery7

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentOnAttachListener
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun FragmentManager.awaitFragmentAdded(tag: String): Fragment =
    suspendCancellableCoroutine { cont ->
        findFragmentByTag(tag)?.takeIf { it.isAdded }?.let {
            // Returning early means no listener is registered when the fragment is already
            // present.
            cont.resume(it); return@suspendCancellableCoroutine
        }
        val callback = object : FragmentOnAttachListener {
            override fun onAttachFragment(fragmentManager: FragmentManager, fragment: Fragment) {
                if (fragment.tag == tag) {
                    cont.resume(fragment)
                    this@awaitFragmentAdded.removeFragmentOnAttachListener(this)
                }
            }
        }
        // The listener is removed on cancellation as well as after a match, so it does not outlive
        // the waiting coroutine.
        cont.invokeOnCancellation { this.removeFragmentOnAttachListener(callback) }
        addFragmentOnAttachListener(callback)
    }

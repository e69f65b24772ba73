/*
 * Observes a lifecycle owner and throws from its callback on ON_DESTROY; every other event passes
 * with no effect.
 */
package com.zalrolix.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ScopeStoreOwnerObserver : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Fails once the owner is destroyed.
        if (event == Lifecycle.Event.ON_DESTROY) {
            throw NullPointerException()
        }
    }
}

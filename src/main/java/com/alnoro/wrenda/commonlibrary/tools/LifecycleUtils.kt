package com.alnoro.wrenda.commonlibrary.tools

import android.content.Context
import android.content.IntentFilter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager

object LifecycleUtils {

    /**
     * Registers the receiver with the local broadcast manager once the owner (an activity or
     * other context) reaches state, and unregisters it when the owner falls below it again.
     */
    fun observe(owner: LifecycleOwner, state: Lifecycle.State, receiver: LifecycleBroadcastReceiver) {
        val context = (owner as Context).applicationContext
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            private var registered = false

            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                val active = source.lifecycle.currentState.isAtLeast(state)
                if (active && !registered) {
                    LocalBroadcastManager.getInstance(context).registerReceiver(receiver.receiver, IntentFilter(receiver.action))
                    registered = true
                } else if (!active && registered) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver.receiver)
                    registered = false
                }
            }
        })
    }
}

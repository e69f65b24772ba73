package com.alnoro.wrenda.commonlibrary.tools

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Receives the local broadcasts of one action and hands their extras (an empty bundle when there
 * are none) to onReceive. LifecycleUtils.observe keeps it registered while its owner is at least
 * in a given lifecycle state.
 */
abstract class LifecycleBroadcastReceiver(val action: String) {

    abstract fun onReceive(message: Bundle)

    internal val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            this@LifecycleBroadcastReceiver.onReceive(intent.extras ?: Bundle())
        }
    }
}

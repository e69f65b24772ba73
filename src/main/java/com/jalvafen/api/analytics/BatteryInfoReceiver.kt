/*
 * Records battery state through BatteryInfoTracker for each broadcast received; a null context
 * throws at the !! assertion.
 */
package com.jalvafen.api.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.analytics.BatteryInfoTracker

class BatteryInfoReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        BatteryInfoTracker(context!!).recordBatteryInfo()
    }
}

/*
 * Turns the sticky battery broadcast and the BatteryManager and PowerManager services into a
 * BatterySession that is appended to AnalyticsState's session. Registering a null receiver returns
 * the last ACTION_BATTERY_CHANGED intent without listening, so recordBatteryInfo reads a snapshot
 * on demand. The companion's shared receiver is what gets battery changes as they happen.
 */
package app.analytics

import analytics.AnalyticsState
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import app.analytics.model.BatterySession
import com.jalvafen.api.analytics.BatteryInfoReceiver
import form.device.FormDiagnostics

/**
 * Adds battery readings to the open form session.
 */
class BatteryInfoTracker(private val context: Context) {

    /**
     * Reads the last battery broadcast and the battery service into one BatterySession. Without an
     * open session nothing is kept.
     */
    fun recordBatteryInfo() {
        // This is checked first, so no service is queried when there is no session to store the
        // reading in.
        val session = AnalyticsState.session ?: return
        // A null receiver only fetches the last sticky broadcast; if there is none, nothing is
        // recorded.
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // -1 marks a missing extra, and level then stays null below.
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        val battery = BatterySession()
        battery.sessionId = FormDiagnostics.randomId()
        battery.timestamp = System.currentTimeMillis()
        // Any code outside the listed health constants, including 0 for a missing extra, becomes
        // "UNKNOWN".
        battery.health = when (intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)) {
            BatteryManager.BATTERY_HEALTH_GOOD -> "GOOD"
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> "OVERHEAT"
            BatteryManager.BATTERY_HEALTH_DEAD -> "DEAD"
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "OVER_VOLTAGE"
            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "UNSPECIFIED_FAILURE"
            BatteryManager.BATTERY_HEALTH_COLD -> "COLD"
            else -> "UNKNOWN"
        }
        battery.state = when (intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0)) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "CHARGING"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> "DISCHARGING"
            BatteryManager.BATTERY_STATUS_FULL -> "FULL"
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "NOT_CHARGING"
            else -> "UNKNOWN"
        }
        // Any other plug value, including 0 when unplugged, means the device runs on battery.
        battery.source = when (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
            BatteryManager.BATTERY_PLUGGED_AC -> "AC"
            BatteryManager.BATTERY_PLUGGED_USB -> "USB"
            BatteryManager.BATTERY_PLUGGED_WIRELESS -> "WIRELESS"
            else -> "BATTERY"
        }
        // Percent of a full charge, e.g. level 45 of scale 50 gives 90.
        battery.level = if (level >= 0 && scale > 0) level * 100f / scale else null
        battery.scale = scale
        // 0 when the broadcast carries no voltage.
        battery.voltageMillivolts = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)
        // The broadcast gives tenths of a degree.
        battery.temperatureDegreesCelsius = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f
        battery.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // computeChargeTimeRemaining exists from API 28 and returns a Long of milliseconds, or
            // -1 when no estimate can be made; older devices leave the field unset.
            battery.chargeTimeRemainingMs = batteryManager.computeChargeTimeRemaining().toInt()
        }
        battery.isBatterySaverMode = powerManager.isPowerSaveMode
        battery.currentNowMicroamps = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
        battery.chargeCounterMicroampHour = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)
        // The list is created on first use, so each reading is appended after those already in the
        // session.
        if (session.battery_sessions == null) {
            session.battery_sessions = ArrayList()
        }
        session.battery_sessions!!.add(battery)
    }

    companion object {
        /** One receiver for every started activity; onActivityStopped unregisters it. */
        @JvmField
        val batteryReceiver = BatteryInfoReceiver()

        /**
         * Records a reading on every battery change while the activity is started.
         */
        @JvmStatic
        fun register(activity: Activity) {
            // Battery changes are sticky, so the receiver gets the current state right after
            // registering and not only at the next change.
            activity.registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        }
    }
}

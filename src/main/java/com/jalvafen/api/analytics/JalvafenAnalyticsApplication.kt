/*
 * Hooks into every activity's lifecycle to drive analytics held in the shared AnalyticsState
 * object. Starting an activity registers sensor and battery tracking, and stopping it undoes both.
 * When a fragment-free screen resumes with analytics enabled, a session is filled with device and
 * screen data and passed to UploadRequest, and the view tree is handed to ViewTracker. On pause,
 * the session gets its end timestamps and any pending input session, and is passed to
 * UploadRequest again. Screens with fragments are left to ActivityFragmentTracker callbacks, which
 * are registered once per activity.
 */
package com.jalvafen.api.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.analytics.ActivityFragmentTracker
import analytics.AnalyticsState
import app.analytics.BatteryInfoTracker
import app.analytics.SensorData
import app.analytics.ViewTracker
import form.device.FormDiagnostics
import app.analytics.model.AnalyticsErrorLog
import app.analytics.model.FormSession
import app.request.UploadRequest

open class JalvafenAnalyticsApplication : Application(), Application.ActivityLifecycleCallbacks {

    /**
     * Marks activities whose fragment callbacks are already registered, so repeated resumes don't
     * register them twice; entries are removed in onActivityDestroyed.
     */
    private val fragmentTrackers = HashMap<Activity, FragmentManager.FragmentLifecycleCallbacks>()

    final override fun onCreate() {
        super.onCreate()
        val session = AnalyticsState.session
        // Registering the application itself routes every activity's lifecycle events to the
        // overrides below.
        registerActivityLifecycleCallbacks(this)
    }

    final override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    final override fun onActivityStarted(activity: Activity) {
        try {
            val session = AnalyticsState.session
            // Sensor and battery tracking start here and are torn down in onActivityStopped.
            SensorData.getInstance(activity).registerSensors()
            BatteryInfoTracker.register(activity)
        } catch (e: Exception) {
            // The key is the runtime class's simple name, so a later failure overwrites the
            // earlier entry.
            AnalyticsState.errors!![javaClass.simpleName] = AnalyticsErrorLog(e.toString(), e.localizedMessage)
        }
    }

    final override fun onActivityResumed(activity: Activity) {
        try {
            // Only a FragmentActivity has a support fragment manager; for any other activity it is
            // null and hasFragments becomes false.
            val fragmentManager = if (activity is FragmentActivity) {
                activity.getSupportFragmentManager()
            } else {
                null
            }
            val hasFragments = fragmentManager?.fragments?.isNotEmpty() ?: false

            // A plain Activity with analytics enabled always takes this branch, while a
            // FragmentActivity holding even one fragment goes to the else branch.
            if (!hasFragments && AnalyticsState.enabled) {
                AnalyticsState.userId = FormDiagnostics.randomId()
                AnalyticsState.startTime = System.currentTimeMillis()
                AnalyticsState.activityName = activity.localClassName
                // An existing session is reused, so its fields carry over between screens; only a
                // null session is replaced.
                AnalyticsState.session = AnalyticsState.session ?: FormSession(null)
                BatteryInfoTracker(activity).recordBatteryInfo()

                FormDiagnostics.recordOrientation(AnalyticsState.session, activity)

                // Device profile, root status and screen start data are written before the JSON is
                // built below, so that JSON includes them.
                FormDiagnostics.loadDeviceProfile(AnalyticsState.session!!, activity)
                AnalyticsState.session!!.is_rooted = FormDiagnostics.isRooted()
                AnalyticsState.session!!.screen_start_timestamp = AnalyticsState.startTime
                AnalyticsState.session!!.screen_name = AnalyticsState.activityName

                FormDiagnostics.buildSessionJson().let { json ->
                    UploadRequest(json, activity)
                }

                // The first child of the content frame is the layout the activity set, and it
                // becomes ViewTracker's root; a failed cast lands in the catch.
                val rootView = (activity.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
                ViewTracker(activity, rootView)
            } else {
                // This branch also handles a disabled fragment-free screen, which only clears the
                // paused flag.
                AnalyticsState.paused = false

                // Screens that host fragments are tracked through fragment lifecycle callbacks.
                if (fragmentManager != null && !fragmentTrackers.containsKey(activity)) {
                    val tracker = ActivityFragmentTracker(activity)
                    // The map entry added below stops a second resume of the same activity from
                    // registering these callbacks again.
                    val callbacks = tracker.callbacks as FragmentManager.FragmentLifecycleCallbacks
                    fragmentManager.registerFragmentLifecycleCallbacks(callbacks, false)
                    fragmentTrackers[activity] = callbacks
                }
            }
        } catch (e: Exception) {
            AnalyticsState.errors!![javaClass.simpleName] = AnalyticsErrorLog(e.toString(), e.localizedMessage)
        }
    }

    final override fun onActivityPaused(activity: Activity) {
        try {
            // Mirrors the resume check: any non-FragmentActivity counts as fragment-free.
            val hasFragments = (activity is FragmentActivity) && (activity.supportFragmentManager.fragments.size != 0)
            if (!hasFragments && AnalyticsState.enabled) {
                AnalyticsState.session = AnalyticsState.session ?: FormSession(null)
                // A pending input session from ViewTracker is moved into input_sessions, which is
                // created on first use, and then cleared so it is not added twice.
                if (ViewTracker.pendingSession != null) {
                    AnalyticsState.session = AnalyticsState.session ?: FormSession(null)
                    if (AnalyticsState.session!!.input_sessions == null) {
                        AnalyticsState.session!!.input_sessions = ArrayList()
                    }
                    AnalyticsState.session!!.input_sessions?.add(ViewTracker.pendingSession!!)
                    ViewTracker.pendingSession = null
                }

                // Total time is the pause time minus the start recorded at resume; for example, a
                // start of 1000 ms and a submission of 4500 ms give 3500.
                AnalyticsState.session!!.apply {
                    screen_name = AnalyticsState.activityName
                    submission_type = "Tapped"
                    submission_timestamp = System.currentTimeMillis()
                    screen_stop_timestamp = System.currentTimeMillis()
                    screen_start_timestamp = AnalyticsState.startTime
                    ms_screen_total_time = (submission_timestamp!! - AnalyticsState.startTime!!).toInt()
                }

                UploadRequest(FormDiagnostics.buildSessionJson(), activity)
            } else if (!hasFragments) {
                AnalyticsState.enabled = true
            }

            // This is set on every pause path, while onActivityResumed clears it only in its else
            // branch.
            AnalyticsState.paused = true
        } catch (e: Exception) {
            AnalyticsState.errors!![javaClass.simpleName] = AnalyticsErrorLog(e.toString(), e.localizedMessage)
        }
    }

    final override fun onActivityStopped(activity: Activity) {
        try {
            // The listener is unregistered and the motion and sensor flags are cleared, so the
            // next start begins from a reset state.
            val sensorData = SensorData.getInstance(activity)
            sensorData.sensorManager.unregisterListener(sensorData)
            sensorData.motionDetected = false
            sensorData.gyroscopeActive = false
            sensorData.accelerometerActive = false
            sensorData.magnetometerActive = false

            // Removes the receiver set up through BatteryInfoTracker.register in
            // onActivityStarted; unregistering a receiver that isn't registered throws
            // IllegalArgumentException, which the catch records.
            activity.unregisterReceiver(BatteryInfoTracker.batteryReceiver)
        } catch (e: Exception) {
            AnalyticsState.errors!![javaClass.simpleName] = AnalyticsErrorLog(e.toString(), e.localizedMessage)
        }
    }

    final override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    final override fun onActivityDestroyed(activity: Activity) {
        // Removing the entry drops the map's reference to the destroyed activity.
        fragmentTrackers.remove(activity)
    }
}

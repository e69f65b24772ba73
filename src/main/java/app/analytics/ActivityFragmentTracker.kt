/*
 * Fragment lifecycle callbacks that share AnalyticsState with the rest of screen tracking. On
 * resume they stamp a new user id, start time and screen name and attach a ViewTracker to the
 * fragment's view. On pause they fold in ViewTracker's pending input session, fill in the timing
 * and upload the session JSON.
 */
package app.analytics

import analytics.AnalyticsState
import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.analytics.model.FormSession
import app.request.UploadRequest
import form.device.FormDiagnostics

/**
 * Tracks each fragment of a fragment-hosting activity as its own screen: a resumed fragment opens
 * a form session under its class name, a paused one closes and uploads it.
 */
class ActivityFragmentTracker(private val activity: Activity) {

    /**
     * These callbacks act only once registered with a fragment manager; nothing in this class
     * registers them.
     */
    val callbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            if (!AnalyticsState.enabled) return
            AnalyticsState.userId = FormDiagnostics.randomId()
            AnalyticsState.startTime = System.currentTimeMillis()
            AnalyticsState.activityName = f.javaClass.simpleName
            // An open session is reused, so each fragment shown adds to it rather than starting a
            // new one.
            val session = AnalyticsState.session ?: FormSession(null)
            AnalyticsState.session = session
            session.screen_start_timestamp = AnalyticsState.startTime
            session.screen_name = AnalyticsState.activityName
            ViewTracker(activity, f.view)
        }

        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
            val startTime = AnalyticsState.startTime
            // Without a stored start time there is no screen span to measure, so the pause is
            // ignored.
            if (!AnalyticsState.enabled || startTime == null) return
            val session = AnalyticsState.session ?: FormSession(null)
            AnalyticsState.session = session
            ViewTracker.pendingSession?.let {
                if (session.input_sessions == null) {
                    session.input_sessions = ArrayList()
                }
                session.input_sessions!!.add(it)
                ViewTracker.pendingSession = null
            }
            val now = System.currentTimeMillis()
            session.screen_name = AnalyticsState.activityName
            session.submission_type = "Tapped"
            session.submission_timestamp = now
            session.screen_stop_timestamp = now
            session.screen_start_timestamp = startTime
            // Milliseconds on screen, e.g. resumed at 1000 and paused at 4500 gives 3500.
            session.ms_screen_total_time = (now - startTime).toInt()
            UploadRequest(FormDiagnostics.buildSessionJson(), activity)
        }
    }
}

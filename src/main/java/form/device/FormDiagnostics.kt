package form.device

import android.app.Activity
import android.content.Context
import android.content.ClipboardManager
import android.os.Build
import android.util.DisplayMetrics
import android.util.Size
import android.view.Surface
import android.view.WindowInsets
import analytics.AnalyticsState
import app.analytics.SensorData
import app.analytics.model.AnalyticsErrorLog
import app.analytics.model.FormSession
import app.analytics.model.PostPayLoad
import app.analytics.model.ScreenOrientationSession
import com.google.gson.Gson
import java.io.DataOutputStream
import java.io.File
import java.util.UUID

internal object FormDiagnostics {
    /**
     * Appends one orientation entry with a timestamp and an id. A null session is ignored, and a
     * missing list is created first.
     */
    fun recordOrientation(formSession: FormSession?, context: Activity) {
        if (formSession == null) return
        if (formSession?.screen_orientation_sessions == null) {
            formSession?.screen_orientation_sessions = ArrayList()
        }
        val rotationSession = ScreenOrientationSession()
        val windowManager = context.windowManager
        // Before API 30 the default display is used. Later, Activity.display may be null, and a
        // null rotation ends in SCREEN_ORIENTATION_LANDSCAPE below.
        val rotation = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) windowManager.defaultDisplay
            .rotation else context.display?.rotation
        val height: Int
        val width: Int
        // On API 30 and later, the size is the window bounds minus navigation bar and cutout
        // insets. For example, 1080x2400 bounds with 66 top and 126 bottom insets give 1080x2208.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout())
            val insetsWidth = insets.right + insets.left
            val insetsHeight = insets.top + insets.bottom
            val b = windowMetrics.bounds
            val displaySize = Size(b.width() - insetsWidth, b.height() - insetsHeight)
            height = displaySize.height
            width = displaySize.width
        } else {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            width = displayMetrics.widthPixels
            height = displayMetrics.heightPixels
        }
        // True when the device's natural orientation is portrait
        val orientation =
            if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height
            ) when (rotation) {
                Surface.ROTATION_0 -> "PORTRAIT"
                // Example: ROTATION_90 with width 2208 and height 1080 takes this branch and gives
                // LANDSCAPE.
                Surface.ROTATION_90 -> "LANDSCAPE"
                Surface.ROTATION_180 -> "REVERSE_PORTRAIT"
                Surface.ROTATION_270 -> "REVERSE_LANDSCAPE"
                else -> "SCREEN_ORIENTATION_PORTRAIT"
            } else when (rotation) {
                // Reached when the rotation disagrees with the size, e.g. ROTATION_0 with width
                // above height gives LANDSCAPE. An equal width and height also lands here.
                Surface.ROTATION_0 -> "LANDSCAPE"
                Surface.ROTATION_90 -> "PORTRAIT"
                Surface.ROTATION_180 -> "REVERSE_LANDSCAPE"
                Surface.ROTATION_270 -> "REVERSE_PORTRAIT"
                else -> "SCREEN_ORIENTATION_LANDSCAPE"
            }
        rotationSession.screen_orientation = orientation
        rotationSession.screen_orientation_timestamp = System.currentTimeMillis()
        rotationSession.screen_orientation_session_id = randomId()
        formSession?.screen_orientation_sessions?.add(rotationSession)
    }

    /**
     * Copies sensor flags into formSession. A failure is logged and leaves the flags after the
     * failing one unset.
     */
    fun loadDeviceProfile(formSession: FormSession, context: Context) {
        try {
            val sensorData = SensorData.getInstance(context)
            formSession.is_gyroscope = sensorData.gyroscopeActive
            formSession.is_accelerometer = sensorData.accelerometerActive
            formSession.is_magnetometer = sensorData.magnetometerActive
            formSession.is_device_motion = sensorData.motionDetected
        } catch (exception: Exception) {
            logError(
                FormDiagnostics::class.java.simpleName,
                exception
            )
        }
    }

    /**
     * Returns the first clip item's text, or null when there is no clip, the clip has no items, or
     * reading fails.
     */
    fun readClipboardText(context: Context): String? =try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = clipboard.primaryClip
            if (clip != null && clip.itemCount > 0) {
                val text = clip.getItemAt(0)
                text?.text?.toString()
            } else {
                null
            }
        } catch (e: Exception) {
            AnalyticsState.errors!![FormDiagnostics::class.java.simpleName] =
                AnalyticsErrorLog(e.toString(), e.localizedMessage)
            null
        }

    /**
     * Returns the pending session as JSON, or an empty string when there is none or serialization
     * fails.
     */
    fun buildSessionJson(): String {
        var payload: PostPayLoad? = PostPayLoad()
        val session = AnalyticsState.session
        // Consumes the session by clearing AnalyticsState.session, so a later call without a new session
        // returns an empty string.
        if (session != null) {
            payload?.form_data = session
            session?.form_session_id = AnalyticsState.userId
            session?.screen_name = AnalyticsState.activityName
            AnalyticsState.session = null
        }
        if (payload?.form_data != null) {
            payload.merchant_id = AnalyticsState.merchantId
            // A session id is generated once and reused by later calls.
            AnalyticsState.sessionId = AnalyticsState.sessionId ?: UUID.randomUUID().toString().replace("-", "")
            payload.session_id = AnalyticsState.sessionId
        }
        if (payload?.form_data == null) {
            payload = null
        }
        if (payload != null) {
            try {
                return Gson().toJson(payload).toString()
            } catch (exception: Exception) {
                logError(
                    FormDiagnostics::class.java.simpleName,
                    exception
                )
            }
        }
        return ""
    }

    /**
     * Gives 32 hex characters: a random UUID with its four hyphens removed.
     */
    fun randomId(): String = UUID.randomUUID().toString().replace("-", "")

    /**
     * True whenever su starts and the writes succeed, whatever its exit code. Failing to start su
     * gives false.
     */
    fun isRooted(): Boolean = try {
            val su = Runtime.getRuntime().exec("su", null, File("/"))
            val dos = DataOutputStream(su.outputStream)
            dos.writeBytes("pwd\n")
            dos.writeBytes("exit\n")
            dos.flush()
            su.waitFor()
            su.destroy()
            true
        } catch (exception: Exception) {
            false
        }

    /**
     * Keeps one error per class name, so a later error replaces the earlier one. Throws
     * NullPointerException if AnalyticsState.errors is null.
     */
    fun logError(className: String, exception: Exception) {
        AnalyticsState.errors!![className] = AnalyticsErrorLog(
            exception.toString(),
            exception.localizedMessage
        )
    }
}

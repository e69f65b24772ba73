package analytics

import app.analytics.model.AnalyticsErrorLog
import app.analytics.model.FormSession

/**
 * The screen-tracking state shared by the activity callbacks: the open form session, the current
 * screen and when it started, whether tracking is on or paused, and the errors caught per class.
 */
object AnalyticsState {
    @JvmField
    var session: FormSession? = null

    @JvmField
    var errors: HashMap<String, AnalyticsErrorLog>? = HashMap()

    @JvmField
    var enabled = true

    @JvmField
    var paused = false

    @JvmField
    var userId: String? = null

    @JvmField
    var startTime: Long? = null

    @JvmField
    var activityName: String? = null

    @JvmField
    var merchantId: Int? = null

    @JvmField
    var sessionId: String? = null
}

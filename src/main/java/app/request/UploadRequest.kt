/*
 * Construction only reads the current AnalyticsState.session into a local value, which may be
 * null.
 */
package app.request

import android.content.Context
import analytics.AnalyticsState
import app.analytics.model.FormSession

class UploadRequest(requestBody: String, context: Context)  {
    init {
        val formSession: FormSession? = AnalyticsState.session
    }
}

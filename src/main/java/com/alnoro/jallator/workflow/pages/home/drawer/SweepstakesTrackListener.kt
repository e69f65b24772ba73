/*
 * Logs the result or error of a drawer_sweepstakes tracking call under the trackEvent tag; the
 * drawer's screen-entry event uses it.
 */
package com.alnoro.jallator.workflow.pages.home.drawer

import app.core.ApiClient
import app.log.Logger
import org.json.JSONObject

internal class SweepstakesTrackListener : ApiClient.ApiCallback() {
    override fun onSuccess(result: JSONObject) {
        Logger.d("trackEvent", " drawer_sweepstakes$result")
    }

    override fun onError(error: JSONObject) {
        Logger.d("trackEvent", " drawer_sweepstakes$error")
    }
}

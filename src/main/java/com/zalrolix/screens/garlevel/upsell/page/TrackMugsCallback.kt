package com.zalrolix.screens.garlevel.upsell.page

import apiclient.ApiObserver
import app.log.Logger
import org.json.JSONObject

/**
 * Logs the outcome of the trackMugs request and changes no state.
 */
class TrackMugsCallback : ApiObserver() {
    override fun onSuccess(result: Any) {
        // A success result must be a JSONObject, or the cast throws.
        Logger.d("trackMugs", "result = " + result as JSONObject)
    }

    override fun onFailure(error: String) {
        Logger.d("trackMugs", "result = $error")
    }

    override fun onFinish() {}
}

package com.zalrolix.screens.garlevel.upsell.page

import apiclient.ApiObserver
import app.log.Logger
import org.json.JSONObject

class TrackMugsResultCallback : ApiObserver() {
    override fun onSuccess(result: Any) {
        // A success result must be a JSONObject, or the cast throws before logging.
        Logger.d("trackMugs", "result = " + result as JSONObject)
    }

    override fun onFailure(error: String) {
        Logger.d("trackMugs", "result = $error")
    }

    override fun onFinish() {}
}

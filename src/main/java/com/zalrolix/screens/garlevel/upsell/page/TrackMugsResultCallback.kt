/*
 * Logs a trackMugs API response at debug level under the same tag and message format for both the
 * JSON success result and the failure text.
 */
package com.zalrolix.screens.garlevel.upsell.page

import apiclient.ApiObserver
import app.log.Logger
import org.json.JSONObject

class TrackMugsResultCallback : ApiObserver<JSONObject>() {
    override fun onSuccess(result: JSONObject?) {
        Logger.d("trackMugs", "result = " + result)
    }

    override fun onFailure(error: String?) {
        Logger.d("trackMugs", "result = $error")
    }

    override fun onFinish() {}
}

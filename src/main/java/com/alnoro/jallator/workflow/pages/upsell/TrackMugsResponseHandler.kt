/*
 * Callback for an API request that logs the JSON of a successful response and ignores errors.
 */
package com.alnoro.jallator.workflow.pages.upsell

import app.core.ApiClient
import app.log.Logger
import org.json.JSONObject

class TrackMugsResponseHandler : ApiClient.ApiCallback() {

    override fun onSuccess(json: JSONObject?) {
        Logger.d("urlTrackMugs", json?.toString() ?: "")
    }

    override fun onError(json: JSONObject?) {
    }
}

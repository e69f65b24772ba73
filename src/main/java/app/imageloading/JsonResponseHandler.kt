/*
 * ApiObserver for JSON responses whose success, failure and finish callbacks all do nothing.
 */
package app.imageloading

import apiclient.ApiObserver
import org.json.JSONObject

class JsonResponseHandler : ApiObserver<JSONObject>() {

    override fun onSuccess(response: JSONObject?) {
    }

    override fun onFailure(msg: String) {
    }

    override fun onFinish() {

    }
}

package app.imageloading

import apiclient.ApiObserver
import org.json.JSONObject

class JsonResponseHandler : ApiObserver() {

    override fun onSuccess(response: Any?) {
        // Throws ClassCastException for any non-null response that is not a JSONObject.
        response as JSONObject?

    }

    override fun onFailure(msg: String) {
    }

    override fun onFinish() {

    }
}

/*
 * Handles the remote config reply by parsing the JSON under value with Gson into
 * ChatGPTConfigResponse and storing it in TipState.tipHelper, which MessagesFetcher reads for its
 * count.
 */
package app.chatgpt3

import app.chatgpt4.ChatGPTConfigResponse
import app.core3.AppState
import app.tips.TipState
import com.bumptech.glide.Glide
import com.alnoro.wrenda.commonlibrary.tools.network.GSONUtil
import apiclient.ApiObserver
import org.json.JSONObject

class RemoteConfigCallback : ApiObserver<JSONObject>() {
    override fun onSuccess(body: JSONObject?) {
        // A null body or a missing value object leaves the earlier config in place.
        body?.let { json ->
            json.optJSONObject("value")?.let { values ->
                TipState.tipHelper = GSONUtil.getGsonInstance()
                    .fromJson(values.toString(), ChatGPTConfigResponse::class.java)

                // Preload the magic message button image
                Glide.with(AppState.application).load(TipState.tipHelper?.btnMagicMessageUrl).preload()
            }
        }
    }

    /**
     * Failures keep whatever config was stored before.
     */
    override fun onFailure(msg: String?) {}
    override fun onFinish() {}
}

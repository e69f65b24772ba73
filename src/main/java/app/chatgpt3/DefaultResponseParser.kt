/*
 * Turns a server JSON object into a ChatGPTMessageResponse whose single list entry is the
 * magic_message text, with ts as thread key.
 */
package app.chatgpt3

import app.chatgpt4.ChatGPTMessageResponse
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.network.model.DefaultResponse
import org.json.JSONObject

object DefaultResponseParser :
    (JSONObject) -> DefaultResponse {
    override fun invoke(json: JSONObject): DefaultResponse =
        ChatGPTMessageResponse(
            arrayListOf(
                json.optString(
                    "magic_message"
                )
            )
        ).apply {
            threadKey = json.optString("ts")
            // A missing result key reads as success; absent magic_message, ts or message become
            // empty strings through optString.
            success = JsonUtil.optBoolean(json, "result", true)
            message = json.optString("message")
        }
}

/*
 * A Gson-mapped reply holding a list of generated messages and a count of remaining calls. equals,
 * hashCode and toString cover both values, and toString labels the count remainNum.
 */
package app.chatgpt4

import com.google.gson.annotations.SerializedName
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.network.model.DefaultResponse

class ChatGPTMessageResponse(
    @field:SerializedName("magic_messages")
    val magicMessages: List<String>?,
) : DefaultResponse() {
    @SerializedName("remain_call_number")
    private val remainCallNumber = 10

    override fun toString(): String {
        return "ChatGPTMessageResponse(" +
                "magicMessages=$magicMessages, " +
                "remainNum=$remainCallNumber)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChatGPTMessageResponse) return false
        val that = other
        if (this.magicMessages != that.magicMessages) return false
        return this.remainCallNumber == that.remainCallNumber
    }

    override fun hashCode(): Int {
        var result = magicMessages?.hashCode() ?: 0
        result = 31 * result + remainCallNumber
        return result
    }
}

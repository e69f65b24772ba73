package app.chatgpt3

import android.annotation.SuppressLint
import app.chatgpt.ChatGPTMessageDao
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.database.ChatGPTMessageDatabase

object ChatRepository {
    /**
     * Fetched once, on first access to this object, and shared by every caller.
     */
    @JvmField val database: ChatGPTMessageDao = ChatGPTMessageDatabase.getMessageDao()

    /**
     * The returned subscription is deliberately discarded, hence the suppression.
     */
    @SuppressLint("CheckResult")
    @JvmStatic
    fun warmUp() {
        // Runs one query on the DAO and ignores the result
        database.messages.async().subscribe()
    }
}

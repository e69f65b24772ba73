/*
 * Holds one generated message with its prompt, category and date.
 */
package app.chatgpt2

import java.util.Date

data class ChatGPTMessage(
    @JvmField val messageId: String,
    val categoryId: String,
    val prompt: String,
    val message: String,
    val date: Date
)

package app.chatgpt

import app.chatgpt2.ChatGPTMessage
import c3.k_2
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.database.ChatGPTMessageDatabase
import i3.i_2

class ChatGPTMessageInsertAdapter(
    val dao: ChatGPTMessageDaoImpl,
    database: ChatGPTMessageDatabase
) : k_2<ChatGPTMessage>(database) {

    /**
     * Indices are 1-based and follow the column order in createQuery, so changing one means
     * changing both.
     */
    override fun bind(statement: i_2, entity: ChatGPTMessage) {
        if (entity.messageId == null) {
            statement.g0(1)
        } else {
            statement.O(1, entity.messageId)
        }
        if (entity.categoryId == null) {
            statement.g0(2)
        } else {
            statement.O(2, entity.categoryId)
        }
        if (entity.prompt == null) {
            statement.g0(3)
        } else {
            statement.O(3, entity.prompt)
        }
        if (entity.message == null) {
            statement.g0(4)
        } else {
            statement.O(4, entity.message)
        }
        // The date column is stored as epoch milliseconds
        statement.T(5, entity.date.time)
    }

    /**
     * OR REPLACE overwrites a row that conflicts on a unique key instead of failing.
     */
    override fun createQuery(): String {
        return "INSERT OR REPLACE INTO `ChatGPTMessage` (`messageId`,`categoryId`,`prompt`,`message`,`date`) VALUES (?,?,?,?,?)"
    }
}

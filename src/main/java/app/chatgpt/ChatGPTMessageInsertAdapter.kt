/*
 * Binds a ChatGPTMessage's fields into the positional INSERT OR REPLACE statement that Room's
 * insertion adapter runs. bind fills parameters 1 to 5 in the column order that createQuery lists,
 * so the two must change together.
 */
package app.chatgpt

import app.chatgpt2.ChatGPTMessage
import androidx.room.EntityInsertionAdapter
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.database.ChatGPTMessageDatabase
import androidx.sqlite.db.SupportSQLiteStatement

class ChatGPTMessageInsertAdapter(
    val dao: ChatGPTMessageDao2,
    database: ChatGPTMessageDatabase
) : EntityInsertionAdapter<ChatGPTMessage>(database) {

    override fun bind(statement: SupportSQLiteStatement, entity: ChatGPTMessage) {
        // Each nullable text column is bound as SQL NULL when empty, because bindString needs a
        // non-null value.
        if (entity.messageId == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, entity.messageId)
        }
        if (entity.categoryId == null) {
            statement.bindNull(2)
        } else {
            statement.bindString(2, entity.categoryId)
        }
        if (entity.prompt == null) {
            statement.bindNull(3)
        } else {
            statement.bindString(3, entity.prompt)
        }
        if (entity.message == null) {
            statement.bindNull(4)
        } else {
            statement.bindString(4, entity.message)
        }
        // The date column is stored as epoch milliseconds
        statement.bindLong(5, entity.date.time)
    }

    /**
     * The placeholder order fixes the indexes used in bind: messageId is 1, categoryId 2, prompt
     * 3, message 4 and date 5.
     */
    override fun createQuery(): String {
        return "INSERT OR REPLACE INTO `ChatGPTMessage` (`messageId`,`categoryId`,`prompt`,`message`,`date`) VALUES (?,?,?,?,?)"
    }
}

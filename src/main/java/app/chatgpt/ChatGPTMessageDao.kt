package app.chatgpt

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.chatgpt2.ChatGPTMessage
import fq.b_2
import fq.v_2

@Dao
interface ChatGPTMessageDao {

    @Query("SELECT * FROM ChatGPTMessage")
    fun getAllMessages(): v_2<List<ChatGPTMessage>>

    /**
     * Room reads a nonzero count as true and zero as false.
     */
    @Query("SELECT COUNT(*) from ChatGPTMessage WHERE messageId = :messageId")
    fun hasMessage(messageId: String): v_2<Boolean>

    @Query("DELETE FROM ChatGPTMessage WHERE messageId = :messageId")
    fun deleteMessage(messageId: String): b_2

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMessageId(message: ChatGPTMessage): v_2<Int>

    @Query("SELECT count(messageId) FROM ChatGPTMessage WHERE categoryId = :categoryId")
    fun countByCategory(categoryId: String): v_2<Int>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveMessage(message: ChatGPTMessage): b_2

    /**
     * Returns up to limit messages of the category, newest first.
     */
    @Query("SELECT * FROM ChatGPTMessage WHERE categoryId = :categoryId ORDER BY date DESC LIMIT :limit")
    fun getMessagesPage(limit: Int, categoryId: String): v_2<List<ChatGPTMessage>>

    /**
     * Keeps the newest keep messages of the category and deletes the rest. SQLite needs a LIMIT
     * before OFFSET, and the count covers every row. Example: with 12 messages and keep 10, the
     * two oldest go.
     */
    @Query("DELETE FROM ChatGPTMessage WHERE messageId IN (SELECT messageId FROM ChatGPTMessage WHERE categoryId = :categoryId ORDER BY date DESC LIMIT (SELECT COUNT(messageId) FROM ChatGPTMessage WHERE categoryId = :categoryId ORDER BY date DESC) OFFSET :keep)")
    fun deleteOlderThan(keep: Int, categoryId: String): b_2
}

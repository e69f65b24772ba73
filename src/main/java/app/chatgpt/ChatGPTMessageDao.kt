/*
 * Declares Room queries over the ChatGPTMessage table that return RxJava Single or Completable
 * values, so nothing runs until a caller subscribes. Messages are grouped by categoryId and
 * ordered by date for paging and trimming.
 */
package app.chatgpt

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.chatgpt2.ChatGPTMessage
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

@Dao
interface ChatGPTMessageDao {

    @Query("SELECT * FROM ChatGPTMessage")
    fun getAllMessages(): Single<List<ChatGPTMessage>>

    @Query("SELECT COUNT(*) from ChatGPTMessage WHERE messageId = :messageId")
    fun hasMessage(messageId: String): Single<Boolean>

    @Query("DELETE FROM ChatGPTMessage WHERE messageId = :messageId")
    fun deleteMessage(messageId: String): Completable

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMessageId(message: ChatGPTMessage): Single<Int>

    @Query("SELECT count(messageId) FROM ChatGPTMessage WHERE categoryId = :categoryId")
    fun countByCategory(categoryId: String): Single<Int>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveMessage(message: ChatGPTMessage): Completable

    /**
     * Returns the newest messages of a category first, at most limit rows.
     */
    @Query("SELECT * FROM ChatGPTMessage WHERE categoryId = :categoryId ORDER BY date DESC LIMIT :limit")
    fun getMessagesPage(limit: Int, categoryId: String): Single<List<ChatGPTMessage>>

    /**
     * Keeps the newest keep rows of the category and deletes the rest. The inner select sorts by
     * date descending, skips keep rows with OFFSET, and uses the category's row count as LIMIT.
     * For example, with 10 rows and keep 3, the 7 oldest are deleted.
     */
    @Query("DELETE FROM ChatGPTMessage WHERE messageId IN (SELECT messageId FROM ChatGPTMessage WHERE categoryId = :categoryId ORDER BY date DESC LIMIT (SELECT COUNT(messageId) FROM ChatGPTMessage WHERE categoryId = :categoryId ORDER BY date DESC) OFFSET :keep)")
    fun deleteOlderThan(keep: Int, categoryId: String): Completable
}

/*
 * Marks a category in CategoryInfo by running the DAO's shared UpsertPromptExceededStatement
 * inside one transaction. It binds categoryId and sets everPromptChatGPTExceedsCount to 1, since
 * exceeded is fixed true. Under INSERT OR REPLACE, a row clashing on a unique key is deleted
 * first, so that row's other columns fall back to their defaults.
 */
package app.chatgpt;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class SetPromptExceededCallable implements Callable {
    public final String categoryId;
    public final boolean exceeded;
    public final ChatGPTMessageDao2 owner;

    public SetPromptExceededCallable(ChatGPTMessageDao2 owner, String categoryId) {
        this.owner = owner;
        this.categoryId = categoryId;
        this.exceeded = true;
    }

    @Override
    public final Object call() throws Exception {
        SupportSQLiteStatement sqlStatement = owner.upsertPromptStatement.acquire();

        String categoryId = this.categoryId;

        if (categoryId == null) {
            sqlStatement.bindNull(1);
        } else {
            sqlStatement.bindString(1, categoryId);
        }

        sqlStatement.bindLong(2, exceeded ? 1 : 0);
        owner.database.beginTransaction();
        try {
            sqlStatement.executeInsert();

            owner.database.setTransactionSuccessful();

            return null;
        } finally {
            owner.database.endTransaction();

            owner.upsertPromptStatement.release(sqlStatement);
        }
    }
}

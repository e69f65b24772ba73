/*
 * Trims one category to its newest keepCount messages by running the DAO's shared
 * TrimCategoryStatement in a transaction, then releases the statement in finally even if the
 * delete throws.
 */
package app.chatgpt;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class TrimCategoryMessagesCallable implements Callable {
    public final int keepCount;

    public final String categoryId;

    public final ChatGPTMessageDao2 owner;

    public TrimCategoryMessagesCallable(ChatGPTMessageDao2 owner, String categoryId, int keepCount) {
        this.owner = owner;
        this.categoryId = categoryId;
        this.keepCount = keepCount;
    }

    @Override
    public final Object call() throws Exception {
        SupportSQLiteStatement sqlStatement = owner.trimStatement.acquire();

        String categoryId = this.categoryId;

        if (categoryId == null) {
            sqlStatement.bindNull(1);
        } else {
            sqlStatement.bindString(1, categoryId);
        }

        // The same categoryId fills both placeholders: the outer DELETE filter and the subquery
        // that picks the rows to keep.
        categoryId = this.categoryId;

        if (categoryId == null) {
            sqlStatement.bindNull(2);
        } else {
            sqlStatement.bindString(2, categoryId);
        }

        // keepCount fills LIMIT: 0 keeps nothing and empties the category, while a negative value
        // keeps every row.
        sqlStatement.bindLong(3, keepCount);
        owner.database.beginTransaction();
        try {
            sqlStatement.executeUpdateDelete();
            owner.database.setTransactionSuccessful();
            return null;
        } finally {
            owner.database.endTransaction();
            owner.trimStatement.release(sqlStatement);
        }
    }
}

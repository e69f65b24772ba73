/*
 * Deletes every ChatGPTMessage whose categoryId equals the fixed id set in the constructor. It
 * runs the DAO's shared ClearCategoryStatement in one transaction and returns the deleted row
 * count as an Integer.
 */
package app.chatgpt;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class ClearDefaultCategoryCallable implements Callable {
    public final String categoryId;
    public final ChatGPTMessageDao2 owner;

    public ClearDefaultCategoryCallable(ChatGPTMessageDao2 owner) {
        this.owner = owner;
        this.categoryId = "5";
    }

    @Override
    public final Object call() throws Exception {
        SupportSQLiteStatement sqlStatement = owner.clearCategoryStatement.acquire();
        String categoryId = this.categoryId;
        if (categoryId == null) {
            sqlStatement.bindNull(1);
        } else {
            sqlStatement.bindString(1, categoryId);
        }
        this.owner.database.beginTransaction();
        try {
            int count = sqlStatement.executeUpdateDelete();
            this.owner.database.setTransactionSuccessful();
            return count;
        } finally {
            this.owner.database.endTransaction();
            // Released in finally so the shared statement returns to the DAO even when the delete
            // throws.
            this.owner.clearCategoryStatement.release(sqlStatement);
        }
    }
}

package app.chatgpt;

import i3.i_2;

import java.util.concurrent.Callable;

/**
 * Deletes all messages of the fixed category "5" and returns the number of rows deleted.
 */
public final class ClearDefaultCategoryCallable implements Callable {
    public final String categoryId;
    public final ChatGPTMessageDao2 owner;

    public ClearDefaultCategoryCallable(ChatGPTMessageDao2 owner) {
        this.owner = owner;
        this.categoryId = "5";
    }

    @Override
    public final Object call() throws Exception {
        i_2 sqlStatement = owner.clearCategoryStatement.acquire();
        String categoryId = this.categoryId;
        // categoryId is final and set to "5", so this branch is never taken.
        if (categoryId == null) {
            sqlStatement.g0(1);
        } else {
            sqlStatement.O(1, categoryId);
        }
        this.owner.database.beginTransaction();
        try {
            int count = sqlStatement.j();
            this.owner.database.setTransactionSuccessful();
            return count;
        } finally {
            this.owner.database.endTransaction();
            this.owner.clearCategoryStatement.release(sqlStatement);
        }
    }
}

/*
 * Shared DELETE that removes every ChatGPTMessage of the categoryId bound at parameter 1;
 * ClearDefaultCategoryCallable acquires, runs and releases it.
 */
package app.chatgpt;

import androidx.room.SharedSQLiteStatement;

import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.database.ChatGPTMessageDatabase;

public final class ClearCategoryStatement extends SharedSQLiteStatement {
    public ClearCategoryStatement(ChatGPTMessageDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "\nDELETE FROM ChatGPTMessage\nWHERE categoryId = ? \n";
    }
}

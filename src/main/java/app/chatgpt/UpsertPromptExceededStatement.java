/*
 * Shared upsert that writes a CategoryInfo row from categoryId and everPromptChatGPTExceedsCount;
 * SetPromptExceededCallable binds and runs it, and it replaces any row that clashes on a unique
 * key.
 */
package app.chatgpt;

import androidx.room.SharedSQLiteStatement;

import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.database.ChatGPTMessageDatabase;

public final class UpsertPromptExceededStatement extends SharedSQLiteStatement {
    public UpsertPromptExceededStatement(ChatGPTMessageDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "\nINSERT OR REPLACE INTO CategoryInfo (categoryId, everPromptChatGPTExceedsCount)\nVALUES (?, ?)\n";
    }
}

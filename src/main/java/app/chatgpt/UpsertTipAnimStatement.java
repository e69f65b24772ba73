/*
 * Shared upsert that writes a CategoryInfo row from categoryId and showedChatGPTTipAnim, bound as
 * parameters 1 and 2, replacing any row that clashes on a unique key.
 */
package app.chatgpt;

import androidx.room.SharedSQLiteStatement;

import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.database.ChatGPTMessageDatabase;

public final class UpsertTipAnimStatement extends SharedSQLiteStatement {
    public UpsertTipAnimStatement(ChatGPTMessageDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "\nINSERT OR REPLACE INTO CategoryInfo (categoryId, showedChatGPTTipAnim)\nVALUES (?, ?)\n";
    }
}

/*
 * Deletes the messages of one category that are not among its newest rows by date; the parameters
 * are categoryId twice, then the number of rows to keep.
 */
package app.chatgpt;

import androidx.room.SharedSQLiteStatement;

import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.database.ChatGPTMessageDatabase;

public final class TrimCategoryStatement extends SharedSQLiteStatement {
    public TrimCategoryStatement(ChatGPTMessageDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "\nDELETE FROM ChatGPTMessage\nWHERE categoryId = ? AND messageId NOT IN\n(SELECT messageId FROM ChatGPTMessage WHERE categoryId = ? ORDER BY date DESC LIMIT ?)\n";
    }
}

/*
 * Room delete adapter that removes a ChatGPTMessage row by its messageId alone, binding no other
 * field; ChatGPTMessageDao2.insertMessageId runs it in a transaction.
 */
package app.chatgpt;

import app.chatgpt2.ChatGPTMessage;

import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.database.ChatGPTMessageDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class MessageDeleteAdapter extends androidx.room.EntityDeletionOrUpdateAdapter {
    public MessageDeleteAdapter(ChatGPTMessageDatabase chatGPTMessageDatabase) {
        super(chatGPTMessageDatabase);
    }

    @Override
    public final void bind(SupportSQLiteStatement sqlStatement, Object obj) {
        String str = ((ChatGPTMessage) obj).messageId;
        // A null messageId binds NULL, which matches no row, so the delete removes nothing.
        if (str == null) {
            sqlStatement.bindNull(1);
        } else {
            sqlStatement.bindString(1, str);
        }
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `ChatGPTMessage` WHERE `messageId` = ?";
    }
}

package app.chatgpt;

import c3.x_2;

import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.database.ChatGPTMessageDatabase;

/**
 * REPLACE deletes a conflicting row first, so CategoryInfo columns not listed here revert to their
 * defaults.
 */
public final class UpsertPromptExceededStatement extends x_2 {
    public UpsertPromptExceededStatement(ChatGPTMessageDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "\nINSERT OR REPLACE INTO CategoryInfo (categoryId, everPromptChatGPTExceedsCount)\nVALUES (?, ?)\n";
    }
}

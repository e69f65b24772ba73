package app.chatgpt;

import c3.x_2;

import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.database.ChatGPTMessageDatabase;

/**
 * Same replace rule: everPromptChatGPTExceedsCount is not carried over when a row is replaced.
 */
public final class UpsertTipAnimStatement extends x_2 {
    public UpsertTipAnimStatement(ChatGPTMessageDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "\nINSERT OR REPLACE INTO CategoryInfo (categoryId, showedChatGPTTipAnim)\nVALUES (?, ?)\n";
    }
}

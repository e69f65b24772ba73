package app.chatgpt;

import c3.x_2;

import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.database.ChatGPTMessageDatabase;

/**
 * Removes every message in one category; a null category matches nothing.
 */
public final class ClearCategoryStatement extends x_2 {
    public ClearCategoryStatement(ChatGPTMessageDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "\nDELETE FROM ChatGPTMessage\nWHERE categoryId = ? \n";
    }
}

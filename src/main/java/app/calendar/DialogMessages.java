/*
 * Fills a shared map with one localized message when the class initializes; getDialogMessages
 * hands out that same mutable map.
 */
package app.calendar;

import app.resources.CurrencyFormatter;

import com.zalrolix.fpuk.R;

import java.util.HashMap;

public class DialogMessages {

    public static HashMap<String, String> dialogMessages = new HashMap<>();

    static {
        dialogMessages.put("KEY_PHOTO_ALREADY_SELECTED_MSG", CurrencyFormatter.getString(R.string.CAL_TXT_DLG_MESSAGE_ALREADY_SELECTED));
    }

    public static HashMap<String, String> getDialogMessages() {
        return dialogMessages;
    }
}

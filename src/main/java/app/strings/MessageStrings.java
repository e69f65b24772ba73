/*
 * Maps integer keys to localized messages: some keys are view ids from R.id, others are the
 * numeric constants declared here for messages that have no view. The map is static and is filled
 * only when the constructor runs, which getInstance triggers on its first call. getMessage does
 * not create the instance itself, so it returns null for every key until getInstance has been
 * called. Each string is resolved through LocaleHelper when the map is filled, so it reflects the
 * locale active at that moment.
 */
package app.strings;

import com.zalrolix.fpuk.R;

import java.util.HashMap;

import app.analytics.tracking.LocaleHelper;

public final class MessageStrings {
    public static MessageStrings _instance;

    /**
     * Shared by all instances; each construction puts every entry again, replacing earlier values
     * with strings in the current locale.
     */
    public static HashMap<Integer, String> objects = new HashMap<>();

    /**
     * Keys for messages that have no matching view id.
     */
    public static final Integer keyPleaseSelectCountry = 500001;
    public static final Integer keyPleaseSelectLanguage = 500002;
    public static final Integer keyEmailNotification= 500003;
    public static final Integer keyImageGrayToColor = 500004;
    public static final Integer keyImageColorToGray = 500005;
    public static final Integer keyQuantityIncreased = 50006;
    public static final Integer keyQuantityDecreased = 50007;

    public MessageStrings() {
        // Entries keyed by a view id hold that view's message, for example
        // getMessage(R.id.increment) returns the TXT_INCREASE_QUANTITY text.
        objects.put(R.id.shopping_cart_title_visa, LocaleHelper.getString(R.string.TXT_SUPPORT_PAYMENT_METHODS));
        objects.put(keyPleaseSelectCountry, LocaleHelper.getString(R.string.TXT_PLEASE_SELECT_COUNTRY));
        objects.put(keyPleaseSelectLanguage, LocaleHelper.getString(R.string.TXT_PLEASE_SELECT_LANGUAGE));
        objects.put(R.id.welcome_product_info, LocaleHelper.getString(R.string.TXT_WHERE_GET_FREE));
        objects.put(R.id.welcome_action_bar_branding, LocaleHelper.getString(R.string.TXT_FREE_PRINTS_MESSAGE));
        objects.put(R.id.earn_bonus_layout, LocaleHelper.getString(R.string.TXT_EARN_BONUS_PRINTS));
        objects.put(R.id.welcome_drawer_button, LocaleHelper.getString(R.string.TXT_MENU_BUTTON));
        objects.put(R.id.image_close, LocaleHelper.getString(R.string.TXT_CLOSE_PROMO_OVERLAY));
        objects.put(keyEmailNotification, LocaleHelper.getString(R.string.TXT_EMAIL_NOTIFICATION));
        objects.put(R.id.btnCreditCardPay, LocaleHelper.getString(R.string.strPay));
        objects.put(R.id.root_layout, LocaleHelper.getString(R.string.TXT_TAP_TO_GET_START));
        objects.put(R.id.iv_invite_question, LocaleHelper.getString(R.string.TXT_INVITE_CODE_HELP));
        objects.put(R.id.purplerain_subtotal_bar_sub_title_info, LocaleHelper.getString(R.string.TXT_SUB_TOTAL_INFO));
        objects.put(R.id.leftButton, LocaleHelper.getString(R.string.TXT_PREVIOUS_INFO));
        objects.put(R.id.rightButton, LocaleHelper.getString(R.string.TXT_NEXT_INFO));
        objects.put(R.id.image_edit, LocaleHelper.getString(R.string.TXT_EDIT_ADDRESS_INFO));
        objects.put(R.id.leftArrow, LocaleHelper.getString(R.string.TXT_PREVIOUS_SIZE_LISE));
        objects.put(R.id.rightArrow, LocaleHelper.getString(R.string.TXT_NEXT_SIZE));
        objects.put(R.id.increment, LocaleHelper.getString(R.string.TXT_INCREASE_QUANTITY));
        objects.put(R.id.decrement, LocaleHelper.getString(R.string.TXT_DECREASE_QUANTITY));
        objects.put(R.id.menuRotate, LocaleHelper.getString(R.string.TXT_IMAGE_ROTATED_LEFT));
        objects.put(R.id.menuFlip, LocaleHelper.getString(R.string.TXT_IMAGE_FLIPPED));
        objects.put(keyImageGrayToColor, LocaleHelper.getString(R.string.TXT_IMAGE_GRAY_2_COLOR));
        objects.put(keyImageColorToGray, LocaleHelper.getString(R.string.TXT_IMAGE_COLOR_2_GRAY));
        objects.put(keyQuantityIncreased, LocaleHelper.getString(R.string.TXT_QUANTITY_INCREASED));
        objects.put(keyQuantityDecreased, LocaleHelper.getString(R.string.TXT_QUANTITY_DECREASED));
    }

    /**
     *
     * @param key a view id or one of the key constants
     * @return the message for the key, or null if there is none
     */
    public static String getMessage(Integer key) {

        // Returns null both for unknown keys and before the map is filled; a null key finds no
        // entry and also gives null.
        if (objects.containsKey(key)) {
            return objects.get(key);
        } else {
            return null;
        }
    }

    public static MessageStrings getInstance() {
        // Only the first call constructs and fills the map; later calls return the same instance
        // without refreshing the strings.
        if( _instance == null ) {
            _instance = new MessageStrings();
        }
        return _instance;
    }
}

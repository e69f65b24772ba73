/*
 * Keeps the fragment's price picker in line with the quantity stored in the cart for its template.
 * When that quantity is positive, it hides the price hint and searches the SKU's price table from
 * HolidayPriceConfig for an entry with the same quantity. It then shows the formatted price of the
 * entry at that index in the table given to the constructor and writes that entry's quantity back
 * into the cart item. With no cart item or a zero or negative quantity it shows the price hint
 * instead.
 */
package app.sylenia.listeners;

import android.text.SpannableString;

import app.log.Logger;
import app.holiday.network.HolidayPriceConfig;

import com.zalrolix.screens.garlevel.upsell.sylenia.MDPersonalizeFragment;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager;

/**
 * If the cart already holds an item for the template, update the price picker based upon the quantity
 * within that item.
 */
public final class PricePickerUpdater implements Runnable {

    public final MDPersonalizeFragment fragment;
    /**
     * Table that supplies the displayed price; it is indexed with a position found in the
     * configured table for the fragment's SKU, so both must list entries in the same order.
     */
    public final HolidayPriceConfig.PriceEntry[] priceTable;

    public PricePickerUpdater(final MDPersonalizeFragment fragment, final HolidayPriceConfig.PriceEntry[] priceTable) {
        this.fragment = fragment;
        this.priceTable = priceTable;
    }

    @Override
    public void run() {
        MDSyleNiaCart.CardItem cardItem = MDSyleNiaCart.getInstance().getItemByTemplateID(fragment.templateId);
        if (cardItem != null) {
            if (cardItem.getQuantity() > 0) {
                fragment.showPriceHint(false);

                // Find the price picker entry matching the quantity in the cart
                int index = 0;
                // The index stays 0 when the template is unknown, the configured table is empty or
                // null, or no entry matches.
                if (MDSyleNiaTemplateManager.getSyleNiaTemplate(fragment.templateId) == null) {
                    Logger.e("MDPersonalizeFragment", "initDefaultDiecut--->template==null");
                } else {
                    HolidayPriceConfig.PriceEntry[] entries = HolidayPriceConfig.getPriceTable(fragment.getSkuKey());
                    if (entries != null && entries.length > 0) {
                        MDSyleNiaCart.CardItem currentItem = MDSyleNiaCart.getInstance()
                                .getItemByTemplateID(fragment.templateId);
                        if (currentItem != null) {
                            // The first matching entry wins, e.g. quantities 10, 25, 50 with 25 in
                            // the cart give index 1.
                            for (int i = 0; i < entries.length; i++) {
                                if (entries[i].qty == currentItem.getQuantity()) {
                                    index = i;
                                    break;
                                }
                            }
                        } else {
                            Logger.e("MDPersonalizeFragment", "getPricePickerIndexByQuantity--->cartItem==null!");
                        }
                    } else {
                        Logger.e("MDPersonalizeFragment", "getPricePickerIndexByQuantity--->entries==null!");
                    }
                }

                HolidayPriceConfig.PriceEntry entry = priceTable[index];
                if (entry != null) {
                    // formatPrice yields the three parts shown in the three price text views.
                    SpannableString[] strings = MDPersonalizeFragment.formatPrice(entry);
                    fragment.txtPrice0.setText(strings[0]);
                    fragment.txtPrice1.setText(strings[1]);
                    fragment.txtPrice2.setText(strings[2]);
                }
                // The cart quantity is normalised to the chosen entry, e.g. quantities 10, 25, 50
                // with 30 in the cart find no match, use index 0 and set the quantity to 10.
                cardItem.setQuantity(priceTable[index].qty);
            } else {
                // A cart item with no positive quantity shows the hint instead of a price.
                fragment.showPriceHint(true);
            }
        } else {
            Logger.e("MDPersonalizeFragment", "initCtrlPricePicker--->cartItem==null!");
            fragment.showPriceHint(true);
        }
    }
}

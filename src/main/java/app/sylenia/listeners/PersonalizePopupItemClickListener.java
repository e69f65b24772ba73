/*
 * Handles a pick from the price popup. It hides the price hint and shows the chosen entry's three
 * formatted price parts in the fragment. It then copies the entry's quantity, retail price and
 * sale price onto the cart item for the fragment's template, and closes the popup.
 */
package app.sylenia.listeners;

import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import app.holiday.network.HolidayPriceConfig;
import com.zalrolix.screens.garlevel.upsell.sylenia.MDPersonalizeFragment;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;

public final class PersonalizePopupItemClickListener implements AdapterView.OnItemClickListener {

    public final MDPersonalizeFragment fragment;
    public final HolidayPriceConfig.PriceEntry[] items;
    public final PopupWindow window;

    public PersonalizePopupItemClickListener(
            MDPersonalizeFragment fragment, HolidayPriceConfig.PriceEntry[] items, PopupWindow window) {
        this.fragment = fragment;
        this.items = items;
        this.window = window;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.showPriceHint(false);

        // position indexes items directly, so the popup must list entries in the same order as the
        // items array.
        HolidayPriceConfig.PriceEntry entry = items[position];
        SpannableString[] result = MDPersonalizeFragment.formatPrice(entry);
        fragment.txtPrice0.setText(result[0]);
        fragment.txtPrice1.setText(result[1]);
        fragment.txtPrice2.setText(result[2]);
        MDSyleNiaCart.CardItem item = MDSyleNiaCart.getInstance().getItemByTemplateID(fragment.templateId);
        // If the cart has no item for this template, only the displayed prices change.
        if (item != null) {
            item.setQuantity(items[position].qty);
            item.setRetailPrice(items[position].retailPrice);
            item.setSalePrice(items[position].sale_price);
        }

        // A null window is allowed, and then nothing is dismissed.
        if (window != null) {
            window.dismiss();
        }
    }
}

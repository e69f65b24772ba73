/*
 * Quantity-picker dialog. onCreate reads the maximum, initial quantity and SKU from the arguments,
 * and createContentView builds a QuantityPicker from them. For non-calendar products,
 * onItemSelected writes the quantity to the current cart item, and in every case it then dismisses
 * the dialog.
 */
package com.zalrolix.views.dialog;

import app.photoedit.PhotoEditState;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.fpuk.R;

import app.upsell4.UpsellManager;
import app.upsell4.ProductType;

import calendar.addpages.PageCountFormatter;
import calendar.addpages.PickerTargetListener;
import account.EnumLabelUtils;

public class QuantityPickerBottomDialog extends BaseBottomSheetDialog
{
    public static final int DEFAULT_INDEX5 = 0;
    public QuantityPicker picker;
    public String sku;
    public int maxQuantity;
    public int initialQuantity;

    @Override
    public final View createContentView()
    {
        picker = new QuantityPicker(getContext());
        picker.setMaxValue(maxQuantity);
        picker.setMinValue(1);
        // Values of 0 or less skip setValue; the minimum of 1 set above still bounds the picker.
        if (initialQuantity > 0)
        {
            picker.setValue(initialQuantity);
        }
        picker.setFormatter(new PageCountFormatter(0));
        picker.setOnValueChangedListener(new PickerTargetListener(this, 2));
        // convert dps to pixels
        int pxValue = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()
        );
        // The width is the 50 dp converted above: at a density of 2.0 that is 100 pixels, with any
        // fraction dropped by the int cast. The height wraps the content.
        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
                pxValue, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        picker.setLayoutParams(layoutParams);
        return picker;
    }

    @Override
    public final String getTitle()
    {
        return getString(R.string.TXT_TITLE_QUANTITY_OPTION);
    }

    @Override
    public final void onItemSelected()
    {
        if (EnumLabelUtils.getProductType() == ProductType.CALENDAR)
        {
            BookManager bookManager = BookManager.getInstance(IxriTra.IxriTraType.RectangleCalendar);
            IxriTra book = bookManager.currentBook;
        } else
        {
            // An empty or null sku falls back to the SKU held by PhotoEditState; both paths store
            // initialQuantity as the slot count.
            if (TextUtils.isEmpty(sku))
                UpsellManager.getInstance().getCurrentCartItem().setSlotCount(initialQuantity, PhotoEditState.getInstance().selectedSku.sku);
            else
                UpsellManager.getInstance().getCurrentCartItem().setSlotCount(initialQuantity, sku);
        }

        dismiss();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() == null)
            return;
        // Without arguments the method returns early, so the fields keep their defaults of 0, 0
        // and null. A missing key_init_quantity gives 1, and a missing key_quantity gives 0.
        maxQuantity = getArguments().getInt("key_quantity");
        initialQuantity = getArguments().getInt("key_init_quantity", 1);
        sku = getArguments().getString("key_sku");
    }

}

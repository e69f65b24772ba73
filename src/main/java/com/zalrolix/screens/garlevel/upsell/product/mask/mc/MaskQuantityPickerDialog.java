/*
 * Bottom-sheet dialog that lets the user pick a mask quantity from 1 up to a maximum passed in its
 * arguments. On selection it writes the initialQuantity field to the current mask item under that
 * item's skuKey and closes. onCreate fills the fields that createContentView later uses for the
 * picker's range and starting value.
 */
package com.zalrolix.screens.garlevel.upsell.product.mask.mc;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.zalrolix.views.dialog.BaseBottomSheetDialog;
import com.zalrolix.views.dialog.QuantityPicker;

import app.mask.MaskManager;

import calendar.addpages.PageCountFormatter;
import calendar.addpages.PickerTargetListener;

public class MaskQuantityPickerDialog extends BaseBottomSheetDialog {
    public int maxQuantity;       // the maximum quantity in the spinner
    public int initialQuantity;   // the quantity which is read from incoming Bundle
    public String title;
    public QuantityPicker quantityPicker;

    @Override
    public final View createContentView() {
        // add spinner
        quantityPicker = new QuantityPicker(getContext());
        quantityPicker.setMaxValue(maxQuantity);
        quantityPicker.setMinValue(1);
        // A non-positive initial quantity skips setValue, so the picker keeps the value it starts
        // with.
        if (initialQuantity > 0) {
            quantityPicker.setValue(initialQuantity);
        }
        quantityPicker.setFormatter(new PageCountFormatter(1));
        quantityPicker.setOnValueChangedListener(new PickerTargetListener(this, 1));

        // Converts 50 dp to pixels for the current display; at a density of 2.0 the picker is 100
        // px wide.
        final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                50, getResources().getDisplayMetrics());
        quantityPicker.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        return quantityPicker;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final void onItemSelected() {
        // Uses the current mask item's own skuKey as the quantity key, then closes the sheet.
        MaskManager.getInstance().getCurrentMaskItem().setQuantity(initialQuantity, MaskManager.getInstance().getCurrentMaskItem().skuKey);
        dismiss();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their defaults: maximum 0, initial quantity 0 and a
        // null title.
        if (getArguments() == null) {
            return;
        }

        // A missing key_quantity gives a maximum of 0, and a missing key_init_quantity gives 1.
        maxQuantity = getArguments().getInt("key_quantity");
        initialQuantity = getArguments().getInt("key_init_quantity", 1);
        title = getArguments().getString("key_title", "");

        getArguments().getString("key_product", "");
    }
}

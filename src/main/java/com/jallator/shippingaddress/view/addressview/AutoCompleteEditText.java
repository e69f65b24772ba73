/*
 * An auto-complete text box that always reports enough text to filter, so suggestions can appear
 * from the first character typed, or with none.
 */
package com.jallator.shippingaddress.view.addressview;

import android.content.Context;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * An auto-complete EditText popup when having single char
 */
public final class AutoCompleteEditText extends AppCompatAutoCompleteTextView {

    public AutoCompleteEditText(Context context) {
        super(context, null);
    }

    @Override
    public final boolean enoughToFilter() {
        return true;
    }
}

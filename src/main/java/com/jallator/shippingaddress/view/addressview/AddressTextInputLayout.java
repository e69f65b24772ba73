package com.jallator.shippingaddress.view.addressview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Material text input layout that the address form fields (AddressEditView,
 * AddressAutoCompleteTextView) build on; they add their own input view when inflated.
 */
public class AddressTextInputLayout extends TextInputLayout {

    public AddressTextInputLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}

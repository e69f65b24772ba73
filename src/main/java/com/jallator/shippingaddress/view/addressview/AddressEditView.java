/*
 * A text field for an address form that builds its TextInputEditText when inflation finishes and
 * caps its length from ShippingSettings, choosing the limit by the view's resource id name. The
 * plain hint is kept in hintText because refresh replaces the edit text's hint with a bold red
 * copy and clearError rebuilds the plain one from it. Text and visibility are saved and restored
 * through the nested SavedState, which the auto-complete field also reuses.
 */
package com.jallator.shippingaddress.view.addressview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.customview.view.AbsSavedState;

import com.google.android.material.textfield.TextInputEditText;
import com.zalrolix.fpuk.R;

import address.validation.ShippingSettings;


/**
 * An {@code AddressEditView} is a field in an address form for entering information like an address line,
 * postal code, etc.
 * <p>
 * It holds the text input and renders it in an error style when its data are invalid.
 */
public class AddressEditView extends AddressTextInputLayout implements AddressValidatable, TextWatcher {

    public boolean required;

    /**
     * Typeface that clearError goes back to; refresh always uses bold.
     */
    public int textStyle = Typeface.NORMAL;

    public TextInputEditText editText;

    public int hintColor;

    /**
     * Plain hint kept apart from the edit text, whose own hint refresh swaps for a bold copy; an
     * empty string when no hint was given.
     */
    public String hintText;

    public AddressEditView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AddressField);
        required = typedArray.getBoolean(0, false);
        typedArray.recycle();
    }

    /**
     * Checks if the value of this field is valid (non-empty)
     *
     * @return {@code true} if the field is valid, {@code false} otherwise
     */
    @Override
    public boolean isValid() {
        // An optional field always passes; a required field that is not VISIBLE fails, matching
        // getTrimmedData, which gives an empty value for it anyway.
        if (!required) {
            return true;
        }
        if (getVisibility() != View.VISIBLE) {
            return false;
        }
        return !editText.getText().toString().trim().isEmpty();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            clearError();
        }
    }

    /**
     * There is no null check here, so this must only run after onFinishInflate has created
     * editText.
     */
    @Override
    public final void refresh() {
        editText.setTextColor(getResources().getColor(R.color.colorRed));
        editText.setTypeface(null, Typeface.BOLD);
        editText.setHintTextColor(getResources().getColor(R.color.colorRed));
        String hint = "<b>" + hintText + "</b>";
        editText.setHint(Html.fromHtml(hint));
    }

    /**
     * Text color is reset to a fixed black rather than a theme color; for a disabled field the
     * color state list set last wins.
     */
    public final void clearError() {
        editText.setTextColor(getResources().getColor(R.color.clrBlack));
        editText.setTypeface(null, textStyle);
        editText.setHintTextColor(hintColor);
        editText.setHint(Html.fromHtml(String.valueOf(hintText)));

        if (!isEnabled()) {
            editText.setTextColor(getResources().getColorStateList(R.color.selector_edittext_color));
        }
    }

    /**
     * Get the data for this field.
     *
     * @return the data for this field, which may be formatted in some way
     */
    public String getData() {
        return getTrimmedData();
    }

    public Editable getText() {
        return editText.getText();
    }

    /**
     * setHintEnabled(false) stops the TextInputLayout from drawing its own floating hint, leaving
     * the hint inside the edit text. hintText is read from the new, bare edit text, so it stays
     * empty until setHint supplies one.
     */
    @Override
    public void onFinishInflate() {
        editText = new TextInputEditText(getContext(), null);
        editText.setSingleLine();
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        addView(editText);
        setHintEnabled(false);
        hintColor = editText.getCurrentHintTextColor();
        hintText = editText.getHint() != null ? editText.getHint().toString() : "";
        editText.addTextChangedListener(this);
        super.onFinishInflate();

        // The view needs an id defined in resources, since getResourceEntryName looks it up. The
        // name is matched by substring in this order, so an id named shipping_address2 takes the
        // FieldAddr2 limit, and a name matching none keeps -1, meaning no limit.
        String fieldName = getResources().getResourceEntryName(getId());
        int maxLength = -1;
        if (fieldName.contains("address1")) {
            maxLength = ShippingSettings.getAddressFieldLimit(ShippingSettings.AddressField.FieldAddr1);
        } else if (fieldName.contains("address2")) {
            maxLength = ShippingSettings.getAddressFieldLimit(ShippingSettings.AddressField.FieldAddr2);
        } else if (fieldName.contains("address3")) {
            maxLength = ShippingSettings.getAddressFieldLimit(ShippingSettings.AddressField.FieldAddr3);
        } else if (fieldName.contains("city")) {
            maxLength = ShippingSettings.getAddressFieldLimit(ShippingSettings.AddressField.FieldCity);
        } else if (fieldName.contains("zipCode")) {
            maxLength = ShippingSettings.getAddressFieldLimit(ShippingSettings.AddressField.FieldZip);
        }

        // A limit of 0 still adds a filter and blocks all input; only -1 skips it. The length
        // filter is appended, so filters already on the edit text keep working.
        if (maxLength >= 0) {
            InputFilter[] existingFilters = editText.getFilters();
            InputFilter[] newFilters;
            if (existingFilters != null) {
                newFilters = new InputFilter[existingFilters.length + 1];
                System.arraycopy(existingFilters, 0, newFilters, 0, existingFilters.length);
                newFilters[existingFilters.length] = new InputFilter.LengthFilter(maxLength);
            } else {
                newFilters = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
            }
            editText.setFilters(newFilters);
        }
    }

    /**
     * Visibility is restored with the text, so a field hidden before recreation comes back hidden
     * and getTrimmedData still returns empty for it.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        editText.setText(ss.text);
        setVisibility(ss.visibility);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.text = editText.getText();
        ss.visibility = getVisibility();
        return ss;
    }

    /**
     * Replaces every filter, including the length limit added in onFinishInflate.
     */
    public void setFilters(InputFilter[] filters) {
        editText.setFilters(filters);
    }

    /**
     * A null hint falls back to the hint already on the edit text, so hintText never becomes null
     * and clearError always has a string to rebuild from.
     */
    @Override
    public void setHint(@Nullable CharSequence hint) {
        super.setHint(hint);
        // The parent constructor may call this before the edit text exists
        if (hint == null && editText != null) {
            hint = editText.getHint();
        }
        hintText = hint != null ? hint.toString() : "";
        if (editText != null) {
            editText.setHint(hintText);
        }
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    /**
     * Also replaces all filters, so any filter set before is dropped; a call before inflation is
     * ignored.
     */
    public void setMaxLength(int length) {
        if (editText != null) {
            InputFilter[] filters = {new InputFilter.LengthFilter(length)};
            editText.setFilters(filters);
        }
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * INVISIBLE and GONE fields both report an empty string, whatever text they still hold.
     */
    public String getTrimmedData() {
        if (getVisibility() == View.VISIBLE) {
            return editText.getText().toString().trim();
        }
        return "";
    }

    /**
     * Carries the field text and visibility across recreation. writeToParcel and the Parcel
     * constructor must keep the same order: parent state, then text, then visibility.
     */
    public static class SavedState extends AbsSavedState {
        public CharSequence text;
        public int visibility;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(@NonNull Parcel out, int flags) {
            super.writeToParcel(out, flags);
            TextUtils.writeToParcel(text, out, flags);
            out.writeInt(visibility);
        }

        /**
         * The ClassLoaderCreator form lets the parent state be read with the given class loader;
         * the plain form passes null.
         */
        public static final Creator<SavedState> CREATOR =
                new ClassLoaderCreator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                        return new SavedState(in, loader);
                    }

                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in, null);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        public SavedState(@NonNull Parcel in, ClassLoader loader) {
            super(in, loader);
            text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            visibility = in.readInt();
        }
    }
}

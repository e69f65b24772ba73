/*
 * A text field for an address form whose input box is an AutoCompleteEditText built in code when
 * the layout finishes inflating, so it can offer suggestions while validating and styling errors
 * like the other fields. The AddressField attribute decides whether it is required. refresh paints
 * the text and hint red and bold, and typing any character calls clearError to undo that. Typed
 * text survives recreation through AddressEditView.SavedState.
 */
package com.jallator.shippingaddress.view.addressview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.colors.ColorUtils;

import com.zalrolix.fpuk.R;


public class AddressAutoCompleteTextView extends AddressTextInputLayout implements AddressValidatable, TextWatcher {

    /**
     * Read from the first attribute of the AddressField styleable and false when absent, in which
     * case isValid always passes.
     */
    public boolean required;

    public AutoCompleteEditText editText;

    public int hintColor;

    public AddressAutoCompleteTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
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
        // Order matters: an optional field passes even when hidden or empty, but a required field
        // that is INVISIBLE or GONE fails before its text is looked at.
        if (!required) {
            return true;
        }
        if (getVisibility() != View.VISIBLE) {
            return false;
        }
        return !editText.getText().toString().trim().isEmpty();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Clears the error style once the text is non-empty; deleting back to empty keeps whatever
     * style is current.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            clearError();
        }
    }

    /**
     * Error style: a hint of Street is wrapped in bold tags and parsed as HTML, giving a bold red
     * hint; the null check covers calls before inflation ends.
     */
    @Override
    public final void refresh() {
        if (editText != null) {
            editText.setTextColor(getResources().getColor(R.color.colorRed));
            editText.setTypeface(null, Typeface.BOLD);
            editText.setHintTextColor(getResources().getColor(R.color.colorRed));
            String hint = "<b>" + editText.getHint() + "</b>";
            editText.setHint(Html.fromHtml(hint));
        }
    }

    /**
     * String.valueOf flattens the bold hint back to plain text, so re-parsing it drops the bold
     * that refresh added. The disabled check runs last so its color state list overrides the theme
     * color.
     */
    public final void clearError() {
        if (editText != null) {
            editText.setTextColor(ColorUtils.getAttributeColor(getContext(), com.facebook.R.attr.textColorAlertDialogListItem));
            editText.setTypeface(null, Typeface.NORMAL);
            editText.setHintTextColor(hintColor);
            editText.setHint(Html.fromHtml(String.valueOf(editText.getHint())));

            if (!isEnabled()) {
                editText.setTextColor(getResources().getColorStateList(R.color.selector_edittext_color));
            }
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

    @Override
    public EditText getEditText() {
        return editText;
    }

    public Editable getText() {
        return editText.getText();
    }

    /**
     * The box's padding is copied from this layout and then this layout's padding is zeroed,
     * moving the space inside the box. hintColor is read before any error style can change it.
     */
    @Override
    public void onFinishInflate() {
        editText = new AutoCompleteEditText(getContext());
        editText.setBackground(null);
        editText.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        editText.setSingleLine();
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        addView(editText);
        setPadding(0, 0, 0, 0);
        hintColor = editText.getCurrentHintTextColor();
        editText.addTextChangedListener(this);
        super.onFinishInflate();
    }

    /**
     * Only the text is restored; any other state type goes to the parent untouched.
     */
    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof AddressEditView.SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        AddressEditView.SavedState ss = (AddressEditView.SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        if (editText != null) {
            editText.setText(ss.text);
        }
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        AddressEditView.SavedState ss = new AddressEditView.SavedState(superState);
        ss.text = editText.getText();
        return ss;
    }

    /**
     * The parent may call this before the box exists, so the hint is forwarded only once it does.
     */
    @Override
    public void setHint(@Nullable CharSequence hint) {
        super.setHint(hint);
        if (editText != null) {
            editText.setHint(hint);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        editText.setOnItemClickListener(listener);
    }

    /**
     * Passing false sets the text without running the filter, so filling in a chosen address does
     * not pop the suggestion list open again.
     */
    public void setText(String address) {
        editText.setText(address, false);
    }

    /**
     * Unlike AddressEditView, this trims the text even when the field is hidden.
     */
    public String getTrimmedData() {
        return editText.getText().toString().trim();
    }
}

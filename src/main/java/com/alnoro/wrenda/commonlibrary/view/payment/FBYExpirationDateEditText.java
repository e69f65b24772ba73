/*
 * An expiry date field that takes up to four digits as MMYY, pads a leading month digit of 2 to 9
 * with a zero, and draws the month/year separator as a span rather than as text. onTextChanged
 * records whether the edit added characters, and afterTextChanged uses that flag and then moves
 * focus on once the cursor sits after a complete valid date. Clicks are routed through the view
 * itself to a separately stored listener.
 */
package com.alnoro.wrenda.commonlibrary.view.payment;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.braintreepayments.cardform.view.ExpirationDateEditText;
import com.zalrolix.fpuk.R;

import com.braintreepayments.cardform.view.SlashSpan;

import com.braintreepayments.cardform.utils.DateValidator;

public class FBYExpirationDateEditText extends ExpirationDateEditText {
    public OnClickListener clickListener;
    /**
     * True when the latest edit lengthened the text; written in onTextChanged and read in the
     * afterTextChanged that follows.
     */
    public boolean adding;
    public boolean testCardVerifyDisabled = false;

    public FBYExpirationDateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public FBYExpirationDateEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    
        initView();
    }

    private void initView() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(4)
        });
        // The view is its own TextWatcher, so the afterTextChanged override below runs on every
        // edit, including setText.
        addTextChangedListener(this);
        setShowKeyboardOnFocus(true);
        this.setCursorVisible(true);
        // Registered through super because the override below stores outside listeners in
        // clickListener instead; onClick forwards to it.
        super.setOnClickListener(this);
    }

    @Override
    public final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public final void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void setShowKeyboardOnFocus(boolean visibility) {
        setShowSoftInputOnFocus(visibility);
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        adding = lengthAfter > lengthBefore;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        // For example, typing "3" into an empty field becomes "03". The edits made here re-enter
        // this method, but the nested calls see either no net growth or a length of 2, so the
        // padding runs once.
        if (adding && s.length() == 1 && Character.getNumericValue(s.charAt(0)) >= 2) {
            char monthChar = s.charAt(0);
            s.replace(0, 1, "0").append(monthChar);
        }
        // Old spans are removed first, so exactly one SlashSpan, on the second month digit,
        // remains after each edit.
        Object[] spansToRemove = s.getSpans(0, s.length(), SlashSpan.class);
        for (Object spanToRemove : spansToRemove) {
            s.removeSpan(spanToRemove);
        }
        if (2 <= s.length()) {
            s.setSpan(new SlashSpan(), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int selection = getSelectionStart();
        // Cursor at position 4 or 6, i.e. after the year, moves on to the next field once the
        // date checks out.
        if (selection == 4 || selection == 6) {
            if (isValid()) {
                focusNextView();
            }
        }
    }
    
    @Override
    public final boolean isValid() {
        String text = "";
        if (this.getText() != null) {
            text =  "" + this.getText();
        }
        // Text containing a bullet counts as valid in both modes. Otherwise validity comes from
        // super.isValid() when test-card checks are disabled, or from the optional flag or
        // DateValidator when they are not.
        if (testCardVerifyDisabled) {
            return text.contains("\u2022") || super.isValid();
        } else {
            return isOptional() || text.contains("\u2022") || DateValidator.isValid(getMonth(), getYear());
        }
    }

    private String getString() {
        Editable text = getText();
        if (text != null) {
            return text.toString();
        }
    
        return "";
    }
    
    @Override
    public String getErrorMessage() {
        // Empty text picks the required message, any other text the invalid one.
        boolean emptyField = TextUtils.isEmpty(getText());
        String text = getContext().getString(emptyField ? R.string.bt_expiration_required : R.string.bt_expiration_invalid);
    
        return text;
    }

    @Override
    public String getMonth() {
        // The month is the first two characters, e.g. "0325" gives "03"; shorter text gives "".
        if (getString().length() < 2) {
            return "";
        }

        return getString().substring(0, 2);
    }

    @Override
    public String getYear() {
        String text = getString();
        // The year is everything after the month, but only at a total length of 4 or 6, so "032"
        // gives "" and "0325" gives "25".
        if (text.length() != 4 && text.length() != 6) {
            return "";
        }
        return getString().substring(2);
    }

    public void setDisableTestCardVerify(boolean disableTestCardVerify) {
        this.testCardVerifyDisabled = disableTestCardVerify;
    }

    @Override
    public void setError(String message) {
        super.setError(message);

        // A non-empty message turns the text red; a null or empty one resets it to gray.
        if (!TextUtils.isEmpty(message)) {
            setTextColor(getResources().getColor(R.color.clrRed, null));
        } else {
            setTextColor(getResources().getColor(R.color.text_gray, null));
        }
    }
}

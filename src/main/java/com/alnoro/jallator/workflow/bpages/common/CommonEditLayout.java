/*
 * Builds one form field from a layout resource: a title, a text input, a show/hide toggle for
 * masking the input, an error label, an underline and an optional spinner. Focus changes on the
 * inner input recolor and reveal the underline, and they are passed on to two optional listeners.
 * When the underline reveal ends, a field in spinner mode swaps its text input for the spinner.
 * Error text is shown and hidden with height animations that share one static duration. Callers
 * reach the inner input through pass-through methods, some of which return early when it is
 * absent.
 */
package com.alnoro.jallator.workflow.bpages.common;

import app.analytics.tracking.LocaleHelper;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrolix.fpuk.R;

public class CommonEditLayout extends LinearLayout {
    public interface ShowListener {
        void onShow(boolean show);
    }

    /**
     * Static, so every instance uses the same 350 ms for expanding, collapsing and revealing.
     */
    private static int animDuration = 350;
    private TextView hideView;
    private Spinner spinner;
    private EditText editText;
    private View lineView;
    String hint;
    /**
     * The constructor always overwrites this true default with the styled attribute, which itself
     * defaults to false.
     */
    boolean spinnerEnabled = true;
    private TextView errorView;
    private TextView titleView;
    private FocusChangeListener focusListener;
    private ShowListener showListener;
    /**
     * Each toggle tap applies the mode that matches the current value and then inverts it, so this
     * holds the mode the next tap will apply.
     */
    private boolean hidePsWord = true;

    public CommonEditLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonEditLayout(Context mContext, AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
        TypedArray ta = mContext.obtainStyledAttributes(attrs,
                com.zalrolix.fpuk.R.styleable.CommonEditLayout, defStyleAttr, 0);
        // These attributes are read before initViews because it uses hint and spinnerEnabled when
        // setting up the inner views.
        spinnerEnabled = ta.getBoolean(2, false);
        hint = ta.getString(1);
        ta.recycle();
        initViews(mContext);
    }

    private void initViews(Context mContext) {
        inflate(mContext, R.layout.layout_material_edit, this);
        titleView = findViewById(R.id.tv_title);
        editText = findViewById(R.id.et_content);
        hideView = findViewById(R.id.tv_hide);
        errorView = findViewById(R.id.tv_error);
        spinner = findViewById(R.id.et_spinner);
        lineView = findViewById(R.id.line);
        editText.setText("");
        editText.setHint(hint);
        // A spinner-mode field starts without its underline, but the focus reveal sets the
        // underline visible again.
        lineView.setVisibility(spinnerEnabled ? View.GONE : View.VISIBLE);
        editText.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(v, hasFocus));
        hideView.setOnClickListener(v -> togglePasswordVisibility(v));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                // Only non-empty text reports onShow(true); clearing the text never reports false,
                // so only losing focus does that.
                if (!TextUtils.isEmpty(s) && showListener != null) {
                    showListener.onShow(true);
                }
            }
        });
    }

    /**
     * Notifies the show listener first and then the focus listener. Gaining focus swaps in the
     * focused underline drawable and replays the reveal animation on every focus.
     */
    private void onFocusChanged(View v, boolean hasFocus) {
        ShowListener showListener = this.showListener;
        if (showListener != null) {
            showListener.onShow(hasFocus);
        }
        FocusChangeListener focusChangeListener = this.focusListener;
        if (focusChangeListener != null) {
            // Passes this layout rather than the inner EditText, so listeners get the wrapper and
            // its helpers.
            focusChangeListener.onFocusChange(this, hasFocus);
        }
        if (hasFocus) {
            lineView.setBackgroundResource(R.drawable.edit_focus);
            revealView(lineView);
            return;
        }
        // On blur the underline stays visible with the unfocused drawable; only gaining focus
        // animates it.
        lineView.setBackgroundResource(R.drawable.edit_un_focus);
    }

    // Switches between password input (129) and plain text input (1)
    private void togglePasswordVisibility(View v) {
        if (this.editText == null) {
            return;
        }
        // When hidePsWord is true, the tap masks the input and labels the toggle "show". The flip
        // at the end makes the next tap unmask it and label it "hide".
        if (this.hidePsWord) {
            this.hideView.setText(LocaleHelper.getString(R.string.sign_in_show_b));
            this.editText.setInputType(129);
            this.editText.setTypeface(Typeface.DEFAULT);
        }
        else {
            this.hideView.setText(LocaleHelper.getString(R.string.sign_in_hide_b));
            this.editText.setInputType(1);
            this.editText.setTypeface(Typeface.DEFAULT);
        }
        EditText editText = this.editText;
        // Setting the same text again and selecting its length leaves the caret after the last
        // character, for example at index 8 for an eight-character entry.
        editText.setText(editText.getEditableText().toString());
        EditText editText2 = this.editText;
        editText2.setSelection(editText2.getEditableText().length());
        this.hidePsWord = !this.hidePsWord;
    }

    public Spinner getSpinner() {
        return this.spinner;
    }

    public EditText getEditText() {
        return this.editText;
    }

    public void removeTextWatcher(TextWatcher watcher) {
        EditText editText = this.editText;
        if (editText == null) {
            return;
        }
        editText.removeTextChangedListener(watcher);
    }

    public void setOnShowListener(ShowListener showListener) {
        this.showListener = showListener;
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener actionListener) {
        EditText editText = this.editText;
        if (editText != null && actionListener != null) {
            editText.setOnEditorActionListener(actionListener);
        }
    }

    public void addTextWatcher(TextWatcher watcher) {
        if (watcher == null) {
            return;
        }
        editText.addTextChangedListener(watcher);
    }

    public void setFilters(InputFilter[] filters) {
        if (filters == null) {
            return;
        }
        editText.setFilters(filters);
    }

    public void setHideVisible(boolean visible) {
        TextView textView = this.hideView;
        if (textView == null) {
            return;
        }
        // Showing the toggle arms it so the next tap masks the input; hiding it sets the flag
        // false, so a later tap would unmask.
        this.hidePsWord = visible;
        textView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void disableAutofill() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setImportantForAutofill(8);
        }
    }

    public void setLineVisibility(int visible) {
        lineView.setVisibility(visible);
    }

    public void setText(String content) {
        setViewText(editText, content);
    }

    /**
     * Only sets the text and does not animate the label into view; showError does that. Null or
     * empty input is ignored and leaves any earlier error in place. Missing final periods are
     * added, so "Invalid email" becomes "Invalid email.".
     */
    public void setErrorText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (!text.toString().endsWith(".")) {
            text = TextUtils.concat(text, ".").toString();
        }
        setViewText(errorView, text);
    }

    public void setTitleText(String text) {
        setViewText(titleView, text);
    }

    public void setHint(String hint) {
        EditText editText = this.editText;
        if (editText == null) {
            return;
        }
        editText.setHint(hint);
    }

    public void setErrorTextColor(int color) {
        errorView.setTextColor(color);
    }

    /**
     * No null check, so errorView and titleView must have been found in the inflated layout.
     */
    private void setViewText(TextView textview, CharSequence content) {
        textview.setText(content);
    }

    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        EditText editText = this.editText;
        if (editText == null) {
            return;
        }
        editText.setCompoundDrawables(left, top, right, bottom);
    }

    public Drawable[] getCompoundDrawables() {
        EditText editText = this.editText;
        if (editText == null) {
            return null;
        }
        return editText.getCompoundDrawables();
    }

    public void setEditTextImeAction(int action) {
        this.editText.setImeOptions(action);
    }

    public void setInputType(int inputType) {
        this.editText.setInputType(inputType);
    }

    public void setTypeface(Typeface tf) {
        this.editText.setTypeface(tf);
    }

    public Typeface getTypeface() {
        EditText editText = this.editText;
        if (editText == null) {
            return null;
        }
        return editText.getTypeface();
    }

    public void setSelection(int index) {
        EditText editText = this.editText;
        if (editText == null) {
            return;
        }
        editText.setSelection(index);
    }

    /**
     * When there is no input, it returns a new empty Editable that is attached to no view, so
     * edits to it are lost.
     */
    public Editable getEditableText() {
        EditText editText = this.editText;
        if (editText == null) {
            return new Editable.Factory().newEditable("");
        }
        return editText.getEditableText();
    }

    /**
     * Sets the text and expands the label. If the label is already visible, expandView returns at
     * once and only the text changes, without animation.
     */
    public void showErrorText(String text) {
        String sentence;
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (text.endsWith(".")) {
            sentence = text;
        }
        else {
            sentence = TextUtils.concat(text, ".").toString();
        }
        errorView.setText(sentence);
        expandView(errorView);
    }

    /**
     * Reveals whatever error text was set earlier; when none is set, it does nothing.
     */
    public void showError() {
        if (TextUtils.isEmpty(errorView.getText())) {
            return;
        }
        expandView(errorView);
    }

    public void hideError() {
        collapseView(errorView);
    }

    /**
     * Returns a trimmed copy, so "  abc " gives "abc". It returns "" when there is no input or no
     * text.
     */
    public String getText() {
        EditText editText = this.editText;
        if (editText != null) {
            Editable editable = editText.getText();
            if (editable == null) {
                return "";
            }
            return editable.toString().trim();
        }
        return "";
    }

    public boolean getHidePsWordState() {
        return this.hidePsWord;
    }

    /**
     * Already-visible views are skipped. Otherwise the view is made visible and measured, so its
     * natural height is known, and then grown from 1 pixel to that height.
     */
    private void expandView(final View v) {
        if (v.getVisibility() == View.VISIBLE) {
            return;
        }
        v.setVisibility(View.VISIBLE);
        v.measure(MeasureSpec.makeMeasureSpec(0, 0), MeasureSpec.makeMeasureSpec(0, 0));
        final int height = v.getMeasuredHeight();
        ValueAnimator valueAnimator = createHeightAnimator(v, 0, height);
        valueAnimator.setDuration((long) animDuration);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.start();
    }

    /**
     * Grows the view across from its left edge by scaling X from 0 to 1 around a top-left pivot.
     */
    private void revealView(final View view) {
        view.setVisibility(View.VISIBLE);
        view.setPivotX(0.0f);
        view.setPivotY(0.0f);
        ValueAnimator animator = ObjectAnimator.ofFloat(view, "scaleX", new float[] {0.0f, 1.0f});
        animator.setDuration((long) animDuration);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // In spinner mode the first focus on the text input ends with it gone and the
                // spinner shown in its place.
                if (spinner != null && editText != null && spinnerEnabled) {
                    editText.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                }
            }
        });
        animator.start();
    }

    /**
     * Zero endpoints become 1, so a collapse of a 48-pixel view runs 48 down to 1 and an expand
     * starts at 1, not 0.
     */
    private ValueAnimator createHeightAnimator(final View view, final int start, final int end) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start == 0 ? 1 : start, end == 0 ? 1 : end);
        valueAnimator.addUpdateListener(animation -> applyAnimatedHeight(view, animation));
        return valueAnimator;
    }

    /**
     * Writes each animated integer into the view's layout height and reapplies the params so the
     * view is laid out again at that height.
     */
    private static void applyAnimatedHeight(View v, ValueAnimator valueAnimator) {
        int value = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.height = value;
        v.setLayoutParams(layoutParams);
    }

    /**
     * Views that are already gone are skipped. Otherwise the height shrinks from the current
     * height to 1 pixel, and the view is set gone only when the animation ends.
     */
    private void collapseView(final View view) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        ValueAnimator valueAnimator = createHeightAnimator(view, view.getHeight(), 0);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.setDuration((long) animDuration);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        valueAnimator.start();
    }

    /**
     * Callers set this through setOnFocusChangeListener; it receives the whole layout and the new
     * focus state.
     */
    public static interface FocusChangeListener {
        void onFocusChange(CommonEditLayout commonEditLayout, boolean hasFocus);
    }

    public void setOnFocusChangeListener(FocusChangeListener focusListener) {
        this.focusListener = focusListener;
    }
}

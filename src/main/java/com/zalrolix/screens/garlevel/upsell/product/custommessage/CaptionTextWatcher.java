/*
 * Handles each edit of the caption editor by removing a placeholder, fitting the text to the
 * caption slot, storing the part that fits and a validity flag in editState, and showing a preview
 * in the caption view. Text that does not fit opens an alert dialog owned by the linked
 * EditMessageFragment. After a font change, the saved text is also trimmed and written back into
 * the editor. Callers must set editMessageFragment, because the dialog and the repositioning of
 * the editor both depend on it. The watcher removes itself before every setText it makes, so those
 * writes do not start another pass.
 */
package com.zalrolix.screens.garlevel.upsell.product.custommessage;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.EditText;

import androidx.activity.h_2;
import androidx.appcompat.app.AlertDialog;


import app.autofit.TextFitter;
import app.colors.EmojiUtils;
import app.font2.FontConfig;
import app.template.TextSlot;

import editmessage.CursorResetListener;
import editmessage.DialogButtonListener;
import editmessage.PositiveButtonColorListener;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicCaption;
import com.zalrolix.views.quadavik.PCUTextView;

public final class CaptionTextWatcher implements TextWatcher {
    public PCUTextView captionView;
    public EditText editText;
    public EditMessageFragment editMessageFragment;
    public DynamicCaption caption;
    public TextSlot textSpec;
    /**
     * Read when the text does not fit: it picks the cut-for-new-font message and the path that
     * rewrites the editor. It is cleared on the first valid pass or after that rewrite.
     */
    public boolean fontChanged;
    /**
     * Once true, the placeholder is no longer removed from later edits, as long as the flag stays
     * set.
     */
    public boolean ignoreNextChange = false;
    public ForegroundColorSpan foregroundSpan;

    /**
     * Result of the latest fit. text holds only what fits, and valid is false when characters
     * overflowed or a multi-line layout went past its height.
     */
    public static final class CaptionEditState {
        public FontConfig font;
        public String fontName;
        public String text = "";
        public boolean valid = true;
    }

    public CaptionEditState editState = new CaptionEditState();
    /**
     * Cleared together with fontChanged when text is cut after a font change.
     */
    public FontConfig font;

    public CaptionTextWatcher(PCUTextView captionView, CustomEditText editText, DynamicCaption caption, TextSlot textSpec) {

        this.captionView = captionView;
        this.editText = editText;
        this.caption = caption;
        this.textSpec = textSpec;

        String slotName = textSpec.name;

        // Seeds the state with the editor's current contents, so it holds text before the first
        // change arrives.
        this.editState.text = editText.getText().toString();
    }

    /**
     * Removes at most one trailing newline and returns null or empty input unchanged. For example,
     * "ab\n\n" becomes "ab\n".
     */
    public static String stripTrailingNewline(String cs) {
        if (TextUtils.isEmpty(cs)) {
            return cs;
        }
        String text = cs;
        if (text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }

        return text;
    }

    /**
     * True only when an override font is set and it is a real-script font.
     */
    public final boolean hasFontOverride() {
        return editState.font != null && editState.font.isRealScript();
    }

    @Override
    public final void afterTextChanged(Editable e) {
        String text = e.toString();
        // Removes every copy of the placeholder, unless the caption keeps it or the text is the
        // bare placeholder. For example, with placeholder "Your text", typing "Your textA" leaves
        // "A". The editor is rewritten with this watcher detached and the caret moved to the end.
        if (!caption.keepsPlaceholder() && !TextUtils.isEmpty(textSpec.placeholder) && text.contains(textSpec.placeholder) && !text.equals(textSpec.placeholder) && !ignoreNextChange) {
            text = e.toString().replace(textSpec.placeholder, "");
            // Replaces e, so the emptiness check below sees the stripped text.
            e = Editable.Factory.getInstance().newEditable(text);
            this.editText.removeTextChangedListener(this);
            this.editText.setText(text);
            this.editText.setSelection(text.length());
            this.editText.addTextChangedListener(this);
            ignoreNextChange = true;
        }

        TextFitter.FitResult fit = null;

        TextSlot slotSpec = this.textSpec;

        // Resets the state on every pass, so empty input ends with valid true and empty text.
        this.editState.valid = true;
        this.editState.text = "";
        this.hasFontOverride();

        // get the font we will use for fitting
        FontConfig font = this.editState.font != null && !this.editState.font.isRealScript() ? this.editState.font : this.captionView.getCaptionView().getWdFont();

        if (!TextUtils.isEmpty(e.toString())) {
            if (this.captionView.getCaptionView() != null) {
                // When the editor holds text or the caption has no default, the resolved user text
                // is fitted. text is reassigned to that resolved form, so the comparisons below
                // use it.
                if (!TextUtils.isEmpty(this.editText.getText()) || TextUtils.isEmpty(this.caption.getDefaultText())) {
                    fit = this.captionView.getCaptionView().buildTextLayout(this.caption, text = this.captionView.resolveText(text), font, true);
                } else {
                    // get the default text for the caption if there's currently no user editable text
                    fit = this.captionView.getCaptionView().buildTextLayout(this.caption, this.caption.getDefaultText(), font, true);
                }
            }

            String fitText = null;
            // A positive maxCount caps by character count instead of by layout. For example, with
            // maxCount 5, "Hello world" fits as "Hello", leaving " world" as overflow, so the text
            // is invalid.
            if (slotSpec.maxCount > 0) {
                fitText = text;
                if (fitText.length() > slotSpec.maxCount) {
                    fitText = fitText.substring(0, slotSpec.maxCount);
                }
            } else {
                // With no cap, the fitted text is whatever the layout accepted. With no caption
                // view, fit stays null and the branch at the end marks non-empty input invalid.
                if (fit != null) {
                    fitText = fit.text;
                }
            }

            if (!TextUtils.isEmpty(fitText)) {
                if (!text.equals(fitText)) {
                    String overflowText = text.substring(fitText.length());

                    //if we have some 'overflow' text we're not valid
                    this.editState.valid = overflowText.length() <= 0;

                    char firstOverflowChar = overflowText.charAt(0);

                    // keep an emoji that was split at the fit boundary together
                    if (EmojiUtils.isEmojiString((String.valueOf(new char[]{fitText.charAt(fitText.length() - 1), firstOverflowChar})))) {
                        fitText = h_2.n(fitText, firstOverflowChar);
                        // The first overflow character is dropped from the overflow, and validity
                        // is recomputed on what remains.
                        overflowText = overflowText.substring(1);
                        this.editState.valid = overflowText.length() <= 0;
                    }

                    this.editState.text = fitText;
                } else {
                    // for multi-line check if we overflowed the requested height
                    if (slotSpec.isMultiLine() && fit.overflow) {
                        this.editState.valid = false;
                    } else {
                        this.editState.valid = true;
                    }

                    this.editState.text = text;
                }
            } else {
                // Input exists but none of it fit.
                if (!TextUtils.isEmpty(text)) {
                    this.editState.valid = false;
                }
            }
        }

        if (!this.editState.valid) {
            EditMessageFragment editFragment = this.editMessageFragment;
            if (editFragment != null) {
                // The dialog is created once and reused. It is only configured while it is not
                // showing, so repeated overflowing keystrokes do not rebuild it.
                if (editFragment.alertDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(editFragment.getContext());
                    editFragment.alertDialog = builder.create();
                }
                if (!editFragment.alertDialog.isShowing()) {
                    editFragment.alertDialog.setTitle(R.string.whoops);

                    CaptionTextWatcher captionWatcher = editFragment.captionWatcher;
                    if (captionWatcher != null && captionWatcher.fontChanged) {
                        editFragment.alertDialog.setMessage(editFragment.getString(R.string.text_cut_for_new_font));
                    } else {
                        editFragment.alertDialog.setMessage(editFragment.getString(R.string.txt_enter_text_too_long));
                    }


                    // -1 is the positive button slot of the Android dialog, and -2 further down is
                    // the negative one.
                    editFragment.alertDialog.setButton(-1, editFragment.getString(R.string.TXT_OK), (dialog, which) -> dialog.dismiss());

                    CaptionTextWatcher watcher = editFragment.captionWatcher;
                    if (watcher != null) {
                        boolean fontChanged = watcher.fontChanged;
                        // After a font change, the saved fitted text loses one trailing newline,
                        // is written back into the editor with the watcher detached and the caret
                        // at the end, and is marked valid again. A cancel button is also added.
                        if (fontChanged) {
                            if (fontChanged) {
                                watcher.fontChanged = false;
                                watcher.font = null;
                                watcher.editState.text = stripTrailingNewline(watcher.editState.text);
                                watcher.editText.removeTextChangedListener(watcher);
                                editFragment.editText.setText(editFragment.captionWatcher.editState.text);
                                CustomEditText customEditText = editFragment.editText;
                                customEditText.setSelection(customEditText.getText().length());
                                watcher.editText.addTextChangedListener(watcher);
                                watcher.editState.valid = true;
                            } else {
                                watcher.editText.removeTextChangedListener(watcher);
                                CaptionEditState state = editFragment.captionWatcher.editState;
                                state.text = stripTrailingNewline(state.text);
                                editFragment.editText.setText(editFragment.captionWatcher.editState.text);
                                CustomEditText customEditText = editFragment.editText;
                                customEditText.setSelection(customEditText.getText().length());
                                editFragment.editText.addTextChangedListener(editFragment.captionWatcher);
                                editFragment.captionWatcher.editState.valid = true;
                            }
                            editFragment.alertDialog.setButton(-2, editFragment.getString(R.string.TXT_CANCEL), new DialogButtonListener(editFragment, 1));
                        }
                    }

                    // Back presses and outside taps cannot close the dialog; only its buttons can.
                    editFragment.alertDialog.setCancelable(false);
                    editFragment.alertDialog.setCanceledOnTouchOutside(false);
                    editFragment.alertDialog.setOnDismissListener(new  CursorResetListener(editFragment));
                    editFragment.alertDialog.setOnShowListener(new PositiveButtonColorListener(editFragment));
                    editFragment.alertDialog.show();
                }
            }
        } else {
            // Valid text clears fontChanged, so a later overflow shows the too-long message
            // instead.
            fontChanged = false;
        }

        // An empty editor previews the caption's default text instead of an empty caption, on the
        // default text's own lines.
        if (TextUtils.isEmpty(this.editText.getText()) && !TextUtils.isEmpty(this.caption.getDefaultText())) {
            this.captionView.updateText(this.caption.getDefaultText(), this.captionView.getCaptionView().buildTextLayout(this.caption, this.caption.getDefaultText(), font, true));
        } else {
            // The preview shows only the fitted text, which is empty when nothing fit.
            this.captionView.updateText(this.editState.text, fit);
        }

        // For non-bold slots, the editor uses the fitted font size in pixels. A size of zero or
        // less is ignored.
        if (!textSpec.isBold) {
            if (fit != null && fit.fontSize > 0f) {
                this.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fit.fontSize);
            }
        }

        // The editor's position and letter spacing are updated only after a fit has been made and
        // the caption view has a font.
        if (fit != null && captionView.getCaptionView().getWdFont() != null) {
            if (this.editMessageFragment != null) {
                editMessageFragment.positionEditText(caption, captionView.getCaptionView().getWdFont(), textSpec);
            }

            float letterSpacing = captionView.getCaptionView().getWdFont().getLetterSpacing(caption.getTextSize());
            editText.setLetterSpacing(letterSpacing);
        }
    }

    /**
     * Only afterTextChanged does any work; this method and the next are left empty.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) { }
}

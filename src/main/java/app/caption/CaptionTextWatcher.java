/*
 * Re-checks a caption's text after every edit and reports how much of it fits the caption box.
 * afterTextChanged first strips a cover page's placeholder from text typed around it. It then
 * marks the caption as edited, fits the text with a comment-slot fitter or the general caption
 * fitter, and records the fitting prefix and a validity flag in a reused CaptionTag. Finally it
 * colors the text with two per-row spans, sets the parent's background and tells the listener.
 */
package app.caption;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.calendar.mode.CALCaption;
import com.zalrolix.calendar.mode.CALCaptionModel;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CaptionTextFitter;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.EditCaptionHelper;
import com.zalrolix.calendar.workflow.pages.edit.text.CALMyForegroundSpan;
import com.zalrolix.fpuk.R;

import java.util.HashMap;

import app.colors.ColorUtils;
import app.colors.EmojiUtils;
import app.config.CaptionLayoutHelper;
import app.core3.AppState;
import app.display.ScreenUtils;
import app.ui.callbacks.CalendarEditListener;

public final class CaptionTextWatcher implements TextWatcher {
    public BaseActivity activity;
    public CALPage page;
    public CALCaptionModel ixriTraMode;
    public CALCaption caption;
    public EditText editText;
    public String colorHex;
    public int row;
    /**
     * Per-row pairs of spans, indexed by row: slot 0 colors the fitted text and slot 1 the
     * overflow. Empty slots are filled here when first needed and reused afterwards.
     */
    public CALMyForegroundSpan[][] spans;
    public CalendarEditListener listener;
    /**
     * One tag instance for the watcher's lifetime, changed on each edit and set as the field's
     * tag; listeners receive this same object.
     */
    public CaptionTag tag;
    public HashMap<String, CALCaption> captionMap;
    /**
     * Starting caption box size in pixels. On each non-empty edit it is replaced with the page's
     * caption size when the activity can supply one.
     */
    public int width;
    public int height;
    /**
     * Chooses the background for a valid, unfocused field: gray_dc when true, transparent when
     * false.
     */
    public boolean grayWhenValid;
    /**
     * Fit settings keyed by caption slot. Only comment slots read them, and an absent entry leaves
     * the fit result empty.
     */
    public HashMap<String, CaptionTextFitter.TextLayoutConfig> validationMap;
    
    public CaptionTextWatcher(final BaseActivity activity, final CALPage page, final CALCaption caption, final EditText editText, final CALCaptionModel ixriTraMode, final int row, final CALMyForegroundSpan[][] spans, final CalendarEditListener listener, final HashMap<String, CALCaption> captionMap, final HashMap<String, CaptionTextFitter.TextLayoutConfig> validationMap, final int width, final int height, final boolean grayWhenValid) {
        super();
        this.tag = new CaptionTag();
        this.activity = activity;
        this.editText = editText;
        this.ixriTraMode = ixriTraMode;
        this.row = row;
        this.page = page;
        this.caption = caption;
        this.spans = spans;
        this.listener = listener;
        this.captionMap = captionMap;
        this.validationMap = validationMap;
        this.width = width;
        this.height = height;
        this.grayWhenValid = grayWhenValid;
    }
    
    @Override
    public final void afterTextChanged(final Editable editable) {
        final CALPage.PageType frontCover = CALPage.PageType.CoverFront;
        // Without a page there is no slot to resolve, so nothing is checked, colored or reported.
        if (this.page == null) {
            return;
        }
        final String placeHolderText = EditCaptionHelper.getPlaceHolderText(this.page, this.caption.getSlot());
        final CALPage.PageType pageType = this.page.pageType;
        // Every case takes this path except one: a front or rear cover caption that is not yet
        // edited and whose text contains the placeholder plus more. That case is handled by the
        // code after this block.
        if (pageType != frontCover && pageType != CALPage.PageType.CoverRear || this.caption.isLocalEdited() || !editable.toString().contains(placeHolderText) || editable.toString().equals(placeHolderText)) {
            // The edited flag is set once, the first time the text differs from the placeholder;
            // after that the placeholder branch below no longer applies.
            if (!this.caption.isLocalEdited() && !editable.toString().equals(placeHolderText)) {
                try {
                    this.caption.captionData.put("is_local_edited", true);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            this.colorHex = this.caption.getColor();
            final String string = editable.toString();
            if (this.captionMap.get(this.ixriTraMode.caption) != null && !editable.toString().equals(this.captionMap.get(this.ixriTraMode.caption).getText())) {
                this.listener.onConfirm();
            }
            if (!TextUtils.isEmpty(editable.toString())) {
                // Reset so that a failed or absent fit leaves the tag invalid with empty text,
                // which makes the whole text count as overflow when the spans are applied.
                this.tag.valid = false;
                this.tag.text = "";
                final BaseActivity currentActivity = this.activity;
                // Width and height are overwritten in the fields, so later edits without a caption
                // size reuse the last one.
                if (currentActivity instanceof CALDesignIxriTraActivity) {
                    final SizeF captionSize = ((CALDesignIxriTraActivity) currentActivity).getCaptionSize(this.page.pageId);
                    if (captionSize != null) {
                        this.width = (int) captionSize.width;
                        this.height = (int) captionSize.height;
                    }
                }
                String fittedText;
                boolean overflow;
                if (this.page.isCommentSlot(this.caption.getSlot())) {
                    // A comment slot with no config, or a fitter that returns null, leaves
                    // fittedText null and overflow false.
                    final CaptionTextFitter.TextLayoutConfig layoutConfig = this.validationMap.get(this.caption.getSlot());
                    if (layoutConfig != null) {
                        // Both fitters return the prefix that fits, whether the line count was
                        // exceeded, and a font size and line spacing that are written back to the
                        // caption.
                        if (this.page.isMultiLineCaption()) {
                            final CaptionLayoutHelper layoutHelper = CaptionLayoutHelper.getInstance();
                            final CALPage currentPage = this.page;
                            final CaptionTextFitter.MultiLineFontParam multiLineFontParam = layoutHelper.refreshSocialCaptionContent(currentPage.ixriTra, currentPage, this.ixriTraMode, string, this.width, this.height);
                            if (multiLineFontParam != null) {
                                fittedText = multiLineFontParam.validString;
                                overflow = multiLineFontParam.exceedsMaxLineCount;
                                this.caption.setFontSize(multiLineFontParam.fontSize);
                                this.caption.setLineSpacing(multiLineFontParam.lineSpace);
                            }
                            else {
                                overflow = false;
                                fittedText = null;
                            }
                        }
                        else {
                            final CaptionTextFitter.MultiLineFontParam multiLineFontParam = CaptionTextFitter.validateComments(string, layoutConfig);
                            if (multiLineFontParam != null) {
                                fittedText = multiLineFontParam.validString;
                                this.caption.setFontSize(multiLineFontParam.fontSize);
                                this.caption.setLineSpacing(multiLineFontParam.lineSpace);
                                overflow = multiLineFontParam.exceedsMaxLineCount;
                            }
                            else {
                                overflow = false;
                                fittedText = null;
                            }
                        }
                    }
                    else {
                        overflow = false;
                        fittedText = null;
                    }
                }
                else {
                    // The general fitter reports no line-count overflow, so validity here depends
                    // only on whether the fitted text covers the whole string.
                    final CaptionTextFitter.FitResult refreshCaptionContentAndFontSize = EditCaptionHelper.refreshCaptionContentAndFontSize(this.activity, this.page, this.ixriTraMode, string, this.width, this.height);
                    if (refreshCaptionContentAndFontSize != null) {
                        fittedText = refreshCaptionContentAndFontSize.text;
                        overflow = false;
                    }
                    else {
                        overflow = false;
                        fittedText = null;
                    }
                }
                // An empty fit skips this block, so the tag keeps its reset values and setTag is
                // not called on this pass.
                if (!TextUtils.isEmpty(fittedText)) {
                    if (string.equals(fittedText) && !overflow) {
                        this.tag.valid = true;
                        this.tag.text = string;
                        this.editText.setTag(this.tag);
                    }
                    else {
                        // Assumes the fitted text is a prefix of the input. Example: input Hello
                        // world with fitted text Hello plus a space, length 6, leaves world as the
                        // remainder and makes the tag invalid.
                        String substring = string.substring(fittedText.length(), string.length());
                        this.tag.valid = substring.length() <= 0 && !overflow;
                        if (substring.length() > 0) {
                            final char charAt = substring.charAt(0);
                            // Keep an emoji that was cut in half at the fit boundary together
                            if (EmojiUtils.isEmojiString(String.valueOf(new char[]{fittedText.charAt(fittedText.length() - 1), charAt}))) {
                                fittedText = androidx.activity.h_2.n(fittedText, charAt);
                                // The char moved across is dropped from the remainder and validity
                                // is recomputed, so a remainder made of just that char gives a
                                // valid tag when there is no overflow.
                                substring = substring.substring(1);
                                this.tag.valid = substring.length() <= 0 && !overflow;
                            }
                        }
                        this.tag.text = fittedText;
                        this.editText.setTag(this.tag);
                    }
                }
            }
            else {
                this.tag.valid = true;
                this.tag.text = "";
                this.editText.setTag(this.tag);
            }
            // Both checks strip every CALMyForegroundSpan on the text, not only this row's, before
            // the row's spans are laid again; when both slots are set, the second loop finds
            // nothing left.
            if (this.spans[this.row][0] != null) {
                final CALMyForegroundSpan[] oldSpans = editable.getSpans(0, editable.length(), CALMyForegroundSpan.class);
                for (final CALMyForegroundSpan span : oldSpans) {
                    editable.removeSpan(span);
                }
            }
            if (this.spans[this.row][1] != null) {
                final CALMyForegroundSpan[] oldSpans = editable.getSpans(0, editable.length(), CALMyForegroundSpan.class);
                for (final CALMyForegroundSpan span : oldSpans) {
                    editable.removeSpan(span);
                }
            }
            final CALMyForegroundSpan[] rowSpans = this.spans[this.row];
            if (rowSpans[0] == null) {
                // Created once per row from the caption color at that moment, then reused on later
                // edits.
                rowSpans[0] = new CALMyForegroundSpan(ColorUtils.colorWithHexString(this.colorHex));
            }
            // With the example above, the caption color covers chars 0 to 6 and, when the tag is
            // invalid, the invalid color covers 6 to 11. Both spans are exclusive, so typing at
            // either edge does not extend them.
            editable.setSpan(this.spans[this.row][0], 0, this.tag.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A focused field shows the invalid color or button_light_color on its parent; an
            // unfocused one shows the invalid color, or gray_dc or transparent depending on
            // grayWhenValid. The field must have a parent view, because the parent's background is
            // set.
            if (this.editText.hasFocus()) {
                if (!this.tag.valid) {
                    final CALMyForegroundSpan[] invalidRowSpans = this.spans[this.row];
                    if (invalidRowSpans[1] == null) {
                        invalidRowSpans[1] = new CALMyForegroundSpan(AppState.getApplication().getResources().getColor(R.color.invalid_caption_color));
                    }
                    editable.setSpan(this.spans[this.row][1], this.tag.text.length(), editable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((View) this.editText.getParent()).setBackgroundResource(R.color.invalid_caption_color);
                }
                else {
                    ((View) this.editText.getParent()).setBackgroundResource(R.color.button_light_color);
                }
            }
            else if (!this.tag.valid) {
                final CALMyForegroundSpan[] invalidRowSpans = this.spans[this.row];
                if (invalidRowSpans[1] == null) {
                    invalidRowSpans[1] = new CALMyForegroundSpan(AppState.getApplication().getResources().getColor(R.color.invalid_caption_color));
                }
                editable.setSpan(this.spans[this.row][1], this.tag.text.length(), editable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((View) this.editText.getParent()).setBackgroundResource(R.color.invalid_caption_color);
            }
            else if (this.grayWhenValid) {
                ((View) this.editText.getParent()).setBackgroundResource(R.color.gray_dc);
            }
            else {
                ((View) this.editText.getParent()).setBackgroundResource(android.R.color.transparent);
            }
            // The 20 dp right-side drawable is added only when none is there, so repeated edits do
            // not replace it, and clearing the text does not remove it here.
            if (this.page.pageType == frontCover && !this.ixriTraMode.locked && !editable.toString().isEmpty() && this.editText.getCompoundDrawables()[2] == null) {
                final Drawable drawable = androidx.core.content.ContextCompat.getDrawable(AppState.getApplication(), android.R.drawable.presence_offline);
                drawable.setBounds(0, 0, ScreenUtils.dipToPixels(AppState.getApplication(), 20.0F), ScreenUtils.dipToPixels(AppState.getApplication(), 20.0F));
                this.editText.setCompoundDrawables(null, null, drawable, null);
            }
            if (this.listener != null) {
                this.listener.onCaptionChanged(this.caption, this.tag);
            }
            return;
        }
        // Example: typing x after the placeholder gives the placeholder followed by x; every
        // occurrence of the placeholder is removed, leaving x, which takes the main path on the
        // next pass.
        final String replace = editable.toString().replace(placeHolderText, "");
        this.editText.setText(replace);
        this.editText.setSelection(replace.length());
        // If this watcher is attached to editText, setText has already rerun this method, so the
        // listener is told about the caption twice.
        if (this.listener != null) {
            this.listener.onCaptionChanged(this.caption, this.tag);
        }
    }
    
    /**
     * Only the state after an edit is used, so the before and during callbacks are empty.
     */
    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
    }
    
    @Override
    public final void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
    }
}

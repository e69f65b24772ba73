/*
 * Builds the input fields of the personalize fragment once its scroll view has been laid out. When
 * the fragment has raster ids, it first adds a letters-only initials field, prefilled from the
 * card item's selected raster. It then adds one caption field per non-null caption item, each with
 * a CaptionTextWatcher and registered in editTexts by caption id. With fewer than four fields in
 * all, it stretches the demo image so the content fills the scroll view's measured height.
 */
package selbedex.ui;

import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.display.ScreenUtils;
import app.core3.AppState;
import app.holiday.HolidayTemplate;
import app.holiday.TemplateCache;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfInkPersonalizeFragment;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDFieldsCaptionItem;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDFieldsRasterItem;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart;

import java.util.List;
import java.util.Locale;

public final class InitialsFieldLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final List captionItems;
    public final MDSelfInkPersonalizeFragment fragment;

    public InitialsFieldLayoutListener(MDSelfInkPersonalizeFragment fragment, List captionItems) {
        this.fragment = fragment;
        this.captionItems = captionItems;
    }

    @Override
    public final void onGlobalLayout() {
        // Removing itself first makes the build run once; later layout passes would otherwise add
        // the same fields again.
        fragment.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int dp12 = ScreenUtils.dipToPixels(AppState.getApplication(), 12.0F);
        // Initials
        if (fragment.rasterIds != null && !fragment.rasterIds.isEmpty()) {
            EditText initials = new EditText(fragment.getContext());
            initials.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            LinearLayout.LayoutParams initialsLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dipToPixels(45f));

            initialsLp.bottomMargin = dp12;
            MDSelfSelbeDexCart.CardItem cardItem = MDSelfSelbeDexCart.getInstance().getCardItem(fragment.selectedTemplateId);
            HolidayTemplate template = TemplateCache.getSelbeDexTemplate(fragment.selectedTemplateId);
            MDFieldsRasterItem rasterItem = null;
            // Looks up the raster item whose id the card item has selected; the first match wins.
            for (MDFieldsRasterItem eachRasterItem : template.rasterItems) {
                if (eachRasterItem.rasterId == cardItem.selectedRasterId) {
                    rasterItem = eachRasterItem;
                    break;
                }
            }
            MDSelfSelbeDexCart.CardItem cardItem1 = MDSelfSelbeDexCart.getInstance().getCardItem(fragment.selectedTemplateId);
            initials.setHint(R.string.TXT_INITIALS);

            // A negative id, such as the -10 InitialsTextWatcher stores when the field is cleared,
            // means no letter is chosen, so only the hint shows at 14.
            if (cardItem1.selectedRasterId < 0) {
                initials.setTextSize(14);
            } else {
                initials.setTextSize(16);
                initials.setText(rasterItem.name);
            }

            initials.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // Accepts only the 52 ASCII letters; InitialsTextWatcher reads just the first one.
            initials.setKeyListener(new LetterOnlyKeyListener(Locale.ENGLISH));
            initials.setBackgroundColor(androidx.core.content.ContextCompat.getColor(fragment.getContext(), R.color.md_clr_bg_edt));
            initials.setSingleLine(true);
            initials.setHorizontallyScrolling(true);
            initials.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
            // The watcher maps the typed letter back to a raster id on the card item.
            initials.addTextChangedListener(new InitialsTextWatcher(fragment, initials));
            initials.setLayoutParams(initialsLp);
            fragment.editTextContainer.addView(initials);
            // Stored so the field count below includes the initials field.
            fragment.initialsEditText = initials;
        }

        // length counts null entries too, so the last-field checks below use the list's last index
        // even when that entry is null.
        int length = captionItems.size();
        for (int i = 0; i < length; i++) {
            MDFieldsCaptionItem phrase = (MDFieldsCaptionItem) captionItems.get(i);
            if (phrase != null) {
                EditText caption = new EditText(fragment.getContext());
                caption.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                // The tag holds the caption's limit, and the same value goes to CaptionTextWatcher
                // as its colouring cut-off.
                caption.setTag(phrase.maxCharCount);
                LinearLayout.LayoutParams captionLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dipToPixels(45f));
                // Every field but the last gets a 12 spacing below it.
                if (i < length - 1) {
                    captionLp.bottomMargin = dp12;
                }
                int maxCharCount = phrase.maxCharCount;
                caption.setHint(phrase.caption);
                caption.setText(phrase.content);
                // Same sizing rule as CaptionTextWatcher, so a field starts at the size it keeps
                // while editing.
                if (TextUtils.isEmpty(phrase.content)) {
                    if (phrase.caption.length() > 45) {
                        caption.setTextSize(12);
                    } else {
                        caption.setTextSize(14);
                    }
                } else {
                    caption.setTextSize(16);
                }
                caption.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                // Each field gets its own CaptionInputFilter built as an inner-class instance of
                // this fragment.
                caption.setFilters(new InputFilter[]{fragment.new CaptionInputFilter()});
                caption.setBackgroundColor(androidx.core.content.ContextCompat.getColor(fragment.getContext(), R.color.md_clr_bg_edt));
                caption.setSingleLine(true);
                caption.setHorizontallyScrolling(true);
                // The last field finishes input, the others move to the next field.
                if (i == length - 1) {
                    caption.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
                } else {
                    caption.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
                }
                caption.addTextChangedListener(new CaptionTextWatcher(fragment, maxCharCount, phrase, caption));
                caption.setLayoutParams(captionLp);
                fragment.editTextContainer.addView(caption);
                // Keyed by captionId, so an item whose id is already there replaces the earlier
                // field in the map.
                fragment.editTexts.put(phrase.captionId, caption);
            }
        }

        int editTextSize = fragment.editTexts.size();
        boolean hasInitials = fragment.initialsEditText != null;
        int sumField = editTextSize;
        if (hasInitials) {
            sumField++;
        }

        // With few fields, give the remaining height to the demo image.
        if (sumField < 4) {
            // scrollView.getHeight is valid here because this runs after layout.
            int threshold = fragment.scrollView.getHeight();
            int sum = 0;
            int fieldHeight = ScreenUtils.dipToPixels(45f);
            // The reserved height uses every caption entry, spacing between them, the guide text,
            // the controls and a further 60.
            sum += fieldHeight * captionItems.size();
            // Example at density 1: two captions plus initials, guide 40, controls 100 gives 90 +
            // 12 + 140 + 60 + 57 = 359, so an 800 scroll view leaves 441 for the demo image.
            sum += (captionItems.size() - 1) * dp12;
            sum += fragment.guideText.getHeight() + fragment.controlsLayout.getHeight();
            sum += ScreenUtils.dipToPixels(60f);
            // The initials field adds one field height plus its bottom spacing.
            if (fragment.rasterIds != null && !fragment.rasterIds.isEmpty()) {
                sum += fieldHeight + dp12;
            }
            threshold = threshold - sum;
            // Only the height in the existing layout params is changed; no new params are set
            // here.
            fragment.demoImage.getLayoutParams().height = threshold;
        }
    }
}

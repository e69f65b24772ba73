/*
 * Watches the initials field of the personalize fragment. It marks every character after the first
 * as invalid and matches the first letter, case-insensitively, to a raster item's name, storing
 * that raster id on the cart's card item. Clearing the field stores -10. It shares the fragment's
 * timer with the caption watchers, so the preview updates 800 ms after the last edit in any field.
 */
package selbedex.ui;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import app.holiday.HolidayTemplate;
import app.holiday.TemplateCache;

import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfInkPersonalizeFragment;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDFieldsRasterItem;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart;

import java.util.Timer;
import java.util.TimerTask;

public final class InitialsTextWatcher implements TextWatcher {

    public final MDSelfInkPersonalizeFragment fragment;

    public final EditText editText;

    public InitialsTextWatcher(MDSelfInkPersonalizeFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (editable == null) {
            return;
        }
        MDSelfSelbeDexCart.CardItem cardItem = MDSelfSelbeDexCart.getInstance().getCardItem(fragment.selectedTemplateId);
        // Only one letter counts: for "Ab", "A" gets validColorSpan and "b" gets invalidColorSpan;
        // with one letter or none, all colour spans are removed.
        if (editable.length() > 1) {
            editable.setSpan(fragment.validColorSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            editable.setSpan(fragment.invalidColorSpan, 1, editable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            for (ForegroundColorSpan span : editable.getSpans(0, editable.length(), ForegroundColorSpan.class)) {
                editable.removeSpan(span);
            }
        }
        if (editable.length() > 0) {
            HolidayTemplate template = TemplateCache.getSelbeDexTemplate(fragment.selectedTemplateId);
            // Only the first character is matched, so "Ab" selects the raster named "A" or "a".
            String matchLetter = "" + editable.toString().charAt(0);
            MDFieldsRasterItem rasterItem = null;
            for (MDFieldsRasterItem eachRasterItem : template.rasterItems) {
                if (matchLetter.equalsIgnoreCase(eachRasterItem.name)) {
                    rasterItem = eachRasterItem;
                    break;
                }
            }
            // A letter that matches no raster item keeps the previous selection.
            if (rasterItem != null) {
                cardItem.selectedRasterId = rasterItem.rasterId;
            }
        } else {
            // -10 is the negative value InitialsFieldLayoutListener reads as no initials chosen.
            cardItem.selectedRasterId = -10;
        }

        // An empty field shows the hint at 14; typed letters show at 16.
        if (TextUtils.isEmpty(editable.toString())) {
            editText.setTextSize(14);
        } else {
            editText.setTextSize(16);
        }

        // Cancelling the shared timer and task before replacing them keeps only the last edit's
        // preview pending.
        if (fragment.timer != null) {
            fragment.timer.cancel();
        }
        fragment.timer = new Timer();
        if (fragment.timerTask != null) {
            fragment.timerTask.cancel();
        }
        fragment.timerTask = new TimerTask() {
            @Override
            public void run() {
                fragment.updatePreview();
            }
        };
        fragment.timer.schedule(fragment.timerTask, 800L);
    }
}

/*
 * Watches one caption field on the personalize fragment. After each edit it colours the characters
 * past the field's limit with the invalid span and copies the text into the matching caption of
 * the cart singleton's card item. It then resets the fragment's shared timer, so updatePreview
 * runs only after 800 ms with no typing. The initials watcher uses the same timer and task fields,
 * so an edit in any field restarts one shared countdown.
 */
package selbedex.ui;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfInkPersonalizeFragment;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDFieldsCaptionItem;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart;

import java.util.Timer;
import java.util.TimerTask;

public final class CaptionTextWatcher implements TextWatcher {

    /**
     * The character limit. InitialsFieldLayoutListener passes it the caption's maxCharCount, and
     * characters from this index on count as too many.
     */
    public final int position;
    public final MDFieldsCaptionItem item;
    public final EditText editText;
    public final MDSelfInkPersonalizeFragment fragment;

    public CaptionTextWatcher(MDSelfInkPersonalizeFragment fragment, int position, MDFieldsCaptionItem item, EditText editText) {
        super();
        this.fragment = fragment;
        this.position = position;
        this.item = item;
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

        // With limit 10 and 12 characters, 0..10 gets validColorSpan and 10..12 gets
        // invalidColorSpan; the same span objects are moved, not added again.
        if (editable.length() > position) {
            editable.setSpan(fragment.validColorSpan, 0, position, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            editable.setSpan(fragment.invalidColorSpan, position, editable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // At or under the limit, every ForegroundColorSpan is stripped, which also clears the
            // colours left by an earlier over-limit state.
            for (ForegroundColorSpan span : editable.getSpans(0, editable.length(), ForegroundColorSpan.class)) {
                editable.removeSpan(span);
            }
        }

        // fragment.captionItems is pointed at the card item's list, so the content written below
        // lands in the cart itself.
        MDSelfSelbeDexCart.CardItem cardItem = MDSelfSelbeDexCart.getInstance().getCardItem(fragment.selectedTemplateId);
        fragment.captionItems = cardItem.captionItems;
        for (MDFieldsCaptionItem phrase : fragment.captionItems) {
            if (phrase.captionId == item.captionId) {
                phrase.content = editText.getText().toString();
                // An empty field shows its hint, so a hint over 45 characters gets 12 to fit, a
                // shorter one 14; typed text gets 16.
                if (TextUtils.isEmpty(phrase.content)) {
                    if (phrase.caption.length() > 45) {
                        editText.setTextSize(12);
                    } else {
                        editText.setTextSize(14);
                    }
                } else {
                    editText.setTextSize(16);
                }
            }
        }

        // Cancelling the old timer and task before making new ones keeps only the latest edit's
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
            public final void run() {
                fragment.updatePreview();
            }
        };
        // TimerTask runs on the Timer's own thread, so updatePreview is called there, not on the
        // UI thread.
        fragment.timer.schedule(fragment.timerTask, 800L);
    }
}

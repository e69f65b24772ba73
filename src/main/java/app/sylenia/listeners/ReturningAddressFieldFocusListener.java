/*
 * Focus listener for one return address field. When the field loses focus and its text is over the
 * slot's character limit, the fragment shows a caption-too-long dialog.
 */
package app.sylenia.listeners;

import android.view.View;
import android.widget.EditText;

import com.zalrolix.screens.garlevel.upsell.sylenia.MDEditReturningAddressFragment;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaAddressDesignTextSlot;

public final class ReturningAddressFieldFocusListener implements View.OnFocusChangeListener {

    public final MDEditReturningAddressFragment fragment;
    public final EditText editText;
    
    public ReturningAddressFieldFocusListener(MDEditReturningAddressFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The limit is read from editText's tag, which must be an MDSyleNiaAddressDesignTextSlot,
        // not from the view passed in. It is read on focus gain too.
        int maxCharCount = ((MDSyleNiaAddressDesignTextSlot) editText.getTag()).getMaxCharCount();
        if (!hasFocus && fragment.isOverLimit(editText, maxCharCount)) {
            fragment.showCaptionTooLongDialog();
        }
    }
}

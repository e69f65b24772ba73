/*
 * Edit text that changes the editor options given to the keyboard. Actions that share a bit with
 * the done action become the done action, and the no-enter-action flag is cleared so the enter key
 * can trigger the action.
 */
package com.zalrolix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

public class SpecialEditText extends AppCompatEditText {
    public SpecialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // force the DONE action and allow the enter action
    @Override
    public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        // The test is bitwise against IME_ACTION_DONE (6). IME_ACTION_SEARCH (3) shares bit 2 and
        // becomes DONE, while IME_ACTION_NONE (1) is left alone.
        int imeActions = outAttrs.imeOptions&EditorInfo.IME_MASK_ACTION;
        if ((imeActions&EditorInfo.IME_ACTION_DONE) != 0) {
            // clear the existing action
            outAttrs.imeOptions ^= imeActions;
            // set the DONE action
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }
        // The platform sets this flag for multi-line fields. Clearing it lets the keyboard send
        // the action on enter there too.
        if ((outAttrs.imeOptions&EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return ic;
    }
}

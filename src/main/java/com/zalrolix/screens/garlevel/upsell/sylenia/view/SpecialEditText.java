/*
 * Edit text that rewrites the IME options before returning the input connection, so the keyboard's
 * action key shows Done and Enter runs that action even where an Enter action would otherwise be
 * suppressed.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

public class SpecialEditText extends AppCompatEditText {

    public SpecialEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SpecialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection connection = super.onCreateInputConnection(editorInfo);
        // The check is nonzero when the action overlaps DONE's bits (6), which holds for actions 2
        // to 7 but not for 0 (unspecified) or 1 (none). For example, NEXT (5) has its action bits
        // cleared by the XOR and becomes DONE.
        if ((editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION & EditorInfo.IME_ACTION_DONE) != 0) {
            int imeActions = editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
            editorInfo.imeOptions ^= imeActions;
            editorInfo.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }
        // Clearing this flag lets Enter perform the editor action instead of being left to insert
        // a newline.
        if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            editorInfo.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return connection;
    }
}

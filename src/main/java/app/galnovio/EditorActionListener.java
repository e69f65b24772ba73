/*
 * Routes an IME action to its target: for type 0, only the done action makes the
 * DynamicTextEditFragment commit its edits, and every other type or action does nothing.
 */
package app.galnovio;

import android.view.KeyEvent;
import android.widget.TextView;

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicTextEditFragment;

/**
 * Editor action listener selected by type. Type 0 targets a DynamicTextEditFragment.
 */
public final class EditorActionListener
        implements TextView.OnEditorActionListener
{
    public final int type;
    public final Object target;

    public EditorActionListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        switch (type) {
            case 0: {
                DynamicTextEditFragment dynamicTextEditFragment = (DynamicTextEditFragment)target;
                // 6 is the IME "done" action
                if (actionId != 6) break;
                dynamicTextEditFragment.commitEdits();
                break;
            }
        }
        // Returning false leaves the action unconsumed, so the TextView's own handling of it still
        // runs.
        return false;
    }
}

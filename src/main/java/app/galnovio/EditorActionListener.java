package app.galnovio;

import android.view.KeyEvent;
import android.widget.TextView;

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicTextEditFragment;
import com.twitter.sdk.android.tweetcomposer.ComposerView;

/**
 * Two listeners in one class, selected by type. Type 0 targets a DynamicTextEditFragment, and any
 * other value a ComposerView.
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
        // Returning false leaves the action unconsumed, so default IME handling still runs.
        switch (type) {
            case 0: {
                DynamicTextEditFragment dynamicTextEditFragment = (DynamicTextEditFragment)target;
                // 6 is the IME "done" action
                if (actionId != 6) break;
                dynamicTextEditFragment.commitEdits();
                break;
            }
            default: {
                // Passes the current text to the composer's callbacks and consumes every action,
                // whatever its id.
                ComposerView composerView = (ComposerView)target;
                com.twitter.sdk.android.tweetcomposer.a_2.a_3 callbacks = composerView.p;
                String string = composerView.getTweetText();
                ((com.twitter.sdk.android.tweetcomposer.a_2.b_2)callbacks).a(string);
                return true;
            }
        }
        return false;
    }
}

package masktext;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskTextEditFragment;

/**
 * The keyboard's Done action, or Enter, finishes the caption as the Done button does. The event
 * is not consumed.
 */
public final class CaptionEditorActionListener implements TextView.OnEditorActionListener {
    public final MaskTextEditFragment fragment;

    public CaptionEditorActionListener(MaskTextEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            fragment.onDoneClicked();
        }
        return false;
    }
}

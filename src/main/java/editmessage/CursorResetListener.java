package editmessage;

import android.content.DialogInterface;

import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragment;

/**
 * {@link android.content.DialogInterface.OnDismissListener} for a dialog of the message editor.
 */
public final class CursorResetListener implements DialogInterface.OnDismissListener {
    public final EditMessageFragment fragment;

    public CursorResetListener(EditMessageFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Runs on every dismissal, cancel included, and puts the cursor after the last character.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        // reposition cursor to the end
        fragment.editText.setSelection(fragment.editText.getText().length());
    }
}

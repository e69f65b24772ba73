/*
 * Handles message-editor dialog buttons in two modes. Mode 0 drops the backup caption, cancels the
 * dialog and saves the caption. Any other mode commits a pending font from the caption watcher to
 * the customizer menu, then clears the watcher's font state.
 */
package editmessage;

import android.content.DialogInterface;

import app.font2.FontConfig;

import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragment;
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragmentHolder;

/**
 * {@link android.content.DialogInterface.OnClickListener} for the dialogs of the message editor.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final EditMessageFragment fragment;

    public DialogButtonListener(EditMessageFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // The backup is cleared before saving, so saveCaption(true) runs with no backup
                // caption held.
                fragment.backupCaption = null;
                dialog.cancel();
                fragment.saveCaption(true);
                break;
            default:
                FontConfig font = fragment.captionWatcher.font;
                if (font != null) { // chose another font
                    fragment.customizerMenu.setTextFont(font.fontFamily);
                    ((EditMessageFragmentHolder) fragment.customizerMenu.getCustomizerClickListener()).onFontSelected(fragment.captionWatcher.font);
                }
                // Both font fields are reset whether or not a font was pending, so the next dialog
                // starts with no leftover choice.
                fragment.captionWatcher.fontChanged = false;
                fragment.captionWatcher.font = null;
                break;
        }
    }
}

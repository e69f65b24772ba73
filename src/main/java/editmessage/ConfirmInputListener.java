/*
 * Applies a font picked in a dialog, in one of two ways chosen by the constructor used. The
 * text-then-font constructor always re-renders the caption with the given font. The font-then-text
 * constructor reconciles the choice with the customizer menu: it re-renders only for a different
 * real-script font, and otherwise routes a common font through the menu's click listener and
 * clears the real-script selection.
 */
package editmessage;

import android.content.DialogInterface;
import android.text.TextUtils;

import app.font2.FontConfig;

import com.zalrolix.handwriting.renderlibrary.api.TextParams;
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragment;
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragmentHolder;

/**
 * {@link android.content.DialogInterface.OnClickListener} that applies a font choice to the caption.
 */
public final class ConfirmInputListener implements DialogInterface.OnClickListener {

    /**
     * The mode is 0 for the constructor taking the text before the font, and 1 for the one taking
     * the font first; argument order is the only thing that tells them apart.
     */
    public final int mode;
    public final EditMessageFragment fragment;
    public final String text;
    public final FontConfig font;


    public ConfirmInputListener(EditMessageFragment fragment, String buffer, FontConfig font) {
        mode = 0;
        this.fragment = fragment;
        this.text = buffer;
        this.font = font;
    }

    public ConfirmInputListener(EditMessageFragment fragment, FontConfig font, String text) {
        mode = 1;
        this.fragment = fragment;
        this.font = font;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                fragment.renderCaption(text, font);
                break;
            default:
                // Without a caption watcher, a click in this mode does nothing.
                if (fragment.captionWatcher != null) { // update menu font selection if user selected another font
                    // A null font falls into the common-font branch. There the font is resolved
                    // from the watcher's text spec and caption before it is passed to
                    // onFontSelected.
                    if (font != null && font.isRealScript()) { // real script
                        // TextUtils.equals treats two nulls as equal. Nothing changes when the
                        // chosen real-script variant matches the one already in the edit state.
                        if (!TextUtils.equals(fragment.captionWatcher.editState.font.fontVariant, font.fontVariant)) { // real script used is different
                            fragment.renderCaption(text, font);
                            fragment.customizerMenu.setRSFont(font.fontFamily);
                        }
                    } else { // common font
                        ((EditMessageFragmentHolder) fragment.customizerMenu.getCustomizerClickListener()).onFontSelected(font == null ? fragment.resolveFont(fragment.captionWatcher.textSpec, fragment.captionWatcher.caption) : font);
                        fragment.customizerMenu.clearRSFontSelection(); // restore list selection
                        // Drops any font left on the real-script view's input params; the view and
                        // its params can each be null and are checked.
                        if (fragment.captionWatcher.captionView.getRsTextView() != null) {
                            TextParams rsTextParam = fragment.captionWatcher.captionView.getRsTextView().getRSInputParam();
                            if (rsTextParam != null) {
                                rsTextParam.font = null;
                            }
                        }
                    }
                }
                break;
        }
    }
}

package com.zalrolix.screens.garlevel.upsell.product.custommessage;

import android.view.View;

import app.font2.FontConfig;

/**
 * The customizer menu's listener for a message editor: tab, font and pre-written message choices
 * reach the EditMessageFragment through it.
 */
public final class EditMessageFragmentHolder implements CustomizerMenuView.CustomizerClickListener {
    private final EditMessageFragment fragment;

    public EditMessageFragmentHolder(EditMessageFragment fragment) {
        this.fragment = fragment;
    }

    public EditMessageFragment getFragment() {
        return fragment;
    }

    /** The text tab: the editor shows over the caption and gets the keyboard. */
    public void showEditor() {
        fragment.editText.setVisibility(View.VISIBLE);
        fragment.focusEditor();
    }

    /** A caption of the preview was tapped. */
    public void onTextSlotSelected() {
        showEditor();
    }

    /** A font of the font list was chosen. */
    public void onFontSelected(FontConfig font) {
        if (font == null || fragment.captionWatcher == null) {
            return;
        }
        applyFont(font);
        fragment.customizerMenu.setTextFont(font.fontFamily);
    }

    /** Renders the message in the font, keeping its text. */
    public void applyFont(FontConfig font) {
        fragment.renderCaption(fragment.editText.getText().toString(), font);
        fragment.hasUnsavedChanges = true;
    }

    @Override
    public void openMagicMessage() {
        fragment.openMagicMessage();
    }
}

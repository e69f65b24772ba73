/*
 * Slot selection notifies the holder and returns the customizer to its first tab. The first layout
 * pass builds the editor and gives it focus. Overlay load turns on editing, the enabled state and
 * touch handling on the QuadaVik view.
 */
package com.zalrolix.screens.garlevel.upsell.product.custommessage;

import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.views.quadavik.QuadaVik;

/**
 * Forwards QuadaVik events to the edit-message fragment. Only slot selection, layout and overlay
 * load have any effect.
 */
public final class EditMessageViewListener implements QuadaVik.QuadaVikListener {
    public final EditMessageFragment fragment;

    public EditMessageViewListener(EditMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSlotSelected(QuadaVik quadaVik, String slotName) {
        ((EditMessageFragmentHolder) fragment.customizerMenu.getCustomizerClickListener()).onTextSlotSelected();
        fragment.customizerMenu.selectFirstTab();
    }

    @Override
    public final void onLayoutReady(QuadaVik quadaVik) {
        // Skips setup when the fragment is no longer attached to a context.
        if (fragment.getContext() == null) {
            return;
        }
        EditMessageFragment editFragment = fragment;
        // A null watcher means setup has not run yet, so later layout passes do not rebuild or
        // refocus the editor.
        if (editFragment.captionWatcher == null) {
            editFragment.setupEditor();
            fragment.focusEditor();
        }
    }

    @Override
    public final void onOverlayLoaded(QuadaVik quadaVik) {
        quadaVik.setEditable(true);
        quadaVik.setEnabled(true);
        quadaVik.touchEnabled = true;
    }

    @Override
    public final void onPhotoSlotEdit(QuadaVik quadaVik, String slotName, MDPhotoEditHelper editHelper) {}

    @Override
    public final void onTextSlotTapped(QuadaVik quadaVik, String slotName) {}

    @Override
    public final void onPcuReady(QuadaVik quadaVik) {}
}

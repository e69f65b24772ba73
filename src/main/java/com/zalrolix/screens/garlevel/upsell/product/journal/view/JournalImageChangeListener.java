/*
 * Handles each image change in a journal view's photo editor by reading the photo's relative edit
 * metadata, storing it on the journal item's photo when the item has photos and a cart item, and
 * updating the too-small warning from the first upsell product's size. It then asks the hosting
 * fragment's journal view to refresh its photo. On every call it reads the held view's photo view,
 * journal item, template and photoChangedListener.
 */
package com.zalrolix.screens.garlevel.upsell.product.journal.view;

import android.view.View;

import com.zalrolix.common.MDCart;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalPhoto;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalFragment;
import com.zalrolix.views.ImageTouchView;

import app.upsell4.UpsellManager;

import app.dispatch2.MultiCallback2;

public final class JournalImageChangeListener implements ImageTouchView.ImageChangeListener {

    public final JournalView journalView;

    public JournalImageChangeListener(final JournalView journalView) {
        this.journalView = journalView;
    }

    @Override
    public final void imageChanged(View view) {
        MDPhotoEditHelper helper = journalView.m_photoView.getMaskHelper();

        if (helper == null) {
            return;
        }

        // The metadata is read before the helper is reloaded from the cart item below; the warning
        // check later calls computeRelativeMeta again, after that reload.
        MDPhotoEditHelper.MDImageMeta meta = helper.computeRelativeMeta();

        // With no photos nothing is stored, but the warning and refresh below still run.
        if (journalView.journalItem.photos != null && journalView.journalItem.photos.size() > 0) {
            MDCart.MDCartItem item = journalView.journalItem.getCartItem();
            helper.loadFromCartItem(item);
            
            // Without a cart item the new metadata is dropped and the photo keeps its previous
            // editMeta.
            if (item != null) {
                JournalPhoto photo = journalView.journalItem.getPhoto();
                photo.editMeta = meta;
            }
        }
        
        try {
            // Product sizes are strings, and each is halved. A non-numeric value falls into the
            // catch below. For example, a width of "8" gives 4.0.
            final float widthInches = Float.parseFloat(UpsellManager.getInstance().currentUpsell.products.get(0).width) / 2.0F;
            final float heightInches = Float.parseFloat(UpsellManager.getInstance().currentUpsell.products.get(0).height) / 2.0F;

            // For example, width "8", height "12", a photo slot 1 wide and 0.5 high give "4.0x3.0".
            final String preset = (widthInches * journalView.template.getPhotoSlot().rotation) + "x" + (heightInches * journalView.template.getPhotoSlot().shear);
            final boolean tooSmall = JournalView.isImageTooSmall(preset,
                    journalView.getJournalItem().getCartItem(), helper.computeRelativeMeta());

            journalView.showWarning(tooSmall);

        } catch (NumberFormatException nfe) {
            // Unparseable sizes hide the warning rather than leaving its previous state.
            journalView.showWarning(false);
            nfe.printStackTrace();
        }

        final JournalView.PhotoChangedListener listener = journalView.photoChangedListener;
        if (listener != null) {
            // the listener carries the hosting fragment, whose journal view gets refreshed
            final JournalView fragmentJournalView = ((JournalFragment) ((MultiCallback2) listener).target).journalView;
            if (fragmentJournalView != null) {
                fragmentJournalView.refreshPhoto(false, null);
            }
        }
    }
}

/*
 * Toggles a page's loading indicator and template container as a card reports load progress. When
 * a card lacks its die-cut, it also resets the mask metadata of that card's photo view. Every view
 * comes from the shared page holder and is null-checked, so callbacks on a partly inflated page
 * skip the absent views.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia;

import android.view.View;

import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.CardView;
import com.zalrolix.views.ImageTouchView;

public final class CardOverlayVisibilityListener implements CardView.CardStateListener
{
    public final MDSyleNiaFragment.TemplatePageHolder viewHolder;

    public CardOverlayVisibilityListener(MDSyleNiaFragment.TemplatePageHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public void onLoadFailed() {
        if(viewHolder.loading != null) {
            viewHolder.loading.setVisibility(View.GONE);
        }

        if(viewHolder.templateContainer != null) {
            viewHolder.templateContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadStarted() {
        if(viewHolder.loading != null) {
            viewHolder.loading.setVisibility(View.VISIBLE);
        }

        if(viewHolder.templateContainer != null) {
            // INVISIBLE rather than GONE keeps the container's space in the layout while the
            // indicator shows, so the page does not collapse and then re-expand.
            viewHolder.templateContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDiecutMissing(CardView cardView) {
        if(viewHolder.loading != null) {
            viewHolder.loading.setVisibility(View.GONE);
        }

        if(viewHolder.templateContainer != null) {
            viewHolder.templateContainer.setVisibility(View.VISIBLE);
        }

        // The reset runs only when the card, its photo view and that view's mask helper all exist;
        // any missing link skips it quietly.
        if(cardView != null) {
            ImageTouchView photoView = cardView.photoView;
            if(photoView != null) {
                MDPhotoEditHelper maskHelper = photoView.getMaskHelper();
                if(maskHelper != null) {
                    maskHelper.resetMeta();
                }
            }
        }
    }
}

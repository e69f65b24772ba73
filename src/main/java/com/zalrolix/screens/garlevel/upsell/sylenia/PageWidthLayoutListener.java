/*
 * Sizes each card in the template pager to the pager's measured height once layout has run. It
 * updates the fragment's pageWidth, then walks the adapter's page views and finds the CardView in
 * each page's template container. It gives that card a square canvas of that size and refreshes
 * it.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.log.Logger;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.CardView;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplate;

public final class PageWidthLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final MDSyleNiaFragment fragment;

    public PageWidthLayoutListener(MDSyleNiaFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        // Unregistering first makes this a one-shot listener, so the resizing and refresh do not
        // repeat on later layout passes.
        fragment.pager.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // Resizes only when the stored width is unset or larger than the measured height, and that
        // height is positive; pageWidth 0 with height 900 becomes 900, while pageWidth 800 with
        // height 900 changes nothing.
        if ((fragment.pageWidth > fragment.pager.getMeasuredHeight() || fragment.pageWidth <= 0) && fragment.pager.getMeasuredHeight() > 0)
        {
            fragment.pageWidth = fragment.pager.getMeasuredHeight();

            // Any exception, such as a page with no template container, ends the loop for the
            // remaining pages and is only printed.
            try {
                final View[] pages = fragment.adapter.pageViews;
                final int pageSize = pages.length;

                for (int i = 0; i < pageSize; i++) {

                    final View container = pages[i];

                    if (container == null) {
                        continue;
                    }

                    ViewGroup templateContainer = container.findViewById(R.id.template_container);

                    CardView cardView = (CardView) templateContainer.getChildAt(0);

                    if(cardView != null) {

                        MDSyleNiaTemplate template = cardView.getTemplate();

                        // adjust card height
                        int cardWidth = fragment.pageWidth;

                        // the aspect difference is computed but not applied
                        if(template != null) {
                            Math.abs(template.getWebW() - template.getWebH());
                        }

                        cardView.canvasWidth = cardWidth;
                        cardView.canvasHeight = cardWidth;

                        // refresh photo card views
                        cardView.refresh();
                    }

                    Logger.d("SyleNia_Size", "index: " + i + " page_width: " + fragment.pageWidth);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

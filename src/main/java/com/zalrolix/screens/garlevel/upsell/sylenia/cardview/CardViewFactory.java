/*
 * Builds a CardView by writing its context, template, canvas size, image flags and state listener
 * straight into its fields, then calling refresh last so the card draws with every setting already
 * in place. getInstance lazily creates one shared factory, although createCardView is static and
 * needs no instance.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.cardview;

import android.content.Context;

import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplate;

public final class CardViewFactory {

    public static CardViewFactory instance;

    public static CardViewFactory getInstance() {
        if (null == instance) {
            instance = new CardViewFactory();
        }
        return instance;
    }
    
    public static CardView createCardView(Context context, MDSyleNiaTemplate template, int canvasWidth,
            int canvasHeight, boolean useFrontImage, boolean showAddImage, CardView.CardStateListener stateListener) {
        CardView cardView = new CardView(context);
        cardView.context = context;
        cardView.template = template;
        cardView.canvasWidth = canvasWidth;
        cardView.canvasHeight = canvasHeight;
        cardView.forceFrontImage = useFrontImage;
        cardView.showAddImage = showAddImage;
        cardView.stateListener = stateListener;
        cardView.refresh();
        return cardView;
    }

}

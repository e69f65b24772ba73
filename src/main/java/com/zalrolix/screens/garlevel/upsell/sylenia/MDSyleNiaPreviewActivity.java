/*
 * Shows a read-only print preview of one holiday card. onCreate looks up the template by the
 * intent's template id and closes the screen when there is no such template. Otherwise it waits
 * for the container's first layout, then builds a card view at the container's measured size
 * through CardViewFactory and adds it. The card's state listener shows the progress bar while
 * loading and hides it when loading fails or the die cut is missing.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDActivity;
import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.CardView;
import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.CardViewFactory;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplate;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager;

/**
 * Shows the holiday card of one template ("preview_templateid") as it will be printed, with the
 * customer's photo; nothing can be edited here.
 */
public class MDSyleNiaPreviewActivity extends MDActivity {

    public ViewGroup layoutContainer;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.md_activity_sylenia_preview);
        layoutContainer = findViewById(R.id.layout_container);
        progressBar = findViewById(R.id.loading);

        final String templateId = getIntent().getStringExtra("preview_templateid");
        final MDSyleNiaTemplate template = MDSyleNiaTemplateManager.getSyleNiaTemplate(templateId);
        // A missing or unknown id finishes the activity before any layout listener is registered.
        if (template == null) {
            finish();
            return;
        }
        // The card is sized to the container, which is measured only after the first layout.
        layoutContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once, so later layout passes, including the one caused by addView
                // below, do not build a second card.
                layoutContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Until this runs the measured size is 0, so building the card earlier would give
                // it no size.
                CardView cardView = CardViewFactory.createCardView(MDSyleNiaPreviewActivity.this, template,
                        layoutContainer.getMeasuredWidth(), layoutContainer.getMeasuredHeight(), true, false,
                        new CardView.CardStateListener() {
                            @Override
                            public void onLoadStarted() {
                                progressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadFailed() {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onDiecutMissing(CardView cardView) {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                // The card view is only added here; the progress bar's state comes from the
                // listener callbacks alone.
                layoutContainer.addView(cardView);
            }
        });
    }

    @Override
    public void release() {
    }
}

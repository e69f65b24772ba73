/*
 * Drives the return-address preview. While the envelope frame loads, it shows the loading bar and
 * hides the template and caption; on completion or failure it reverses that. It also collects
 * loaded text slots into the owning fragment's map and, once the fragment is waiting and every
 * slot is in, runs the fragment's validate-and-submit step.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia;

import android.view.View;

import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.EnvelopeFrameView;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaAddressDesignTextSlot;

public final class EnvelopeFrameVisibilityListener implements EnvelopeFrameView.LoadCallback
{
    public final MDEditReturningAddressFragment.PreviewHolder viewHolder;

    public EnvelopeFrameVisibilityListener(final MDEditReturningAddressFragment.PreviewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public void onLoadFailed() {
        if(viewHolder.loadingBar != null) {
            viewHolder.loadingBar.setVisibility(View.GONE);
        }

        if(viewHolder.templateContainer != null) {
            viewHolder.templateContainer.setVisibility(View.VISIBLE);
        }

        if(viewHolder.captionView != null) {
            viewHolder.captionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadComplete() {
        if(viewHolder.loadingBar != null) {
            viewHolder.loadingBar.setVisibility(View.GONE);
        }

        if(viewHolder.templateContainer != null) {
            viewHolder.templateContainer.setVisibility(View.VISIBLE);
        }

        if(viewHolder.captionView != null) {
            viewHolder.captionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadStarted() {
        if(viewHolder.loadingBar != null) {
            viewHolder.loadingBar.setVisibility(View.VISIBLE);
        }

        if(viewHolder.templateContainer != null) {
            // INVISIBLE keeps the template and caption sized in the layout, so showing them again
            // needs no relayout of the preview.
            viewHolder.templateContainer.setVisibility(View.INVISIBLE);
        }

        if(viewHolder.captionView != null) {
            viewHolder.captionView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onTextSlotLoaded(MDSyleNiaAddressDesignTextSlot textSlotTemplate) {
        if(viewHolder.owner.slotsByType != null) {
            viewHolder.owner.slotsByType.put(textSlotTemplate.getType().toString(), textSlotTemplate);
        }

        // Submission fires only while the owner's loadingShown flag is set; clearing it afterwards
        // means slots loaded later do not submit again until the flag is set anew.
        if(viewHolder.owner.loadingShown && viewHolder.owner.allSlotsFilled()) {
            viewHolder.owner.validateAndSubmit();
            viewHolder.owner.loadingShown = false;
        }
    }
}

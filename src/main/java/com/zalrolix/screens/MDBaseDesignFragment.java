package com.zalrolix.screens;

import androidx.fragment.app.Fragment;

import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;

/**
 * Base of the product designer fragments that MDUpsellActivity and MDUpsellTemplateActivity host.
 * The host's save button calls onSaveClicked(), which adds the design to the order and reports
 * whether the host may go on.
 */
public abstract class MDBaseDesignFragment extends MDBaseUpsellFragment {

    /** The series upsell preview shown over this designer, while there is one. */
    public Fragment pcuPreviewFragment;

    /**
     * The screens refresh their content themselves when they are shown again.
     */
    @Override
    public void refreshContent() {
    }
}

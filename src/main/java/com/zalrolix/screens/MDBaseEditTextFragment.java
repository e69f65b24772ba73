package com.zalrolix.screens;

/**
 * Base of the caption editors that MDUpsellTemplateActivity shows over a template product
 * (mask, journal, dynamic templates, custom and AI messages).
 */
public abstract class MDBaseEditTextFragment extends MDBaseFragment {

    /**
     * The screens refresh their content themselves when they are shown again.
     */
    @Override
    public void refreshContent() {
    }
}

package com.zalrolix.screens;

/**
 * Base of the template lists that MDUpsellTemplateActivity shows before a template product is
 * designed (mask, journal, dynamic templates).
 */
public abstract class MDBaseTemplateFragment extends MDBaseFragment {

    /** Leaving the list goes on as "no thanks" without asking first. */
    public boolean skipExitPrompt;
    /** The list opens on the template that was chosen last. */
    public boolean restoreLastTemplate;

    /**
     * The screens refresh their content themselves when they are shown again.
     */
    @Override
    public void refreshContent() {
    }
}

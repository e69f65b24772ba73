package com.zalrolix.screens;

import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;

/**
 * Base of the product designer fragments that MDUpsellActivity and MDUpsellTemplateActivity host.
 * The host's save button calls onSaveClicked(), which adds the design to the order and reports
 * whether the host may go on.
 */
public abstract class MDBaseDesignFragment extends MDBaseUpsellFragment {
}

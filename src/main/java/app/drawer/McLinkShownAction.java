/*
 * When the photo mask dialog's action fires, stores the model's McPo value in preferences under
 * last_shown_mc_po_link, replacing any earlier value.
 */
package app.drawer;

import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel;
import com.zalrolix.views.PhotoMaskDialog;

import app.common.PreferenceStore;

public final class McLinkShownAction implements PhotoMaskDialog.OnActionListener {
    private final McActivityModel model;

    public McLinkShownAction(McActivityModel model) {
        this.model = model;
    }

    @Override
    public final void onAction() {
        PreferenceStore.instance().putString("last_shown_mc_po_link", model.getMcPo());
    }
}

/*
 * Builds a promo overlay dialog for the cart activity whose getUrl returns the string given as
 * title at construction.
 */
package app.upsell;

import app.common.PromoOverlayDialog;
import com.alnoro.jallator.workflow.pages.upsell.UpsellShoppingCartActivity;

public final class UpsellTitledTask extends PromoOverlayDialog {
    public final String title;

    public UpsellTitledTask(final UpsellShoppingCartActivity activity, final String title) {
        super(activity);
        this.title = title;
    }

    @Override
    public String getUrl() {
        return title;
    }
}

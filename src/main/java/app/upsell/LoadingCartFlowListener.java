/*
 * This template callback serves the cart path of the loading screen. When the template is ready,
 * it opens the upsell for the stored product type after the order check. On error, it shows the
 * price error dialog with action code 6.
 */
package app.upsell;

import androidx.annotation.NonNull;

import app.cache.TemplateManager;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;

import com.alnoro.jallator.workflow.pages.upsell.LoadingActivity;

public final class LoadingCartFlowListener implements TemplateManager.TemplateCallback {
    public final LoadingActivity activity;
    public final ProductType mode;
    public final MDProductFactory.Product product;

    public LoadingCartFlowListener(LoadingActivity activity, ProductType mode, MDProductFactory.Product product) {
        this.activity = activity;
        this.mode = mode;
        this.product = product;
    }

    @Override
    public final void onTemplateError(@NonNull MDProductFactory.Product template, MDProductFactory.ProductGroup group, String error) {
        // The dialog receives the product given at construction, not the template argument, along
        // with the failing group. Action 6 uses that group to retry from its first product.
        activity.showPriceErrorDialog(6, null, product, group);
    }

    @Override
    public final void onTemplateReady(@NonNull MDProductFactory.Product template, MDProductFactory.ProductGroup group) {
        activity.openUpsellAfterOrderCheck(mode);
    }
};

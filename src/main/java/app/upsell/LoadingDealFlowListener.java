/*
 * This template callback serves the deal path of the loading screen. On a ready template, it flags
 * dynamic templates as ready in AppSettings and then opens the upsell for the stored type. On
 * error, it shows the price error dialog with action code 4.
 */
package app.upsell;

import app.cache.TemplateManager;
import app.designer.AppSettings;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;

import com.alnoro.jallator.workflow.pages.upsell.LoadingActivity;

import androidx.annotation.NonNull;

public final class LoadingDealFlowListener implements TemplateManager.TemplateCallback {
    public final LoadingActivity activity;
    public final AppSettings.CatalogEntry dealData;
    public final ProductType mode;
    public final MDProductFactory.Product product;

    public LoadingDealFlowListener(LoadingActivity activity, ProductType mode, AppSettings.CatalogEntry dealData, MDProductFactory.Product product) {
        this.activity = activity;
        this.mode = mode;
        this.dealData = dealData;
        this.product = product;
    }

    @Override
    public final void onTemplateError(@NonNull MDProductFactory.Product template, MDProductFactory.ProductGroup group, String error) {
        // The deal entry, product and group go to the dialog. Action 4 in
        // LoadingDialogClickListener builds a new listener of this class from them to retry the
        // template.
        activity.showPriceErrorDialog(4, dealData, product, group);
    }

    @Override
    public final void onTemplateReady(@NonNull MDProductFactory.Product template, MDProductFactory.ProductGroup group) {
        // The flag is set before openUpsellAfterOrderCheck runs, not after.
        AppSettings.getInstance().setDynamicTemplateReady(true);
        activity.openUpsellAfterOrderCheck(mode);
    }
}

package app.upsell4;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.zalrolix.screens.garlevel.upsell.page.MDFullScreenImageActivity;

import org.json.JSONObject;

import app.cache.TemplateManager;
import app.designer.AppSettings;
import app.garlevel.GarleVelRouter;

/**
 * Opens the post-purchase welcome screen of a mask or pop socket upsell once its template is
 * loaded. The dialog is dismissed on both outcomes; a failed load leaves the flow through
 * garleVelBack.
 */
public final class ProductTemplateCallback implements TemplateManager.TemplateCallback {
    public final UpsellManager owner;
    public final ProductType productType;
    public final Activity activity;
    public final JSONObject orderInfo;
    public final String shippingMethod;
    public final ProgressDialog progressDialog;

    public ProductTemplateCallback(UpsellManager owner, ProductType productType, Activity activity, JSONObject orderInfo, String shippingMethod, ProgressDialog progressDialog) {
        this.owner = owner;
        this.productType = productType;
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.shippingMethod = shippingMethod;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onTemplateReady(@NonNull MDProductFactory.Product product, MDProductFactory.ProductGroup group) {
        AppSettings.getInstance().setTemplateReady(true);
        UpsellManager.dismissDialog(owner, progressDialog);
        Intent intent = new Intent(activity, MDFullScreenImageActivity.class);
        // Welcome screens follow the product type order: MASK shows screen 17, NORDEVIO 18.
        intent.putExtra("INTENT_PARAM_SRCEEN", productType == ProductType.NORDEVIO ? 18 : 17);
        intent.putExtra("orderInfo", orderInfo.toString());
        intent.putExtra("ShippingMethod", shippingMethod);
        intent.putExtra("INTENT_PARAM_PRODUCT", productType);
        intent.addCategory("android.intent.category.DEFAULT");
        activity.startActivity(intent);
    }

    @Override
    public void onTemplateError(@NonNull MDProductFactory.Product product, MDProductFactory.ProductGroup group, String message) {
        UpsellManager.dismissDialog(owner, progressDialog);
        GarleVelRouter.garleVelBack(null, null);
    }
}

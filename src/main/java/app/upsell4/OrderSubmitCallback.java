/*
 * Holds everything needed to continue an order once TemplateManager reports on the template load.
 * Either result dismisses the progress dialog through the owning UpsellManager. Only success marks
 * the template ready, records saveName as the last deeplink source, opens the upsell page and, if
 * asked, finishes the activity.
 */
package app.upsell4;

import android.app.Activity;
import android.app.ProgressDialog;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import app.designer.AppSettings;
import app.cache.TemplateManager;

/**
 * Dismisses the progress dialog once the template is loaded and, on success,
 * starts the template upsell.
 */
public final class OrderSubmitCallback implements TemplateManager.TemplateCallback {
    public final ProgressDialog progressDialog;
    public final JSONObject orderJson;
    public final String productCode;
    public final String saveName;
    public final Activity activity;
    /**
     * Holds the product passed in as currentInfo. That product, not the upsellInfo given to the
     * callback, is handed to openGarleVelUpsellPage.
     */
    public final MDProductFactory.Product listener;
    public final boolean finishOnSuccess;

    public final UpsellManager owner;

    public OrderSubmitCallback(UpsellManager owner, ProgressDialog progressDialog, String saveName, Activity activity, MDProductFactory.Product currentInfo, JSONObject  orderJson, String productCode, boolean finishOnSuccess) {
        this.owner = owner;
        this.progressDialog = progressDialog;
        this.saveName = saveName;
        this.activity = activity;
        this.listener = currentInfo;
        this.orderJson = orderJson;
        this.productCode = productCode;
        this.finishOnSuccess = finishOnSuccess;

    }

    @Override
    public void onTemplateReady(@NonNull MDProductFactory.Product upsellInfo, MDProductFactory.ProductGroup templateData) {
        AppSettings.getInstance().setTemplateReady(true);
        UpsellManager.dismissDialog(owner, progressDialog);
        UpsellManager.getInstance().lastDeeplinkSource = saveName;
        owner.openGarleVelUpsellPage(activity, listener, orderJson, productCode);
        // Finishing comes after the page is opened, so the activity is still alive when it is used
        // to open it.
        if (finishOnSuccess) {
            activity.finish();
        }
    }

    @Override
    public void onTemplateError(@NonNull MDProductFactory.Product upsellInfo, MDProductFactory.ProductGroup templateData, String msg) {
        UpsellManager.dismissDialog(owner, progressDialog);
    }
}

/*
 * This click handler for the loading screen's error dialog retries whichever step failed, chosen
 * by the action code fixed at construction. Codes 0 to 6 map to remote config, the font completion
 * check, the GarleVel list, the account refresh, the deal template, the calendar size and the cart
 * template. Several branches pass new callbacks from this package whose error paths show the error
 * dialog again with the same code, so a repeated failure leads back here. Any other code does
 * nothing.
 */
package app.upsell;

import android.content.DialogInterface;
import android.content.IntentFilter;

import account.AccountManager;
import account.RemoteConfig;
import app.upsell3.FontLoader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.cache.TemplateManager;
import app.designer.AppSettings;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;

import com.alnoro.jallator.workflow.pages.upsell.LoadingActivity;
import com.zalrolix.repository.GarleVelRepository;

public final class LoadingDialogClickListener implements DialogInterface.OnClickListener {
    public final LoadingActivity activity;
    public final AppSettings.CatalogEntry dealData;
    /**
     * Selects the retry branch in onClick; the index of the clicked button is ignored.
     */
    public final int dialogAction;
    public final MDProductFactory.Product product;
    public final MDProductFactory.ProductGroup request;

    public LoadingDialogClickListener(
            LoadingActivity activity,
            int dialogAction,
            MDProductFactory.ProductGroup request,
            AppSettings.CatalogEntry dealData,
            MDProductFactory.Product product) {
        this.activity = activity;
        this.dialogAction = dialogAction;
        this.request = request;
        this.dealData = dealData;
        this.product = product;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (dialogAction == 0) {
            RemoteConfig.requestUpdate(new LoadingRetryResponseHandler(activity));
        } else if (dialogAction == 1) {
            FontLoader.getInstance().notifyIfComplete();
        } else if (dialogAction == 2) {
            GarleVelRepository.getInstance().getGarleVelListFromService(
                    new GarleVelListResponseHandler(activity));
        } else if (dialogAction == 3) {
            // The receiver is registered before the account update is requested, so it is already
            // listening for "refresh_remain_count" when the request goes out.
            LocalBroadcastManager.getInstance(activity).registerReceiver(
                activity.accountInfoReceiver,
                new IntentFilter("refresh_remain_count"));
            AccountManager.requestUpdate();
        } else if (dialogAction == 4) {
            // The retry listener always uses ProductType.DYNAMIC, whatever type the first attempt
            // used.
            TemplateManager.getInstance().ensureTemplateReady(
                product, request,
                new LoadingDealFlowListener(activity, ProductType.DYNAMIC, dealData, product));
        } else if (dialogAction == 5) {
            activity.openCalendarSize();
        } else if (dialogAction == 6) {
            // The type and first product both come from the stored group. When the group has no
            // first product, nothing is retried and the dialog simply closes.
            MDProductFactory.ProductGroup group = request;
            ProductType type = group.productType;
            MDProductFactory.Product firstProduct = group.getFirstProduct();
            if (firstProduct != null) {
                TemplateManager.getInstance().ensureTemplateReady(
                    firstProduct, group,
                    new LoadingCartFlowListener(activity, type, firstProduct));
            }
        }
    }
};

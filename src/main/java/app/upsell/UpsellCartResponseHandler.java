/*
 * This callback handles the price response for the upsell shopping cart. On success, it records
 * the ELV chargeback flag and price test data, passes the response to the activity and closes the
 * progress dialog. For a split order still pending, it then starts checkout on the UI thread. On
 * error, it records the failed update and shows the server message. For certain user promo errors
 * it clears the promo code and prices the rebuilt cart again, or opens the main launcher when the
 * cart has no data.
 */
package app.upsell;

import app.garlevel.GarleVelRouter;

import account.AccountManager;
import account.PriceABTestCache;
import app.core.ApiClient;
import app.ui3.LoadingDialogs;
import app.util6.AppUtils;
import app.elrebex.CompatToast;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.upsell.UpsellShoppingCartActivity;

import org.json.JSONObject;
import android.widget.Toast;

public final class UpsellCartResponseHandler extends ApiClient.ApiCallback {
    public final UpsellShoppingCartActivity activity;
    
    public UpsellCartResponseHandler(UpsellShoppingCartActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onError(JSONObject error) {
        // 折扣码失败解析
        PriceABTestCache.onUpdateFailed();
        // Any throwable from dismissing the progress dialog is swallowed, so the toast and promo
        // handling below still run.
        try {
            LoadingDialogs.dismissProgress(activity);
        } catch (Throwable ignored) {
        }
        CompatToast.makeText(activity, error.optString("message"), Toast.LENGTH_LONG).show();
        int errCode = error.optInt("error");
        String type = error.optString("promoType");
        // Only error codes 5, 50 or 48 with promoType "user" lead to a re-price. For example, code
        // 50 with promoType "system" only shows the toast.
        if((errCode == 5 || errCode == 50 || errCode == 48) && "user".equals(type)){
            // The promo code is reset before the cart JSON for the new request is built from
            // printType.
            Cart.getInstance().setPromoCode("");
            Cart.ExportResult exportResult = Cart.getInstance().buildCartJson(activity.printType);
            if (exportResult.hasData()) {
                // The activity is reset only when there is cart data to re-price; otherwise the
                // app returns to the main launcher.
                activity.onReset();
                ApiClient sInstance = ApiClient.getsInstance();
                String email = AccountManager.getEmail();
                // This callback repeats the outer onSuccess steps. Its error path only records the
                // failure, closes progress and shows the message, so a second promo error does not
                // start another re-price.
                ApiClient.ApiCallback apiCallback = new ApiClient.ApiCallback() {
                    @Override
                    public final void onSuccess(JSONObject jsonObj) {
                        try {
                            // A missing "elv_chargeback" key counts as false. If reading it or the
                            // price test data throws, the trace is printed and the response still
                            // reaches the activity.
                            if (jsonObj.has("elv_chargeback")) {
                                AccountManager.setIsELVChargeback(jsonObj.getBoolean("elv_chargeback"));
                            } else {
                                AccountManager.setIsELVChargeback(false);
                            }
                            PriceABTestCache.onUpdateSuccess(jsonObj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        activity.onUpsellAskPrice(jsonObj);
                        try {
                            LoadingDialogs.dismissProgress(activity);
                        } catch (Throwable ignored) {
                        }
                        // The flag is cleared before posting, so a split order, re-priced without
                        // the upsells, goes on to checkout once.
                        if (activity.orderSummary.split_order && activity.splitOrderPending) {
                            activity.splitOrderPending = false;
                            activity.runOnUiThread(() -> GarleVelRouter.garleVelCheckOut(activity, true));
                        }
                    }
                    @Override
                    public final void onError(JSONObject jsonObj) {
                        PriceABTestCache.onUpdateFailed();
                        try {
                            LoadingDialogs.dismissProgress(activity);
                        } catch (Throwable ignored) {
                        }
                        CompatToast.makeText(activity, jsonObj.optString("message"), Toast.LENGTH_LONG).show();
                    }
                };
                sInstance.getPrice(email, exportResult.data, apiCallback);
            } else {
                AppUtils.launchMainLauncherActivity(AppUtils.getApplication());
            }
        }
    }

    @Override
    public final void onSuccess(JSONObject obj) {
        try {
            if (obj.has("elv_chargeback")) {
                // A missing "elv_chargeback" key counts as false. A failure while reading it or
                // updating the price test cache is only printed.
                AccountManager.setIsELVChargeback(obj.getBoolean("elv_chargeback"));
            } else {
                AccountManager.setIsELVChargeback(false);
            }
            PriceABTestCache.onUpdateSuccess(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The activity receives the response even if the chargeback or price test step above
        // threw.
        activity.onUpsellAskPrice(obj);
        try {
            LoadingDialogs.dismissProgress(activity);
        } catch (Throwable ignored) {
        }
        // The flag is cleared before posting, so a split order, re-priced without the upsells,
        // goes on to checkout once.
        if (activity.orderSummary.split_order && activity.splitOrderPending) {
            activity.splitOrderPending = false;
            activity.runOnUiThread(() -> GarleVelRouter.garleVelCheckOut(activity, true));
        }
    }
};

/*
 * Handles the server's check-order reply during StartActivity startup. Both outcomes dismiss the
 * progress dialog, log the result to PromoOverlayLogger, clear checkingOrder and resume startup
 * through resumeStart. A successful reply flagged duplicateOrder clears the matching cart. If that
 * reply also carries an order id, the code builds an order summary and sends purchase tracking for
 * it. Every success also drops the saved last cart id and stores the reply on the activity.
 */
package app.drawer;

import android.app.Dialog;
import android.text.TextUtils;

import account.AccountManager;
import app.analytics4.PurchaseTracking;
import app.common.AppLog;
import app.common.MarketCollectTracker;
import app.core.ApiClient;
import app.core.PromoOverlayLogger;
import app.garlevel.GarleVelHelper;
import app.upsell4.ProductType;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.zalrolix.common.MDCart;

import org.json.JSONObject;

import payment.PaymentMethod;

public final class CheckOrderCallback extends ApiClient.ApiCallback {
  public final StartActivity activity;
  public final String cartId;

  public CheckOrderCallback(StartActivity activity, String cartId) {
    this.activity = activity;
    this.cartId = cartId;
  }

  @Override
  public void onError(JSONObject result) {
    StartActivity activity = this.activity;
    try {
      // A failure while dismissing is only printed, so startup still resumes.
      Dialog dialog = activity.progressDialog;
      if (dialog != null) {
        dialog.dismiss();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    PromoOverlayLogger.getInstance().putLogField("checkOrder-result", "failed");
    // The check no longer holds the start: held resumes (page jumps) and the start go on.
    activity.checkingOrder = false;
    resumeStart(activity);
  }

  @Override
  public void onSuccess(JSONObject result) {
    // Both flags are computed first, before any cart or stored order state changes.
    boolean isTestCard = PurchaseTracking.isTestCard(result);
    boolean isNewUser = TextUtils.isEmpty(AccountManager.getLastOrderNo());

    boolean isDuplicate = result.optBoolean("duplicateOrder", false);
    if (isDuplicate) {
      // The cart is looked up by the cart id given at construction; if none matches, tracking
      // below still runs.
      Cart existingCart = Cart.CartHolder.findCartByCardId(cartId);
      if (existingCart != null) {
        MarketCollectTracker.getInstance()
            .saveCartChange(existingCart.cartGuid, 4);
        existingCart.clearCart();
        existingCart.resetCart();
      }

      String orderId = result.optString("orderID");
      if (!TextUtils.isEmpty(orderId)) {
        // Product type and payment method are fixed as normal print and credit card for every
        // duplicate order tracked here.
        ProductType productType = ProductType.NORMAL_PRINT;
        Cart cart = Cart.getInstance();
        cart.isUpsellDone = false;
        GarleVelHelper.getInstance();
        MDCart.getInstance().initialized = false;

        CartSummary summary = new CartSummary();
        CartSummary.convertPayResponseToOrderInfo(result, summary);

        Cart.OrderEntry orderEntry = new Cart.OrderEntry();
        orderEntry.response = result.toString();
        orderEntry.paymentType = "cc";
        orderEntry.summary = summary;

        PurchaseTracking.sendoutEcommerceTracking(
            activity, summary, orderId, productType, isTestCard, isNewUser,
            PaymentMethod.CREDIT_CARD);
        PurchaseTracking.sendPurchaseTrackingForFrame(summary, productType, isTestCard);
      } else {
        // A duplicate reply without an order id is only reported; startup resumes as usual.
        AppLog.sendExceptionToGA("order id is null from server!");
      }
    }

    // The last cart id is removed on every success, duplicate or not.
    RestoreOrderManager.removeLastCartId();
    StartActivity activity = this.activity;
    // The reply is stored before resuming, so resumed startup code can read it.
    activity.checkOrderResult = result;
    activity.checkingOrder = false;
    PromoOverlayLogger.getInstance().putLogField("checkOrder-result", "success");
    // On success, startup resumes before the dialog is dismissed; on error, after.
    resumeStart(activity);
    try {
      Dialog dialog = activity.progressDialog;
      if (dialog != null) {
        dialog.dismiss();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs the held resume (page jump) if one was recorded while the check was running, otherwise
   * continues startup. The finally clears resumePending even if either call throws, so the same
   * resume is not replayed later.
   */
  private static void resumeStart(StartActivity activity) {
    try {
      if (activity.resumePending) {
        activity.handlePendingResume();
      } else {
        activity.continueStartup();
      }
    } finally {
      activity.resumePending = false;
    }
  }
}
